/*
 * Collects trace messages in an unbounded in-memory queue and builds timestamped PNG paths in an
 * ocr_trace folder on external storage. Every message also goes to Logger2.info, but it is queued
 * only while started is true. The directory and the queue are fixed once at class load.
 */
package shark;

import android.os.Environment;

import java.util.concurrent.LinkedBlockingQueue;

public final class TraceWriter {
    public static boolean debugMode;

    private static final String traceDir;
    private static String imageDir;
    private static LinkedBlockingQueue<String> traceQueue;

    static {
        if ("release".equals("debug")) {
            debugMode = true;
        } else {
            debugMode = false;
        }

        // The external storage root is looked up once, when the class loads.
        traceDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ocr_trace/";
        // Image directory is the trace directory, without the trailing slash.
        imageDir = traceDir.substring(0, traceDir.length() - 1);
        traceQueue = new LinkedBlockingQueue<>();
    }

    private static boolean started = false;

    public static boolean isStarted() {
        return started;
    }

    /**
     * Logs before checking started, so messages reach Logger2 even when they are not queued. The
     * queue is unbounded, so put does not wait for space.
     */
    public static void enqueueTrace(String message) {
        Logger2.info(message);
        if (!started) {
            return;
        }
        try {
            traceQueue.put(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives "<imageDir>/OCR_IMAGE_<millis>_<prefix>.png". Two calls with the same prefix in the
     * same millisecond return the same path.
     */
    public static String buildImagePath(String prefix) {
        long stamp = System.currentTimeMillis();
        return imageDir + "/OCR_IMAGE_" + stamp + "_" + prefix + ".png";
    }

}
