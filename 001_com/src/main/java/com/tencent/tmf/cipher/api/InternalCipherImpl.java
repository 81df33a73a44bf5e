/*
 * Default AbsCipher. It picks the algorithm from the AlgorithmType and sends data to AESCipher in
 * ECB mode, to SmCryptor in ECB mode, or to XxTeaCipher. Each key-storage method forwards to an
 * IKeyManager obtained once in the constructor.
 */
package com.tencent.tmf.cipher.api;

import android.content.Context;

import com.tencent.tmf.gm.SmCryptor;
import com.tencent.tmf.keymanager.api.IKeyManager;
import com.tencent.tmf.keymanager.api.KeyManager;

public class InternalCipherImpl extends AbsCipher {
    private IKeyManager keyManager;

    public InternalCipherImpl(Context context, boolean keyManagerFlag) {
        this.keyManager = KeyManager.getInstance(context, keyManagerFlag);
    }

    @Override
    public byte[] encrypt(byte[] data, TMFCipher.AlgorithmType algorithmType, byte[] key) {
        // The key must be exactly getValue() bytes long, for example 16 for SM4 or 32 for AES256.
        // This check runs outside the try, so its RuntimeException reaches the caller instead of
        // turning into null.
        if (key == null || key.length != algorithmType.getValue()) {
            throw new RuntimeException("encrypt key is null or key length error");
        }
        try {
            if (algorithmType == TMFCipher.AlgorithmType.AES128 || algorithmType == TMFCipher.AlgorithmType.AES192 || algorithmType == TMFCipher.AlgorithmType.AES256) {
                return AESCipher.encryptECB(key, data);
            }
            // SmCryptor takes data first and key second, the reverse of AESCipher's argument
            // order.
            if (algorithmType == TMFCipher.AlgorithmType.SM4) {
                return SmCryptor.sm4EncryptECB(data, key);
            }
            // Any type not matched above, which among the enum values leaves only XXTEA, goes to
            // the V2 XXTEA routine.
            return XxTeaCipher.encryptV2(data, key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public byte[] decrypt(byte[] data, TMFCipher.AlgorithmType algorithmType, byte[] key) {
        if (key == null || key.length != algorithmType.getValue()) {
            throw new RuntimeException("decrypt key is null or key length error");
        }
        try {
            if (algorithmType == TMFCipher.AlgorithmType.AES128 || algorithmType == TMFCipher.AlgorithmType.AES192 || algorithmType == TMFCipher.AlgorithmType.AES256) {
                return AESCipher.decryptECB(key, data);
            }
            if (algorithmType == TMFCipher.AlgorithmType.SM4) {
                return SmCryptor.sm4DecryptECB(data, key);
            }
            return XxTeaCipher.decryptV2(data, key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each key method below forwards its arguments unchanged to keyManager.
     */
    @Override
    public boolean createKey(String alias, KeyType keyType) {
        return this.keyManager.createKey(alias, keyType);
    }

    @Override
    public boolean createKey(String alias, int length) {
        return this.keyManager.createKey(alias, length);
    }

    @Override
    public byte[] getKey(String alias) {
        return this.keyManager.getKey(alias);
    }

    @Override
    public boolean saveKey(String alias, byte[] key) {
        return this.keyManager.saveKey(alias, key);
    }

    @Override
    public boolean deleteKey(String alias) {
        return this.keyManager.deleteKey(alias);
    }
}
