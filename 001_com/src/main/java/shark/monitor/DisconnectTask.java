/*
 * Runs on the urgent thread pool when the monitor sees a change to the disconnected state. It
 * calls onDisconnected on the general connection listeners only. The IP-list listeners are not
 * notified here.
 */
package shark.monitor;

import java.util.ArrayList;
import java.util.Iterator;

import shark.Logger3;
import shark.TimedRunnable;

final class DisconnectTask
  extends TimedRunnable
{
  final NetworkMonitor monitor;

  DisconnectTask(NetworkMonitor monitor)
  {
    this.monitor = monitor;
  }
  
  @Override
  public final void doRun()
  {
    Logger3.i("NetworkReceiver", "[conn_monitor]handleChange2DisConnected(), 有网络 -> 无网络");
    ArrayList listeners;
    synchronized (this.monitor.lock)
    {
      // A snapshot taken under the monitor's lock, so callbacks run without holding it and may
      // change the list.
      listeners = (ArrayList)this.monitor.connectionListeners.clone();
    }
    Iterator iterator = listeners.iterator();
    while (iterator.hasNext())
    {
      NetworkMonitor.ConnectionListener listener = (NetworkMonitor.ConnectionListener)iterator.next();
      if (listener != null) {
        listener.onDisconnected();
      }
    }
  }
}
