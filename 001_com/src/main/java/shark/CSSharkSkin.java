package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Request envelope on the wire: head, the sealed session key (JCE CSSecret, only while no session exists) and body = encrypt(compress(JCE CSShark)).
 * An absent optional field reads as null.
 */
public final class CSSharkSkin extends JceStruct {
    public CSSharkHead head = null;
    public byte[] secret = null;
    public byte[] body = null;

    static CSSharkHead cache_head = new CSSharkHead();

    @Override
    public JceStruct newInit() {
        return new CSSharkSkin();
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
        head = (CSSharkHead) _is.read(cache_head, 0, false);
        if (head == cache_head) {
            head = null;
        }
        secret = _is.read((byte[]) null, 1, false);
        body = _is.read((byte[]) null, 2, false);
    }
}
