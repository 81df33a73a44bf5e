package shark;

import com.tencent.tmf.cipher.api.XxTeaCipher;

/**
 * Cipher of the gateway client's stored values when the app gives no IStorageCryptor: XXTEA with
 * the given 16-byte key, or with the client's own key when none is given.
 */
public final class StorageCrypto {
    private static final byte[] OWN_KEY = {0x53, 0x6b, 0x2d, 0x73, 0x74, 0x6f, 0x72, 0x65, 0x2d, 0x6b, 0x65, 0x79, 0x2d, 0x76, 0x31, 0x21};

    private StorageCrypto() {
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        return XxTeaCipher.encryptV2(data, key != null ? key : OWN_KEY);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return XxTeaCipher.decryptV2(data, key != null ? key : OWN_KEY);
    }
}
