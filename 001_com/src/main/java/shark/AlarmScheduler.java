/*
 * Schedules and cancels one-shot broadcast alarms per action, delivered only to this app's
 * package. The alarm type chosen at construction decides the clock the delay is added to. Failures
 * are logged rather than thrown.
 */
package shark;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Alarms of the keep-alive and heartbeat timers: after a delay the system broadcasts the action
 * (inside this app). alarmType is AlarmManager's type (0 RTC_WAKEUP, 2 ELAPSED_REALTIME_WAKEUP...).
 */
public final class AlarmScheduler {
    private final int alarmType;

    public AlarmScheduler(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setAlarm(Context context, String action, long delayMillis) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Elapsed types count from boot and the others from wall-clock time. For example,
            // ELAPSED_REALTIME_WAKEUP with a 60000 ms delay fires at elapsedRealtime() + 60000,
            // which changes to the device clock do not affect.
            boolean elapsed = alarmType == AlarmManager.ELAPSED_REALTIME || alarmType == AlarmManager.ELAPSED_REALTIME_WAKEUP;
            long at = (elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis()) + delayMillis;
            // set replaces any pending alarm with an equal PendingIntent, so calling again for the
            // same action reschedules that alarm instead of adding a second one.
            am.set(alarmType, at, pendingIntent(context, action));
        } catch (Throwable t) {
            Logger3.w("AlarmScheduler", "[shark_w]setAlarm(), " + action + ": " + t);
        }
    }

    public void cancelAlarm(Context context, String action) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent(context, action));
        } catch (Throwable t) {
            Logger3.w("AlarmScheduler", "[shark_w]cancelAlarm(), " + action + ": " + t);
        }
    }

    /**
     * Request code 0 and an intent that differs only by its action make each action map to one
     * PendingIntent. This is how cancelAlarm finds the alarm that setAlarm made.
     */
    private static PendingIntent pendingIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
