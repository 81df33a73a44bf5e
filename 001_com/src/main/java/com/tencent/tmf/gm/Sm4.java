package com.tencent.tmf.gm;

import java.util.concurrent.atomic.AtomicReference;

public class Sm4 extends SmBase {

    public static SmResult sm4EncryptECB(byte[] key, byte[] plaintext) {
        SmResult result = new SmResult();
        if (!isValid(key, 16)) {
            result.ret = Sm4.ERR_INVALID_KEY;
            return result;
        }
        if (plaintext == null || plaintext.length == 0) {
            result.ret = Sm4.ERR_INVALID_ARG;
            return result;
        }

        try {
            AtomicReference<byte[]> ciphertext = new AtomicReference<>();
            result.ret = doSm4EncryptECB(key, plaintext, ciphertext);
            result.data = ciphertext.get();
        } catch (Throwable throwable) {
            result.ret = Sm4.ERR_NATIVE_EXCEPTION;
        }
        return result;
    }

    public static SmResult sm4DecryptECB(byte[] key, byte[] ciphertext) {
        SmResult result = new SmResult();
        if (!isValid(key, 16)) {
            result.ret = Sm4.ERR_INVALID_KEY;
            return result;
        }
        if (ciphertext == null || ciphertext.length == 0) {
            result.ret = Sm4.ERR_INVALID_ARG;
            return result;
        }

        try {
            AtomicReference<byte[]> plaintext = new AtomicReference<>();
            result.ret = doSm4DecryptECB(key, ciphertext, plaintext);
            result.data = plaintext.get();
        } catch (Throwable throwable) {
            result.ret = Sm4.ERR_NATIVE_EXCEPTION;
        }
        return result;
    }

    public static SmResult sm4EncryptCBC(byte[] key, byte[] iv, byte[] plaintext) {
        SmResult result = new SmResult();
        if (!isValid(key, 16) || !isValid(iv, 16)) {
            result.ret = Sm4.ERR_INVALID_KEY;
            return result;
        }
        if (plaintext == null || plaintext.length == 0) {
            result.ret = Sm4.ERR_INVALID_ARG;
            return result;
        }

        try {
            AtomicReference<byte[]> ciphertext = new AtomicReference<>();
            result.ret = doSm4EncryptCBC(key, iv, plaintext, ciphertext);
            result.data = ciphertext.get();
        } catch (Throwable throwable) {
            result.ret = Sm4.ERR_NATIVE_EXCEPTION;
        }
        return result;
    }

    public static SmResult sm4DecryptCBC(byte[] key, byte[] iv, byte[] ciphertext) {
        SmResult result = new SmResult();
        if (!isValid(key, 16) || !isValid(iv, 16)) {
            result.ret = Sm4.ERR_INVALID_KEY;
            return result;
        }
        if (ciphertext == null || ciphertext.length == 0) {
            result.ret = Sm4.ERR_INVALID_ARG;
            return result;
        }

        try {
            AtomicReference<byte[]> plaintext = new AtomicReference<>();
            result.ret = doSm4DecryptCBC(key, iv, ciphertext, plaintext);
            result.data = plaintext.get();
        } catch (Throwable throwable) {
            result.ret = Sm4.ERR_NATIVE_EXCEPTION;
        }
        return result;
    }

    private static native int doSm4EncryptECB(byte[] key,
                                              byte[] plaintext,
                                              AtomicReference<byte[]> ciphertext);

    private static native int doSm4DecryptECB(byte[] key,
                                              byte[] ciphertext,
                                              AtomicReference<byte[]> plaintext);

    private static native int doSm4EncryptCBC(byte[] key,
                                              byte[] iv,
                                              byte[] plaintext,
                                              AtomicReference<byte[]> ciphertext);

    private static native int doSm4DecryptCBC(byte[] key,
                                              byte[] iv,
                                              byte[] ciphertext,
                                              AtomicReference<byte[]> plaintext);
}
