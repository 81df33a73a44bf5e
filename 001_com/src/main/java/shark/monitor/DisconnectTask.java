package shark.monitor;

import java.util.ArrayList;
import java.util.Iterator;

import shark.Logger3;
import shark.TimedRunnable;

/**
 * Queued when a DISCONNECTED broadcast follows any other stored state.
 */
final class DisconnectTask
  extends TimedRunnable
{
  final NetworkMonitor monitor;

  DisconnectTask(NetworkMonitor paramNetworkMonitor)
  {
    this.monitor = paramNetworkMonitor;
  }
  
  @Override
  public final void doRun()
  {
    Logger3.i("NetworkReceiver", "[conn_monitor]handleChange2DisConnected(), 有网络 -> 无网络");
    ArrayList localArrayList;
    synchronized (this.monitor.lock)
    {
      // Works on a copy, so listeners may change the list from inside onDisconnected. Null entries
      // are skipped.
      localArrayList = (ArrayList)this.monitor.connectionListeners.clone();
    }
    Iterator localIterator1 = localArrayList.iterator();
    while (localIterator1.hasNext())
    {
      NetworkMonitor.ConnectionListener localConnectionListener = (NetworkMonitor.ConnectionListener)localIterator1.next();
      if (localConnectionListener != null) {
        localConnectionListener.onDisconnected();
      }
    }
  }
}
