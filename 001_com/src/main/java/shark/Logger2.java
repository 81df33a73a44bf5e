/*
 * Wraps Android Log under the tag OCR_JAVA, behind one static flag set at class load. info and
 * warn write only when the flag is true. Every other method formats its arguments into one string
 * and passes it to info, so they all share the same gate.
 */
package shark;

import android.util.Log;

public final class Logger2 {

    private static boolean debugEnabled;

    static {
        // The two literals differ, so the flag starts false and every method here writes nothing.
        if ("release".equals("debug")) {
            debugEnabled = true;
        } else {
            debugEnabled = false;
        }
    }

    public static void info(String message) {
        if (debugEnabled) {
            Log.i("OCR_JAVA", message);
        }
    }

    public static void warn(String message) {
        if (debugEnabled) {
            Log.w("OCR_JAVA", message);
        }
    }

    /** Profile logs: a line, an item, a struct, every stored int entry, a trace point. */
    public static void log(String message) {
        info(message);
    }

    /**
     * Joins tag, message and item with no separators, unlike logStruct, which puts '|' between its
     * parts.
     */
    public static void logItem(String tag, Object item, String message) {
        info(tag + message + item);
    }

    public static void logStruct(String tag, Object struct, String message) {
        info(tag + "|" + message + "|" + struct);
    }

    public static void logAllInt() {
        info("logAllInt");
    }

    public static void trace(String message) {
        info("trace|" + message);
    }

}
