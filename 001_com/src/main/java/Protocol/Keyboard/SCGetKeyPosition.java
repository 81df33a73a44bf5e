/*
 * Encodes the key-position answer as a JCE struct. ret is always written at tag 0. context,
 * encryptedBytes and encryptInfo are written at tags 1 to 3 only when non-null. The bytes at tag 2
 * are not decoded here, so a caller must decrypt them with encryptInfo before parsing them as a
 * KeyboardPosition.
 */
package Protocol.Keyboard;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Key positions answer: ret (0 ok), the session context, and a KeyboardPosition encrypted as encryptInfo says.
 */
public final class SCGetKeyPosition extends JceStruct {
    public int ret = 0;
    public byte[] context = null;
    public byte[] encryptedBytes = null;
    public EncryptInfo encryptInfo = null;

    /**
     * One-byte prototype shared by the two byte-array tags, 1 and 2.
     */
    static byte[] cache_bytes = new byte[]{0};
    /**
     * Template for tag 3. Unlike the MBase classes, readFrom does not compare the result against
     * it.
     */
    static EncryptInfo cache_encryptInfo = new EncryptInfo();

    @Override
    public JceStruct newInit() {
        return new SCGetKeyPosition();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(ret, 0);
        if (context != null) {
            _os.write(context, 1);
        }
        if (encryptedBytes != null) {
            _os.write(encryptedBytes, 2);
        }
        if (encryptInfo != null) {
            _os.write(encryptInfo, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        ret = _is.read(ret, 0, false);
        context = _is.read(cache_bytes, 1, false);
        encryptedBytes = _is.read(cache_bytes, 2, false);
        encryptInfo = (EncryptInfo) _is.read(cache_encryptInfo, 3, false);
    }
}
