/*
 * Writes info lines under one shared log tag, prefixing each message with the caller's tag.
 */
package com.tencent.tmf.scan.impl.log;

import android.util.Log;

/** The scan module's log. */
public final class ScanLog {
    private static final String TAG = "TMFScan";

    private ScanLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }
}
