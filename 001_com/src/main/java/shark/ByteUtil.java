/*
 * Static helpers converting between strings, UTF-8 bytes and uppercase hex text, plus small
 * null-handling formatters; each converter returns null for null input, and the hex pair also
 * returns null for empty input.
 */
package shark;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public final class ByteUtil {

     /**
     * 将字符串转为字节数组
     */
    public static byte[] stringToBytes(String input) throws UnsupportedEncodingException {
        if (input == null) {
            return null;
        }
        
        return input.getBytes("utf-8");
    }

    public static String bytesToString(byte[] input) throws UnsupportedEncodingException {
        if (input == null) {
            return null;
        }
        
        return new String(input, "utf-8");
    }

    /**
     * 把字节数组转换成字符串格式的16进制数值
     */
    public static String bytesToHex(byte[] bytecode) {
        if (bytecode == null || bytecode.length == 0) {
            return null;
        }

        StringBuffer tmp = new StringBuffer(bytecode.length);
        String hexString = null;
        for (int i = 0, j = bytecode.length; i < j ; i++) {
            // Masking with 0x00ff turns a negative byte into 0..255, so -1 gives "ff" rather than
            // a sign-extended "ffffffff".
            hexString = Integer.toHexString(bytecode[i] & 0x00ff);
            if (hexString.length() < 2) {
                // Pads single-digit values so every byte takes exactly two characters, e.g. 10
                // becomes "0A", which keeps the output readable by hexToBytes.
                tmp.append(0); // importance
            }
            tmp.append(hexString.toUpperCase());
        }
        return tmp.toString();
    }
    
    /**
     * 字符串转为字节数组
     */
    public static byte[] hexToBytes(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        } else {
            // Two characters make one byte; with an odd length the last character is never read.
            byte[] byteArray = new byte[str.length() / 2];
            char[] hexChars = str.toUpperCase().toCharArray();

            for (int i = 0, j = byteArray.length; i < j; i++) {
                // The first character is the high nibble: "7F" gives 7 << 4 | 15 = 127.
                byteArray[i] = (byte) (hexCharToNibble(hexChars[i * 2]) << 4 | hexCharToNibble(hexChars[i * 2 + 1]) );
            }

            return byteArray;
        }
    }
    
    /**
     * 将16进制字符转为对应的数值
     */
    private static byte hexCharToNibble(char c) {
        final String hexKey = "0123456789ABCDEF";
        return (byte) hexKey.indexOf(c);
    }
    
    /**
     * 获取字段数组长度
     */
    public static String lengthOf(byte[] data) {
        return data == null ? "null" : data.length + "";
    }

    /**
     * 字符串如果为null，则返回空字符串；否则，返回原字符串
     */
    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
