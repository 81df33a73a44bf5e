/*
 * Encrypts and decrypts with the SM4 block cipher and PKCS#7 padding through BouncyCastle. The
 * public methods check for a 16-byte key, plus a 16-byte IV for CBC, and reject null or empty
 * input. They then go through small wrappers that all lead to doSm4, which picks ECB when the IV
 * is null and CBC otherwise. The result is an SmResult whose ret is 0 on success. Any throwable,
 * such as bad padding found during decryption, becomes ERR_NATIVE_EXCEPTION.
 */
package com.tencent.tmf.gm;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.util.Arrays;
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
            // If doSm4 throws, this assignment is skipped and data stays null.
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
        // The ciphertext length is not checked against the 16-byte block size here. A length that
        // is not a whole number of blocks makes the cipher throw, and that ends up as
        // ERR_NATIVE_EXCEPTION.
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
        // An IV of the wrong length is reported as ERR_INVALID_KEY, the same code as a bad key.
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

    private static int doSm4EncryptECB(byte[] key,
                                       byte[] plaintext,
                                       AtomicReference<byte[]> ciphertext) throws InvalidCipherTextException {
        // Passing a null IV is what selects ECB inside doSm4.
        return doSm4(true, key, null, plaintext, ciphertext);
    }

    private static int doSm4DecryptECB(byte[] key,
                                       byte[] ciphertext,
                                       AtomicReference<byte[]> plaintext) throws InvalidCipherTextException {
        return doSm4(false, key, null, ciphertext, plaintext);
    }

    private static int doSm4EncryptCBC(byte[] key,
                                       byte[] iv,
                                       byte[] plaintext,
                                       AtomicReference<byte[]> ciphertext) throws InvalidCipherTextException {
        return doSm4(true, key, iv, plaintext, ciphertext);
    }

    private static int doSm4DecryptCBC(byte[] key,
                                       byte[] iv,
                                       byte[] ciphertext,
                                       AtomicReference<byte[]> plaintext) throws InvalidCipherTextException {
        return doSm4(false, key, iv, ciphertext, plaintext);
    }

    /**
     * SM4 with PKCS#7 padding through BouncyCastle, ECB when iv is null, else CBC.
     */
    private static int doSm4(boolean encrypt, byte[] key, byte[] iv, byte[] in, AtomicReference<byte[]> out)
            throws InvalidCipherTextException {
        // ECB uses the bare SM4 engine. CBC wraps it so that each block is chained to the one
        // before, starting from the IV.
        BlockCipher engine = iv == null ? new SM4Engine() : CBCBlockCipher.newInstance(new SM4Engine());
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(engine, new PKCS7Padding());
        CipherParameters params = new KeyParameter(key);
        // For CBC the IV has to travel together with the key in ParametersWithIV; ECB takes the
        // key alone.
        cipher.init(encrypt, iv == null ? params : new ParametersWithIV(params, iv));
        // getOutputSize gives an upper bound. Encrypting 20 bytes gives 32, and encrypting 16
        // bytes also gives 32, because PKCS#7 always adds at least one byte of padding.
        byte[] buf = new byte[cipher.getOutputSize(in.length)];
        // processBytes may keep the last block in its buffer. doFinal then pads it (or removes the
        // padding) and writes it starting at offset len.
        int len = cipher.processBytes(in, 0, in.length, buf, 0);
        len += cipher.doFinal(buf, len);
        // Trims the buffer to the bytes actually written. On decryption, removing the padding
        // leaves fewer bytes than the buffer holds; for example, 32 bytes with 12 bytes of padding
        // leave 20.
        out.set(Arrays.copyOf(buf, len));
        return 0;
    }
}
