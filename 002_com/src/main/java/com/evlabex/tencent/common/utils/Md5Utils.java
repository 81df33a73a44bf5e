package com.evlabex.tencent.common.utils;

import java.security.MessageDigest;

/** MD5 digests, as bytes or upper-case hex text. */
public class Md5Utils {
    public static byte[] getMD5(byte[] data) {
        if (data == null) {
            return null;
        }
        return digest(data, data.length);
    }

    private static byte[] digest(byte[] data, int len) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data, 0, len);
            return md.digest();
        } catch (Exception e) {
            return null;
        }
    }

    /** Hex MD5 of the first len bytes. */
    public static String getMD5(byte[] data, int len) {
        if (data == null) {
            return null;
        }
        byte[] d = digest(data, Math.min(len, data.length));
        return d == null ? null : StringUtils.byteToHexString(d);
    }

    public static String getMD5(String s) {
        if (s == null) {
            return null;
        }
        try {
            return getMD5(s.getBytes("UTF-8"), Integer.MAX_VALUE);
        } catch (Exception e) {
            return null;
        }
    }
}
