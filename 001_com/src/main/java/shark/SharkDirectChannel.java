/*
 * Requests enter through sendShark, which wraps each one in a CSSashimi and a Call, arms a timeout
 * on timeoutHandler and passes the sashimi to SharkNetwork with the Call as its send-finish
 * listener. Whichever of the network result or the timeout reaches Call.finish first wins, and the
 * callback then runs on the main thread, on the thread that finished the call, or on the
 * instance's callback queue, depending on the flag. Pushes and gifts come in through the
 * PushListener methods, are looked up by cmd in pushListeners and handed to their listener on the
 * thread pool. Guid, vid and ticket callbacks wait in lists until a result broadcast drains them.
 * Callbacks asked for before the start are parked and replayed when message 1 reaches handler.
 */
package shark;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.IGuidCallback;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.ISharkCallBack3;
import com.tencent.tmf.shark.api.ISharkCallBackPro;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.ISharkPushListener3;
import com.tencent.tmf.shark.api.ISharkPushListenerPro;
import com.tencent.tmf.shark.api.IVidCallback;
import com.tencent.tmf.shark.api.IVidTicketCallback;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.api.SharkCommonConst;
import com.tencent.tmf.shark.api.SharkHandler;
import com.tencent.tmf.shark.api.Triple;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The send queue of a shark instance in this process (the "protocol queue"): turns each request
 * into a sashimi, hands it to SharkNetwork (which registers the guid first, packs, encrypts and
 * sends it), matches the answer sashimi to the caller's callback, enforces the call timeout,
 * dispatches pushes to their listeners (answering them when the listener returns an answer) and
 * delivers guid/vid results to the callbacks waiting for them.
 */
public final class SharkDirectChannel implements SharkNetwork.PushListener, SharkNetwork.RegisterCallbacks {
    private static final String TAG = "SharkProtocolQueue";
    /** Answer code when no answer came within the call timeout. */
    public static final int ERR_CALL_TIMEOUT = -21050000;
    /** Answer code when the answer packet holds no sashimi for the request. */
    public static final int ERR_NO_RESP_SASHIMI = -21000020;

    final Context context;
    final ISharkOutlet outlet;
    final SharkImpl sharkImpl;
    public final SharkNetwork sharkNetwork;
    public final Handler handler;
    /**
     * Set once by onStart; a second message 1 finds it true and does nothing.
     */
    public volatile boolean started = false;
    /**
     * Cleared together with the two flags below at the end of onStart, after the parked callbacks
     * are replayed; nothing in this class sets them.
     */
    public volatile boolean pendingGuidRequest = false;
    public volatile boolean pendingVidTicketRequest = false;
    public volatile boolean pendingVidRequest = false;

    /**
     * Only stored and returned through setFastBootMode and isFastBootMode here.
     */
    private volatile boolean fastBootMode = false;
    private volatile long fastBootModeTimeConsume = 0;
    /**
     * Holds IGuidCallback, IVidTicketCallback and IVidCallback objects; onStart replays only these
     * three types and drops anything else when it clears the list.
     */
    private final List<Object> pendingCallbacks = new ArrayList<Object>();
    /**
     * Filled by the register*Callback methods and emptied all at once by the receiver when the
     * matching result broadcast arrives, so each callback is called at most once.
     */
    private final List<IGuidCallback> guidCallbacks = new ArrayList<IGuidCallback>();
    private final List<IVidCallback> vidCallbacks = new ArrayList<IVidCallback>();
    private final List<IVidTicketCallback> vidTicketCallbacks = new ArrayList<IVidTicketCallback>();
    /**
     * One entry per cmdId: registering the same cmdId again replaces the earlier listener.
     */
    private final Map<Integer, PushEntry> pushListeners = new HashMap<Integer, PushEntry>();
    /**
     * Runs the call-timeout runnables on the instance's looper, apart from handler, which only
     * handles the start message.
     */
    private final Handler timeoutHandler;

    static final class PushEntry {
        long callerIdentity;
        JceStruct template;
        int flag;
        ISharkPushListener listener;
    }

    public SharkDirectChannel(Context context, ISharkOutlet outlet, SharkImpl sharkImpl) {
        this.context = context;
        this.outlet = outlet;
        this.sharkImpl = sharkImpl;
        // SharkNetwork registers its pushes (ip list, vid, keep-alive) through sharkImpl while it is
        // being built, so this channel must already be the instance's direct channel.
        sharkImpl.directChannel = this;
        // This object is passed twice, as SharkNetwork's push listener and as its
        // register-callback sink.
        this.sharkNetwork = new SharkNetwork(context, outlet, this, this, sharkImpl);
        this.timeoutHandler = new Handler(sharkImpl.getLooper());
        this.handler = new Handler(sharkImpl.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    onStart();
                }
            }
        };
        // Registered at construction, not at start, so results broadcast before the start still
        // reach the callback lists.
        registerResultReceiver();
    }

    /** Message 1: the instance starts; guid registration begins and parked callbacks are served. */
    private void onStart() {
        if (started) {
            return;
        }
        started = true;
        Logger3.i(TAG, "[shark_kp][shark_init]start, isMainShark: " + sharkImpl.builder.isMainShark);
        // Only the main shark starts guid registration, and only when no guid is stored yet.
        if (sharkImpl.builder.isMainShark && sharkNetwork.guidManager.hasNoGuid()) {
            sharkNetwork.requestGuidRegister();
        }
        List<Object> parked;
        // Copied and cleared under the lock so that the SharkNetwork calls below run without
        // holding it.
        synchronized (pendingCallbacks) {
            parked = new ArrayList<Object>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        for (Object callback : parked) {
            if (callback instanceof IGuidCallback) {
                sharkNetwork.getGuidAsync((IGuidCallback) callback, true);
            } else if (callback instanceof IVidTicketCallback) {
                sharkNetwork.getVidTicketAsync((IVidTicketCallback) callback, true);
            } else if (callback instanceof IVidCallback) {
                sharkNetwork.getVidAsyn((IVidCallback) callback);
            }
        }
        // The pending flags are cleared after the replay, since the parked callbacks have now been
        // handed to SharkNetwork.
        pendingGuidRequest = false;
        pendingVidTicketRequest = false;
        pendingVidRequest = false;
    }

    public void addPendingCallback(Object callback) {
        synchronized (pendingCallbacks) {
            pendingCallbacks.add(callback);
        }
    }

    public void setFastBootMode(boolean fastBootMode, long timeConsume) {
        this.fastBootMode = fastBootMode;
        this.fastBootModeTimeConsume = timeConsume;
    }

    public boolean isFastBootMode() {
        return fastBootMode;
    }

    public void onGuidInfoChange() {
        sharkNetwork.onGuidInfoChange();
    }

    public void startTcpChannel() {
        // Posted to the keep-alive strategy's own handler so doStartKeepAlive runs on that
        // handler's thread, while scheduleStop in stopTcpChannel is called directly on the
        // caller's thread.
        final KeepAliveStrategy keepAlive = sharkNetwork.getTcpNetworkManager2().connConfig;
        keepAlive.handler.post(new Runnable() {
            @Override
            public void run() {
                keepAlive.doStartKeepAlive();
            }
        });
    }

    public void stopTcpChannel() {
        sharkNetwork.getTcpNetworkManager2().connConfig.scheduleStop();
    }

    // ====================== send ======================

    /**
     * Sends one request. A push answer (flag PUSH_RESPONSE) carries the push's seqNo (channelId)
     * and has no callback. dataType 1 marks an HTTP-proxy request (SharkHttpEntity).
     */
    public WeakReference<SharkHandler> sendShark(int callerPid, int seqNo, int channelId, long deadline,
        long callerIdentity, final int cmdId, JceStruct jceRequest, byte[] byteRequest, final JceStruct resp,
        final int flag, final ISharkCallBack scb, final ISharkCallBackPro scbPro, long callBackTimeout,
        long callTimeout, int dataType) {
        final CSSashimi sashimi = new CSSashimi();
        sashimi.cmd = cmdId;
        // A push answer reuses the push's seqNo, passed in as channelId; any other request takes
        // the next sashimi number.
        boolean isPushResp = (flag & SharkCommonConst.PUSH_RESPONSE) != 0;
        sashimi.seqNo = isPushResp ? channelId : SeqNoGenerator.getSashimiInstance().nextId();
        sashimi.dataType = dataType;
        // A JCE request is encoded to bytes here; otherwise byteRequest is sent as given.
        if (jceRequest != null) {
            sashimi.data = JceStructUtil.jceStructToUTF8ByteArray(jceRequest);
        } else {
            sashimi.data = byteRequest;
        }
        final SharkHandler sharkHandler = new SharkHandler(sashimi.seqNo);
        final Call call = new Call(sashimi, resp, flag, scb, scbPro, sharkHandler);
        // Encoding failed: the call is finished at once with -20001500, before any timeout is
        // armed or anything is sent.
        if (jceRequest != null && sashimi.data == null) {
            call.finish(-20001500, 0, null);
            return new WeakReference<SharkHandler>(sharkHandler);
        }
        // A callBackTimeout of 0 or below falls back to SHARK_SEND_TIMEOUT; the same value is also
        // handed to SharkNetwork as the send timeout.
        long timeout = callBackTimeout > 0 ? callBackTimeout : SharkCommonConst.SHARK_SEND_TIMEOUT;
        // Push answers have no Call listener and no callback, so no timeout is armed for them.
        if (!isPushResp) {
            // The runnable is not removed when the answer comes; Call.finish ignores whichever of
            // answer and timeout arrives second.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    call.finish(ERR_CALL_TIMEOUT, 0, null);
                }
            }, timeout);
        }
        ArrayList<CSSashimi> sashimis = new ArrayList<CSSashimi>();
        sashimis.add(sashimi);
        // Only the three channel bits are kept. The TCP-only argument is true only when
        // CHANNEL_ONLY_TCP is the sole bit set among them: with CHANNEL_ONLY_TCP |
        // CHANNEL_LARGE_DATA, channel differs from CHANNEL_ONLY_TCP and it is false.
        int channel = flag & (SharkCommonConst.CHANNEL_ONLY_HTTP | SharkCommonConst.CHANNEL_ONLY_TCP
            | SharkCommonConst.CHANNEL_LARGE_DATA);
        // State 1 marks the request as handed to the network; finish sets 2.
        sharkHandler.setState(1);
        sharkNetwork.sendShark(channel == SharkCommonConst.CHANNEL_ONLY_TCP, channel, timeout, sashimis,
            isPushResp ? null : call);
        // If the handler's isCancel returns true when the call finishes, the callback is skipped.
        return new WeakReference<SharkHandler>(sharkHandler);
    }

    /** One request waiting for its answer sashimi; finished once (answer, failure or timeout). */
    final class Call implements SharkNetwork.SendFinishListener {
        final CSSashimi sashimi;
        final JceStruct resp;
        final int flag;
        final ISharkCallBack scb;
        final ISharkCallBackPro scbPro;
        final SharkHandler sharkHandler;
        /**
         * Guarded by the Call's own monitor so the timeout and the network result cannot both
         * deliver.
         */
        private boolean finished = false;
        /** The answer sashimi's cmd (10000 + the request's), which the callback gets. */
        private int answerCmd;

        Call(CSSashimi sashimi, JceStruct resp, int flag, ISharkCallBack scb, ISharkCallBackPro scbPro,
            SharkHandler sharkHandler) {
            this.sashimi = sashimi;
            this.resp = resp;
            this.flag = flag;
            this.scb = scb;
            this.scbPro = scbPro;
            this.sharkHandler = sharkHandler;
        }

        @Override
        public void onSendFinished(boolean isTcpChannel, int retCode, int refSeqNo, ArrayList<SCSashimi> adjuncts) {
            // A network failure code is passed on unchanged, with no data.
            if (retCode != 0) {
                finish(retCode, 0, null);
                return;
            }
            SCSashimi answer = null;
            // Matches on refSeqNo equal to the request's sashimi seqNo; the loop does not stop at
            // the first match, so if several sashimis match, the last one is used.
            if (adjuncts != null) {
                for (SCSashimi sc : adjuncts) {
                    if (sc != null && sc.refSeqNo == sashimi.seqNo) {
                        answer = sc;
                    }
                }
            }
            if (answer == null) {
                finish(ERR_NO_RESP_SASHIMI, 0, null);
                return;
            }
            answerCmd = answer.cmd;
            // Passes on the server's own retCode and dataRetCode for this sashimi.
            finish(answer.retCode, answer.dataRetCode, answer.data);
        }

        void finish(final int retCode, final int dataRetCode, final byte[] data) {
            synchronized (this) {
                if (finished) {
                    return;
                }
                finished = true;
            }
            // The state becomes 2 even for a cancelled call, which then gets no callback.
            sharkHandler.setState(2);
            if (sharkHandler.isCancel()) {
                Logger3.i(TAG, "[shark_cb]canceled, cmd: " + sashimi.cmd + " seqNo: " + sashimi.seqNo);
                return;
            }
            Runnable deliver = new Runnable() {
                @Override
                public void run() {
                    deliver(retCode, dataRetCode, data);
                }
            };
            int runType = SharkCommonConst.getCallbackRunType(flag);
            if (runType == SharkCommonConst.CALLBACK_RUN_ON_UI) {
                new Handler(Looper.getMainLooper()).post(deliver);
            } else if (runType == SharkCommonConst.CALLBACK_RUN_ON_NET_THREAD) {
                // Runs on whichever thread called finish: the network's thread for a result,
                // timeoutHandler's looper for a timeout.
                deliver.run();
            } else {
                sharkImpl.post2CallbackQueueOuter(deliver, "cmd " + sashimi.cmd);
            }
        }

        private void deliver(int retCode, int dataRetCode, byte[] data) {
            Logger3.i(TAG, "[shark_cb]onFinish, cmd: " + sashimi.cmd + " seqNo: " + sashimi.seqNo
                + " retCode: " + retCode + " dataRetCode: " + dataRetCode);
            try {
                // ISharkCallBackPro and ISharkCallBack3 receive the raw answer bytes; only a plain
                // ISharkCallBack gets a decoded struct.
                if (scbPro != null) {
                    scbPro.onFinish(sashimi.cmd, 0, 0, sashimi.seqNo, retCode, dataRetCode, data);
                }
                if (scb instanceof ISharkCallBack3) {
                    ((ISharkCallBack3) scb).onFinish(sashimi.seqNo, sashimi.cmd, retCode, dataRetCode, data);
                } else if (scb != null) {
                    JceStruct decoded = null;
                    // Decoding is tried only on success with non-empty data and a response
                    // template; if it fails, the callback gets -21000400 and null instead of
                    // retCode 0.
                    if (retCode == 0 && resp != null && data != null && data.length > 0) {
                        decoded = JceStructUtil.getJceStructInner(data, resp, true);
                        if (decoded == null) {
                            retCode = -21000400;
                        }
                    }
                    // answerCmd stays 0 on the failure and timeout paths, so those report the
                    // request's own cmd.
                    scb.onFinish(sashimi.seqNo, answerCmd != 0 ? answerCmd : sashimi.cmd, retCode, dataRetCode, decoded);
                }
            } catch (Throwable t) {
                // An exception thrown by a callback is logged here and does not reach the
                // delivering thread.
                Logger3.f(TAG, "[shark_e]callback of cmd " + sashimi.cmd + " threw: " + t, t);
            }
        }
    }

    // ====================== push ======================

    public void registerPush(long callerIdentity, int cmdId, JceStruct template, int flag,
        ISharkPushListener listener, boolean isRecevieRequestSharkPush) {
        PushEntry entry = new PushEntry();
        entry.callerIdentity = callerIdentity;
        entry.template = template;
        entry.flag = flag;
        entry.listener = listener;
        synchronized (pushListeners) {
            // isRecevieRequestSharkPush is not stored; the entry keeps the flag, template and
            // caller identity.
            pushListeners.put(cmdId, entry);
        }
        Logger3.i(TAG, "[shark_push]registerPush(), cmdId: " + cmdId);
    }

    public ISharkPushListener unregisterSharkPush(int cmdId, int flag) {
        PushEntry entry;
        synchronized (pushListeners) {
            entry = pushListeners.remove(cmdId);
        }
        // Returns the removed listener, or null when nothing was registered for cmdId.
        return entry != null ? entry.listener : null;
    }

    @Override
    public long onPushResp(boolean isTcpChannel, int refSeqNo, SCSashimi push) {
        // Pushes may be answered by their listener; gifts in onGiftResp go through the same
        // dispatch with answering turned off.
        return dispatchPush(refSeqNo, push, true);
    }

    @Override
    public long onGiftResp(boolean isTcpChannel, int refSeqNo, SCSashimi gift) {
        return dispatchPush(refSeqNo, gift, false);
    }

    /** Hands a push to its listener on the thread pool; a returned answer goes back to the server. */
    private long dispatchPush(final int packetSeqNo, final SCSashimi push, final boolean answer) {
        final PushEntry entry;
        synchronized (pushListeners) {
            entry = pushListeners.get(push.cmd);
        }
        // Returns -1 when no listener is registered; otherwise it returns push.seqNo before the
        // listener has run.
        if (entry == null || entry.listener == null) {
            Logger3.w(TAG, "[shark_w][shark_push]push(), nobody listens to cmdId: " + push.cmd);
            return -1;
        }
        ThreadPoolUtil.addTask(new SafeTask() {
            @Override
            public void runSafely() {
                // The packet's seqNo serves as the push id handed to the listener and back into
                // the answer.
                long pushId = packetSeqNo;
                Triple<Long, Integer, ?> result;
                ISharkPushListener listener = entry.listener;
                // ISharkPushListener3 always gets raw bytes; ISharkPushListenerPro gets raw bytes
                // only when no template was registered; any other case decodes with the template,
                // giving null when there is no template or no data.
                if (listener instanceof ISharkPushListener3) {
                    result = ((ISharkPushListener3) listener).onRecvPush(push.seqNo, pushId, push.cmd, push.data);
                } else if (listener instanceof ISharkPushListenerPro && entry.template == null) {
                    result = ((ISharkPushListenerPro) listener).onRecvPush(push.seqNo, pushId, push.cmd, push.data);
                } else {
                    JceStruct body = entry.template == null || push.data == null ? null
                        : JceStructUtil.getJceStructInner(push.data, entry.template, true);
                    result = listener.onRecvPush(push.seqNo, pushId, push.cmd, body);
                }
                // Only answerable pushes are answered, and only when the listener returned a
                // Triple with a cmd in second; third is sent as a JCE struct or as bytes, and any
                // other type sends no body.
                if (answer && result != null && result.second != null) {
                    Object body = result.third;
                    // The push's seqNo goes in the channelId slot with PUSH_RESPONSE, so the
                    // answer sashimi reuses that seqNo.
                    sendShark(android.os.Process.myPid(), 0, push.seqNo, pushId, entry.callerIdentity, result.second,
                        body instanceof JceStruct ? (JceStruct) body : null, body instanceof byte[] ? (byte[]) body : null,
                        null, SharkCommonConst.PUSH_RESPONSE, null, null, 0, 0, 0);
                }
            }
        }, "shark-dispatch-push");
        return push.seqNo;
    }

    // ====================== guid / vid results ======================

    @Override
    public void registerGuidCallback(IGuidCallback callback) {
        synchronized (guidCallbacks) {
            guidCallbacks.add(callback);
        }
    }

    @Override
    public void registerVidCallback(IVidCallback callback) {
        synchronized (vidCallbacks) {
            vidCallbacks.add(callback);
        }
    }

    @Override
    public void registerVidTicketCallback(IVidTicketCallback callback) {
        synchronized (vidTicketCallbacks) {
            vidTicketCallbacks.add(callback);
        }
    }

    /**
     * The results are broadcast inside the app (so that other processes' sharks get them too);
     * this receiver serves the callbacks of this instance and, in the main shark, registration
     * requests from the others.
     */
    private void registerResultReceiver() {
        final String pkg = context.getPackageName();
        IntentFilter filter = new IntentFilter();
        // Each action is formatted with the app's package name, so broadcasts meant for other apps
        // do not match.
        filter.addAction(String.format(SharkCommonConst.ACTION_GUID_GOT_FORMAT, pkg));
        filter.addAction(String.format(SharkCommonConst.ACTION_VID_GOT_FORMAT, pkg));
        filter.addAction(String.format(SharkCommonConst.ACTION_TICKET_GOT_FORMAT, pkg));
        // Only the main shark takes registration requests from the other processes' instances.
        if (sharkImpl.builder.isMainShark) {
            filter.addAction(String.format(SharkCommonConst.ACTION_REQUEST_REG_GUID_FORMAT, pkg));
            filter.addAction(String.format(SharkCommonConst.ACTION_REQUEST_REG_TICKET_FORMAT, pkg));
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String action = intent.getAction();
                // Intents meant for another shark instance of the same app, as told by the
                // KEY_SHARK_PKG extra, are ignored.
                if (action == null || !TextUtils.equals(intent.getStringExtra(SharkCommonConst.KEY_SHARK_PKG),
                    sharkImpl.builder.sharkPkg)) {
                    return;
                }
                // A missing retCode extra reads as -1.
                int retCode = intent.getIntExtra(SharkCommonConst.KEY_RETCODE, -1);
                // The branch is chosen by the action's prefix, not by the full formatted action.
                if (action.startsWith("action.guid.got")) {
                    String guid = intent.getStringExtra(SharkCommonConst.KEY_GUID);
                    // Each waiting callback is called once and removed; callbacks registered later
                    // wait for the next broadcast.
                    for (IGuidCallback cb : drain(guidCallbacks)) {
                        cb.onCallback(retCode, guid);
                    }
                } else if (action.startsWith("action.vid.got")) {
                    String vid = intent.getStringExtra(SharkCommonConst.KEY_VID);
                    for (IVidCallback cb : drain(vidCallbacks)) {
                        cb.onCallback(retCode, vid);
                    }
                } else if (action.startsWith("action.tk.got")) {
                    String ticket = intent.getStringExtra(SharkCommonConst.KEY_TICKET);
                    for (IVidTicketCallback cb : drain(vidTicketCallbacks)) {
                        cb.onCallback(retCode, ticket);
                    }
                } else if (action.startsWith("action.reg.guid")) {
                    // Reached only in the main shark, the only instance whose filter holds the
                    // registration actions.
                    sharkNetwork.requestGuidRegister();
                } else if (action.startsWith("action.reg.tk")) {
                    sharkNetwork.requestTicketRegister();
                }
            }
        };
        try {
            // The receiver requires the sender to hold the shark permission, is not exported, and
            // runs onReceive on the instance's looper; if registration throws, this instance gets
            // no broadcast results.
            context.registerReceiver(receiver, filter, Shark.getPermissionString(),
                new Handler(sharkImpl.getLooper()), Context.RECEIVER_NOT_EXPORTED);
        } catch (Throwable t) {
            Logger3.w(TAG, "[shark_w]registerResultReceiver(), " + t);
        }
    }

    /**
     * Copies and clears under the list's monitor so the callbacks are invoked without holding it.
     */
    private static <T> List<T> drain(List<T> list) {
        synchronized (list) {
            List<T> copy = new ArrayList<T>(list);
            list.clear();
            return copy;
        }
    }
}
