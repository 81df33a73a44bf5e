package shark;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** An initialised cipher for a raw AES key, a mode (Cipher.ENCRYPT_MODE/DECRYPT_MODE) and a transformation. */
final class CipherUtil {
    private CipherUtil() {
    }

    static Cipher getCipher(byte[] key, int mode, String transformation) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher;
        } catch (Exception e) {
            throw new IllegalArgumentException("cipher " + transformation + ": " + e, e);
        }
    }
}
