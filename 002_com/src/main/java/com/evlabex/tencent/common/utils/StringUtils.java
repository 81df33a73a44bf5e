package com.evlabex.tencent.common.utils;

import android.graphics.Paint;
import android.text.TextUtils;

import java.util.Locale;

/** String helpers: emptiness and equality, number parsing, size texts, text measuring. */
public class StringUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isStringEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isStringEqualsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Orders null before any string. */
    public static int compareString(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    /** The string trimmed, "" for null. */
    public static String convertString(String s) {
        return s == null ? "" : s.trim();
    }

    public static boolean isNumeric(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean haveChineseChar(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0x4E00 && c <= 0x9FA5) {
                return true;
            }
        }
        return false;
    }

    public static int parseInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(String s, long defaultValue) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String byteToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }

    public static String getSizeString(float size) {
        return getSizeString((long) size);
    }

    /** "512B", "1.5K", "2.3M", "1.1G". */
    public static String getSizeString(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024f);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.1fG", size / (1024f * 1024 * 1024));
    }

    public static String getFileSizeString(long size) {
        return getSizeString(size);
    }

    /** A rate in bytes per second as "1.5K/s". */
    public static String getSpeedString(long bytesPerSecond) {
        return getSizeString(bytesPerSecond) + "/s";
    }

    private static Paint paint(int textSize) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(textSize);
        return p;
    }

    public static int getStringWidth(String s, int textSize) {
        return s == null ? 0 : (int) Math.ceil(paint(textSize).measureText(s));
    }

    public static int getStringHeight(int textSize) {
        Paint.FontMetrics fm = paint(textSize).getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /** The string cut to fit maxWidth pixels, with "..." when cut. */
    public static String getWrapString(String s, int textSize, int maxWidth) {
        if (s == null || getStringWidth(s, textSize) <= maxWidth) {
            return s;
        }
        Paint p = paint(textSize);
        int n = p.breakText(s, true, Math.max(0, maxWidth - p.measureText("...")), null);
        return s.substring(0, n) + "...";
    }
}
