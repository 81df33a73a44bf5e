package shark;

/** Stand-in for a phone vendor's push SDK (Xiaomi): the default retry interval, the first of RetryConfig's. */
public final class RetryIntervalProvider {
    public static int getInterval() {
        return RetryConfig.retryIntervals[0];
    }
}
