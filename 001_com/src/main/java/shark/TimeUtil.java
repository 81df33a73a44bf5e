package shark;

/** Time checks of the gateway client. */
public final class TimeUtil {
    private TimeUtil() {
    }

    /** Whether at least minutes have passed from startMillis to nowMillis (a clock set back counts too). */
    public static boolean hasElapsed(long nowMillis, long startMillis, int minutes) {
        return Math.abs(nowMillis - startMillis) >= minutes * 60L * 1000L;
    }
}
