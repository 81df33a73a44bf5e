/*
 * Provides a singleton receiver that registers itself for connectivity broadcasts the first time
 * getInstance runs with an application context available. Every broadcast is handled serially on
 * the handler's looper. Each one outside the first two seconds after registration restarts a
 * five-second timer that ends in a NetworkChangeTask. Separately, the broadcast's state is
 * compared with the last state seen, and ConnectTask or DisconnectTask runs only on a change into
 * CONNECTED or DISCONNECTED. The listener lists are shared with those tasks, which copy them
 * before notifying.
 */
package shark.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.tmf.shark.api.Shark;

import java.util.ArrayList;

import shark.Logger3;
import shark.NetworkUtil3;
import shark.ThreadPoolUtil;
import shark.TimedRunnable;

public class NetworkMonitor
  extends SafeReceiver
{
  private static volatile NetworkMonitor instance;
  private boolean initialized = false;
  private String lastSubtypeName = null;
  /**
   * Stays UNKNOWN only if checkInit2 could not read the network state, in which case the first
   * CONNECTED or DISCONNECTED broadcast counts as a change.
   */
  private NetworkInfo.State lastState = NetworkInfo.State.UNKNOWN;
  private String lastTypeName = null;
  public final Object lock = new Object();
  /**
   * Zero means not yet registered, which turns off the two-second ignore window in handleReceive.
   */
  private long registerTime = 0L;
  ArrayList<NetworkMonitor.ConnectionListener> ipListListeners = new ArrayList();
  public ArrayList<NetworkMonitor.ConnectionListener> connectionListeners = new ArrayList();
  public long lastChangeTime = 0L;
  public ArrayList<NetworkMonitor.NetworkChangeListener> networkChangeListeners = new ArrayList();
  /**
   * All broadcast work is posted to this handler, so the last-state fields are updated by one
   * thread at a time after initialisation.
   */
  private Handler handler = new Handler(ThreadPoolUtil.getLooper())
  {
    @Override
    public final void handleMessage(Message msg)
    {
      // Message 1 is the debounced change signal sent from handleReceive.
      if (msg.what == 1) {
        ThreadPoolUtil.addUrgentTask(new NetworkChangeTask(NetworkMonitor.this), "network_change");
      }
    }
  };
  
  public static NetworkMonitor getInstance()
  {
    if (instance == null) {
      synchronized (NetworkMonitor.class)
      {
        if (instance == null) {
          instance = new NetworkMonitor();
        }
      }
    }
    // Runs on every call: it returns at once after a successful registration, and it retries when
    // the context was null or registration failed before.
    instance.checkInit2();
    return instance;
  }
  
  @Override
  public final void handleReceive(final Context context, final Intent intent)
  {
    if ((intent == null) || (intent.getAction() == null)) {
      return;
    }
    String action = intent.getAction();
    Logger3.i("NetworkReceiver", "[conn_monitor]doOnRecv(), action: " + action);
    if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
      this.handler.post(new TimedRunnable()
      {
        @Override
        public final void doRun()
        {
          // Broadcasts within 2000 ms of registering, such as the one delivered as soon as the
          // receiver is registered, do not start the timer; for example, registering at t=1000 and
          // receiving at t=2500 gives 1500, which is ignored. The state comparison below still
          // runs for them.
          if ((NetworkMonitor.this.registerTime > 0L) && (System.currentTimeMillis() - NetworkMonitor.this.registerTime <= 2000L)) {
            Logger3.i("NetworkReceiver", "[conn_monitor]doOnRecv(), ignore for just register: " + (System.currentTimeMillis() - NetworkMonitor.this.registerTime));
          }
          else
          {
            // debounce: listeners are notified 5 seconds after the last change
            NetworkMonitor.this.lastChangeTime = System.currentTimeMillis();
            // Dropping the pending message first means changes at t=0 s and t=3 s produce a single
            // NetworkChangeTask at about t=8 s.
            NetworkMonitor.this.handler.removeMessages(1);
            NetworkMonitor.this.handler.sendEmptyMessageDelayed(1, 5000L);
          }
          // These early returns leave the stored last state unchanged, so the next broadcast
          // compares against the older value.
          Bundle extras = intent.getExtras();
          if (extras == null) {
            return;
          }
          NetworkInfo networkInfo = (NetworkInfo)extras.getParcelable("networkInfo");
          if (networkInfo == null) {
            return;
          }
          NetworkInfo.State state = networkInfo.getState();
          String typeName = networkInfo.getTypeName();
          String subtypeName = networkInfo.getSubtypeName();
          Logger3.i("NetworkReceiver", "[conn_monitor]doOnRecv(), Sate\t: " + NetworkMonitor.this.lastState + " -> " + state);
          Logger3.i("NetworkReceiver", "[conn_monitor]doOnRecv(), type\t: " + NetworkMonitor.this.lastTypeName + " -> " + typeName);
          Logger3.i("NetworkReceiver", "[conn_monitor]doOnRecv(), subType\t: " + NetworkMonitor.this.lastSubtypeName + " -> " + subtypeName);
          if (state == NetworkInfo.State.CONNECTED)
          {
            // Only a change into CONNECTED starts a ConnectTask; a CONNECTED to CONNECTED
            // broadcast, for example after switching networks, does not. Other states such as
            // CONNECTING notify nothing but are still recorded below.
            if (NetworkMonitor.this.lastState != NetworkInfo.State.CONNECTED)
            {
              ThreadPoolUtil.addUrgentTask(new ConnectTask(NetworkMonitor.this), "network_connected");
            }
          }
          else if ((state == NetworkInfo.State.DISCONNECTED) && (NetworkMonitor.this.lastState != NetworkInfo.State.DISCONNECTED)) {
            ThreadPoolUtil.addUrgentTask(new DisconnectTask(NetworkMonitor.this), "network_disconnected");
          }
          NetworkMonitor.this.lastState = state;
          NetworkMonitor.this.lastTypeName = typeName;
          NetworkMonitor.this.lastSubtypeName = subtypeName;
        }
      });
    }
  }
  
  /**
   * Synchronized so that concurrent getInstance calls register the receiver only once. The current
   * state is read before registering, so the first broadcast is compared against the real state. A
   * failure to read the state does not stop registration, and initialized is set only after
   * registerReceiver succeeds.
   */
  private synchronized void checkInit2()
  {
    Context context = Shark.getAppContext();
    if (context == null) {
      return;
    }
    if (this.initialized) {
      return;
    }
    try
    {
      NetworkInfo networkInfo = NetworkUtil3.getActiveNetworkInfo();
      if (networkInfo != null)
      {
        this.lastState = networkInfo.getState();
        this.lastTypeName = networkInfo.getTypeName();
        this.lastSubtypeName = networkInfo.getSubtypeName();
        Logger3.i("NetworkReceiver", "[conn_monitor]checkInit(), got mLastState: " + this.lastState);
      }
      else
      {
        this.lastState = NetworkInfo.State.DISCONNECTED;
        Logger3.i("NetworkReceiver", "[conn_monitor]checkInit(), no network, set mLastState DISCONNECTED: " + this.lastState);
      }
    }
    catch (Throwable t)
    {
      Logger3.e("NetworkReceiver", "[shark_e][conn_monitor]checkInit() failed: " + t);
    }
    try
    {
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      // The highest priority, so this receiver is ordered first among receivers for the same
      // broadcast.
      filter.setPriority(Integer.MAX_VALUE);
      context.registerReceiver(this, filter);
      this.registerTime = System.currentTimeMillis();
      this.initialized = true;
      Logger3.i("NetworkReceiver", "[conn_monitor]checkInit() succ");
      return;
    }
    catch (Throwable t)
    {
      Logger3.e("NetworkReceiver", "[shark_e][conn_monitor]checkInit() failed: " + t);
    }
  }
  
  /**
   * onConnected is called by ConnectTask and onDisconnected by DisconnectTask, both on a pool
   * thread rather than the caller's thread.
   */
  public static abstract interface ConnectionListener
  {
    public abstract void onConnected();
    
    public abstract void onDisconnected();
  }
  
  /**
   * Called by NetworkChangeTask after the five-second debounce, on a pool thread.
   */
  public static abstract interface NetworkChangeListener
  {
    public abstract void onNetworkChange();
  }
}
