package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Session the server opened for the sealed random key, and when it expires (epoch seconds).
 * An absent optional field reads as null.
 */
public final class SCSecret extends JceStruct {
    public String sessionId = "";
    public long expireTime = 0L;


    @Override
    public JceStruct newInit() {
        return new SCSecret();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (sessionId != null) {
            _os.write(sessionId, 0);
        }
        _os.write(expireTime, 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        sessionId = _is.readString(0, false);
        expireTime = _is.read(expireTime, 1, false);
    }
}
