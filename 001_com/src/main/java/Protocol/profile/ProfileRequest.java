/*
 * Encodes a profile upload batch as a JCE struct. Profile id and action id sit at tags 0 and 1,
 * tag 2 is a list of byte arrays that each already hold one encoded entry, and tag 3 is a retry
 * count. readFrom decodes the list with a static sample holding one one-byte array, which tells
 * the reader the elements are byte arrays.
 */
package Protocol.profile;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Request of cmd 30: a batch of profile entries (JCE bytes each) of one profile.
 */
public final class ProfileRequest extends JceStruct {
    public int profileId = 0;
    public int actionId = 0;
    public ArrayList<byte[]> dataList = null;
    public int tryCount = 0;
    private static final ArrayList<byte[]> cache_dataList = new ArrayList<byte[]>();
    static {
        cache_dataList.add(new byte[] {0});
    }

    @Override
    public JceStruct newInit() {
        return new ProfileRequest();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(profileId, 0);
        _os.write(actionId, 1);
        if (dataList != null) {
            _os.write(dataList, 2);
        }
        // tryCount is always written, so a first attempt sends 0.
        _os.write(tryCount, 3);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        profileId = _is.read(profileId, 0, false);
        actionId = _is.read(actionId, 1, false);
        dataList = (ArrayList<byte[]>) _is.read(cache_dataList, 2, false);
        tryCount = _is.read(tryCount, 3, false);
    }
}
