package shark;

/**
 * Stand-in for a phone vendor's push SDK (Xiaomi): the wake-up interval of its scheduler, one
 * hour as its hourly tasks (HourlyIntervalTask) use.
 */
public final class IntervalConfig {
    public static long getInterval() {
        return 60 * 60 * 1000L;
    }
}
