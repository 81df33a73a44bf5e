package shark.monitor;

import java.util.ArrayList;
import java.util.Iterator;

import shark.Logger3;
import shark.TimedRunnable;

/**
 * Queued when a CONNECTED broadcast follows any other stored state.
 */
final class ConnectTask
  extends TimedRunnable
{
  final NetworkMonitor monitor;

  ConnectTask(NetworkMonitor paramNetworkMonitor)
  {
    this.monitor = paramNetworkMonitor;
  }
  
  @Override
  public final void doRun()
  {
    Logger3.i("NetworkReceiver", "[conn_monitor]handleChange2Connected(), 无网络 -> 有网络");
    // Every ipListListeners entry is notified before any connectionListeners entry.
    Logger3.i("NetworkReceiver", "[conn_monitor][ip_list]handleChange2Connected(), notify hiplist first");
    ArrayList localArrayList2;
    synchronized (this.monitor.lock)
    {
      localArrayList2 = (ArrayList)this.monitor.ipListListeners.clone();
    }
    Iterator localIterator2 = localArrayList2.iterator();
    while (localIterator2.hasNext())
    {
      NetworkMonitor.ConnectionListener localConnectionListener = (NetworkMonitor.ConnectionListener)localIterator2.next();
      if (localConnectionListener != null) {
        localConnectionListener.onConnected();
      }
    }
    ArrayList localArrayList1;
    // Copied so callbacks run without holding a monitor and may change the list. Null entries are
    // skipped.
    synchronized (this.monitor.connectionListeners)
    {
      localArrayList1 = (ArrayList)this.monitor.connectionListeners.clone();
    }
    Iterator localIterator1 = localArrayList1.iterator();
    while (localIterator1.hasNext())
    {
      NetworkMonitor.ConnectionListener localConnectionListener = (NetworkMonitor.ConnectionListener)localIterator1.next();
      if (localConnectionListener != null) {
        localConnectionListener.onConnected();
      }
    }
  }
}
