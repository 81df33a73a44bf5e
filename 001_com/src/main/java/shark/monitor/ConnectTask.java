/*
 * Runs on the urgent thread pool when the monitor sees a change to the connected state. It calls
 * onConnected on the IP-list listeners first and then on the general connection listeners. Each
 * list is copied under a lock, and the callbacks run on the copy outside that lock.
 */
package shark.monitor;

import java.util.ArrayList;
import java.util.Iterator;

import shark.Logger3;
import shark.TimedRunnable;

final class ConnectTask
  extends TimedRunnable
{
  final NetworkMonitor monitor;

  ConnectTask(NetworkMonitor monitor)
  {
    this.monitor = monitor;
  }
  
  @Override
  public final void doRun()
  {
    Logger3.i("NetworkReceiver", "[conn_monitor]handleChange2Connected(), 无网络 -> 有网络");
    Logger3.i("NetworkReceiver", "[conn_monitor][ip_list]handleChange2Connected(), notify hiplist first");
    ArrayList ipListListeners;
    synchronized (this.monitor.lock)
    {
      // Iterating a clone means listeners added or removed during the callbacks cannot break the
      // loop, and the lock is not held while listener code runs.
      ipListListeners = (ArrayList)this.monitor.ipListListeners.clone();
    }
    Iterator ipListIterator = ipListListeners.iterator();
    while (ipListIterator.hasNext())
    {
      NetworkMonitor.ConnectionListener listener = (NetworkMonitor.ConnectionListener)ipListIterator.next();
      // Null entries in the list are skipped rather than failing the whole notification.
      if (listener != null) {
        listener.onConnected();
      }
    }
    // General listeners run only after every IP-list listener has returned.
    ArrayList listeners;
    synchronized (this.monitor.connectionListeners)
    {
      listeners = (ArrayList)this.monitor.connectionListeners.clone();
    }
    Iterator iterator = listeners.iterator();
    while (iterator.hasNext())
    {
      NetworkMonitor.ConnectionListener listener = (NetworkMonitor.ConnectionListener)iterator.next();
      if (listener != null) {
        listener.onConnected();
      }
    }
  }
}
