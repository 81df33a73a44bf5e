/*
 * Offers AES encryption and decryption through the standard javax.crypto Cipher, in ECB or CBC
 * mode with PKCS5 padding, for byte arrays and, in two deprecated methods, for whole files. The
 * byte-array methods pass null or empty input back unchanged and otherwise hand off to crypt or
 * cryptCbc. Those build a fresh key spec and Cipher on every call, so calls share no state. The
 * key length picks the AES variant: 16, 24 or 32 bytes.
 */
package com.tencent.tmf.cipher.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher {
    /**
     * Output is padded to the next multiple of 16 bytes: 20 input bytes give 32, and exactly 16
     * bytes also give 32.
     */
    public static byte[] encryptECB(byte[] key, byte[] data) throws Exception {
        // Null and empty input skip the cipher entirely and come back as given, with no padding
        // block added.
        if (data == null || data.length == 0) {
            return data;
        }
        return crypt(key, data, 1);
    }

    public static byte[] decryptECB(byte[] key, byte[] data) throws Exception {
        if (data == null || data.length == 0) {
            return data;
        }
        return crypt(key, data, 2);
    }

    /**
     * The IV must be 16 bytes, and the same IV must be used to decrypt; a different IV garbles the
     * first block.
     */
    public static byte[] encryptCBC(byte[] key, byte[] iv, byte[] data) throws Exception {
        if (data == null || data.length == 0) {
            return data;
        }
        return cryptCbc(key, iv, data, 1);
    }

    public static byte[] decryptCBC(byte[] key, byte[] iv, byte[] data) throws Exception {
        if (data == null || data.length == 0) {
            return data;
        }
        return cryptCbc(key, iv, data, 2);
    }

    /**
     * Streams inFile through an ECB encrypting CipherInputStream into outFile in 4096-byte reads,
     * and returns false after printing the stack trace on any exception.
     */
    @Deprecated
    public static boolean encryptFile(File inFile, File outFile, byte[] key) {
        CipherInputStream cipherInputStream = null;
        OutputStream outputStream = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher instance = Cipher.getInstance("AES/ECB/PKCS5Padding");
            instance.init(1, secretKeySpec);
            cipherInputStream = new CipherInputStream(new FileInputStream(inFile), instance);
            outputStream = new FileOutputStream(outFile);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = cipherInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed here on every path, and a failing close is ignored, so it
            // cannot change the returned value.
            if (cipherInputStream != null) {
                try {
                    cipherInputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Works in reverse of encryptFile: it reads raw inFile bytes and writes them through a
     * decrypting CipherOutputStream into outFile.
     */
    @Deprecated
    public static boolean decryptFile(File inFile, File outFile, byte[] key) {
        boolean z = false;
        FileInputStream fileInputStream = null;
        CipherOutputStream cipherOutputStream = null;
        try {
            fileInputStream = new FileInputStream(inFile);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher instance = Cipher.getInstance("AES/ECB/PKCS5Padding");
            instance.init(2, secretKeySpec);
            cipherOutputStream = new CipherOutputStream(new FileOutputStream(outFile), instance);
            byte[] buffer = new byte[4096];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                cipherOutputStream.write(buffer, 0, read);
            }
            // Set only after every byte has been written, while the cipher's last block is still
            // pending until the stream is closed.
            z = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
            // Closing the CipherOutputStream finishes decryption and writes the remaining output,
            // so a failure here turns the result to false.
            if (cipherOutputStream != null) {
                try {
                    cipherOutputStream.close();
                } catch (IOException ignored) {
                    z = false;
                }
            }
        }
        return z;
    }

    /**
     * mode goes straight to Cipher.init: 1 is ENCRYPT_MODE and 2 is DECRYPT_MODE.
     */
    private static byte[] crypt(byte[] key, byte[] data, int mode) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher instance = Cipher.getInstance("AES/ECB/PKCS5Padding");
        instance.init(mode, secretKeySpec);
        return instance.doFinal(data);
    }

    private static byte[] cryptCbc(byte[] key, byte[] iv, byte[] data, int mode) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
        instance.init(mode, secretKeySpec, new IvParameterSpec(iv));
        return instance.doFinal(data);
    }
}
