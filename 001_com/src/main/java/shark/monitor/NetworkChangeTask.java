/*
 * Runs once the monitor's debounce delay has expired after the last connectivity broadcast, and
 * calls onNetworkChange on every registered change listener.
 */
package shark.monitor;

import java.util.ArrayList;
import java.util.Iterator;

import shark.Logger3;
import shark.TimedRunnable;

final class NetworkChangeTask
  extends TimedRunnable
{
  final NetworkMonitor monitor;

  NetworkChangeTask(NetworkMonitor monitor)
  {
    this.monitor = monitor;
  }
  
  @Override
  public final void doRun()
  {
    Logger3.i("NetworkReceiver", "[conn_monitor]handleNetworkChange()");
    ArrayList listeners;
    synchronized (this.monitor.lock)
    {
      // Cloned under the shared lock so listeners can register or unregister during the callbacks
      // without disturbing this loop.
      listeners = (ArrayList)this.monitor.networkChangeListeners.clone();
    }
    Iterator iterator = listeners.iterator();
    while (iterator.hasNext())
    {
      NetworkMonitor.NetworkChangeListener listener = (NetworkMonitor.NetworkChangeListener)iterator.next();
      if (listener != null) {
        listener.onNetworkChange();
      }
    }
  }
}
