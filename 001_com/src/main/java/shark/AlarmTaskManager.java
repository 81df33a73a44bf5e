/*
 * Runs a task when a broadcast carrying a given action arrives. Each AlarmTaskReceiver is keyed by
 * its action in alarmTasks. On a matching intent it posts its task to a handler on the
 * ThreadPoolUtil looper and then calls cancelAlarmTask. Cancelling removes the map entry, cancels
 * the alarm through the AlarmScheduler and unregisters the receiver, so the receiver stops
 * listening after its first match.
 */
package shark;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.tencent.tmf.shark.api.Shark;

import java.util.concurrent.ConcurrentHashMap;

import shark.monitor.SafeReceiver;

public final class AlarmTaskManager
{
  ConcurrentHashMap<String, AlarmTaskReceiver> alarmTasks = new ConcurrentHashMap<>();
  AlarmScheduler alarmScheduler = null;
  Context mContext = Shark.getAppContext();
  Handler handler = new Handler(ThreadPoolUtil.getLooper());

  public AlarmTaskManager(AlarmScheduler alarmScheduler)
  {
    this.alarmScheduler = alarmScheduler;
  }

  public final void cancelAlarmTask(String action)
  {
    Logger3.i("AlarmTaskManager", "cancelAlarmTask, action: " + action);
    // Removing first makes a repeat cancel harmless: a second call for the same action, or a call
    // for an action that was never stored, finds null and does nothing.
    AlarmTaskReceiver receiver = this.alarmTasks.remove(action);
    if (receiver != null)
    {
      this.alarmScheduler.cancelAlarm(this.mContext, action);
      // Unregistering can throw, for example when the receiver is not registered with this
      // context; the error is only logged because the map entry is already gone.
      try
      {
        this.mContext.unregisterReceiver(receiver);
      }
      catch (Throwable e)
      {
        Logger3.e("AlarmTaskManager", "[shark_e]cancelAlarmTask, exception: " + e);
      }
    }
  }

  final class AlarmTaskReceiver extends SafeReceiver
  {
    private String action = null;
    private Runnable task = null;

    AlarmTaskReceiver(String action, Runnable task)
    {
      this.action = action;
      this.task = task;
    }

    @Override
    public final void handleReceive(Context context, Intent intent)
    {
      Logger3.i("AlarmTaskManager", "AlarmTaskReceiver.onReceive()");
      String intentAction = intent.getAction();
      if (null == intentAction)
      {
        Logger3.i("AlarmTaskManager", "AlarmTaskReceiver.onReceive(), null == action");
        return;
      }
      // A receiver built with a null task ignores even a matching intent.
      if ((this.action.equals(intentAction)) && (null != this.task))
      {
        // The task runs on the handler's looper rather than on the receiver's thread, and
        // cancelling right after posting makes it run once for this action.
        AlarmTaskManager.this.handler.post(this.task);
        AlarmTaskManager.this.cancelAlarmTask(intentAction);
      }
    }
  }
}
