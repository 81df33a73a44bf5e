package shark;

import android.util.Log;

import com.tencent.tmf.colorlog.api.ColorLogConfig;

import java.util.Map;

/**
 * The colour log's front: every line goes to logcat, and to today's log file while the log is on
 * (the app's or the server's setting, see {@link ColorLogController}, or opened by hand).
 */
public final class XlogController {
    static final ColorLogController controller = new ColorLogController();
    private static volatile boolean manualOpen;

    public static synchronized void init(ColorLogConfig config) {
        controller.config = config;
        ColorLog.setConfig(config);
        controller.checkLogOpenAndUpdate(manualOpen);
    }

    /** Applies a changed setting (e.g. from the server). */
    static synchronized void update() {
        if (controller.config != null) {
            controller.checkLogOpenAndUpdate(manualOpen);
        }
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        write('D', tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        write('I', tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        write('W', tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write('E', tag, msg);
    }

    public static void trace(String log) {
        write('T', "trace", log);
    }

    private static void write(char level, String tag, String msg) {
        if (controller.config != null && controller.checkLogOpenAndUpdate(manualOpen)) {
            ColorLog.write(level, tag, msg);
        }
    }

    /** Lines are written straight to the file, so there is nothing to flush. */
    public static void flush(boolean isSync) {
    }

    public static String getThreadStacks() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            sb.append(e.getKey().getName()).append(" (").append(e.getKey().getState()).append(")\n");
            for (StackTraceElement el : e.getValue()) {
                sb.append("    at ").append(el).append('\n');
            }
        }
        return sb.toString();
    }

    public static boolean manualOpenXLog() {
        if (controller.config == null) {
            return false;
        }
        manualOpen = true;
        ColorLog.openXLog();
        return true;
    }

    public static boolean closeXLog() {
        manualOpen = false;
        ColorLog.closeXLog();
        return true;
    }

    public static synchronized void destroy() {
        closeXLog();
        controller.config = null;
        controller.lastLogEnabled = false;
    }
}
