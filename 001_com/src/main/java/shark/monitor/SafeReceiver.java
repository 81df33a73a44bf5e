/*
 * Wraps broadcast delivery so that any Throwable thrown by a subclass's handleReceive is logged
 * and swallowed instead of escaping onReceive.
 */
package shark.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import shark.Logger3;

public abstract class SafeReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    try
    {
      handleReceive(context, intent);
      return;
    }
    catch (Throwable t)
    {
      Logger3.f("[shark_w]SafeReceiver", "doOnRecv, exception: ", t);
    }
  }
  
  /**
   * Subclasses put their work here; any failure it throws is caught and logged by onReceive.
   */
  public abstract void handleReceive(Context context, Intent intent);
}
