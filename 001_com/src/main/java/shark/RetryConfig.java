/*
 * Fixed retry intervals of 2, 4 and 8 seconds; the default interval comes from
 * RetryIntervalProvider.
 */
package shark;

public final class RetryConfig {
    public static final int[] retryIntervals = {2000, 4000, 8000};

    protected static int getDefaultRetryInterval() {
        return RetryIntervalProvider.getInterval();
    }
}
