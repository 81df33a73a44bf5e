/*
 * Static logging helpers that forward to android.util.Log under the caller's tag. The v, d, i, w
 * and e methods write only while the enabled flag is true. Both f methods always write at error
 * level. The long-named methods and c only delegate to the short ones, so the flag gates them too.
 */
package shark;

import android.util.Log;

/**
 * Log facade of the gateway client. Lines go to android.util.Log under the caller's tag; nothing
 * is written while logging is disabled (SharkFactory.Builder.logEnable).
 */
public class Logger3 {

    /**
     * volatile, so a change made on one thread is seen by logging calls on other threads without
     * locking. It starts true, so output is on until something clears it.
     */
    public static volatile boolean enabled = true;

    public static void v(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable t) {
        if (enabled) {
            Log.d(tag, msg, t);
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        if (enabled) {
            Log.w(tag, msg, t);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (enabled) {
            Log.e(tag, msg, t);
        }
    }

    /** Failure with its cause: always written. */
    public static void f(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /**
     * Like the three-argument f, this ignores the enabled flag and writes at error level.
     */
    public static void f(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Logs at warning level through w, so unlike f it is silenced when enabled is false.
     */
    public static void c(String tag, String msg, Throwable t) {
        w(tag, msg, t);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        d(tag, msg, t);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable t) {
        w(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    /**
     * Same as error with a throwable: error level, gated by enabled.
     */
    public static void logError(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    /** An exception that the caller deliberately carries on after. */
    public static void logIgnored(String tag, String msg, Throwable t) {
        w(tag, msg, t);
    }
}
