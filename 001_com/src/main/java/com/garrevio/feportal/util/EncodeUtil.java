/*
 * Converts between bytes and hex text, hashes strings to MD5 hex, and produces Base64 and
 * URL-encoded forms of strings. The hex helpers stand alone, and md5 formats its digest itself
 * rather than through bytesToHexString.
 */
package com.garrevio.feportal.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 编码加密工具类
 */
public class EncodeUtil {

    // 将16进制字符转换为对应的数值
    private static byte toByte(char c) {
        // Any character outside 0-9 and A-F gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 将16进制字符串转化为bytes
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        // Uppercasing first lets lowercase input map, e.g. 1f becomes 1F and gives 1<<4 | 15 = 31;
        // an odd length drops the last character.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        byte[] buf = new byte[length];
        char[] hexChars = hexString.toCharArray();
        for (int i = 0; i < length; i++) {
            byte high = toByte(hexChars[i * 2]);
            byte low = toByte(hexChars[i * 2 + 1]);
            buf[i] = (byte) (high << 4 | low);
        }
        return buf;
    }

    /**
     * 将bytes转为16进制字符串
     */
    public final static String bytesToHexString(byte bytes[]) {
        if (bytes == null)
            return null;
        StringBuffer buf = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() < 2) {
                // Appends the digit 0 before one-digit values, e.g. 10 gives A, then 0A.
                buf.append(0);
            }
            buf.append(hex.toUpperCase());
        }
        return buf.toString();
    }

    /**
     * 加密算法：md5加密算法
     *
     * @param string 需要转成md5值的字符串
     * @return String string对应的md5值
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // Hashes the bytes in the platform default charset; the loop yields 32 lowercase hex
            // characters, unlike the uppercase output of bytesToHexString.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * base64
     */
    public static String getBase64String(String raw) {
        String base64Str;
        if (raw == null)
            return null;
        try {
            // NO_WRAP keeps the output on one line. Plus becomes minus and slash becomes asterisk,
            // while equals padding stays, e.g. ~~~ encodes to fn5+ and is returned as fn5-.
            base64Str = Base64.encodeToString(raw.getBytes("UTF-8"), Base64.NO_WRAP).replaceAll("\\+", "-").replaceAll("/", "*");
        } catch (Exception e) {
            base64Str = null;
            e.printStackTrace();
        }
        return base64Str;
    }

    /**
     * url 编码
     */
    public static String getEncoderString(String str) {
        String format = "";
        try {
            // Spaces become plus signs; only UnsupportedEncodingException is caught, and in that
            // case the result stays empty.
            format = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return format;
    }

}
