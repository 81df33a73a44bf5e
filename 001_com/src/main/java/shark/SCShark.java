package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/**
 * Reply packet: its seqNo, refSeqNo (request packet seqNo), the newest anti-replay token and the answers and pushes it carries.
 * An absent optional field reads as null.
 */
public final class SCShark extends JceStruct {
    public int seqNo = 0;
    public int refSeqNo = 0;
    public String token = "";
    public ArrayList<SCSashimi> sashimis = null;

    static ArrayList<SCSashimi> cache_sashimis = new ArrayList<SCSashimi>();

    static {
        cache_sashimis.add(new SCSashimi());
    }

    @Override
    public JceStruct newInit() {
        return new SCShark();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(seqNo, 0);
        _os.write(refSeqNo, 1);
        if (token != null) {
            _os.write(token, 2);
        }
        if (sashimis != null) {
            _os.write(sashimis, 3);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        seqNo = _is.read(seqNo, 0, false);
        refSeqNo = _is.read(refSeqNo, 1, false);
        token = _is.readString(2, false);
        sashimis = (ArrayList<SCSashimi>) _is.read(cache_sashimis, 3, false);
        if (sashimis == cache_sashimis) {
            sashimis = null;
        }
    }
}
