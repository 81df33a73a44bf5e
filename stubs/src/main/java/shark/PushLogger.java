package shark;

import android.util.Log;

/** Stand-in for a phone vendor's push SDK log (OPPO). */
public final class PushLogger {
    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
