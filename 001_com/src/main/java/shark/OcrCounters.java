/*
 * Process-wide static counters plus a last-detection time in milliseconds, readable and writable
 * from anywhere.
 */
package shark;

public final class OcrCounters {
    public static long counter1;
    public static long counter2;
    public static long counter3;
    public static long counter4;
    public static long counter5;
    public static long lastDetectTimeMs;
}
