/*
 * Keeps a TrackInfo record per sequence number for each request, gathers the steps it passes
 * through and logs one summary line when it finishes. beginTrack creates the record in a 200-entry
 * LruMap. reportStep and reportResultDetail set step bits and return codes and log each step with
 * its time since the previous one. finishTrack removes the record, derives a final code, logs the
 * summary and reports it to the ISharkOutlet. A NetworkMonitor listener flags every open record on
 * a network change, and finishTrack uses that flag to rewrite network errors.
 */
package shark;

import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.tencent.tmf.shark.api.ESharkCode;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.Shark;

import java.util.BitSet;
import java.util.Iterator;
import java.util.Map;

import shark.monitor.NetworkMonitor;

public final class SharkTracker
{
  /**
   * Created with capacity 200; every access in this class is synchronized on the map itself,
   * including the one in the network listener.
   */
  LruMap<Integer, SharkTracker.TrackInfo> trackCache = new LruMap<>(200);
  /**
   * Maps seqNo to seqFlag only for tracks begun with keepFlag; entries are deleted in finishTrack,
   * and hasPending reads the size.
   */
  private SparseIntArray seqFlags = new SparseIntArray();
  private ISharkOutlet outlet = null;
  private SharkImpl config = null;
  private PowerManager powerManager = null;
  /**
   * Read with a default of -1 and cleared, always under its own lock.
   */
  SparseIntArray typeStates = new SparseIntArray();

  public SharkTracker(ISharkOutlet outlet, SharkImpl config)
  {
    this.outlet = outlet;
    this.config = config;
    try
    {
      // If the lookup fails, powerManager stays null and isScreenOn stays false in every record.
      this.powerManager = ((PowerManager)Shark.getAppContext().getSystemService("power"));
    }
    catch (Throwable ignored)
    {
    }
    NetworkMonitor monitor = NetworkMonitor.getInstance();
    NetworkMonitor.NetworkChangeListener listener = new NetworkMonitor.NetworkChangeListener()
    {
      // Marks every running task so that its result shows the network changed meanwhile
      @Override
      public final void onNetworkChange()
      {
        synchronized (SharkTracker.this.trackCache)
        {
          if (SharkTracker.this.trackCache.entries.size() <= 0)
            return;
          Logger3.d("SharkTracker", "[shark_tcp]mark network changed for every running task, seqNos: " + SharkTracker.this.trackCache.entries.keySet());
          Iterator<Map.Entry<Integer, SharkTracker.TrackInfo>> iterator = SharkTracker.this.trackCache.entries.entrySet().iterator();
          while (iterator.hasNext())
            iterator.next().getValue().networkChanged = true;
        }
      }
    };
    // The contains check under monitor.lock prevents a duplicate listener, but each tracker's new
    // anonymous instance equals no other, so every tracker registers its own.
    synchronized (monitor.lock)
    {
      if (!monitor.networkChangeListeners.contains(listener))
        monitor.networkChangeListeners.add(listener);
    }
  }

  public final void beginTrack(int seqNo, int seqFlag, long timeOut, String reason)
  {
    // Default overload: outlet reporting on, seqFlag not kept, and no apiName.
    beginTrack(seqNo, seqFlag, timeOut, reason, false, false);
  }

  public final void beginTrack(int seqNo, int seqFlag, long timeOut, String reason, boolean skipOutlet, boolean keepFlag)
  {
    beginTrack(seqNo, seqFlag, timeOut, reason, skipOutlet, keepFlag, null);
  }

  public final void beginTrack(int seqNo, int seqFlag, long timeOut, String reason, boolean skipOutlet, boolean keepFlag, String apiName)
  {
    // The constructor sets startTime and lastStepTime to now, so the first step's stepTime counts
    // from this call.
    SharkTracker.TrackInfo trackInfo = new SharkTracker.TrackInfo();
    trackInfo.apiName = apiName;
    trackInfo.reason = reason;
    trackInfo.timeOut = timeOut;
    trackInfo.skipOutlet = skipOutlet;
    PowerManager powerManager = this.powerManager;
    if (powerManager != null)
    {
      try
      {
        trackInfo.isScreenOn = powerManager.isScreenOn();
      }
      catch (Throwable ignored)
      {
      }
    }
    synchronized (this.trackCache)
    {
      this.trackCache.put(seqNo, trackInfo);
    }
    if (keepFlag)
    {
      synchronized (this.seqFlags)
      {
        // append is built for keys that arrive in ascending order; an out-of-order seqNo still
        // works but is inserted more slowly.
        this.seqFlags.append(seqNo, seqFlag);
      }
    }
  }

  /**
   * Replaces the apiName of an open track; a seqNo with no record is ignored.
   */
  public final void setApiName(int cmdId, int seqNo, String apiName)
  {
    SharkTracker.TrackInfo trackInfo;
    synchronized (this.trackCache)
    {
      trackInfo = this.trackCache.get(seqNo);
    }
    if (trackInfo != null)
      trackInfo.apiName = apiName;
  }

  /**
   * Logs the step for every non-null sashimi of a batched send. A packetIndex above 0 adds a
   * sendFlow such as 2/5 (index 2 of a 5-item batch); otherwise sendFlow stays null. The size also
   * counts null entries.
   */
  public final void trackBatch(String tag, int step, SharkNetwork.SharkSend sharkSend, int retCode, int packetIndex)
  {
    if ((sharkSend == null) || (sharkSend.csSashimis == null) || (sharkSend.csSashimis.size() <= 0))
      return;
    int size = sharkSend.csSashimis.size();
    for (CSSashimi sashimi : sharkSend.csSashimis)
    {
      if (sashimi == null)
        continue;
      reportStep(tag, sashimi.cmd, sashimi.seqNo, sashimi, step, retCode,
          packetIndex > 0 ? String.format("%d/%d", Integer.valueOf(packetIndex), Integer.valueOf(size)) : null);
    }
  }

  public final void reportStep(String tag, int cmdId, int seqNo, CSSashimi sashimi, int step)
  {
    reportStep(tag, cmdId, seqNo, sashimi, step, 0, null);
  }

  /**
   * Records a step on an open track; a seqNo with no record is ignored and nothing is logged.
   */
  public final void reportStep(String tag, int cmdId, int seqNo, CSSashimi sashimi, int step, int retCode, String sendFlow)
  {
    SharkTracker.TrackInfo trackInfo;
    synchronized (this.trackCache)
    {
      trackInfo = this.trackCache.get(seqNo);
    }
    if (trackInfo == null)
      return;
    trackInfo.cmdId = cmdId;
    trackInfo.stepBits.set(step, true);
    if (sendFlow != null)
      trackInfo.sendFlow = sendFlow;
    // Steps 41 and 33 store the code as the TCP result and step 52 as the HTTP result, each also
    // forwarded to the outlet. Any other step overwrites retCode, which finishTrack treats as the
    // overall result.
    if ((step == 41) || (step == 33))
    {
      trackInfo.tcpRetCode = retCode;
      if (this.outlet != null)
        this.outlet.onTcpResult(cmdId, retCode);
    }
    else if (step == 52)
    {
      trackInfo.httpRetCode = retCode;
      if (this.outlet != null)
        this.outlet.onHttpResult(cmdId, retCode);
    }
    else
    {
      trackInfo.retCode = retCode;
    }
    // stepTime is the gap since this track's previous logged step, so a first step 120 ms after
    // beginTrack logs 120.
    String message = "[shark_tracker]|cmdId|cmd_" + cmdId + "|apiName|apiName_" + trackInfo.apiName
        + "|st|" + (this.config.builder.serverType == 1 ? "test" : "release")
        + "|isMain|" + this.config.builder.isMainShark + "|in|" + this.config.builder.instanceName
        + "|seqNo|seq_" + seqNo + "|step_v2|" + step + "|stepTime|" + (System.currentTimeMillis() - trackInfo.lastStepTime)
        + "|retCode|" + retCode + "|sendFlow|" + sendFlow
        + "|csData|" + ((sashimi != null) && (sashimi.data != null) ? String.valueOf(sashimi.data.length) : "");
    Logger3.i("" + tag, message);
    trackInfo.lastStepTime = System.currentTimeMillis();
  }

  public final void reportResult(String tag, int cmdId, int seqNo, int step, int retCode)
  {
    reportResultDetail(tag, cmdId, seqNo, step, retCode, null);
  }

  /**
   * The receive-side counterpart of reportStep: it stores recFlow and never notifies the outlet.
   * Only steps 41 and 52 map to the TCP and HTTP codes; step 33 here overwrites retCode.
   */
  public final void reportResultDetail(String tag, int cmdId, int seqNo, int step, int retCode, String recFlow)
  {
    SharkTracker.TrackInfo trackInfo;
    synchronized (this.trackCache)
    {
      trackInfo = this.trackCache.get(seqNo);
    }
    if (trackInfo == null)
      return;
    trackInfo.cmdId = cmdId;
    if (recFlow != null)
      trackInfo.recFlow = recFlow;
    trackInfo.stepBits.set(step, true);
    if (step == 41)
      trackInfo.tcpRetCode = retCode;
    else if (step == 52)
      trackInfo.httpRetCode = retCode;
    else
      trackInfo.retCode = retCode;
    String message = "[shark_tracker]|cmdId|cmd_" + cmdId + "|apiName|apiName_" + trackInfo.apiName
        + "|st|" + (this.config.builder.serverType == 1 ? "test" : "release")
        + "|isMain|" + this.config.builder.isMainShark + "|in|" + this.config.builder.instanceName
        + "|seqNo|seq_" + seqNo + "|step_v2|" + step + "|stepTime|" + (System.currentTimeMillis() - trackInfo.lastStepTime)
        + "|retCode|" + retCode + "|recFlow|" + recFlow;
    Logger3.i("" + tag, message);
    trackInfo.lastStepTime = System.currentTimeMillis();
  }

  /**
   * Removes the record and any seqFlag whether or not a record existed. Returns false for an
   * unknown seqNo; otherwise returns whether step 50 was recorded.
   */
  public final boolean finishTrack(int seqNo, boolean reportFailure)
  {
    SharkTracker.TrackInfo trackInfo;
    synchronized (this.trackCache)
    {
      trackInfo = this.trackCache.get(seqNo);
      if (trackInfo != null)
      {
        Integer key = seqNo;
        this.trackCache.entries.remove(key);
      }
    }
    synchronized (this.seqFlags)
    {
      this.seqFlags.delete(seqNo);
    }
    if (trackInfo == null)
      return false;
    boolean useHttp = trackInfo.stepBits.get(50);
    boolean fmFlag = trackInfo.stepBits.get(51);
    boolean heartbeatIgnored = trackInfo.stepBits.get(36);
    int finalCode = trackInfo.retCode;
    // A non-zero retCode becomes -2700 if step 36 is set. Otherwise, when the network changed and
    // the network part is -50000, that part is swapped for -550000. For example, retCode -50003
    // with network part -50000 gives -50003 + 50000 - 550000 = -550003.
    if (finalCode != 0)
    {
      if (heartbeatIgnored)
      {
        finalCode = -2700;
      }
      else
      {
        int networkCode = ESharkCode.filterNetworkCode(finalCode);
        if ((networkCode == -50000) && (trackInfo.networkChanged))
          finalCode = finalCode - networkCode - 550000;
      }
    }
    long totalTime = System.currentTimeMillis() - trackInfo.startTime;
    StringBuilder builder = new StringBuilder();
    builder.append("|st|" + (this.config.builder.serverType == 1 ? "test" : "release"));
    builder.append("|isMain|" + this.config.builder.isMainShark);
    builder.append("|in|" + this.config.builder.instanceName);
    builder.append("|cmd|cmd_").append(trackInfo.cmdId);
    builder.append("|apiName|apiName_").append(trackInfo.apiName);
    builder.append("|seqNo|seq_").append(seqNo);
    builder.append("|isCancel|").append(trackInfo.isCancel);
    if (!TextUtils.isEmpty(trackInfo.reason))
      builder.append("|reason|").append(trackInfo.reason);
    builder.append("|fm|").append(fmFlag);
    builder.append("|channel|").append(useHttp ? "http" : "tcp");
    builder.append("|step_v2|").append(trackInfo.stepBits.toString());
    builder.append("|isScreenOn|").append(trackInfo.isScreenOn);
    builder.append("|isNetworkChanged|").append(trackInfo.networkChanged);
    builder.append("|tcpRetCode|").append(trackInfo.tcpRetCode);
    builder.append("|httpRetCode|").append(trackInfo.httpRetCode);
    builder.append("|retCode|");
    // When the code was rewritten, the summary shows it as old->new.
    if (finalCode == trackInfo.retCode)
    {
      builder.append(trackInfo.retCode);
    }
    else
    {
      builder.append(trackInfo.retCode);
      builder.append("->").append(finalCode);
    }
    builder.append("|timeOut|").append(trackInfo.timeOut);
    builder.append("|totalTime|").append(totalTime);
    builder.append("|sendFlow|").append(trackInfo.sendFlow);
    builder.append("|recFlow|").append(trackInfo.recFlow);
    // The tag is chosen by retCode: a success taking over 1500 ms gets shark_tracker_t, and a
    // failure is tagged by whether reportFailure was requested.
    if (trackInfo.retCode == 0)
    {
      if (totalTime > 1500L)
        Logger3.i("SharkTracker", "[shark_tracker_t]" + builder.toString());
      else
        Logger3.i("SharkTracker", "[shark_tracker]" + builder.toString());
    }
    else if (reportFailure)
    {
      Logger3.w("SharkTracker", "[shark_e]xxxxxxxxxxxx [shark_tracker]" + builder.toString());
    }
    else
    {
      Logger3.w("SharkTracker", "[shark_e]tttt [shark_tracker]" + builder.toString());
    }
    if ((this.outlet != null) && (!trackInfo.skipOutlet))
    {
      // commands between 10000 and 20000 are reported by their base id
      int cmd;
      // For example, cmdId 10794 becomes 794, which the next check then excludes.
      if ((trackInfo.cmdId > 10000) && (trackInfo.cmdId < 20000))
        cmd = trackInfo.cmdId - 10000;
      else
        cmd = trackInfo.cmdId;
      // Commands 999, 794, 797 and 782 are never sent to the outlet. For all others, success is
      // reported every time and failure only with reportFailure, using the apiName overload when
      // apiName is non-empty.
      if ((cmd != 999) && (cmd != 794) && (cmd != 797) && (cmd != 782))
      {
        if (finalCode == 0)
        {
          if (!TextUtils.isEmpty(trackInfo.apiName))
            this.outlet.onConnectResult(cmd, trackInfo.apiName, finalCode);
          else
            this.outlet.onConnectResult(cmd, finalCode);
        }
        else if (reportFailure)
        {
          if (!TextUtils.isEmpty(trackInfo.apiName))
            this.outlet.onConnectResult(cmd, trackInfo.apiName, finalCode);
          else
            this.outlet.onConnectResult(cmd, finalCode);
        }
      }
    }
    // true means the request's recorded send went over HTTP (step 50).
    return useHttp;
  }

  public final void clearType(byte type)
  {
    synchronized (this.typeStates)
    {
      this.typeStates.delete(type);
    }
  }

  /**
   * The byte type widens to an int key; -1 means no state is stored for that type.
   */
  public final int getType(byte type)
  {
    synchronized (this.typeStates)
    {
      return this.typeStates.get(type, -1);
    }
  }

  /**
   * True while any track begun with keepFlag has not yet passed through finishTrack.
   */
  public final boolean hasPending()
  {
    synchronized (this.seqFlags)
    {
      return this.seqFlags.size() > 0;
    }
  }

  static final class TrackInfo
  {
    /**
     * Bit n is set once step n has been reported; finishTrack reads bits 50, 51 and 36 and logs
     * the whole set.
     */
    public BitSet stepBits;
    public int cmdId;
    public String apiName;
    public String reason;
    public boolean isScreenOn;
    public boolean networkChanged;
    public long timeOut;
    public int tcpRetCode;
    public int httpRetCode;
    public int retCode;
    public long startTime;
    public long lastStepTime;
    public String sendFlow;
    public String recFlow;
    public boolean skipOutlet;
    public boolean isCancel;

    private TrackInfo()
    {
      this.stepBits = new BitSet();
      this.cmdId = 0;
      // An empty apiName, like a null one, makes finishTrack call the outlet overload that takes
      // no apiName.
      this.apiName = "";
      this.reason = "";
      this.isScreenOn = false;
      this.networkChanged = false;
      this.timeOut = 0L;
      this.tcpRetCode = 0;
      this.httpRetCode = 0;
      this.retCode = 0;
      this.startTime = System.currentTimeMillis();
      this.lastStepTime = System.currentTimeMillis();
      this.sendFlow = "";
      this.recFlow = "";
      this.skipOutlet = false;
      this.isCancel = false;
    }
  }
}
