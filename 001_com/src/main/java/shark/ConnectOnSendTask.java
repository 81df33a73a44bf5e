/*
 * Extends the keep-alive window after a send: it makes sure the owner's after-send hold is counted
 * once in the shared refCount, then replaces any pending after-send timeout with a fresh alarm.
 * The alarm is registered through the owner's AlarmTaskManager, and when it fires it runs
 * owner.keepAliveAlarm.
 */
package shark;

import android.content.IntentFilter;

import com.tencent.tmf.shark.api.Shark;

final class ConnectOnSendTask implements Runnable {
    final KeepAliveStrategy owner;
    final int minDelayMs;

    ConnectOnSendTask(KeepAliveStrategy owner, int minDelayMs) {
        this.owner = owner;
        this.minDelayMs = minDelayMs;
    }

    @Override
    public final void run() {
        // The delay is the configured keep-after-send seconds, but never below minDelayMs; for
        // example userKeepAlive 3 gives 3000 ms, which becomes 5000 when minDelayMs is 5000.
        long delay = owner.getSharkConf().userKeepAlive * 1000L;
        if (delay < minDelayMs) delay = minDelayMs;
        if (!owner.keepAfterSend) {
            Logger3.i("KeepAliveStrategy", "[shark_tcp][shark_conf] extendConnectOnSend(), markKeepConnection()");
            // A negative count is clamped to zero before the increment, so the after-send hold
            // counts as exactly one reference.
            if (owner.refCount.get() < 0) owner.refCount.set(0);
            Logger3.i("KeepAliveStrategy", "[shark_tcp][shark_conf]markKeepAlive(), refCount: " + owner.refCount.incrementAndGet());
            owner.keepAfterSend = true;
        }
        long delaySeconds = delay / 1000;
        // reset the previous alarm
        Logger3.i("KeepAliveStrategy", "[shark_tcp][shark_conf] extendConnectOnSend(), reset alarm to keep alive for at least x senconds: " + delaySeconds);
        // The value 10 matches KeepAliveStrategy's MSG_KEEP_ALIVE_ALARM, so a close already
        // deferred by the earlier alarm is dropped before the new alarm is set.
        owner.handler.removeMessages(10);
        owner.alarmTaskManager.cancelAlarmTask(owner.keepAliveTimeoutAction);
        AlarmTaskManager taskManager = owner.alarmTaskManager;
        String action = owner.keepAliveTimeoutAction;
        Runnable task = owner.keepAliveAlarm;
        Logger3.i("AlarmTaskManager", "setAlarmTask, action: " + action + "  in " + delaySeconds + "s");
        try {
            // The receiver is registered with the Shark permission string and stored under the
            // action, so a later cancelAlarmTask for the same action can find and remove it.
            AlarmTaskManager.AlarmTaskReceiver receiver = taskManager.new AlarmTaskReceiver(action, task);
            taskManager.mContext.registerReceiver(receiver, new IntentFilter(action), Shark.getPermissionString(), null);
            taskManager.alarmScheduler.setAlarm(taskManager.mContext, action, delay);
            taskManager.alarmTasks.put(action, receiver);
        } catch (Throwable t) {
            Logger3.e("AlarmTaskManager", "[shark_e]setAlarmTask, exception: " + t);
        }
    }
}
