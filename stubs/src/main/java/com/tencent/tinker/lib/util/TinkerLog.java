/* Stand-in for the hot-patch library (Tinker): no patch can be loaded or merged on this runtime. */
package com.tencent.tinker.lib.util;

import android.util.Log;

public class TinkerLog {
    public interface TinkerLogImp {
        void v(String tag, String msg, Object... args);

        void i(String tag, String msg, Object... args);

        void w(String tag, String msg, Object... args);

        void d(String tag, String msg, Object... args);

        void e(String tag, String msg, Object... args);

        void printErrStackTrace(String tag, Throwable tr, String format, Object... args);
    }

    private static final TinkerLogImp DEFAULT = new TinkerLogImp() {
        private String format(String msg, Object... args) {
            return args == null || args.length == 0 ? msg : String.format(msg, args);
        }

        public void v(String tag, String msg, Object... args) { Log.v(tag, format(msg, args)); }
        public void i(String tag, String msg, Object... args) { Log.i(tag, format(msg, args)); }
        public void w(String tag, String msg, Object... args) { Log.w(tag, format(msg, args)); }
        public void d(String tag, String msg, Object... args) { Log.d(tag, format(msg, args)); }
        public void e(String tag, String msg, Object... args) { Log.e(tag, format(msg, args)); }

        public void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
            Log.e(tag, format(format, args) + "  " + Log.getStackTraceString(tr));
        }
    };

    private static TinkerLogImp imp = DEFAULT;

    public static void setTinkerLogImp(TinkerLogImp logImp) {
        imp = logImp == null ? DEFAULT : logImp;
    }

    public static TinkerLogImp getImpl() {
        return imp;
    }

    public static void v(String tag, String msg, Object... args) { imp.v(tag, msg, args); }
    public static void i(String tag, String msg, Object... args) { imp.i(tag, msg, args); }
    public static void w(String tag, String msg, Object... args) { imp.w(tag, msg, args); }
    public static void d(String tag, String msg, Object... args) { imp.d(tag, msg, args); }
    public static void e(String tag, String msg, Object... args) { imp.e(tag, msg, args); }

    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
        imp.printErrStackTrace(tag, tr, format, args);
    }
}
