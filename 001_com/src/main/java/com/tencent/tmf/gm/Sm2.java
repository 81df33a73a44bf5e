package com.tencent.tmf.gm;

import java.util.concurrent.atomic.AtomicReference;

public class Sm2 extends SmBase {

    public static Sm2Result sm2Encrypt(byte[] publicKeyX, byte[] publicKeyY, byte[] plaintext) {
        Sm2Result result = new Sm2Result();
        if (!isValid(publicKeyX, 32) || !isValid(publicKeyY, 32)) {
            result.ret = Sm2.ERR_INVALID_KEY;
            return result;
        }
        if (plaintext == null || plaintext.length == 0) {
            result.ret = Sm2.ERR_INVALID_ARG;
            return result;
        }

        try {
            AtomicReference<byte[]> c1 = new AtomicReference<>();
            AtomicReference<byte[]> c3 = new AtomicReference<>();
            AtomicReference<byte[]> c2 = new AtomicReference<>();
            result.ret = doSm2Encrypt(publicKeyX, publicKeyY, plaintext, c1, c3, c2);
            if (result.ret == 0) {
                result.c1 = c1.get();
                result.c3 = c3.get();
                result.c2 = c2.get();
            }
        } catch (Throwable throwable) {
            result.ret = Sm2.ERR_NATIVE_EXCEPTION;
        }
        return result;
    }

    public static SmResult sm2Decrypt(byte[] c1, byte[] c3, byte[] c2, byte[] privateKey) {
        SmResult result = new SmResult();
        if (!isValid(c1, 64) || !isValid(c3, 32) || !isValid(privateKey, 32)) {
            result.ret = Sm2.ERR_INVALID_KEY;
            return result;
        }
        if (c2 == null || c2.length == 0) {
            result.ret = Sm2.ERR_INVALID_ARG;
            return result;
        }

        try {
            AtomicReference<byte[]> plaintext = new AtomicReference<>();
            result.ret = doSm2Decrypt(c1, c3, c2, privateKey, plaintext);
            result.data = plaintext.get();
        } catch (Throwable throwable) {
            result.ret = Sm2.ERR_NATIVE_EXCEPTION;
        }
        return result;
    }

    public static SmResult sm2Encrypt2(byte[] publicKeyX, byte[] publicKeyY, byte[] plaintext) {
        SmResult result = new SmResult();
        if (!isValid(publicKeyX, 32) || !isValid(publicKeyY, 32)) {
            result.ret = Sm2.ERR_INVALID_KEY;
            return result;
        }
        if (plaintext == null || plaintext.length == 0) {
            result.ret = Sm2.ERR_INVALID_ARG;
            return result;
        }

        try {
            AtomicReference<byte[]> ciphertext = new AtomicReference<>();
            result.ret = doSm2Encrypt2(publicKeyX, publicKeyY, plaintext, ciphertext);
            result.data = ciphertext.get();
        } catch (Throwable throwable) {
            result.ret = Sm2.ERR_NATIVE_EXCEPTION;
        }
        return result;
    }

    public static SmResult sm2Decrypt2(byte[] ciphertext, byte[] privateKey) {
        SmResult result = new SmResult();
        if (!isValid(privateKey, 32)) {
            result.ret = Sm2.ERR_INVALID_KEY;
            return result;
        }
        if (ciphertext == null || ciphertext.length == 0) {
            result.ret = Sm2.ERR_INVALID_ARG;
            return result;
        }

        try {
            AtomicReference<byte[]> plaintext = new AtomicReference<>();
            result.ret = doSm2Decrypt2(ciphertext, privateKey, plaintext);
            result.data = plaintext.get();
        } catch (Throwable throwable) {
            result.ret = Sm2.ERR_NATIVE_EXCEPTION;
        }
        return result;
    }

    private static native int doSm2Encrypt(byte[] publicKeyX,
                                           byte[] publicKeyY,
                                           byte[] plaintext,
                                           AtomicReference<byte[]> c1,
                                           AtomicReference<byte[]> c3,
                                           AtomicReference<byte[]> c2);

    private static native int doSm2Decrypt(byte[] c1,
                                           byte[] c3,
                                           byte[] c2,
                                           byte[] privateKey,
                                           AtomicReference<byte[]> plaintext);

    private static native int doSm2Encrypt2(byte[] publicKeyX,
                                            byte[] publicKeyY,
                                            byte[] plaintext,
                                            AtomicReference<byte[]> ciphertext);

    private static native int doSm2Decrypt2(byte[] ciphertext,
                                            byte[] privateKey,
                                            AtomicReference<byte[]> plaintext);
}
