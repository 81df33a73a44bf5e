/*
 * Offers SM4 and SM2 calls that take and return byte arrays directly. Each call logs its outcome
 * and returns null when the underlying Sm4 or Sm2 call reports an error code. Null or empty input
 * is returned unchanged, before any key is looked at. When the caller passes null, the SM4 methods
 * fall back to a default key and IV held in static fields, so setDefaultKey and setDefaultIV must
 * run first if the default path should use chosen values. Combined SM4 key material or an SM2
 * public key of the wrong length throws a RuntimeException instead of returning null.
 */
package com.tencent.tmf.gm;

import android.util.Log;

public class SmCryptor {
    

    /**
     * The defaults are 16-byte arrays until the setters replace them, and every SM4 call that
     * passes null shares them.
     */
    private static byte[] defaultKey = new byte[16];
    private static byte[] defaultIV = new byte[16];

    /**
     * 设置默认的 SM4 key
     * @param key
     */
    public static void setDefaultKey(byte[] key) {        
        // Stores the caller's array itself, so later changes to that array change the default. A
        // key that is not 16 bytes makes default-key calls fail with ERR_INVALID_KEY and return
        // null.
        defaultKey = key;
    }

    /**
     * 设置默认的 SM4 iv
     * @param iv
     */
    public static void setDefaultIV(byte[] iv) {
        // Also stores the array itself. An IV that is not 16 bytes makes the default-path CBC
        // calls fail with ERR_INVALID_KEY and return null.
        defaultIV = iv;
    }
    
    public static byte[] getDefaultKey() {
        return defaultKey;
    }

    public static byte[] getDefaultIV() {
        return defaultIV;
    }

    /**
     * 使用指定密钥（为空时使用默认密钥）以及 ECB 模式对数据进行 SM4 加密
     */
    public static byte[] sm4EncryptECB(byte[] raw, byte[] keyOrNull) {
        if (raw == null || raw.length == 0) {
            return raw;
        }

        byte[] key = keyOrNull != null ? keyOrNull : getDefaultKey();
        SmBase.SmResult result = Sm4.sm4EncryptECB(key, raw);
        // Any non-zero code, whether from a bad key length or a cipher exception, is logged and
        // becomes null, so the return value alone does not tell the cause.
        if (result.ret == 0) {
            byte[] encrypted = result.data;
            Log.i("SmCryptor", "sm4EncryptECB(), succ, encrypted: len = " + encrypted.length);
            return encrypted;
        } else {
            Log.e("SmCryptor", "sm4EncryptECB(), failed, result.ret: " + result.ret);
            return null;
        }
    }

    /**
     * 使用指定密钥（为空时使用默认密钥）以及 ECB 模式对数据进行 SM4 解密
     */
    public static byte[] sm4DecryptECB(byte[] encrypted, byte[] keyOrNull) {
        if (encrypted == null || encrypted.length == 0) {
            return encrypted;
        }

        byte[] key = keyOrNull != null ? keyOrNull : getDefaultKey();
        SmBase.SmResult result = Sm4.sm4DecryptECB(key, encrypted);
        if (result.ret == 0) {
            byte[] decrypted = result.data;
            Log.i("SmCryptor", "sm4DecryptECB(), succ, decrypted: len = " + decrypted.length);
            return decrypted;
        } else {
            Log.e("SmCryptor", "sm4DecryptECB(), failed, result.ret: " + result.ret);
            return null;
        }
    }

    /**
     * 使用指定密钥和 IV（为空时使用默认值）以及 CBC 模式对数据进行 SM4 加密
     */
    public static byte[] sm4EncryptCBC(byte[] raw, byte[] keyAndIVOrNull) {
        if (raw == null || raw.length == 0) {
            return raw;
        }

        byte[] key = new byte[16];
        byte[] iv = new byte[16];

        // The combined array holds the key and then the IV: bytes 0 to 15 become the key and bytes
        // 16 to 31 the IV.
        if (keyAndIVOrNull == null) {
            key = getDefaultKey();
            iv = getDefaultIV();
        } else {
            // A wrong combined length throws here, whereas an invalid key length in the ECB
            // methods only returns null.
            if (keyAndIVOrNull.length != 32) {
                throw new RuntimeException("sm4EncryptCBC: keyAndIV must be a byte[] with length of 32!");
            }

            System.arraycopy(keyAndIVOrNull, 0, key, 0, 16);
            System.arraycopy(keyAndIVOrNull, 16, iv, 0, 16);
        }

        SmBase.SmResult result = Sm4.sm4EncryptCBC(key, iv, raw);
        if (result.ret == 0) {
            byte[] encrypted = result.data;
            Log.i("SmCryptor", "sm4EncryptCBC(), succ, encrypted: len = " + encrypted.length);
            return encrypted;
        } else {
            Log.e("SmCryptor", "sm4EncryptCBC(), failed, result.ret: " + result.ret);
            return null;
        }
    }

    /**
     * 使用指定密钥和 IV（为空时使用默认值）以及 CBC 模式对数据进行 SM4 解密
     */
    public static byte[] sm4DecryptCBC(byte[] encrypted, byte[] keyAndIVOrNull) {
        if (encrypted == null || encrypted.length == 0) {
            return encrypted;
        }

        byte[] key = new byte[16];
        byte[] iv = new byte[16];

        if (keyAndIVOrNull == null) {
            key = getDefaultKey();
            iv = getDefaultIV();
        } else {
            if (keyAndIVOrNull.length != 32) {
                throw new RuntimeException("sm4EncryptCBC: keyAndIV must be a byte[] with length of 32!");
            }

            System.arraycopy(keyAndIVOrNull, 0, key, 0, 16);
            System.arraycopy(keyAndIVOrNull, 16, iv, 0, 16);
        }

        SmBase.SmResult result = Sm4.sm4DecryptCBC(key, iv, encrypted);
        if (result.ret == 0) {
            byte[] decrypted = result.data;
            Log.i("SmCryptor", "sm4DecryptCBC(), succ, decrypted: len = " + decrypted.length);
            return decrypted;
        } else {
            Log.e("SmCryptor", "sm4DecryptCBC(), failed, result.ret: " + result.ret);
            return null;
        }
    }

    /**
     * 使用指定 SM2 密钥对数据进行加密
     * @param raw
     * @param pk: public key
     */
    public static byte[] sm2Encrypt(byte[] raw, byte[] pk) {
        if (raw == null || raw.length == 0) {
            return raw;
        }

        // pk holds X and then Y, 32 bytes each: the public point without its 0x04 prefix.
        if (pk == null || pk.length != 64) {
            throw new RuntimeException("sm2Encrypt: public key must be a byte[] with length of 64!");
        }
        
        byte[] publicKeyX = new byte[32];
        byte[] publicKeyY = new byte[32];
        System.arraycopy(pk, 0, publicKeyX, 0, 32);
        System.arraycopy(pk, 32, publicKeyY, 0, 32);

        Log.i("SmCryptor", "sm2Encrypt(), raw: len = " + raw.length);
        // Uses the single-buffer form, so the result is C1 || C3 || C2 without the 0x04 prefix, 96
        // bytes longer than raw.
        SmBase.SmResult result = Sm2.sm2Encrypt2(publicKeyX, publicKeyY, raw);
        if (result.ret == 0) {
            byte[] encrypted = result.data;
            Log.i("SmCryptor", "sm2Encrypt(), succ, encrypted: len = " + encrypted.length);
            return encrypted;
        } else {
            Log.e("SmCryptor", "sm2Encrypt(), failed, result.ret: " + result.ret);
            return null;
        }
    }

    /**
     * 使用指定 SM2 密钥对数据进行解密
     * @param encrypted
     * @param sk: private key
     */
    public static byte[] sm2Decrypt(byte[] encrypted, byte[] sk) {
        if (encrypted == null || encrypted.length == 0) {
            return encrypted;
        }

        // sk is not checked here. A key that is not 32 bytes comes back as ERR_INVALID_KEY, and a
        // ciphertext the engine rejects comes back as ERR_NATIVE_EXCEPTION; both end in null.
        SmBase.SmResult result = Sm2.sm2Decrypt2(encrypted, sk);
        if (result.ret == 0) {
            byte[] decrypted = result.data;
            Log.i("SmCryptor", "sm2Decrypt(), succ, decrypted: len = " + decrypted.length);
            return decrypted;
        } else {
            Log.e("SmCryptor", "sm2Decrypt(), failed, result.ret: " + result.ret);
            return null;
        }
    }

}
