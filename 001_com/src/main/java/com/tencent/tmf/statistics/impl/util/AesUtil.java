/*
 * encrypt puts a fresh random IV in front of the AES/CBC/PKCS5 output, and decrypt reads those
 * first 16 bytes back as the IV; both derive the same 128-bit key on each call.
 */
package com.tencent.tmf.statistics.impl.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC of the events kept in the database: a random 16-byte IV followed by the cipher text.
 * Returns null when the data cannot be processed.
 */
public class AesUtil {
    private static SecretKeySpec key() throws Exception {
        // The key is the first 16 bytes of the SHA-256 digest of a fixed string, so it is the same
        // on every call and every device.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("tmf-statistics-events".getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static byte[] encrypt(byte[] plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            // Copying the IV into a longer array leaves room for the body after it; for example, a
            // 20-byte input pads to 32 bytes, giving 48 bytes in all.
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            return null;
        }
    }
}
