/*
 * Drives a TCP channel on which most requests may only go out after a first packet (command 997)
 * has succeeded. It also sends heartbeats (command 999), reconnects after breaks or network
 * recovery, and closes the link once no keep-alive reference remains. Callers and callbacks post
 * numbered messages (1 send one task, 2 first packet, 4 and 5 its outcome, 6 close, 7 network
 * back, 8 heartbeat), and SendHandler runs them one at a time on its own thread. Requests wait in
 * a priority queue, and those that need the handshake are parked in waitingTasks until the first
 * packet's result re-queues or fails them. fpState, disconnectNotHandled and reconnectTimes are
 * shared between the send thread and the TCP, network and response callbacks; they decide whether
 * a send connects, reconnects, waits or triggers a new handshake, and a second handler on the
 * config looper debounces the heartbeat resets caused by ordinary sends.
 */
package shark;

import Protocol.MBase.SCSharkConf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ESharkCode;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.api.SharkCommonConst;
import com.tencent.tmf.shark.api.SharkHandler;
import com.tencent.tmf.shark.api.Triple;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

import shark.monitor.NetworkMonitor;

public final class TcpNetworkManager implements NetworkMonitor.ConnectionListener, HeartBeatStrategy.HeartBeatListener, HeartBeatStrategy.HeartBeatConfig, KeepAliveStrategy.KeepAliveCallback, TcpNetwork.TcpCallback {
    static final byte STATE_NOT_SENT = 0;
    static final byte STATE_SEND_OK = 1;

    /**
     * Shared budget for automatic reconnects. onClosed, the first-packet and heartbeat retry
     * checks, and message 7 all refuse to act once it reaches 5; only onReceive and a completed
     * close set it back to 0.
     */
    int reconnectTimes = 0;
    /**
     * Time of the last first-packet send, which case 2 uses to keep attempts at least
     * firstPkgMinIntervalMillis apart.
     */
    long lastFpSendTime = 0;
    /**
     * Set when heartBeatHandler processes a reset; resetHeartBeat compares against it to decide
     * whether to debounce.
     */
    long lastHeartBeatTime = 0;
    /**
     * Only feeds the onClosed log, which shows how long the channel was silent, or -1 if nothing
     * was ever received.
     */
    private long lastReceiveTime = 0;
    /**
     * 0 means not sent and 1 means succeeded; the bare literal 2 marks a first packet in flight.
     * Case 2 sets 2, and FirstPkgCallback sets 0 or 1.
     */
    byte fpState = STATE_NOT_SENT;
    /**
     * Set true by a failed first packet and cleared by a successful one or by onNetworkOk.
     */
    boolean fpFailed = false;
    /**
     * Set whenever the link is known or suspected broken. The next send that does not depend on
     * the first packet clears it and forces a reconnect with connect2(true).
     */
    boolean disconnectNotHandled = false;
    /**
     * True from the moment a message 2 is posted, even a delayed one, until the send thread starts
     * handling it; onClosed schedules no reconnect of its own while it is set.
     */
    boolean fpPending = false;
    /**
     * Guards both sendQueue and waitingTasks, which the send thread, callers and callbacks all
     * touch.
     */
    final Object queueLock = new Object();
    /**
     * Tasks parked until the first packet finishes; onFirstPkgSuccess moves them back into
     * sendQueue, and onFirstPkgFailed fails them.
     */
    LinkedList<SendTask> waitingTasks = new LinkedList<>();
    PriorityTaskQueue<SendTask> sendQueue = new PriorityTaskQueue<>(new Comparator<SendTask>() {
        @Override
        public int compare(SendTask sendTask, SendTask sendTask2) {
            // Returns a negative value when the first task's getPriority value is the larger one,
            // so with least-first polling higher priorities leave first; e.g. values 5 and 1 give
            // 1 - 5 = -4, which puts the 5 ahead.
            return SharkCommonConst.getPriority(sendTask2.priority) - SharkCommonConst.getPriority(sendTask.priority);
        }
    });
    Context mContext = Shark.getAppContext();
    ISharkOutlet outlet;
    IpListManager ipListManager;
    SharkSender.SendCallback responseListener;
    private SendFailListener upperListener;
    SharkNetwork sharkDispatcher;
    TcpNetwork tcpChannel;
    HeartBeatStrategy heartBeatStrategy;
    /**
     * Its refCount decides whether reconnects happen and whether a close is allowed, and its
     * SharkConf supplies the interval, reconnectInterval and delayOnNetworkChanging values, all in
     * seconds.
     */
    KeepAliveStrategy connConfig;
    /**
     * Dedicated thread whose looper runs SendHandler, so every numbered send-side message is
     * handled in order.
     */
    private HandlerThread sendThread;
    private Handler sendHandler;
    /**
     * Runs on the config looper rather than the send thread and handles only message 10.
     */
    private Handler heartBeatHandler;

    /**
     * Wires the channel and both strategies to this object as their callback, then registers the
     * conf push handler and joins NetworkMonitor. The send thread must be started before its
     * looper is taken for SendHandler.
     */
    public TcpNetworkManager(ISharkOutlet iSharkOutlet, IpListManager ipListManager, SharkSender.SendCallback sendCallback, SendFailListener sendFailListener, SharkNetwork sharkNetwork) {
        this.outlet = iSharkOutlet;
        this.ipListManager = ipListManager;
        this.responseListener = sendCallback;
        this.upperListener = sendFailListener;
        this.sharkDispatcher = sharkNetwork;
        this.tcpChannel = new TcpNetwork(this.mContext, this, ipListManager, this.sharkDispatcher);
        this.heartBeatStrategy = new HeartBeatStrategy(this.mContext, this, this);
        this.connConfig = new KeepAliveStrategy(iSharkOutlet, this);
        this.sendThread = ThreadPoolUtil.newFreeHandlerThread("TCP-SendHandlerThread", 0);
        this.sendThread.start();
        this.sendHandler = new SendHandler(this.sendThread.getLooper());
        this.heartBeatHandler = new NamedHandler(this.sharkDispatcher.config.getLooper(), "extendConnectAndResetHeartBeat") {
            @Override
            protected final void handleTask(Message message) {
                // Message 10 comes from resetHeartBeat, with arg1 holding the keep-alive delay in
                // seconds.
                if (message.what == 10) {
                    final int i = message.arg1;
                    final HeartBeatStrategy heartBeatStrategy = TcpNetworkManager.this.heartBeatStrategy;
                    if (!heartBeatStrategy.heartBeatEnable) {
                        Logger3.w("HeartBeatStrategy", "[shark_w][shark_hb_limit]reset(), heart beat is not enable!");
                    } else {
                        // The reset itself runs later on the heartbeat strategy's own handler.
                        heartBeatStrategy.handler.post(new ResetHeartBeatTask(heartBeatStrategy));
                    }
                    final KeepAliveStrategy keepAliveStrategy = TcpNetworkManager.this.connConfig;
                    // Seconds become milliseconds here; e.g. an arg1 of 15 passes 15000 ms to
                    // ConnectOnSendTask.
                    keepAliveStrategy.handler.post(new ConnectOnSendTask(keepAliveStrategy, i * 1000));
                    // The time is recorded after the work has been posted, and resetHeartBeat uses
                    // it to debounce any reset requested within 5 seconds of this one.
                    TcpNetworkManager.this.lastHeartBeatTime = System.currentTimeMillis();
                }
            }
        };
        ISharkPushListener iSharkPushListener = new ISharkPushListener() {
            @Override
            public final Triple<Long, Integer, JceStruct> onRecvPush(int seqNo, long pushId, int cmdId, JceStruct jceStruct) {
                // A null push cannot be acknowledged, so no reply triple is returned.
                if (jceStruct == null) {
                    Logger3.w("TcpNetworkManager", "[shark_w]onRecvPush(), null == push, cmdId: " + cmdId + " pushId: " + pushId + " SCShasimi.seqNo: " + seqNo);
                    return null;
                }
                // The cast relies on this listener being registered with the SCSharkConf template
                // further down.
                SCSharkConf sCSharkConf = (SCSharkConf) jceStruct;
                Logger3.i("TcpNetworkManager", "[shark_push_handle]handleSharkConfPush(), |pushId=" + pushId + "|scShasimiSeqNo=" + seqNo);
                Logger3.i("TcpNetworkManager", "[shark_push][shark_conf]------------- handleSharkConfPush() ---------------------");
                Logger3.i("TcpNetworkManager", "[shark_push][shark_conf] hash : " + sCSharkConf.hash);
                if (sCSharkConf.info != null) {
                    Logger3.i("TcpNetworkManager", "[shark_push][shark_conf] info.taskNo: " + sCSharkConf.info.taskNo + " info.seqNo: " + sCSharkConf.info.seqNo);
                }
                Logger3.i("TcpNetworkManager", "[shark_push][shark_conf] hb interval: " + sCSharkConf.interval);
                Logger3.i("TcpNetworkManager", "[shark_push][shark_conf] KeepAliveAfterSendInSeconds: " + sCSharkConf.userKeepAlive);
                if (sCSharkConf.policy != null) {
                    Logger3.i("TcpNetworkManager", "[shark_push][shark_conf]scSharkConf.policy.size(): " + sCSharkConf.policy.size());
                    Iterator<Protocol.MBase.KeepAlivePolicy> it = sCSharkConf.policy.iterator();
                    while (it.hasNext()) {
                        Protocol.MBase.KeepAlivePolicy next = it.next();
                        Logger3.i("TcpNetworkManager", "[shark_push][shark_conf]start: " + next.start + " keepAlive: " + next.keepAlive + " connPan: " + next.connPan);
                    }
                }
                Logger3.i("TcpNetworkManager", "[shark_push][shark_conf] scSharkConf.connIfNotWifi: " + sCSharkConf.connIfNotWifi);
                Logger3.i("TcpNetworkManager", "[shark_push][shark_conf] scSharkConf.connIfScreenOff: " + sCSharkConf.connIfScreenOff);
                Logger3.i("TcpNetworkManager", "[shark_push][shark_conf] scSharkConf.reconnectInterval: " + sCSharkConf.reconnectInterval);
                Logger3.i("TcpNetworkManager", "[shark_push][shark_conf] scSharkConf.delayOnNetworkChanging: " + sCSharkConf.delayOnNetworkChanging);
                Logger3.i("TcpNetworkManager", "[shark_push][shark_conf]-----------------------------------------------------------");
                // The new configuration reaches the keep-alive strategy before the reply is built.
                TcpNetworkManager.this.connConfig.onSharkConfPush(sCSharkConf);
                // The acknowledgement uses command 1101 and echoes the push id together with the
                // received hash and info.
                Protocol.MBase.CSSharkConf confResp = new Protocol.MBase.CSSharkConf();
                confResp.hash = sCSharkConf.hash;
                confResp.info = sCSharkConf.info;
                return new Triple<>(Long.valueOf(pushId), Integer.valueOf(1101), confResp);
            }
        };
        Logger3.i("TcpNetworkManager", "[shark_push][shark_conf]registerPush(), Cmd_SCSharkConf=11101");
        // Registers for command 11101 on the TCP channel, with a fresh SCSharkConf as the template
        // for the pushed structure.
        this.sharkDispatcher.config.registerSharkPushOnTcp(0L, 11101, new SCSharkConf(), 0, iSharkPushListener);
        NetworkMonitor instance = NetworkMonitor.getInstance();
        // The monitor's lock guards its listener list, and the contains check keeps this manager
        // from being added twice.
        synchronized (instance.lock) {
            if (!instance.connectionListeners.contains(this)) {
                instance.connectionListeners.add(this);
            }
        }
    }

    @Override
    public final void onKeepAliveOpen() {
        // Opening keep-alive starts the connection by requesting a first packet at once, with the
        // reason strategy_connect.
        sendMessage(2, "strategy_connect", 0, 0L, true);
    }

    @Override
    public final void onKeepAliveClose() {
        // Message 6 closes only if refCount is still 0 or less when the send thread handles it; a
        // send made before then removes it.
        sendMessage(6, null, 0, 0L, true);
    }

    @Override
    public final void onEnsureConnect() {
        // Waits 500 ms before the first-packet attempt.
        sendMessage(2, "ensure_connect", 0, 500L, true);
    }

    @Override
    public final void onHeartBeat2() {
        // A heartbeat tick is dropped unless the first packet has succeeded on the current link.
        if (this.fpState == STATE_SEND_OK) {
            sendMessage(8, "onHeartBeat", 0, 0L, true);
            return;
        }
        Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp][shark_hb]onHeartBeat(), fp not sent, donnot send hb!");
    }

    @Override
    public final int getIntervalSeconds() {
        // Read on each call, so a conf push that replaces the SharkConf changes the heartbeat
        // interval.
        return this.connConfig.getSharkConf().interval;
    }

    @Override
    public final SharkImpl getSharkConfig() {
        return this.sharkDispatcher.config;
    }

    @Override
    public final void onReceive(byte[] bArr) {
        Logger3.i("TcpNetworkManager", "[shark_tcp]onReceiveData()");
        // Any incoming data counts as proof of a live link: the reconnect budget is refilled, and
        // the bytes are passed up as a successful TCP result.
        this.lastReceiveTime = System.currentTimeMillis();
        this.reconnectTimes = 0;
        this.responseListener.onSendResult(true, 0, bArr, null);
    }

    @Override
    public final void onError(int i, Object obj) {
        // Codes 10 to 12 mark the link as lost, so dependent sends must redo the first packet and
        // the next plain send reconnects; other codes change nothing.
        switch (i) {
            case 10:
            case 11:
            case 12:
                this.disconnectNotHandled = true;
                this.fpState = STATE_NOT_SENT;
                Logger3.i("TcpNetworkManager", "[shark_tcp_error]onNotifyTcpError(), update status: fp not sent, errCode: " + i + " msg: " + obj);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onClosed(int errCode, Object msg) {
        Logger3.d("TcpNetworkManager", "[shark_tcp_error]onHandleTcpError(), errCode: " + errCode + " msg: " + msg);
        switch (errCode) {
            case 10:
            case 11:
            case 12:
                this.disconnectNotHandled = true;
                this.fpState = STATE_NOT_SENT;
                this.heartBeatStrategy.stop2("connect_broken");
                // A reconnect is attempted only while someone holds a keep-alive reference.
                int refCount = this.connConfig.refCount.get();
                if (refCount > 0) {
                    Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]tcp_connect_broken, ref count: " + refCount + ", time(ms) since last time receive data: " + (this.lastReceiveTime > 0 ? System.currentTimeMillis() - this.lastReceiveTime : -1L) + ", errCode: " + errCode + ", err msg: " + msg);
                    // A pending first-packet request already covers the reconnect.
                    if (!this.fpPending) {
                        if (!this.sharkDispatcher.config.builder.autoReconnectEnable) {
                            Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp_limit]tcp_connect_broken, auto reconnect is not enable, refCount: " + refCount);
                            return;
                        } else if (this.reconnectTimes < 5) {
                            Logger3.i("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]tcp_connect_broken, ref count: " + refCount + ", delay send fp in " + this.connConfig.getSharkConf().reconnectInterval + "s");
                            this.reconnectTimes++;
                            // reconnectInterval is in seconds, so a value of 10 gives a 10000 ms
                            // delay. The error code is appended to the reason without a separator,
                            // e.g. delay_fp_for_connect_broken11.
                            sendMessage(2, "delay_fp_for_connect_broken" + errCode, 0, this.connConfig.getSharkConf().reconnectInterval * 1000L, true);
                            return;
                        } else {
                            Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]tcp_connect_broken, ref count: " + refCount + ", mReconnectTimes over limit: " + this.reconnectTimes + " >= 5");
                            return;
                        }
                    } else {
                        Logger3.i("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]tcp_connect_broken, ref count: " + refCount + ", fp is in pending, ignore!");
                        return;
                    }
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void onConnected() {
        // A restored network goes through the same recovery path as any other source, onNetworkOk.
        onNetworkOk("network_connected");
    }

    @Override
    public final void onDisconnected() {
        Logger3.i("TcpNetworkManager", "[shark_tcp]onDisconnected(), update: disconnected & fp not sent, refCount: " + this.connConfig.refCount.get());
        this.disconnectNotHandled = true;
        this.fpState = STATE_NOT_SENT;
        // Drops any pending message 7, so no reconnect is scheduled for a network that has just
        // gone away.
        this.sendHandler.removeMessages(7);
    }

    public final void send(SharkNetwork.SharkSend sharkSend) {
        Logger3.i("TcpNetworkManager", "[shark_tcp] send(), isFP: " + sharkSend.isTcpFirst + ", isHB: " + sharkSend.isHello);
        // Without a network the request fails at once with -40220000 and never enters the queue.
        if (!NetworkUtil3.isNetworkConnected()) {
            Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp] send(), no connect");
            this.responseListener.onSendFailed(true, -40220000, sharkSend);
            return;
        }
        // Cancels a pending close, so a send that arrives just after onKeepAliveClose keeps the
        // channel open.
        this.sendHandler.removeMessages(6);
        notifySendStatus(sharkSend, 30);
        if (!sharkSend.isHello) {
            // Heartbeats do not extend the keep-alive window, but real traffic does, through a
            // debounced message 10.
            resetHeartBeat(sharkSend.keepAliveDelaySeconds);
        }
        // Priority 0 and no SharkHandler; the comparator orders it against the urgent tasks from
        // sendDirect.
        SendTask sendTask = new SendTask(0, null, sharkSend);
        synchronized (this.queueLock) {
            this.sendQueue.add(sendTask);
        }
        // Each message 1 processes one queued task and posts itself again while the queue is not
        // empty.
        sendMessage(1, null, 0, 0L, true);
    }

    /**
     * Sends without waiting behind other tasks: the task goes to the head of the queue (urgent
     * priority), so a first packet is never stuck behind the tasks that wait for it.
     */
    public final void sendDirect(SharkNetwork.SharkSend sharkSend) {
        Logger3.i("TcpNetworkManager", "[shark_tcp] sendDirect(), isFP: " + sharkSend.isTcpFirst + ", isHB: " + sharkSend.isHello);
        if (!NetworkUtil3.isNetworkConnected()) {
            this.responseListener.onSendFailed(true, -40220000, sharkSend);
            return;
        }
        // Like send, this cancels a pending close, but it leaves the heartbeat and keep-alive
        // timing untouched.
        this.sendHandler.removeMessages(6);
        notifySendStatus(sharkSend, 30);
        synchronized (this.queueLock) {
            this.sendQueue.add(new SendTask(SharkCommonConst.TASK_PRIORITY_URGENT_UI, null, sharkSend));
        }
        sendMessage(1, null, 0, 0L, true);
    }

    /**
     * Shorthand that leaves arg2 at 0, which for message 2 means the IP list still has to be
     * checked.
     */
    final void sendMessage(int what, Object obj, int arg1, long delayMillis, boolean replace) {
        sendMessageDelayed(what, obj, arg1, 0, delayMillis, replace);
    }

    /**
     * With replace set, a pending message of the same kind is replaced, so only the latest request
     * survives and its arg1, arg2 and obj win. Several fp triggers in a row collapse into one
     * attempt.
     */
    final synchronized void sendMessageDelayed(int what, Object obj, int arg1, int arg2, long delayMillis, boolean replace) {
        // The method is synchronized, so removing the old message and posting the new one happen
        // as one step; two callers cannot both leave a message of the same kind queued.
        if (replace) {
            this.sendHandler.removeMessages(what);
        }
        // Marking fpPending at scheduling time also covers delayed attempts, so onClosed can see
        // one is coming during a delay of several seconds.
        if (what == 2) {
            this.fpPending = true;
        }
        this.sendHandler.sendMessageDelayed(Message.obtain(this.sendHandler, what, arg1, arg2, obj), delayMillis);
    }

    private void resetHeartBeat(long j) {
        // The keep-alive delay is narrowed to int to fit in arg1.
        Message obtainMessage = this.heartBeatHandler.obtainMessage(10, (int) j, 0);
        // If no reset ever ran, or the last one ran within 5 s, any pending reset is replaced by
        // one 5 s from now. E.g. a reset 2 s ago defers this one, while a reset 8 s ago lets it
        // run at once.
        if (this.lastHeartBeatTime <= 0 || System.currentTimeMillis() - this.lastHeartBeatTime <= 5000L) {
            this.heartBeatHandler.removeMessages(10);
            this.heartBeatHandler.sendMessageDelayed(obtainMessage, 5000L);
            return;
        }
        // The immediate path does not remove a message already pending, so a delayed reset may
        // still follow.
        this.heartBeatHandler.sendMessage(obtainMessage);
    }

    final void onNetworkOk(String str) {
        this.fpFailed = false;
        int i = this.connConfig.refCount.get();
        // A reconnect is only worth it while a keep-alive reference exists and auto reconnect is
        // enabled. The 100 ms delay with replace folds rapid network events into one message 7.
        if (i <= 0) {
            Logger3.i("TcpNetworkManager", "[shark_tcp]onNetworkOK(), no tcp ref, ignore, refCount: " + i);
        } else if (!this.sharkDispatcher.config.builder.autoReconnectEnable) {
            Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp_limit]onNetworkOK(), auto reconnect is not enable, refCount: " + i);
        } else {
            Logger3.i("TcpNetworkManager", "[shark_tcp]onNetworkOK(), with tcp ref, send MSG_ON_NEWTORK_OK, refCount: " + i + ", src: " + str);
            sendMessage(7, str, 0, 100L, true);
        }
    }

    final void notifySendStatus(SharkNetwork.SharkSend sharkSend, int i) {
        // Records status i for this request with the tracker, under this class's tag.
        this.sharkDispatcher.config.httpChannel.trackBatch("TcpNetworkManager", i, sharkSend, 0, 0);
    }

    /**
     * Decides whether a task that depends on the first packet may go out now. False means send;
     * true means the task was consumed, either dropped (heartbeats, tracked as 36) or parked in
     * waitingTasks.
     */
    final boolean handleConnState(SendTask sendTask) {
        if (this.fpState == STATE_SEND_OK) {
            // fpState can still read as sent after the socket is gone, if the break was never
            // reported; this check catches that and restarts the handshake.
            if (!this.tcpChannel.isConnected()) {
                this.fpState = STATE_NOT_SENT;
                if (sendTask.sendRequest.isHello) {
                    Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp][shark_hb]handleMessage(), [hb] connection is broken, , ignore heartbeat");
                    notifySendStatus(sendTask.sendRequest, 36);
                    return true;
                }
                Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]handleMessage(), [others] connection is broken, wait and resend fp");
                notifySendStatus(sendTask.sendRequest, 32);
                synchronized (this.queueLock) {
                    this.waitingTasks.add(sendTask);
                }
                sendMessage(2, "conn_broken_didnt_monitored", 0, 0L, true);
                return true;
            }
            Logger3.i("TcpNetworkManager", "[shark_tcp][shark_fp]handleMessage(), [others] connection is ok");
            return false;
        } else if (this.fpState == 2) {
            if (sendTask.sendRequest.isHello) {
                Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp][shark_hb]handleMessage(), [hb] sending fp, ignore heartbeat");
                notifySendStatus(sendTask.sendRequest, 36);
                return true;
            }
            Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]handleMessage(), [others] sending fp, enqueue this task and wait");
            notifySendStatus(sendTask.sendRequest, 31);
            synchronized (this.queueLock) {
                this.waitingTasks.add(sendTask);
            }
            return true;
        } else if (this.fpState != STATE_NOT_SENT) {
            return false;
        } else {
            if (sendTask.sendRequest.isHello) {
                Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp][shark_hb]handleMessage(), [hb] fp not sent, ignore heartbeat");
                notifySendStatus(sendTask.sendRequest, 36);
                return true;
            }
            // Nothing has been sent yet, so the task is parked and a first packet is requested.
            Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]handleMessage(), [others] fp not sent, send fp & enqueue this task");
            notifySendStatus(sendTask.sendRequest, 32);
            synchronized (this.queueLock) {
                this.waitingTasks.add(sendTask);
            }
            sendMessage(2, "others_depend_on_fp", 0, 0L, true);
            return true;
        }
    }

    /**
     * A null task is ignored, and nothing is reported if no upperListener was given.
     */
    final void notifyFailure(SendTask sendTask, int i) {
        if (sendTask != null) {
            Logger3.i("TcpNetworkManager", "[send_control] tcp fail, notify up level: " + i);
            if (this.upperListener != null) {
                this.upperListener.onTcpSendFailed(sendTask.sendRequest, i);
            }
        }
    }

    private void onFirstPkgFailed(Message message) {
        LinkedList<SendTask> tasks;
        // The list is copied and cleared under the lock, so tasks parked afterwards wait for the
        // next attempt instead of sharing this failure.
        synchronized (this.queueLock) {
            if (this.waitingTasks == null || this.waitingTasks.size() <= 0) {
                return;
            }
            tasks = new LinkedList<>(this.waitingTasks);
            this.waitingTasks.clear();
        }
        Logger3.w("TcpNetworkManager", "[shark_w]fp failed, waiting tasks count: " + tasks.size());
        int arg1 = message.arg1;
        int errCode;
        // Offsets the shark code by 700000000 and keeps its sign; e.g. arg1 5 gives 700000005,
        // arg1 -3 gives -700000003, and 0 gives -700000000.
        if (arg1 > 0) {
            errCode = Math.abs(-700000000) + arg1;
        } else {
            errCode = -700000000 + arg1;
        }
        for (SendTask task : tasks) {
            // Only tasks with at least one sashimi are reported and notified; the others are
            // simply removed from the waiting list.
            if (task != null && task.sendRequest != null && task.sendRequest.csSashimis != null && task.sendRequest.csSashimis.size() > 0) {
                for (CSSashimi sashimi : task.sendRequest.csSashimis) {
                    if (sashimi == null) {
                        continue;
                    }
                    // Step 33 is reported once for each sashimi, and then the task as a whole is
                    // failed once.
                    this.sharkDispatcher.config.httpChannel.reportStep("TcpNetworkManager", sashimi.cmd, sashimi.seqNo, sashimi, 33, errCode, null);
                }
                notifyFailure(task, errCode);
            }
        }
    }

    private void onFirstPkgSuccess() {
        // The outlet is told about the connection before the parked tasks are re-queued.
        this.outlet.onTcpChannelConnected();
        LinkedList<SendTask> tasks;
        synchronized (this.queueLock) {
            if (this.waitingTasks != null && this.waitingTasks.size() > 0) {
                tasks = new LinkedList<>(this.waitingTasks);
                this.waitingTasks.clear();
            } else {
                tasks = null;
            }
        }
        if (tasks != null && tasks.size() > 0) {
            Logger3.i("TcpNetworkManager", "[shark_tcp]fp success. send waiting for fp tasks: " + tasks.size());
            // Parked tasks keep their original priority, so they are ordered against newer sends
            // by the same comparator.
            synchronized (this.queueLock) {
                for (SendTask task : tasks) {
                    if (task != null) {
                        this.sendQueue.add(task);
                    }
                }
            }
            sendMessage(1, null, 0, 0L, true);
        } else {
            Logger3.i("TcpNetworkManager", "[shark_tcp]fp success, no task waiting for fp");
        }
        Logger3.i("TcpNetworkManager", "[shark_tcp][shark_hb]restartHeartBeat after fp success");
        // Stopping and then starting restarts the heartbeat timer from this successful handshake.
        this.heartBeatStrategy.stop2("restart_heartbeat");
        final HeartBeatStrategy strategy = this.heartBeatStrategy;
        if (!strategy.heartBeatEnable) {
            Logger3.w("HeartBeatStrategy", "[shark_w][shark_hb_limit]start(), heart beat is not enable!");
        } else {
            strategy.handler.post(new StartHeartBeatTask(strategy));
        }
        this.ipListManager.checkIPv4Report("tcp_fp_succ");
    }

    /**
     * Queue entry. priority feeds the comparator; a sharkHandler, when set, lets case 1 skip a
     * cancelled task and puts it in state 1 before the write and state 2 after it.
     */
    final class SendTask {
        public int priority;
        public SharkHandler sharkHandler;
        public SharkNetwork.SharkSend sendRequest;

        public SendTask(int i, SharkHandler sharkHandler, SharkNetwork.SharkSend sharkSend) {
            this.priority = i;
            this.sharkHandler = sharkHandler;
            this.sendRequest = sharkSend;
        }
    }

    public interface SendFailListener {
        void onTcpSendFailed(SharkNetwork.SharkSend sharkSend, int i);
    }

    /**
     * Turns a raw send result into onSuccess or onFailure for one command; cmdKey, cmdId and seqNo
     * identify the request in reports.
     */
    abstract class RequestCallback implements SharkNetwork.SendFinishListener {
        protected int cmdKey = 0;
        protected int cmdId = 0;
        protected int seqNo = 0;

        protected abstract void onFailure(int retCode, int dataRetCode);
        protected abstract void onSuccess(SCSashimi cSSashimi);

        RequestCallback(int cmdKey, int cmdId, int seqNo) {
            this.cmdKey = cmdKey;
            this.cmdId = cmdId;
            this.seqNo = seqNo;
        }

        @Override
        public final void onSendFinished(boolean isTcpChannel, int retCode, int refSeqNo, ArrayList<SCSashimi> adjuncts) {
            // heartbeat responses carry no sashimi, success code alone is enough
            if (retCode == 0 && this.cmdId == 999 && retCode == 0) {
                onSuccess(null);
                return;
            }
            SCSashimi cSSashimi = null;
            // For commands other than the heartbeat, a zero retCode is not enough: the first
            // non-null sashimi in adjuncts decides. An empty list, or one holding only nulls,
            // fails with -41002600.
            if (retCode == 0) {
                if (adjuncts == null || adjuncts.size() == 0) {
                    onFailure(-41002600, -1);
                    return;
                }
                Iterator<SCSashimi> it = adjuncts.iterator();
                while (true) {
                    if (it.hasNext()) {
                        SCSashimi next = it.next();
                        if (next != null) {
                            cSSashimi = next;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (cSSashimi == null) {
                    onFailure(-41002600, -1);
                } else if (cSSashimi.retCode != 0 || cSSashimi.dataRetCode != 0) {
                    onFailure(cSSashimi.retCode, cSSashimi.dataRetCode);
                } else {
                    onSuccess(cSSashimi);
                }
            } else {
                // A transport failure has no data code, so -1 is passed.
                onFailure(retCode, -1);
            }
        }
    }

    /**
     * Result handler for one first-packet attempt. retryTimes counts retries in this chain, and
     * reason is carried into retries and logs.
     */
    final class FirstPkgCallback extends RequestCallback {
        private String reason;
        private int retryTimes;

        FirstPkgCallback(int seqNo, int retryTimes, String reason) {
            super(10997, 997, seqNo);
            this.retryTimes = retryTimes;
            this.reason = reason;
        }

        @Override
        public final void onSuccess(SCSashimi cSSashimi) {
            Logger3.i("TcpNetworkManager", "[shark_kp][shark_tcp_status][shark_fp]fp success, mRetryTimes: " + this.retryTimes);
            TcpNetworkManager.this.disconnectNotHandled = false;
            // Marking the handshake as sent lets case 1 pass dependent tasks, and message 4 then
            // re-queues those that were parked.
            TcpNetworkManager.this.fpState = TcpNetworkManager.STATE_SEND_OK;
            TcpNetworkManager.this.fpFailed = false;
            TcpNetworkManager.this.sharkDispatcher.config.httpChannel.reportResult("TcpNetworkManager", 997, this.seqNo, 62, 0);
            TcpNetworkManager.this.sharkDispatcher.config.httpChannel.finishTrack(this.seqNo, true);
            TcpNetworkManager.this.sendMessage(4, null, 0, 0L, true);
            TcpNetworkManager.broadcastFpEvent(TcpNetworkManager.this.mContext, TcpNetworkManager.this.sharkDispatcher.config.builder.sharkPkg, TcpNetworkManager.this.sharkDispatcher.config.builder.instanceName, 0);
        }

        @Override
        public final void onFailure(int retCode, int dataRetCode) {
            int sharkRet = ESharkCode.getSharkRet(retCode);
            boolean needRetry = false;
            // At most one retry per chain (retryTimes below 1), only for codes ESharkCode
            // considers retryable, within the shared budget of 5, and only while a keep-alive
            // reference exists.
            if (this.retryTimes < 1 && ESharkCode.isRetryMaySucc(sharkRet) && TcpNetworkManager.this.reconnectTimes < 5 && TcpNetworkManager.this.connConfig.refCount.get() > 0) {
                needRetry = true;
            }
            Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp_status][shark_fp]fp fail, retCode: " + sharkRet + " dataRetCode: " + dataRetCode + " mRetryTimes: " + this.retryTimes + " need retry? " + needRetry);
            // The failure resets state, so the next dependent task asks for a new first packet and
            // the next plain send reconnects first.
            TcpNetworkManager.this.disconnectNotHandled = true;
            TcpNetworkManager.this.fpState = TcpNetworkManager.STATE_NOT_SENT;
            TcpNetworkManager.this.fpFailed = true;
            TcpNetworkManager.this.sharkDispatcher.config.httpChannel.reportResult("TcpNetworkManager", 997, this.seqNo, 62, sharkRet);
            // Tracking is closed as final only when no retry follows.
            TcpNetworkManager.this.sharkDispatcher.config.httpChannel.finishTrack(this.seqNo, !needRetry);
            // Parked tasks are failed now even when a retry is scheduled, and sharkRet travels in
            // arg1 to onFirstPkgFailed.
            TcpNetworkManager.this.sendMessage(5, null, sharkRet, 0L, true);
            if (needRetry) {
                Logger3.i("TcpNetworkManager", "[shark_tcp][shark_fp]fp fail, ref count: " + TcpNetworkManager.this.connConfig.refCount.get() + ", retry send fp in " + TcpNetworkManager.this.connConfig.getSharkConf().reconnectInterval + "s");
                TcpNetworkManager tcpNetworkManager = TcpNetworkManager.this;
                // A retry uses one unit of reconnectTimes and carries retryTimes + 1 in arg1, so
                // the retried callback sees 1 and will not retry again; e.g. a reconnectInterval
                // of 5 delays it by 5000 ms.
                int reconnects = tcpNetworkManager.reconnectTimes + 1;
                tcpNetworkManager.reconnectTimes = reconnects;
                tcpNetworkManager.sendMessage(2, "delay_fp_retry:" + this.reason + ":" + sharkRet, ++this.retryTimes, TcpNetworkManager.this.connConfig.getSharkConf().reconnectInterval * 1000L, true);
            } else {
                Logger3.i("TcpNetworkManager", "[shark_tcp][shark_fp]fp fail, should not retry, retCode: " + sharkRet);
            }
            // The broadcast carries sharkRet, or dataRetCode when sharkRet is 0.
            int fpEventCode = sharkRet;
            if (fpEventCode == 0) {
                fpEventCode = dataRetCode;
            }
            TcpNetworkManager.broadcastFpEvent(TcpNetworkManager.this.mContext, TcpNetworkManager.this.sharkDispatcher.config.builder.sharkPkg, TcpNetworkManager.this.sharkDispatcher.config.builder.instanceName, fpEventCode);
        }
    }

    /**
     * Handles one heartbeat result. helloSeq is the one-byte key that case 8 stored in typeStates,
     * and it is passed to clearType on both outcomes.
     */
    final class HeartBeatCallback extends RequestCallback {
        private byte helloSeq;
        private String reason;
        private int retryTimes;

        HeartBeatCallback(int seqNo, int retryTimes, String reason, byte helloSeq) {
            super(10999, 999, seqNo);
            this.retryTimes = retryTimes;
            this.reason = reason;
            this.helloSeq = helloSeq;
        }

        @Override
        public final void onSuccess(SCSashimi cSSashimi) {
            Logger3.i("TcpNetworkManager", "[shark_tcp][shark_hb]hb success, helloSeq: " + ((int) this.helloSeq) + " mRetryTimes: " + this.retryTimes + " reason: " + this.reason);
            TcpNetworkManager.this.sharkDispatcher.config.httpChannel.reportResultDetail("TcpNetworkManager", 999, this.seqNo, 62, 0, "5/1");
            TcpNetworkManager.this.sharkDispatcher.config.httpChannel.finishTrack(this.seqNo, true);
            TcpNetworkManager.this.sharkDispatcher.config.httpChannel.clearType(this.helloSeq);
        }

        @Override
        public final void onFailure(int retCode, int dataRetCode) {
            Logger3.i("TcpNetworkManager", "[shark_tcp][shark_hb]hb fail, retCode: " + retCode + " dataRetCode: " + dataRetCode + " helloSeq: " + ((int) this.helloSeq) + " mRetryTimes: " + this.retryTimes + " reason: " + this.reason);
            // A failure of the retried heartbeat is taken as a dead link: the next plain send
            // reconnects, and dependent sends redo the first packet.
            if (this.retryTimes >= 1) {
                Logger3.v("TcpNetworkManager", "[shark_tcp][shark_hb]hb fail again, mark disconnect not handled for reconnect");
                TcpNetworkManager.this.disconnectNotHandled = true;
                TcpNetworkManager.this.fpState = TcpNetworkManager.STATE_NOT_SENT;
            }
            boolean needRetry = false;
            // Same retry rule as the first packet, except that it tests the raw retCode rather
            // than a converted shark code and does not count against reconnectTimes.
            if (this.retryTimes < 1 && ESharkCode.isRetryMaySucc(retCode) && TcpNetworkManager.this.reconnectTimes < 5 && TcpNetworkManager.this.connConfig.refCount.get() > 0) {
                needRetry = true;
            }
            TcpNetworkManager.this.sharkDispatcher.config.httpChannel.reportResult("TcpNetworkManager", 999, this.seqNo, 62, retCode);
            TcpNetworkManager.this.sharkDispatcher.config.httpChannel.finishTrack(this.seqNo, !needRetry);
            TcpNetworkManager.this.sharkDispatcher.config.httpChannel.clearType(this.helloSeq);
            if (needRetry) {
                Logger3.i("TcpNetworkManager", "[shark_tcp][shark_hb]hb fail, retry");
                // Retries once after 2000 ms; arg1 becomes 1, so case 8 uses the longer 60 s
                // timeout.
                TcpNetworkManager.this.sendMessage(8, "hb_retry:" + this.reason + ":" + retCode, ++this.retryTimes, 2000L, true);
            }
        }
    }

    /**
     * Broadcasts a first-packet result inside this app. The action embeds the package name,
     * setPackage limits delivery to this package, and receivers must hold Shark's permission; any
     * failure is only logged.
     */
    static void broadcastFpEvent(Context context, String sharkPkg, String instanceName, int retCode) {
        try {
            String action = String.format("action.fp.e:%s", context.getPackageName());
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            intent.putExtra("k.s.p", sharkPkg);
            intent.putExtra("k.s.i", instanceName);
            intent.putExtra("k.rc", retCode);
            context.sendBroadcast(intent, Shark.getPermissionString());
        } catch (Throwable th) {
            Logger3.d("TcpNetworkManager", "[shark_e][secret_key][shark_ipc]broadcastFPEvent(): " + th, th);
        }
    }

    /**
     * Handles every numbered message on sendThread, so sends, handshakes and closes never overlap.
     */
    final class SendHandler extends NamedHandler {
        SendHandler(Looper looper) {
            super(looper, "Tcp-SendHandler");
        }

        @Override
        public final void handleTask(Message message) {
            switch (message.what) {
                case 1: {
                    TcpNetworkManager manager = TcpNetworkManager.this;
                    Logger3.i("TcpNetworkManager", "[shark_tcp]handle MSG_SEND_TASK");
                    SendTask task;
                    synchronized (manager.queueLock) {
                        // Each message 1 takes exactly one task, and the rest are picked up by
                        // posting again at the end.
                        task = manager.sendQueue.poll();
                    }
                    // An empty poll ends this run without posting again.
                    if (task == null || task.sendRequest == null) {
                        Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp]no task for send");
                        break;
                    }
                    int errCode;
                    sending: {
                        // An expired request fails with -17 before any connect or write.
                        if (task.sendRequest.isTimeout()) {
                            Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][time_out]MSG_SEND_TASK, send time out");
                            errCode = -17;
                        } else {
                            // Tasks that are neither first packets nor marked skipFirstPkg go
                            // through handleConnState.
                            if (!task.sendRequest.skipFirstPkg && !task.sendRequest.isTcpFirst) {
                                // task depends on the first package: queued or waits until it is sent
                                if (manager.handleConnState(task)) {
                                    // This plain break leaves the whole switch, so the result
                                    // handling and re-posting below are skipped for a parked or
                                    // dropped task.
                                    break;
                                }
                                errCode = 0;
                            } else if (manager.disconnectNotHandled) {
                                manager.disconnectNotHandled = false;
                                Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]handleMessage(), [!dependOnFP] last disconnect not handled, 1: reconnect");
                                errCode = manager.tcpChannel.connect2(true);
                                Logger3.i("TcpNetworkManager", "[shark_tcp]handleMessage(), [!dependOnFP] reconnect errCode: " + errCode);
                                // After a reconnect the old handshake no longer counts, unless
                                // this task is the first packet itself or one is already in
                                // flight.
                                if (!task.sendRequest.isTcpFirst && manager.fpState != 2) {
                                    manager.fpState = STATE_NOT_SENT;
                                    Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]handleMessage(), [!dependOnFP] last disconnect not handled, 2: not fp, mark fp not sent");
                                }
                            } else if (!manager.tcpChannel.isConnected()) {
                                Logger3.i("TcpNetworkManager", "[shark_tcp][shark_fp]handleMessage(), [!dependOnFP] not connected, 1: connect");
                                // The same rule is applied after a plain connect on a channel that
                                // was not open.
                                errCode = manager.tcpChannel.connect2(false);
                                Logger3.i("TcpNetworkManager", "[shark_tcp]handleMessage(), [!dependOnFP] connect errCode: " + errCode);
                                if (!task.sendRequest.isTcpFirst && manager.fpState != 2) {
                                    manager.fpState = STATE_NOT_SENT;
                                    Logger3.i("TcpNetworkManager", "[shark_tcp][shark_fp]handleMessage(), [!dependOnFP] not connected, 2: not fp, mark fp not sent");
                                }
                            } else {
                                Logger3.i("TcpNetworkManager", "[shark_tcp][shark_fp]handleMessage(), [!dependOnFP] connection is ok");
                                errCode = 0;
                            }
                            if (errCode != 0) {
                                Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]handleMessage(), connect failed: " + errCode);
                            } else {
                                manager.notifySendStatus(task.sendRequest, 35);
                                // The request is serialised only once the connection is in place,
                                // using the current guid.
                                byte[] data = manager.sharkDispatcher.createSendBytes2(task.sendRequest, true, manager.sharkDispatcher.guidManager.getGuid(), manager.outlet);
                                if (data == null) {
                                    Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_http][shark_v4]handleMessage(), createSendBytes() return null!");
                                    errCode = -21;
                                } else if (manager.sharkDispatcher.config.builder.maxReqBytes > 0
                                        && data.length >= manager.sharkDispatcher.config.builder.maxReqBytes) {
                                    Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_http]handleMessage(), sendData too large for tcp channel: " + data.length);
                                    errCode = -27;
                                } else {
                                    SharkHandler sharkHandler = task.sharkHandler;
                                    if (sharkHandler == null) {
                                        errCode = manager.tcpChannel.sendData(task.sendRequest, data);
                                    } else {
                                        // A cancelled handler gets -11 and nothing is written;
                                        // break sending jumps to the result handling.
                                        if (sharkHandler.isCancel()) {
                                            errCode = -11;
                                            break sending;
                                        }
                                        // States 1 and 2 bracket the write, whatever it returns.
                                        sharkHandler.setState(1);
                                        errCode = manager.tcpChannel.sendData(task.sendRequest, data);
                                        sharkHandler.setState(2);
                                    }
                                    if (errCode == 0 && task.sendRequest != null) {
                                        task.sendRequest.isSent = true;
                                    }
                                }
                            }
                        }
                    }
                    // -11 counts as handled, not failed, and falls through to the success path.
                    if (errCode != 0 && errCode != -11) {
                        if (errCode == -27) {
                            // A request that is too large fails only itself, shifted by -40000000
                            // to -40000027, and the queue keeps moving.
                            int failCode = errCode - 40000000;
                            manager.sharkDispatcher.reportSharkEvent(task.sendRequest, 42, failCode, 0);
                            manager.notifyFailure(task, failCode);
                            manager.sendMessage(1, null, 0, 0L, true);
                            break;
                        }
                        // Any other error, e.g. -17 becoming -40000017, is treated as an unusable
                        // channel. The send queue is drained and every task still in it fails with
                        // the same code, while parked tasks in waitingTasks stay.
                        int failCode = errCode - 40000000;
                        manager.sharkDispatcher.reportSharkEvent(task.sendRequest, 41, failCode, 0);
                        manager.notifyFailure(task, failCode);
                        LinkedList<SendTask> others = new LinkedList<>();
                        synchronized (manager.queueLock) {
                            while (true) {
                                SendTask next = manager.sendQueue.poll();
                                if (next == null) {
                                    break;
                                }
                                others.add(next);
                            }
                        }
                        if (others.size() > 0) {
                            Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp]handleMessage(), tcp send fail: " + failCode + ", notify tcp failed for other tasks: " + others.size());
                            for (SendTask other : others) {
                                SharkHandler sharkHandler = other.sharkHandler;
                                if (sharkHandler != null) {
                                    // Drained tasks whose handler is set are put in state 2, as
                                    // after a write.
                                    sharkHandler.setState(2);
                                }
                                manager.notifyFailure(other, failCode);
                            }
                        }
                        break;
                    }
                    // Event 41 is reported here with 0 for a write, or -11 for a cancelled task.
                    manager.sharkDispatcher.reportSharkEvent(task.sendRequest, 41, errCode, 0);
                    synchronized (manager.queueLock) {
                        // Posting again only while tasks remain keeps one message 1 running per
                        // queued task.
                        if (!manager.sendQueue.isEmpty()) {
                            manager.sendMessage(1, null, 0, 0L, true);
                        }
                    }
                    break;
                }
                case 2: {
                    TcpNetworkManager manager = TcpNetworkManager.this;
                    // Cleared first, so onClosed may schedule again as soon as this attempt is
                    // under way.
                    manager.fpPending = false;
                    final int retryTimes = message.arg1;
                    // Concatenating with an empty string gives the text null when no reason was
                    // given.
                    final String reason = "" + message.obj;
                    // arg2 == 1: the ip list has already been checked for this attempt
                    boolean ipListChecked = message.arg2 == 1;
                    Logger3.i("TcpNetworkManager", "[shark_tcp] doSendTcpFirstPkgIfNeed, retryTimes: " + retryTimes + " reason: " + reason);
                    // Nothing to do if the handshake already succeeded or is in flight.
                    if (manager.fpState != STATE_SEND_OK && manager.fpState != 2) {
                        if (!ipListChecked) {
                            IpListManager ipList = manager.ipListManager;
                            boolean needPull;
                            // When the builder asks for an IP list check before 997, a pull
                            // happens at most once per 10 minutes (600000 ms), or on the first
                            // check when lastPullTime is 0. It also requires isListUsable to
                            // reject the saved IPv4 and _ipv6 lists under the cached stack rule.
                            if (ipList.sharkSession.config.builder.iplistConfig.checkIPListBefore997()) {
                                if (ipList.lastPullTime != 0L && System.currentTimeMillis() - ipList.lastPullTime <= 600000L) {
                                    Logger3.i("HIPListManager", "[shark_tcp][shark_fp][ip_list_vpn]isNeedPullHIPList, less than 10 mins, donot pullHIPList");
                                    needPull = false;
                                } else {
                                    String key = ipList.getHIPListCacheKey();
                                    needPull = !ipList.isListUsable(ipList.loadSavedIPListInfo(key, true), ipList.loadSavedIPListInfo(key + "_ipv6", true), ipList.getCachedIPStackRule());
                                }
                            } else {
                                needPull = false;
                            }
                            if (needPull) {
                                Logger3.w("TcpNetworkManager", "[shark_tcp][shark_fp][ip_list_vpn]doSendTcpFirstPkgIfNeed, without match iplist, pullHIPListByHttp first");
                                IpListManager pullManager = manager.ipListManager;
                                int pullIPListCmdId = manager.sharkDispatcher.config.builder.iplistConfig.pullIPListCmdId();
                                final TcpNetworkManager owner = manager;
                                Runnable onPulled = new Runnable() {
                                    @Override
                                    public final void run() {
                                        owner.sendMessageDelayed(2, reason, retryTimes, 1, 0L, true);
                                    }
                                };
                                Logger3.w("HIPListManager", "[shark_tcp][shark_fp][ip_list_vpn] pullHIPListByHttp");
                                // The pull time is stamped before the request, so attempts made
                                // while the pull runs do not start another one for 10 minutes.
                                pullManager.lastPullTime = System.currentTimeMillis();
                                Protocol.MBase.PullIpListRequest request = new Protocol.MBase.PullIpListRequest();
                                request.ip = "127.0.0.1";
                                // The pull goes over HTTP with a 60000 ms timeout, and this
                                // attempt ends without sending; PullHipListCallback is given the
                                // reason and the retry count.
                                pullManager.sharkSession.config.sendShark(pullIPListCmdId, request, new Protocol.MBase.SCHIPList(), 512,
                                        new HttpPullCallback(pullManager, new PullHipListCallback(owner, reason, retryTimes)), 60000L);
                                break;
                            }
                        }
                        long currentTimeMillis = System.currentTimeMillis();
                        // Math.abs also catches a clock set back. An early attempt waits a whole
                        // interval, not the remainder: with 3000 ms and 1000 ms elapsed it runs
                        // 3000 ms later. Each delay adds the prefix to the reason again.
                        if (Math.abs(currentTimeMillis - manager.lastFpSendTime) < manager.sharkDispatcher.config.builder.firstPkgMinIntervalMillis) {
                            Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]first pkg too frequently, send delay");
                            manager.sendMessage(2, "delay_too_frequently:" + reason, retryTimes, manager.sharkDispatcher.config.builder.firstPkgMinIntervalMillis, true);
                            break;
                        }
                        NetworkMonitor monitor = NetworkMonitor.getInstance();
                        long stableDelay = 1 * 1000L;
                        // If the network changed less than 1 s ago, the attempt waits 1 s; a
                        // lastChangeTime of 0 means no change has been seen.
                        if (monitor.lastChangeTime > 0L && Math.abs(System.currentTimeMillis() - monitor.lastChangeTime) < stableDelay) {
                            Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp]net state changing, send fp delay(s): " + 1);
                            manager.sendMessage(2, "delay_waitfor_stable:" + reason, retryTimes, stableDelay, true);
                            break;
                        }
                        // The stamp and the in-flight state are set before submission, so
                        // dependent tasks that arrive meanwhile are parked instead of triggering
                        // another first packet.
                        manager.lastFpSendTime = currentTimeMillis;
                        manager.fpState = 2;
                        Logger3.i("TcpNetworkManager", "[shark_tcp][shark_fp]send first pkg, reason: " + reason + " retryTimes: " + retryTimes);
                        ArrayList<CSSashimi> list = new ArrayList<>();
                        CSSashimi sashimi = new CSSashimi();
                        sashimi.cmd = 997;
                        // The tracking begun below and FirstPkgCallback's report and finish all
                        // use this seqNo.
                        sashimi.seqNo = SeqNoGenerator.getInstance().nextId();
                        list.add(sashimi);
                        manager.sharkDispatcher.config.httpChannel.beginTrack(sashimi.seqNo, 997, -1L, reason);
                        SharkNetwork.SharkSend request = new SharkNetwork.SharkSend(1024, false, false, true, 0L, list, manager.new FirstPkgCallback(sashimi.seqNo, retryTimes, reason), 0L);
                        // the first packet itself is what other sends wait for
                        request.bypassFpCheck = true;
                        manager.sharkDispatcher.submitSharkSend(true, request);
                        break;
                    }
                    Logger3.i("TcpNetworkManager", "[shark_tcp][shark_fp]doSendTcpFirstPkgIfNeed, sending or received fp, no more send, is received ? " + (manager.fpState == STATE_SEND_OK));
                    break;
                }
                case 4:
                    TcpNetworkManager.this.onFirstPkgSuccess();
                    break;
                case 5:
                    TcpNetworkManager.this.onFirstPkgFailed(message);
                    break;
                // A close is refused while references remain, and the check runs here on the send
                // thread rather than when the message was posted.
                case 6: {
                    TcpNetworkManager manager = TcpNetworkManager.this;
                    if (manager.connConfig.refCount.get() > 0) {
                        Logger3.i("TcpNetworkManager", "[shark_tcp]doTryCloseConnection(), not allow, ref connt: " + manager.connConfig.refCount.get());
                        break;
                    }
                    synchronized (manager.queueLock) {
                        // Queued tasks are dropped without any failure notice.
                        manager.sendQueue.clear();
                    }
                    Logger3.i("TcpNetworkManager", "[shark_tcp_status]doTryCloseConnection(), update status: fp not sent");
                    manager.fpState = STATE_NOT_SENT;
                    manager.reconnectTimes = 0;
                    // Setting refCount to 0 also clears a negative count.
                    manager.connConfig.refCount.set(0);
                    manager.heartBeatStrategy.stop2("close_connection");
                    manager.tcpChannel.closeIfNeed2(false, false);
                    manager.outlet.onTcpChannelClosed();
                    break;
                }
                // Network recovery posted by onNetworkOk. refCount is checked again because it may
                // have changed during the 100 ms delay.
                case 7: {
                    TcpNetworkManager manager = TcpNetworkManager.this;
                    String reason = (String) message.obj;
                    Logger3.i("TcpNetworkManager", "[shark_tcp][shark_fp]doOnNetworkOK(), reason: " + reason);
                    if (manager.connConfig.refCount.get() <= 0) {
                        Logger3.i("TcpNetworkManager", "[shark_tcp][shark_fp] doOnNetworkOK(), tcp ref connt <= 0, no need to reconnect");
                        break;
                    }
                    if (manager.reconnectTimes < 5) {
                        Logger3.i("TcpNetworkManager", "[shark_tcp][shark_fp] doOnNetworkOK(), ref count: " + manager.connConfig.refCount.get()
                                + ", wait for network become stable and send fp in: "
                                + manager.connConfig.getSharkConf().delayOnNetworkChanging + "s");
                        // Each recovery uses one of the 5 reconnects; e.g. a
                        // delayOnNetworkChanging of 3 schedules the first packet 3000 ms later
                        // under the caller's reason.
                        manager.reconnectTimes++;
                        manager.sendMessage(2, reason, 0, manager.connConfig.getSharkConf().delayOnNetworkChanging * 1000L, true);
                        break;
                    }
                    Logger3.w("TcpNetworkManager", "[shark_w][shark_tcp][shark_fp] doOnNetworkOK(), ref count: " + manager.connConfig.refCount.get()
                            + ", mReconnectTimes over limit: " + manager.reconnectTimes);
                    break;
                }
                case 8: {
                    TcpNetworkManager manager = TcpNetworkManager.this;
                    int retryTimes = message.arg1;
                    String reason = "" + message.obj;
                    Logger3.i("TcpNetworkManager", "[shark_tcp] handle msg: MSG_SEND_HB, retryTimes: " + retryTimes + " reason: " + reason);
                    Logger3.i("TcpNetworkManager", "[shark_tcp][shark_hb][shark_conf]sendHeartBeat(), retryTimes: " + retryTimes + " reason: " + reason);
                    ArrayList<CSSashimi> list = new ArrayList<>();
                    CSSashimi sashimi = new CSSashimi();
                    sashimi.cmd = 999;
                    sashimi.seqNo = SeqNoGenerator.getInstance().nextId();
                    list.add(sashimi);
                    // helloSeq is a one-byte value from a separate generator, and it later matches
                    // this heartbeat in typeStates.
                    byte helloSeq = SeqNoGenerator.getHelloInstance().nextByte();
                    // a retried heartbeat waits longer for its answer
                    long timeout = 1000L * (retryTimes < 1 ? 30L : 60L);
                    SharkNetwork.SharkSend request = new SharkNetwork.SharkSend(1024, false, true, false, 0L, list, manager.new HeartBeatCallback(sashimi.seqNo, retryTimes, reason, helloSeq), timeout);
                    request.helloByte = helloSeq;
                    request.isHeartbeat = true;
                    // Tracking uses the same timeout as the request, 30 s on a first try and 60 s
                    // on a retry.
                    manager.sharkDispatcher.config.httpChannel.beginTrack(sashimi.seqNo, 999, timeout, reason);
                    SharkTracker stats = manager.sharkDispatcher.config.httpChannel;
                    int sendSeqNo = request.sharkSeq;
                    // typeStates is locked on itself while it maps helloSeq to the request's
                    // sharkSeq.
                    synchronized (stats.typeStates) {
                        stats.typeStates.append(helloSeq, sendSeqNo);
                    }
                    manager.sharkDispatcher.submitSharkSend(true, request);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
