package shark;

import android.util.Log;

/** Stand-in for a phone vendor's push SDK log (Xiaomi): writes to the Android log. */
public final class ExceptionLogger {
    private static final String TAG = "PushSdk";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(Throwable t) {
        Log.w(TAG, String.valueOf(t), t);
    }
}
