/*
 * Public face of one shark instance: each call forwards to a SharkImpl built from the factory
 * builder, mostly to its direct channel or its IPC channel. Send overloads fill in default
 * arguments and converge on SharkImpl.sendShark or sendSharkWithCallTimeout. GUID and VID requests
 * go out at once when the direct channel has started; otherwise the callback is parked there and a
 * pending flag is set. Two handlers decode IPC Bundles by their "s.rt" type, one for requests from
 * other processes and one for replies and pushes coming back. appContext is a static field shared
 * by every instance and must be set before the permission name is read.
 */
package com.tencent.tmf.shark.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.qq.taf.jce.JceStruct;

import java.lang.ref.WeakReference;

import shark.HttpProxyCallback;
import shark.HttpResponse;
import shark.IpcPushCallback;
import shark.IpcRegisterCallback;
import shark.IpcSendCallback;
import shark.Logger3;
import shark.SharkImpl;
import shark.SharkDirectChannel;
import shark.SharkIpcChannel;
import shark.ThreadPoolUtil;

public class Shark implements IShark {
    /**
     * The instance that does all the work; created once in the constructor and never reassigned
     * here.
     */
    private SharkImpl instance;
    /**
     * Stays 1 in this class; passed as the identity argument when registering pushes and in the
     * fifth slot of push results.
     */
    private long pushId = 1;
    private static Context appContext;

    Shark(SharkFactory.Builder builder) {
        instance = new SharkImpl(builder);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Only the first call has an effect, and it keeps the application context rather than the one
     * passed in; context must be non-null.
     */
    public static void setAppContext(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Throws NullPointerException until setAppContext has run; package "com.example.app" gives
     * "com.example.app.permission.TMF_SHARK".
     */
    public static String getPermissionString() {
        return String.format("%s.permission.TMF_SHARK", appContext.getPackageName());
    }

    @Override
    public String getPermissionName() {
        return getPermissionString();
    }

    /**
     * Posts message 1 to the direct channel handler, which runs asynchronously; with syncCall the
     * TCP channel is also started on the calling thread before returning.
     */
    @Override
    public void start(boolean syncCall) {
        Logger3.i(SharkImpl.TAG, "[shark_kp][shark_init]start(), instanceName: " + instance.builder.instanceName);
        instance.directChannel.handler.sendEmptyMessage(1);
        if (syncCall) {
            instance.startTcpChannel();
        }
        Logger3.i(SharkImpl.TAG, "[shark_kp]start() end, instanceName: " + instance.builder.instanceName);
    }

    @Override
    public void setHttpEnable(boolean enable) {
        instance.enabled = enable;
        Logger3.i(SharkImpl.TAG, "[shark_http] setHttpEnable: " + enable);
    }

    @Override
    public void setTcpEnable(boolean enable) {
        // Sets SharkImpl.started; the HTTP switch above sets a separate field, enabled.
        instance.started = enable;
        Logger3.i(SharkImpl.TAG, "[shark_tcp] setTcpEnable: " + enable);
    }

    //send
    @Override
    public WeakReference<SharkHandler> sendShark(int cmdId, JceStruct request, JceStruct response,
        int flag, ISharkCallBack sharkCallBack) {
        // Passes a callTimeout of 0; what 0 means is decided inside SharkImpl.
        return sendShark(cmdId, request, response, flag, sharkCallBack, 0);
    }

    @Override
    public WeakReference<SharkHandler> sendShark(int cmdId, JceStruct request, JceStruct response,
        int flag, ISharkCallBack sharkCallBack, long callTimeout) {
        // The two trailing zeros are the push host timeout and the api type; the HTTP proxy path
        // differs by passing 1 as the api type.
        return instance.sendSharkWithCallTimeout(cmdId, request, response, flag, sharkCallBack, callTimeout, 0, 0);
    }

    @Override
    public WeakReference<SharkHandler> sendShark(int cmdId, byte[] data, int flag,
        ISharkCallBack3 sharkCallBack3, long callTimeout) {
        return instance.sendShark(cmdId, data, flag, sharkCallBack3, callTimeout);
    }

    @Override
    public WeakReference<SharkHandler> sendShark(SharkHttpEntity entity, int flag, ISharkCallBack2 callBack2, long callTimeout) {
        // Uses cmdId 0 for HTTP entities that carry no command id.
        return sendShark(0, entity, flag, callBack2, callTimeout);
    }

    @Override
    public WeakReference<SharkHandler> sendShark(int cmdId, SharkHttpEntity entity, int flag,
        ISharkCallBack2 callBack2, long callTimeout) {
        // entity and entity.params must be non-null, because they are read here for the log line.
        Logger3.i(SharkImpl.TAG, "[shark_httpproxy] sendShark(), cmdId: " + cmdId + " apiName: " + entity.params.apiName);
        // An empty HttpResponse is the response slot, and HttpProxyCallback adapts the
        // ISharkCallBack2 to the callback type sendSharkWithCallTimeout expects.
        return instance.sendSharkWithCallTimeout(cmdId, entity, new HttpResponse(), flag,
            new HttpProxyCallback(instance, callBack2), callTimeout, 0, 1);
    }

    @Override
    public void sendSharkPushResult(int seqNo, long pushId, int cmdId,
        JceStruct response) {
        // Defaults the flag to 0.
        sendSharkPushResult(seqNo, pushId, cmdId, response, 0);
    }

    @Override
    public void sendSharkPushResult(int seqNo, long pushId, int cmdId,
        JceStruct response, int flag) {
        // ORs in PUSH_RESPONSE (bit 30) so the reply is sent as a push result; the current pid
        // fills the process slot and 0 the IPC serial.
        instance.sendShark(android.os.Process.myPid(), 0, seqNo, pushId, this.pushId,
            cmdId, response, null ,null, flag | SharkCommonConst.PUSH_RESPONSE, null, null, 0, 0, 0);
    }

    @Override
    public void sendSharkPushResult(int seqNo, long pushId, int cmdId, byte[] data) {
        // The raw-bytes variant takes no flag argument: the flag is always just PUSH_RESPONSE and
        // the request struct is null.
        instance.sendShark(android.os.Process.myPid(), 0, seqNo, pushId, this.pushId,
            cmdId, null, data,null, 0 | SharkCommonConst.PUSH_RESPONSE, null, null, 0, 0, 0);
    }

    @Override
    public void registerSharkPush(int cmdId, JceStruct request, int flag, ISharkPushListener sharkpushListener) {
        // The last argument false marks a local registration; handleIPCCall passes true when
        // registering for another process.
        instance.registerSharkPush2(pushId, cmdId, request, flag, sharkpushListener, false);
    }

    @Override
    public void registerSharkPush(int appId, int flag, ISharkPushListener3 pushListener) {
        // The appId takes the cmdId slot and no request struct is sent.
        instance.registerSharkPush2(pushId, appId, null, flag, pushListener, false);
    }

    @Override
    public ISharkPushListener unregisterSharkPush(int cmdId, int flag) {
        return instance.unregisterSharkPush(cmdId, flag);
    }

    @Override
    public void setFastBootMode(boolean fastBootMode, long fastBootModeTimeConsume) {
        instance.directChannel.setFastBootMode(fastBootMode, fastBootModeTimeConsume);
    }

    @Override
    public boolean isFastBootMode() {
        return instance.directChannel.isFastBootMode();
    }

    @Override
    public String getGuid() {
        return instance.builder.sharkOutlet.onGetGuidFromPhone();
    }

    @Override
    public void getGuidAsyn(IGuidCallback guidCallback) {
        // A null callback is ignored. Before the channel starts, the callback is queued and
        // pendingGuidRequest is set, presumably for the channel to act on once started.
        SharkDirectChannel protocolQueue = instance.directChannel;
        if (guidCallback != null) {
            if (protocolQueue.started) {
                protocolQueue.sharkNetwork.getGuidAsync(guidCallback, true);
            } else {
                Logger3.i("SharkProtocolQueue", "[shark_guid_debug] getGuidAsyn, not started");
                protocolQueue.addPendingCallback(guidCallback);
                protocolQueue.pendingGuidRequest = true;
            }
        }
    }

    @Override
    public String getVidTicket() {
        return instance.builder.sharkOutlet.onGetVidTicketFromPhone();
    }

    @Override
    public void getVidTicketAsyn(IVidTicketCallback callback) {
        SharkDirectChannel protocolQueue = instance.directChannel;
        if (callback != null) {
            if (protocolQueue.started) {
                protocolQueue.sharkNetwork.getVidTicketAsync(callback, true);
            } else {
                Logger3.i("SharkProtocolQueue", "[shark_vid_debug] getVidTicketAsyn, not started");
                protocolQueue.addPendingCallback(callback);
                protocolQueue.pendingVidTicketRequest = true;
            }
        }
    }

    @Override
    public void getVidAsyn(IVidCallback callback) {
        SharkDirectChannel protocolQueue = instance.directChannel;
        if (callback != null) {
            if (protocolQueue.started) {
                protocolQueue.sharkNetwork.getVidAsyn(callback);
            } else {
                Logger3.i("SharkProtocolQueue", "[shark_vid_debug] getVidAsyn, not started");
                protocolQueue.addPendingCallback(callback);
                protocolQueue.pendingVidRequest = true;
            }
        }
    }

    @Override
    public void startTcpChannel() {
        instance.startTcpChannel();
    }

    @Override
    public void stopTcpChannel() {
        // Stops only when the builder asked for a TCP channel; startTcpChannel above applies no
        // such check at this level.
        if (instance.builder.withTcpChannel) {
            instance.directChannel.stopTcpChannel();
        }
    }

    @Override
    public void onGuidInfoChange() {
        // Only the main shark instance reacts to GUID changes.
        if (instance.builder.isMainShark) {
            instance.directChannel.onGuidInfoChange();
        }
    }

    @Override
    public void handleIPCCall(Bundle data) {
        SharkIpcChannel processProxy = instance.ipcChannel;
        // Request types: 1 sends on behalf of another process, 2 registers a push for it, 3
        // unregisters; other values are ignored. Missing numeric keys read as 0 and missing arrays
        // as null, following Bundle defaults.
        switch (data.getInt("s.rt")) {
            case 1: {
                // send request on behalf of another process
                String customArg = data.getString("s.cia", "not set");
                int fromPid = data.getInt("s.pid");
                int cmdId = data.getInt("s.cm");
                long callerIdent = data.getLong("s.ci");
                int ipcSn = data.getInt("s.isn");
                int pushSn = data.getInt("s.psn");
                long pushId = data.getLong("s.phid");
                byte[] reqData = data.getByteArray("s.rqd");
                int flag = data.getInt("s.f");
                long timeout = data.getLong("s.t");
                long pushHostTimeout = data.getLong("s.pht");
                int dataType = data.getInt("s.dt");
                Logger3.d("SharkProcessProxy", "[shark_ipc] doHandleSendShark, cmdId: " + cmdId + " fromPid: " + fromPid);
                // One IpcSendCallback serves as both the plain and the "pro" callback, so both
                // kinds of result go back through the IPC channel tagged with customArg.
                IpcSendCallback callback = new IpcSendCallback(processProxy, customArg);
                // fromPid, ipcSn and callerIdent come from the bundle, so the send is recorded as
                // the other process's request.
                processProxy.sharkImpl.sendShark(fromPid, ipcSn, pushSn, pushId, callerIdent, cmdId, null, reqData, null,
                    flag, callback, callback, timeout, pushHostTimeout, dataType);
                break;
            }
            case 2: {
                // register push on behalf of another process
                String customArg = data.getString("s.cia", "not set");
                long callerIdent = data.getLong("s.ci");
                int cmdId = data.getInt("s.cm");
                int flag = data.getInt("s.f");
                Logger3.d("SharkProcessProxy", "[shark_ipc] doHandleRegisterPush, cmdId: " + cmdId);
                IpcRegisterCallback callback = new IpcRegisterCallback(processProxy, customArg);
                processProxy.sharkImpl.registerSharkPush2(callerIdent, cmdId, null, flag, callback, true);
                break;
            }
            case 3: {
                int cmdId = data.getInt("s.cm");
                int flag = data.getInt("s.f");
                Logger3.d("SharkProcessProxy", "[shark_ipc] doHandleUnregisterPush, cmdId: " + cmdId);
                processProxy.sharkImpl.unregisterSharkPush(cmdId, flag);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void handleIPCCallback(Bundle data) {
        SharkIpcChannel processProxy = instance.ipcChannel;
        // Type 100 is a reply to a request this process sent, and 101 is a push forwarded to it;
        // anything else is dropped.
        switch (data.getInt("s.rt")) {
            case 100: {
                // response to a request sent from this process
                int fromPid = data.getInt("s.pid");
                int ipcSn = data.getInt("s.isn");
                int seqNo = data.getInt("s.sn");
                int cmdId = data.getInt("s.cm");
                int retCode = data.getInt("s.rc");
                int dataRetCode = data.getInt("s.drc");
                byte[] respData = data.getByteArray("s.rpd");
                // A reply meant for another pid is only logged and goes no further.
                if (processProxy.myPid != fromPid) {
                    Logger3.w("SharkProcessProxy",
                        "[shark_w] doHandleSendSharkCallback(), pid not match, my pid: " + processProxy.myPid + " pid: "
                            + fromPid);
                    break;
                }
                Logger3.i("SharkProcessProxy", "[shark_ipc] doHandleSendSharkCallback, cmdId: " + cmdId);
                processProxy.onSendSharkCallback(ipcSn, seqNo, cmdId, respData, retCode, dataRetCode);
                break;
            }
            case 101: {
                // push forwarded to this process
                int seqNo = data.getInt("s.sn");
                int cmdId = data.getInt("s.cm");
                long pushId = data.getLong("s.phid");
                byte[] pushData = data.getByteArray("s.phd");
                // Listeners are looked up by cmdId. Delivery needs a pair with a non-null second
                // element and runs on a pool task named "shark-dispatch-push-fp", not on the IPC
                // thread.
                Pair pair = processProxy.pushListeners.get(cmdId);
                if (pair != null && pair.second != null) {
                    Logger3.i("SharkProcessProxy", "[shark_ipc] doHandlePushCallback, cmdId: " + cmdId + " pushId: " + pushId);
                    ThreadPoolUtil.addTask(new IpcPushCallback(processProxy, pair, seqNo, pushId, cmdId, pushData),
                        "shark-dispatch-push-fp");
                    break;
                }
                Logger3.w("SharkProcessProxy",
                    "[shark_w][shark_push]push(), nobody listener to it, cmdId: " + cmdId + " pushId: " + pushId
                        + " listenerPair: " + pair);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public WeakReference<SharkHandler> sendShark(int myGuid, int fromPid,
        int ipcSn, long pushHostGuid, long pushId, int cmdId,
        JceStruct request, byte[] reqData, JceStruct response,
        int flag, ISharkCallBack sharkCallBack, ISharkCallBackPro sharkCallBackPro,
        long timeoutTime, long pushHostTimeoutTime, int apiType) {
        // Full-argument form, passed through unchanged to SharkImpl.
        return instance.sendShark(myGuid, fromPid, ipcSn, pushHostGuid, pushId, cmdId, request, reqData, response, flag, sharkCallBack, sharkCallBackPro,
            timeoutTime, pushHostTimeoutTime, apiType);
    }
}
