/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as uppercase hex text. The String overloads turn text into bytes, call the byte-array
 * overloads, and turn any failure into a null result, while the byte overloads throw instead. A
 * separate helper renders random bytes as text by indexing the IV constant with each nibble.
 */
package com.garrevio.feportal.util;

import android.text.TextUtils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    private static final String AES = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Not passed to the cipher: appendHex uses its 16 characters as the digit set, indexed by
     * nibble values 0 to 15.
     */
    private static final String IV = "ABCDEFGH01234567";
    private static final String SHA1PRNG = "SHA1PRNG";

    /**
     * Null or empty input is returned unchanged; a key of the wrong length, or any other cipher
     * error, is printed and yields null.
     */
    public static String encrypt(String key, String str) {
        if (TextUtils.isEmpty(str))
            return str;
        try {
            return parseByte2HexStr(encrypt(key, str.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] encrypt(String key, byte[] content) throws Exception {
        // The key text's bytes are used directly as the AES key, so they must be 16, 24 or 32
        // bytes long or init throws.
        byte[] raw = key.getBytes();
        SecretKeySpec secretKeySpec = new SecretKeySpec(raw, AES);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is a zero-filled array of one block size, and decrypt builds the same one, which
        // is what lets the two methods round-trip.
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(content);
    }

    public static String decrypt(String key, String str) {
        if (TextUtils.isEmpty(str))
            return str;
        try {
            byte[] bytes = decrypt(key, parseHexStr2Byte(str));
            // Decodes with the platform default charset, matching the plain getBytes call in
            // encrypt.
            return new String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] decrypt(String key, byte[] encrypted) throws Exception {
        byte[] raw = key.getBytes();
        SecretKeySpec secret = new SecretKeySpec(raw, AES);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(encrypted);
    }

    public static String generateKey() {
        try {
            SecureRandom sr = SecureRandom.getInstance(SHA1PRNG);
            // Twenty random bytes become a 40-character string through toHex.
            byte bytes[] = new byte[20];
            sr.nextBytes(bytes);
            return toHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] getRawKey(byte[] seed) throws Exception {
        return InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed, 32);
    }

    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // High nibble first: a byte 0x1F appends the IV character at index 1, then the one at
        // index 15.
        sb.append(IV.charAt((b>>4)&0x0f)).append(IV.charAt(b&0x0f));
    }

    /**
     * 将二进制转换成16进制
     */
    public static String parseByte2HexStr(byte buf[]) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                // Pads single digits so that every byte takes two characters, e.g. 10 gives a,
                // then 0a, then 0A.
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 将16进制转换为二进制
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        if (hexStr.length() < 1)
            return null;
        // An odd-length string drops its last character, and any non-hex digit makes parseInt
        // throw NumberFormatException.
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length() / 2; i++) {
            int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1),
                    16);
            int low = Integer.parseInt(
                    hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
            // For example, the pair 1F gives 1*16 + 15 = 31.
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

}
