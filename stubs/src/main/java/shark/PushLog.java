package shark;

import android.util.Log;

/** Stand-in for a phone vendor's push SDK log (OPPO): debug lines. */
public final class PushLog {
    public static void d(String msg) {
        Log.d("mcssdk", msg);
    }
}
