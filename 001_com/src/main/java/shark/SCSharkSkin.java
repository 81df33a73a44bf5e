package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Reply envelope on the wire: head, secret (JCE SCSecret when a session was opened) and body = encrypt(compress(JCE SCShark)).
 * An absent optional field reads as null.
 */
public final class SCSharkSkin extends JceStruct {
    public SCSharkHead head = null;
    public byte[] secret = null;
    public byte[] body = null;

    static SCSharkHead cache_head = new SCSharkHead();

    @Override
    public JceStruct newInit() {
        return new SCSharkSkin();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (head != null) {
            _os.write(head, 0);
        }
        if (secret != null) {
            _os.write(secret, 1);
        }
        if (body != null) {
            _os.write(body, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        head = (SCSharkHead) _is.read(cache_head, 0, false);
        if (head == cache_head) {
            head = null;
        }
        secret = _is.read((byte[]) null, 1, false);
        body = _is.read((byte[]) null, 2, false);
    }
}
