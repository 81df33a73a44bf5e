package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Request envelope on the wire: head, the sealed session key (JCE CSSecret, only while no session exists) and body = encrypt(compress(JCE CSShark)).
 */
public final class CSSharkSkin extends JceStruct {
    public CSSharkHead head = null;
    public byte[] secret = null;
    public byte[] body = null;

    static CSSharkHead cache_head = new CSSharkHead();
    static byte[] cache_secret = new byte[]{0};
    static byte[] cache_body = new byte[]{0};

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
        secret = _is.read(cache_secret, 1, false);
        body = _is.read(cache_body, 2, false);
    }
}
