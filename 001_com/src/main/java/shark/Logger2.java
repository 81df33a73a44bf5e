package shark;

import android.util.Log;

/**
 * Android logging under the tag OCR_JAVA; info and warn write nothing while debugEnabled is false.
 */
public final class Logger2 {

    private static boolean debugEnabled;

    static {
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

}
