/*
 * Base for cipher implementations, which supply encrypt, decrypt and the IKeyManager key methods.
 */
package com.tencent.tmf.cipher.api;

import com.tencent.tmf.keymanager.api.IKeyManager;

public abstract class AbsCipher implements IKeyManager {
    public abstract byte[] decrypt(byte[] data, TMFCipher.AlgorithmType algorithmType, byte[] key);

    public abstract byte[] encrypt(byte[] data, TMFCipher.AlgorithmType algorithmType, byte[] key);

    public byte[] getKeyByAlias(String alias, int length) {
        byte[] key = getKey(alias);
        // A missing key is created with the given length and then read again; if creation fails,
        // null is returned.
        if (key == null && createKey(alias, length)) {
            return getKey(alias);
        }
        return key;
    }
}
