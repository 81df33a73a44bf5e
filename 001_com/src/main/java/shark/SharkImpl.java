/*
 * Builds one shark instance from a SharkFactory.Builder and routes its work. The constructor
 * publishes the builder's service factory globally, gives the outlet its storage cryptor and
 * creates three channels, each holding a back reference to this instance. sendShark and the push
 * calls send work either to the IPC channel's queue, when ipc2Main is on, or to the direct
 * channel. The address getters re-read the current SharkConfig from the outlet on each call and
 * fall back to other lists or to an empty list. Looper and callback handler threads are created
 * lazily under this instance's lock.
 */
package shark;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.ISharkCallBack3;
import com.tencent.tmf.shark.api.ISharkCallBackPro;
import com.tencent.tmf.shark.api.ISharkCryptor;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.SharkConfig;
import com.tencent.tmf.shark.api.SharkFactory;
import com.tencent.tmf.shark.api.SharkHandler;
import com.tencent.tmf.shark.api.SharkHttpEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class SharkImpl {


  public static String TAG = "SharkImpl";
  private final String tag;
  public boolean enabled = true;
  public boolean started = true;

  private android.os.Looper looper = null;
  private Handler callbackHandler = null; //回调队列的handler
  private Handler outerCallbackHandler = null; //业务侧的回调队列

  public SharkFactory.Builder builder;
  public SharkDirectChannel directChannel;
  public SharkIpcChannel ipcChannel;
  SharkTracker httpChannel;
  ISharkCryptor cryptor;


  public SharkImpl(SharkFactory.Builder builder) {
    // TAG is static and shared by all instances and by HttpProxyCallback, so each instance logs
    // under its own tag that adds its name.
    tag = TAG + "-" + builder.instanceName;
    SharkLog.i(tag,"[shark_kp][shark_init]SharkImpl(), "
        + "\nlogEnable: " + builder.logEnable
        + "\nlogImpl: " + builder.logImpl
        + "\nsharkPkg: " + builder.sharkPkg
        + "\ninstanceName: " + builder.instanceName
        + "\nserverType: " + builder.serverType
        + "\nmergeSendTaskEnable: " + builder.mergeSendTaskEnable
        + "\nisMainShark: " + builder.isMainShark
        + "\nwithTcpChannel: " + builder.withTcpChannel
        + "\nipc2Main: " + builder.ipc2Main
        + "\nrunOnQueue: " + builder.runOnQueue
        + "\nmaxRespBytes: " + builder.maxRespBytes
        + "\nmaxReqBytes: " + builder.maxReqBytes
        + "\nheartbeatIntervalSeconds: " + builder.heartbeatIntervalSeconds
        + "\nkeepAfterSendSenconds: " + builder.keepAfterSendSeconds
        + "\ndelayOnConnectedSeconds: " + builder.delayOnConnectedSeconds
        + "\ndelayReconnectSeconds: " + builder.delayReconnectSeconds
        + "\nfirstPkgMinIntervalMillis: " + builder.firstPkgMinIntervalMillis
        + "\nguidSuffix: " + builder.guidSuffix
        + "\nvidInBlockMode: " + builder.vidInBlockMode
        + "\nstorageCryptor: " + builder.storageCryptor
        + "\nalarmType: " + builder.alarmType
        + "\nheartBeatEnable: " + builder.heartBeatEnable
        + "\nautoReconnectEnable: " + builder.autoReconnectEnable
        + "\ndetectNetworkEnable: " + builder.detectNetworkEnable
        + "\nparallelConnectEnable: " + builder.parallelConnectEnable
        + "\nconnectionAttemptDelayMillis: " + builder.connectionAttemptDelayMillis
    );
    // This is static and shared, so SharkGlobals.getSharkThreadPool uses the factory of the most
    // recently constructed instance, unless the pool has already been fetched.
    SharkGlobals.setServiceFactory(builder.serviceFactory);

    this.builder = builder;
    // This is done before the channels are built from the same outlet.
    this.builder.sharkOutlet.setStorageCryptor(this.builder.storageCryptor);
    cryptor = builder.serviceFactory.getSharkCryptor();

    // builder and cryptor are already set when each channel receives this instance, and all three
    // channels share builder.sharkOutlet.
    directChannel = new SharkDirectChannel(builder.context, builder.sharkOutlet, this);
    ipcChannel = new SharkIpcChannel(builder.sharkOutlet, this);
    httpChannel = new SharkTracker(builder.sharkOutlet, this);

    SharkLog.i(tag,"[shark_kp][shark_init]SharkImpl() end");
  }

  /**
   * Package name and instance name joined by a hyphen; for example, sharkPkg "a" and instanceName
   * "b" give "a-b".
   */
  public String getInstanceId() {
    return builder.sharkPkg + "-" + builder.instanceName;
  }

  /**
   * Never returns null: a null list from the config becomes a new empty list. Each call looks up
   * the config for this server type and the current operator.
   */
  public List<String> getTcpDomainPortList() {
    List<String> ipList = builder.sharkOutlet.onGetSharkConfig().getTcpDomainPorts(builder.serverType, IpListManager.getOperator2());
    if (ipList == null) {
      ipList = new ArrayList<String>();
    }
    return ipList;
  }

  public List<String> getTcpIpPortList() {
    List<String> ipList = builder.sharkOutlet.onGetSharkConfig().getTcpIPPorts(builder.serverType, IpListManager.getOperator2());
    if (ipList == null) {
      ipList = new ArrayList<String>();
    }
    return ipList;
  }

  public List<String> getIPv4Urls() {
    List<String> httpUrlList = builder.sharkOutlet.onGetSharkConfig().getHttpUrls(builder.serverType, IpListManager.getOperator2());
    if (httpUrlList == null) {
      httpUrlList = new ArrayList<String>();
    }
    return httpUrlList;
  }

  /**
   * Data-channel URLs win when present; a null or empty list falls back to getIPv4Urls, so the
   * result can be empty but is never null.
   */
  public List<String> getSpecialIPv4Urls() {
    List<String> httpUrlList = builder.sharkOutlet.onGetSharkConfig().getDataChannelUrls(builder.serverType, IpListManager.getOperator2());
    if (httpUrlList == null || httpUrlList.size() == 0) {
      httpUrlList = getIPv4Urls();
    }
    return httpUrlList;
  }

  public List<String> getIPv4ReportUrls() {
    List<String> httpUrlList = builder.sharkOutlet.onGetSharkConfig().getHttpUrlsForIPv4Report(builder.serverType, IpListManager.getOperator2());
    if (httpUrlList == null) {
      httpUrlList = new ArrayList<>();
    }
    return httpUrlList;
  }

  /**
   * IPv6 domains fall back to the IPv4 domain list only when the config reports IPv6 support;
   * otherwise a null or empty result becomes an empty list.
   */
  public List<String> getTcpDomainPortsIPv6List() {
    SharkConfig config = builder.sharkOutlet.onGetSharkConfig();
    List<String> domainList = config.getTcpDomainPortsIPv6(builder.serverType, IpListManager.getOperator2());
    if (domainList == null || domainList.size() == 0) {
      if (config.isSupportIPv6()) {
        domainList = getTcpDomainPortList();
      } else {
        domainList = new ArrayList<>();
      }
    }
    return domainList;

  }

  /**
   * Unlike the IPv6 domain list, a null IP list has no IPv4 fallback and simply becomes empty.
   */
  public List<String> getTcpIpPortsIPv6List() {
    List<String> ipList = builder.sharkOutlet.onGetSharkConfig().getTcpIPPortsIPv6(builder.serverType, IpListManager.getOperator2());
    if (ipList == null) {
      ipList = new ArrayList<>();
    }
    return ipList;
  }

  /**
   * Same fallback rule as the IPv6 domain list: IPv4 URLs are used only if the config supports
   * IPv6.
   */
  public List<String> getIPv6Urls() {
    SharkConfig config = builder.sharkOutlet.onGetSharkConfig();
    List<String> urlList = config.getHttpUrlsIPv6(builder.serverType, IpListManager.getOperator2());
    if (urlList == null || urlList.size() == 0) {
      if (config.isSupportIPv6()) {
        urlList = getIPv4Urls();
      } else {
        urlList = new ArrayList<>();
      }
    }
    return urlList;
  }

  /**
   * Falls back through getIPv6Urls, so the chain is IPv6 data-channel URLs, then IPv6 URLs, then
   * IPv4 URLs when IPv6 is supported, then an empty list.
   */
  public List<String> getSpecialIPv6Urls() {
    List<String> urlList = builder.sharkOutlet.onGetSharkConfig().getDataChannelUrlsIPv6(builder.serverType, IpListManager.getOperator2());
    if (urlList == null || urlList.size() == 0) {
      urlList = getIPv6Urls();
    }
    return urlList;
  }

  public int getSymmetricAlgorithm2(){
    return builder.sharkOutlet.onGetSharkConfig().getSymmetricAlgorithm();
  }


  /**
   * Convenience overloads call the full sendShark with this process's pid, seqNo, channelId and
   * deadline of 0, callerIdentity 1 and no ISharkCallBackPro. These first two also pass
   * callTimeout and maxRetryCount as 0.
   */
  public WeakReference<SharkHandler> sendShark(int cmd, JceStruct req, JceStruct resp, int flag, final ISharkCallBack scb, long callBackTimeout) {
    return sendShark(Process.myPid(), 0, 0, 0, 1, cmd, req, null, resp, flag, scb, null, callBackTimeout, 0, 0);
  }

  /**
   * A raw byte request goes in byteRequest with no response struct, and the ISharkCallBack3 is
   * passed in the ISharkCallBack slot.
   */
  public WeakReference<SharkHandler> sendShark(int cmd, byte[] req, int flag, final ISharkCallBack3 scb, long callBackTimeout) {
    return sendShark(Process.myPid(), 0, 0, 0, 1, cmd, null, req, null, flag, scb, null, callBackTimeout, 0, 0);
  }

  public WeakReference<SharkHandler> sendSharkWithCallTimeout(int cmd, JceStruct req, JceStruct resp, int flag,
      final ISharkCallBack scb, long callBackTimeout, long callTimeout, int maxRetryCount) {
    return sendShark(Process.myPid(), 0, 0, 0, 1, cmd, req, null, resp, flag, scb, null, callBackTimeout, callTimeout, maxRetryCount);
  }

  /**
   * Returns the direct channel's handle, or null when the call is queued for IPC, so callers of
   * every overload must allow for null.
   */
  public WeakReference<SharkHandler> sendShark(
      int callerPid, int seqNo, int channelId, long deadline, long callerIdentity
      , int cmdId, JceStruct jceRequest, byte[] byteRequest, JceStruct resp, int flag
      , final ISharkCallBack scb
      , final ISharkCallBackPro scbPro
      , long callBackTimeout, long callTimeout, int maxRetryCount) {

    String apiName = null;
    // instanceof is already false for null, and the try covers params being null; apiName then
    // stays null and is only used in the log line.
    if (jceRequest != null && jceRequest instanceof SharkHttpEntity) {
      try {
        String url = ((SharkHttpEntity) jceRequest).params.apiName;
        apiName = url;
      } catch (Exception e) {

      }
    }
    String stringToPrint = " cmdId: " + cmdId + " apiName: " + apiName + " callerIdent: " + callerIdentity
        + " myPid: " + Process.myPid() + ", call from pid: " + callerPid
        + " ipcSeqNo: " + seqNo + " flag: " + flag + " callBackTimeout: " + callBackTimeout;
    // With ipc2Main set, a flag without bit 0x1000 is queued for IPC. For example, flag 0x0001 is
    // queued, while flag 0x1001 has the bit and runs on the direct channel.
    if (builder.ipc2Main && (flag & 0x1000) == 0) {
      SharkLog.i(tag, "[shark_order][shark_ipc]sendShark(), ipc to main process." + stringToPrint);
      // The IPC task takes a fresh sequence number from the IPC channel's generator instead of
      // seqNo, and carries neither callerPid nor scbPro.
      SharkIpcChannel.IpcTask task = ipcChannel.new IpcTask(ipcChannel.seqNoGenerator.nextId(),
          channelId, deadline, callerIdentity, cmdId, jceRequest, byteRequest, resp, flag, scb, callBackTimeout, callTimeout);
      task.maxRetryCount = maxRetryCount;
      // The queue is guarded by the IPC channel's lock, and the task is added before message 1 is
      // sent, so the handler finds it when woken.
      synchronized (ipcChannel.lock) {
        ipcChannel.taskQueue.add(task);
      }
      ipcChannel.handler.sendEmptyMessage(1);
      return null;
    } else {
      SharkLog.i(tag, "[shark_order]sendShark(), run on this channel." + stringToPrint);
      return directChannel.sendShark(callerPid
          , seqNo, channelId, deadline, callerIdentity, cmdId, jceRequest, byteRequest
          , resp, flag, scb, scbPro, callBackTimeout, callTimeout, maxRetryCount);
    }
  }


  /**
   * Push registration follows ipc2Main alone, not the 0x1000 flag bit. The IPC path logs
   * exceptions and drops isRecevieRequestSharkPush, while the direct path lets exceptions
   * propagate.
   */
  public void registerSharkPush2(
      long callerIdentity, int cmdId, JceStruct tReq, int flag, final ISharkPushListener callback,
        boolean isRecevieRequestSharkPush) {
    if (!builder.ipc2Main) {
      SharkLog.i(tag, "[shark_push]sending process registerSharkPush() from cmdId: "
          + cmdId + " flag: " + flag);
      directChannel
          .registerPush(callerIdentity, cmdId, tReq, flag, callback, isRecevieRequestSharkPush);
    } else {
      try {
        SharkLog.i(tag, "[shark_push]other process registerSharkPush() from cmdId: "
            + cmdId + " flag: " + flag);
        ipcChannel.registerPush(callerIdentity, cmdId, tReq, flag, callback);
      } catch (Exception e) {
        SharkLog.f(tag, "[shark_w]registerSharkPush, exception: " + e, e);
      }
    }
  }

  public ISharkPushListener unregisterSharkPush(int cmdId, int flag) {
    if (!builder.ipc2Main) {
      SharkLog.i(tag, "[shark_push]sending process unregisterSharkPush() from cmdId: "
          + cmdId + " flag: " + flag);
      return directChannel.unregisterSharkPush(cmdId, flag);
    } else {
      SharkLog.i(tag, "[shark_push]other process unregisterSharkPush() from cmdId: "
          + cmdId + " flag: " + flag);
      return ipcChannel.unregisterSharkPush(cmdId, flag);
    }
  }

  /**
   * Does nothing unless the builder enables the TCP channel. When enabled it always registers on
   * the direct channel, even with ipc2Main set, and passes false for receiving request pushes.
   */
  public void registerSharkPushOnTcp(long callerIdentity, int cmdId, JceStruct tReq, int flag, final ISharkPushListener callback) {
    if (!builder.withTcpChannel) {
      return;
    }
    directChannel.registerPush(callerIdentity, cmdId, tReq, flag, callback, false);
  }


  public void startTcpChannel() {
    SharkLog.i(tag, "[shark_kp][shark_init] startTcpChannel()");
    if (builder.withTcpChannel) {
      directChannel.startTcpChannel();
    }
  }

  /**
   * Starts one named HandlerThread on first use and keeps its looper. Check and creation hold this
   * instance's lock, the same lock the callback-queue methods use, so concurrent first calls
   * create only one thread.
   */
  public android.os.Looper getLooper() {
    synchronized (this) {
      if (looper == null) {
        HandlerThread thread = ThreadPoolUtil.newFreeHandlerThread(
            "Shark-Looper-" + builder.instanceName, -1);
        thread.start();
        looper = thread.getLooper();
      }
    }
    return looper;
  }

  /**
   * The handler is created on first use under this instance's lock and is never replaced, so all
   * posts go to one thread and run in posting order.
   */
  public void post2CallbackQueue(Runnable runnable, String sharkCmd) {
    synchronized (this) {
      if (callbackHandler == null) {
        HandlerThread thread = ThreadPoolUtil.newFreeHandlerThread(
            "Shark-Callback-Queue-" + builder.instanceName, -1);
        thread.start();
        callbackHandler = new Handler(thread.getLooper());
      }
    }
    callbackHandler.post(runnable);
    SharkLog.i(tag,
        "[shark_cb] post2CallbackQueue: " + sharkCmd);
  }

  /**
   * This is a separate thread from post2CallbackQueue, so work posted here does not wait behind
   * internal callbacks, and the reverse also holds; the id is used only for logging.
   */
  public void post2CallbackQueueOuter(Runnable runnable, String id) {
    synchronized (this) {
      if (outerCallbackHandler == null) {
        HandlerThread thread = ThreadPoolUtil.newFreeHandlerThread(
            "Shark-Callback-Queue-Outer-" + builder.instanceName, -1);
        thread.start();
        outerCallbackHandler = new Handler(thread.getLooper());
      }
    }
    outerCallbackHandler.post(runnable);
    SharkLog.i(tag,
        "[shark_cb] post2CallbackQueue4Outer: " + id);
  }

}
