/*
 * Wraps android.util.Base64: encodeToString returns null for null input, while decode passes its
 * input through unchecked.
 */
package com.tencent.tmf.base.api.utils;

import android.util.Base64;

/**
 * Base64 with the flags of android.util.Base64.
 */
public class Base64Util {

    public static String encodeToString(byte[] input, int flags) {
        return input == null ? null : Base64.encodeToString(input, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }
}
