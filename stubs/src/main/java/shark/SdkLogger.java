package shark;

import android.util.Log;

/** Stand-in for a phone vendor's analytics SDK (Huawei) log: writes to the Android log. */
public final class SdkLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
