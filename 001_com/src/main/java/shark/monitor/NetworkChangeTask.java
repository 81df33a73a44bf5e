package shark.monitor;

import java.util.ArrayList;
import java.util.Iterator;

import shark.Logger3;
import shark.TimedRunnable;

/**
 * Queued by the debounced message 1, so it runs once per burst of connectivity broadcasts.
 */
final class NetworkChangeTask
  extends TimedRunnable
{
  final NetworkMonitor monitor;

  NetworkChangeTask(NetworkMonitor paramNetworkMonitor)
  {
    this.monitor = paramNetworkMonitor;
  }
  
  @Override
  public final void doRun()
  {
    Logger3.i("NetworkReceiver", "[conn_monitor]handleNetworkChange()");
    ArrayList localArrayList;
    synchronized (this.monitor.lock)
    {
      // Listeners are copied under lock and called outside it, so a callback can add or remove
      // listeners mid-iteration. Null entries are skipped.
      localArrayList = (ArrayList)this.monitor.networkChangeListeners.clone();
    }
    Iterator localIterator1 = localArrayList.iterator();
    while (localIterator1.hasNext())
    {
      NetworkMonitor.NetworkChangeListener localNetworkChangeListener = (NetworkMonitor.NetworkChangeListener)localIterator1.next();
      if (localNetworkChangeListener != null) {
        localNetworkChangeListener.onNetworkChange();
      }
    }
  }
}
