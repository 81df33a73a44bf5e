/*
 * Provides RSA encryption, decryption, signing and verification on top of the standard KeyFactory,
 * Cipher and Signature classes. Keys arrive either as raw encoded bytes or as Base64 strings, with
 * public keys in X.509 form and private keys in PKCS#8 form, and the private converters turn them
 * into key objects. Encryption and decryption run in PKCS1-padded blocks through encryptChunked
 * and decryptChunked, which split long input. Every public method catches its exceptions, prints
 * them, and returns null or false instead of throwing.
 */
package com.tencent.tmf.cipher.api;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSACipher {
    /**
     * publicKey holds the raw X.509 encoded key bytes, not Base64 text; null is returned if the
     * key cannot be parsed or encryption fails.
     */
    public static byte[] encryptByPublicKey(byte[] publicKey, byte[] data) {
        try {
            return encryptChunked(toPublicKey(publicKey), data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decryptByPrivateKey(byte[] privateKey, byte[] data) {
        try {
            return decryptChunked(toPrivateKey(privateKey), data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as the byte-array overload, except that the key is Base64 text, decoded first with
     * Android's default flags.
     */
    public static byte[] encryptByPublicKey(String publicKey, byte[] data) {
        try {
            return encryptChunked(toPublicKey(publicKey), data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decryptByPrivateKey(String privateKey, byte[] data) {
        try {
            return decryptChunked(getPrivateKey(privateKey), data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Signs data with SHA1withRSA using a Base64 PKCS#8 private key and returns the signature as
     * Base64 text, or null on failure.
     */
    public static String sign(byte[] data, String privateKey) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, 0)));
            Signature instance = Signature.getInstance("SHA1WithRSA");
            instance.initSign(key);
            instance.update(data);
            return Base64.encodeToString(instance.sign(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks a raw signature, not Base64, against data using a Base64 X.509 public key; any parse
     * or verify error yields false, the same as a mismatch.
     */
    public static boolean verify(byte[] data, byte[] signature, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, 0)));
            Signature instance = Signature.getInstance("SHA1WithRSA");
            instance.initVerify(key);
            instance.update(data);
            return instance.verify(signature);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static PublicKey toPublicKey(String key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, 0)));
    }

    private static PublicKey toPublicKey(byte[] key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
    }

    private static PrivateKey getPrivateKey(String key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key, 0)));
    }

    private static PrivateKey toPrivateKey(byte[] key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
    }

    /**
     * Input is cut into chunks of at most 245 bytes, each encrypted on its own, and the results
     * are concatenated. For example, 500 bytes give chunks of 245, 245 and 10, three blocks, with
     * the buffer sized for 768 bytes. Empty input returns an empty array; null input throws before
     * the try, and the public callers catch that.
     */
    private static byte[] encryptChunked(PublicKey publicKey, byte[] data) {
        int length = data.length / 245;
        if (data.length % 245 != 0) {
            length++;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(length * 256);
        try {
            Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            instance.init(1, publicKey);
            int offset = 0;
            while (offset < data.length) {
                byte[] chunk;
                if (data.length - offset > 245) {
                    chunk = instance.doFinal(data, offset, 245);
                } else {
                    chunk = instance.doFinal(data, offset, data.length - offset);
                }
                byteArrayOutputStream.write(chunk);
                // Stepping by 245 even after the short last chunk still ends the loop, because
                // offset then passes data.length.
                offset += 245;
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Reads the input as consecutive 256-byte blocks, decrypts each on its own and appends its
     * plaintext; a 768-byte input is three blocks.
     */
    private static byte[] decryptChunked(PrivateKey privateKey, byte[] data) {
        int length = data.length / 245;
        if (data.length % 245 != 0) {
            length++;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(length * 245);
        try {
            Cipher instance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            instance.init(2, privateKey);
            int offset = 0;
            while (offset < data.length) {
                byte[] chunk;
                if (data.length - offset > 256) {
                    chunk = instance.doFinal(data, offset, 256);
                } else {
                    chunk = instance.doFinal(data, offset, data.length - offset);
                }
                byteArrayOutputStream.write(chunk);
                offset += 256;
            }
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return byteArray;
        } catch (Exception e2) {
            e2.printStackTrace();
            try {
                byteArrayOutputStream.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            return null;
        } catch (Throwable th) {
            try {
                byteArrayOutputStream.close();
            } catch (IOException e4) {
                e4.printStackTrace();
            }
            throw th;
        }
    }
}
