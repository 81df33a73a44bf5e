/* Stand-in for the mobile framework's log helper com.tencent.tmf.utils.LogUtils (the maker's library, not served):
 * writes to android.util.Log. */
package com.tencent.tmf.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
