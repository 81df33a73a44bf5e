/*
 * Sends debug, info, warning and error messages to the platform log under the caller's tag.
 */
package com.tencent.tmf.utils;

import android.util.Log;

/**
 * The framework's log, over the platform log.
 */
public class LogUtils {
    /**
     * String.valueOf turns a null message into the text "null", so the platform log never receives
     * null.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
