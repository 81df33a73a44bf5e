package com.evlabex.tencent.common.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** DES (ECB, PKCS5 padding) with an 8-byte key. */
public class DesUtils {
    public static final int ENCRYPT = 1;
    public static final int DECRYPT = 0;

    /** Encrypts (mode 1) or decrypts (mode 0) data; null on any failure. */
    public static byte[] DesEncrypt(byte[] key, byte[] data, int mode) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode == ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
