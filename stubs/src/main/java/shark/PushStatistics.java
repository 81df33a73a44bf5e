package shark;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for a phone vendor's push SDK statistics (OPPO): the vendor service that would take
 * the events is not installed, so it never accepts any.
 */
public final class PushStatistics {
    public static boolean isSupportStatisticByMcs(Context context) {
        return false;
    }

    public static void send(Context context, List<StatisticEvent> events) {
    }
}
