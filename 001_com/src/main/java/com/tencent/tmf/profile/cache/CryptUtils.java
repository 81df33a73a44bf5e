package com.tencent.tmf.profile.cache;

import com.tencent.tmf.cipher.api.XxTeaCipher;

import java.nio.charset.StandardCharsets;

/**
 * XXTEA (V2 frame) of the profile's stored upload tasks; without an app key the store's own key
 * is used.
 */
public class CryptUtils {
    private static final byte[] STORE_KEY = "tmf.profile.q.k1".getBytes(StandardCharsets.UTF_8);

    public static byte[] encryptV2(byte[] data, byte[] key) {
        return XxTeaCipher.encryptV2(data, key == null ? STORE_KEY : key);
    }

    public static byte[] decryptV2(byte[] data, byte[] key) {
        return XxTeaCipher.decryptV2(data, key == null ? STORE_KEY : key);
    }
}
