/*
 * Decrypts a whole file with AES in ECB mode with PKCS5 padding, streaming the source through a
 * CipherOutputStream into the target. It returns true only when reading, writing and the final
 * close of the cipher stream all succeed; any exception is printed and gives false.
 */
package com.tencent.tmf.base.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class FileCipher {

    /**
     * 解密文件
     */
    @Deprecated
    public static boolean decryptFile(File sourceFile, File targetFile, byte[] key) {
        FileInputStream fis = null;
        CipherOutputStream cos = null;
        boolean result = false;
        try {
            fis = new FileInputStream(sourceFile);
            // The key must be a valid AES length of 16, 24 or 32 bytes, or init throws; that
            // exception is caught and the method returns false.
            SecretKey skKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skKey);
            cos = new CipherOutputStream(new FileOutputStream(targetFile), cipher);

            int suck_in;
            byte[] buffer = new byte[4096];

            // Reads in 4096-byte chunks; each chunk goes through the cipher as it is written.
            while ((suck_in = fis.read(buffer)) != -1) {
                cos.write(buffer, 0, suck_in);
            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }

            // Closing writes the cipher's final block and padding, so an IOException here sets the
            // result back to false even after the loop finished.
            if (cos != null) {
                try {
                    cos.close();
                } catch (IOException e) {
                    result = false;
                }
            }
        }
        return result;
    }
}
