/*
 * Encrypts and decrypts raw data with AES in ECB mode without padding, under a 128-bit key derived
 * from the app's package name. WhiteBoxInit must run first to set the shared static key. Both
 * operations return null on any failure.
 */
package com.tencent.tmf.keymanager.api;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * White-box AES-ECB (no padding) in Java: the key is derived from the app's package name in WhiteBoxInit.
 */
public class WhiteBox {

    private static SecretKeySpec sKey;

    public static void WhiteBoxInit(Context ct) {
        try {
            // The key is the first 16 bytes of a SHA-256 digest over a fixed prefix plus the
            // package name, so the same package gets the same key on every run.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(("TMFWhiteBox:" + ct.getPackageName()).getBytes("UTF-8"));
            sKey = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] WhiteBoxAESECBEncrypt(byte[] bytes) {
        return crypt(Cipher.ENCRYPT_MODE, bytes);
    }

    public static byte[] WhiteBoxAESECBDecrypt(byte[] bytes) {
        return crypt(Cipher.DECRYPT_MODE, bytes);
    }

    private static byte[] crypt(int mode, byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, sKey);
            // With NoPadding, the input length must be a multiple of 16. Otherwise doFinal throws,
            // and the catch below returns null.
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
