/*
 * Describes how the key positions in an answer are encrypted, as a JCE struct. encryptType is
 * always written at tag 0, while keys (tag 1) and ivs (tag 2) are written only when non-null.
 */
package Protocol.Keyboard;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * How key positions are encrypted: 0 plain, 1 SM4-CBC (keys and ivs), 2 SM4-ECB (keys).
 */
public final class EncryptInfo extends JceStruct {
    public int encryptType = 0;
    public byte[] keys = null;
    public byte[] ivs = null;

    /**
     * This one-byte prototype only marks tags 1 and 2 as byte arrays for the reader. keys and ivs
     * share it.
     */
    static byte[] cache_bytes = new byte[]{0};

    @Override
    public JceStruct newInit() {
        return new EncryptInfo();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(encryptType, 0);
        if (keys != null) {
            _os.write(keys, 1);
        }
        // A null ivs, as with type 2 which needs none, simply leaves tag 2 out.
        if (ivs != null) {
            _os.write(ivs, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        encryptType = _is.read(encryptType, 0, false);
        keys = _is.read(cache_bytes, 1, false);
        ivs = _is.read(cache_bytes, 2, false);
    }
}
