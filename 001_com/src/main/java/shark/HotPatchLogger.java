/*
 * Sends the hot-patch library's log to the platform log, keeping the caller's tag and level.
 */
package shark;

import android.util.Log;

import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Routes the hot-patch library's log to the platform log under the module's tags.
 */
public class HotPatchLogger implements TinkerLog.TinkerLogImp {

    /**
     * With no arguments the message is returned as it is, so a lone % in it is not parsed by
     * String.format.
     */
    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    @Override
    public void v(String tag, String msg, Object... args) {
        Log.v(tag, format(msg, args));
    }

    @Override
    public void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    @Override
    public void w(String tag, String msg, Object... args) {
        Log.w(tag, format(msg, args));
    }

    @Override
    public void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    @Override
    public void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    @Override
    public void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
        // The formatted message is followed by two spaces and the full stack trace.
        Log.e(tag, format(format, args) + "  " + Log.getStackTraceString(tr));
    }
}
