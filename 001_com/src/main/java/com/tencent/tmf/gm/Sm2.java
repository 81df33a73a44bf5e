/*
 * Encrypts and decrypts with SM2 on the sm2p256v1 curve through BouncyCastle's SM2Engine in C1C3C2
 * order. Each public method checks key and input lengths, then calls a private do method that
 * returns 0 and hands its output back through an AtomicReference. Any throwable from that call,
 * including a decryption the engine rejects, becomes ERR_NATIVE_EXCEPTION. The single-buffer
 * format drops the engine's leading 0x04 byte, leaving a 64-byte C1, a 32-byte C3 and a C2 as long
 * as the plaintext. The split-form methods only slice that buffer or rebuild it around
 * doSm2Encrypt2 and doSm2Decrypt2.
 */
package com.tencent.tmf.gm;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public class Sm2 extends SmBase {

    public static Sm2Result sm2Encrypt(byte[] publicKeyX, byte[] publicKeyY, byte[] plaintext) {
        Sm2Result result = new Sm2Result();
        // The key is checked before the plaintext, so a bad key together with empty plaintext
        // reports ERR_INVALID_KEY.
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
            // The three parts are copied out only when the call succeeds; if the engine throws
            // they stay null.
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
        // c1 must be the 64-byte point without its 0x04 prefix and c3 the 32-byte digest. A wrong
        // length in either one is reported as ERR_INVALID_KEY, not ERR_INVALID_ARG.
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
            // Reached only when doSm2Decrypt returns; a rejected ciphertext throws first and
            // leaves data null.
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
        // Only the key length is checked here; the layout of the ciphertext is left to the engine.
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

    /**
     * Curve parameters are built once when the class loads and are shared by every call.
     */
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN =
            new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    private static int doSm2Encrypt(byte[] publicKeyX,
                                    byte[] publicKeyY,
                                    byte[] plaintext,
                                    AtomicReference<byte[]> c1,
                                    AtomicReference<byte[]> c3,
                                    AtomicReference<byte[]> c2) throws InvalidCipherTextException {
        AtomicReference<byte[]> ciphertext = new AtomicReference<>();
        doSm2Encrypt2(publicKeyX, publicKeyY, plaintext, ciphertext);
        byte[] c = ciphertext.get();
        // Worked example: a 10-byte plaintext gives 106 bytes once the prefix is dropped. These
        // are sliced into c1 [0,64), c3 [64,96) and c2 [96,106), which is 10 bytes.
        c1.set(Arrays.copyOfRange(c, 0, 64));
        c3.set(Arrays.copyOfRange(c, 64, 96));
        c2.set(Arrays.copyOfRange(c, 96, c.length));
        return 0;
    }

    private static int doSm2Decrypt(byte[] c1,
                                    byte[] c3,
                                    byte[] c2,
                                    byte[] privateKey,
                                    AtomicReference<byte[]> plaintext) throws InvalidCipherTextException {
        // Rebuilds the single C1 || C3 || C2 buffer so decryption runs through doSm2Decrypt2. For
        // example, 64 + 32 + 10 bytes give a 106-byte buffer.
        byte[] c = new byte[c1.length + c3.length + c2.length];
        System.arraycopy(c1, 0, c, 0, c1.length);
        System.arraycopy(c3, 0, c, c1.length, c3.length);
        System.arraycopy(c2, 0, c, c1.length + c3.length, c2.length);
        return doSm2Decrypt2(c, privateKey, plaintext);
    }

    /**
     * SM2 encryption through BouncyCastle; the ciphertext is C1 (x and y, 32 bytes each) || C3 (SM3, 32 bytes) || C2.
     */
    private static int doSm2Encrypt2(byte[] publicKeyX,
                                     byte[] publicKeyY,
                                     byte[] plaintext,
                                     AtomicReference<byte[]> ciphertext) throws InvalidCipherTextException {
        // new BigInteger(1, ...) reads each coordinate as an unsigned big-endian number, so a
        // first byte with its high bit set is not read as negative.
        ECPoint q = DOMAIN.getCurve().createPoint(new BigInteger(1, publicKeyX), new BigInteger(1, publicKeyY));
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // A new SecureRandom supplies the per-message random value, so encrypting the same
        // plaintext twice gives different ciphertexts.
        engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(q, DOMAIN), new SecureRandom()));
        // The engine returns 1 + 64 + 32 + plaintext length bytes, for example 107 bytes for a
        // 10-byte plaintext.
        byte[] c = engine.processBlock(plaintext, 0, plaintext.length);
        ciphertext.set(Arrays.copyOfRange(c, 1, c.length)); // drops the uncompressed point's 0x04 prefix
        return 0;
    }

    private static int doSm2Decrypt2(byte[] ciphertext,
                                     byte[] privateKey,
                                     AtomicReference<byte[]> plaintext) throws InvalidCipherTextException {
        byte[] c = new byte[ciphertext.length + 1];
        // Puts back the 0x04 prefix that the encrypt path removed, so the engine can decode C1 as
        // an uncompressed point; a 106-byte input becomes 107 bytes.
        c[0] = 0x04;
        System.arraycopy(ciphertext, 0, c, 1, ciphertext.length);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, privateKey), DOMAIN));
        // If the C3 digest does not match, processBlock throws InvalidCipherTextException, and the
        // public wrapper turns it into ERR_NATIVE_EXCEPTION.
        plaintext.set(engine.processBlock(c, 0, c.length));
        return 0;
    }
}
