/*
 * Supplies a fixed one-hour interval, 3,600,000 milliseconds, to the IntervalScheduler base
 * through getInterval.
 */
package shark;

import android.content.Context;

final class HourlyIntervalTask extends IntervalScheduler {
    private static int intervalMillis = 1 * 60 * 60 * 1000;

    @Override
    final long getInterval() {
        return intervalMillis;
    }

    public HourlyIntervalTask(Context context) {
        super(context);
    }
}
