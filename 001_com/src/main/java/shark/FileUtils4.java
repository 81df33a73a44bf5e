/*
 * Reads a whole file into memory and computes the lowercase hex MD5 of a byte array;
 * FragmentUploadTask hashes each chunk with md5Hex. Neither method throws: readFile returns null
 * and md5Hex returns an empty string on failure.
 */
package shark;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 文件处理工具
 */
public final class FileUtils4 {
    /**
     * 读取文件的byte
     */
    public static byte[] readFile(File file) {
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            // Copies 1024 bytes at a time until read returns -1, so the result holds the whole
            // file in memory.
            while ((read = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }

            return bos.toByteArray();
        } catch (Throwable e) {
            // On any error the method falls through to return null after the streams are closed.
            Log.w("FileUtil", "readFile(): " + e, e);
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally on success and on failure; a failed close is only
            // printed.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String md5Hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        try {
            // Null or empty input returns an empty string without hashing.
            if (data == null || data.length <= 0) {
                return "";
            }

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            byte[] digest = md5.digest();

            for (byte bDigest : digest) {
                // Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes 255 and
                // prints as "ff" instead of a negative value.
                String hexString = Integer.toHexString(bDigest & 0xFF);
                // Single-digit values are left-padded, so 0x0a prints as "0a" and the 16-byte
                // digest always gives 32 characters.
                if (hexString.length() == 1) {
                    sb.append("0");
                }
                sb.append(hexString);
            }

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
