/*
 * Static entry point for symmetric encryption. One of the init overloads must run first to set the
 * shared implementation, because every encrypt, decrypt and key lookup goes through it. Calls
 * without a key fetch a per-algorithm default key by alias, which is created on first use. Calls
 * without an algorithm use defaultAlgorithm, which is SM4 unless changed. If no default key can be
 * had, the key-less calls return null without touching the data.
 */
package com.tencent.tmf.cipher.api;

import android.content.Context;

public class TMFCipher {
    /**
     * Shared static state: setDefaultAlgorithm changes it for every later one-argument encrypt or
     * decrypt.
     */
    private static AlgorithmType defaultAlgorithm = AlgorithmType.SM4;
    private static AbsCipher implementation;

    /**
     * Each value is the key length in bytes that the algorithm expects; it is used to create
     * default keys and, in InternalCipherImpl, to check key sizes.
     */
    public enum AlgorithmType {
        AES256(32),
        AES128(16),
        AES192(24),
        XXTEA(16),
        SM4(16);
        
        private int value;

        private AlgorithmType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }

    /**
     * Alias under which each algorithm's default key is stored; renaming one points later calls at
     * a different, possibly newly created, key.
     */
    enum KeyDefName {
        AES256("TMFAES256Default"),
        AES128("TMFAES128Default"),
        AES192("TMFAES192Default"),
        XXTEA("TMFXXTEADefault"),
        SM4("TMFSM4Default");
        
        private String mName;

        private KeyDefName(String name) {
            this.mName = name;
        }

        public final String getName() {
            return this.mName;
        }
    }

    public static void init(Context context) {
        init(context, false);
    }

    /**
     * keyManagerFlag goes unchanged to KeyManager.getInstance; a later init call replaces the
     * implementation for all callers.
     */
    public static void init(Context context, boolean keyManagerFlag) {
        implementation = new InternalCipherImpl(context, keyManagerFlag);
    }

    public static void init(AbsCipher absCipher) {
        if (absCipher != null) {
            implementation = absCipher;
            return;
        }
        throw new IllegalArgumentException("impl is null！");
    }

    public static byte[] encrypt(byte[] data) {
        return encrypt(data, defaultAlgorithm);
    }

    public static byte[] encrypt(byte[] data, AlgorithmType algorithmType) {
        byte[] defaultKey = getDefaultKey(algorithmType);
        if (defaultKey == null) {
            return null;
        }
        return encrypt(data, algorithmType, defaultKey);
    }

    public static byte[] encrypt(byte[] data, AlgorithmType algorithmType, byte[] key) {
        return implementation.encrypt(data, algorithmType, key);
    }

    public static byte[] decrypt(byte[] data) {
        return decrypt(data, defaultAlgorithm);
    }

    public static byte[] decrypt(byte[] data, AlgorithmType algorithmType) {
        byte[] defaultKey = getDefaultKey(algorithmType);
        if (defaultKey == null) {
            return null;
        }
        return decrypt(data, algorithmType, defaultKey);
    }

    public static byte[] decrypt(byte[] data, AlgorithmType algorithmType, byte[] key) {
        return implementation.decrypt(data, algorithmType, key);
    }

    private static byte[] fetchAliasKey(String alias, int length) {
        return implementation.getKeyByAlias(alias, length);
    }

    /**
     * For example, SM4 maps to the alias TMFSM4Default with length 16, so through getKeyByAlias
     * the first call creates a 16-byte key and later calls read it back.
     */
    public static byte[] getDefaultKey(AlgorithmType algorithmType) {
        String name = "TMFDef";
        if (algorithmType.equals(AlgorithmType.AES128)) {
            name = KeyDefName.AES128.getName();
        } else if (algorithmType.equals(AlgorithmType.AES192)) {
            name = KeyDefName.AES192.getName();
        } else if (algorithmType.equals(AlgorithmType.AES256)) {
            name = KeyDefName.AES256.getName();
        } else if (algorithmType.equals(AlgorithmType.SM4)) {
            name = KeyDefName.SM4.getName();
        } else if (algorithmType.equals(AlgorithmType.XXTEA)) {
            name = KeyDefName.XXTEA.getName();
        }
        return fetchAliasKey(name, algorithmType.getValue());
    }

    public static void setDefaultAlgorithm(AlgorithmType algorithmType) {
        defaultAlgorithm = algorithmType;
    }

    public static AlgorithmType getsDefaultAlgorithmType() {
        return defaultAlgorithm;
    }
}
