/*
 * Decodes the reply to a profile upload: a single int return code at JCE tag 0, always written by
 * writeTo and read back by readFrom.
 */
package Protocol.profile;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer of cmd 30.
 */
public final class ProfileResponse extends JceStruct {
    public int retCode = 0;

    @Override
    public JceStruct newInit() {
        return new ProfileResponse();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
    }
}
