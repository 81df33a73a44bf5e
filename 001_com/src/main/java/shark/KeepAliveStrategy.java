/*
 * Runs a time-of-day keep-alive schedule for a connection. Alarm broadcasts for the cycle and
 * close actions reach KeepAliveReceiver, which turns them into messages for a Handler on the
 * configured looper, so rule runs, opens and closes happen in order on that one thread. Each
 * cycle, execRule picks the policy for the current time of day. It then opens a hold, sets a close
 * alarm after keepAlive seconds, and sets the next cycle after keepAlive plus connPan seconds.
 * refCount counts open holds, from policy opens and from the after-send extension in
 * ConnectOnSendTask, and tryCloseConnection tells the callback to close once the count reaches
 * zero. The configuration is loaded lazily from the outlet, or from builder defaults, and is then
 * normalized.
 */
package shark;

import Protocol.MBase.KeepAlivePolicy;
import Protocol.MBase.SCSharkConf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.Shark;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import shark.monitor.SafeReceiver;

public final class KeepAliveStrategy {
    private ISharkOutlet outlet;
    KeepAliveReceiver keepAliveReceiver;
    Handler handler;

    /**
     * This cached config stays null until the first getSharkConf call, and it is read and replaced
     * under this object's monitor.
     */
    private SCSharkConf sharkConf;//协议

    Context mContext;
    private AlarmScheduler alarmScheduler;
    AlarmTaskManager alarmTaskManager;

    /**
     * All three action strings carry the instance id as a prefix, so each instance's alarm
     * broadcasts stay separate.
     */
    String cycleAction;
    String closeAction;
    String keepAliveTimeoutAction;

    private PowerManager powerManager;
    /**
     * This is the number of keep-alive holds currently open; it is reset to zero when it drops to
     * zero or below.
     */
    AtomicInteger refCount;
    KeepAliveCallback callback;

    /**
     * This is true while the after-send hold is included in refCount, which lets doStopKeepAlive
     * tell that hold apart from the policy hold.
     */
    boolean keepAfterSend;

    boolean running;

    public KeepAliveStrategy(ISharkOutlet outlet, KeepAliveCallback callback) {
        this.refCount = new AtomicInteger(0);
        this.keepAfterSend = false;
        this.running = false;
        this.outlet = outlet;
        this.mContext = Shark.getAppContext();
        this.callback = callback;
        final SharkImpl sharkInfo = this.callback.getSharkConfig();
        final int alarmType = sharkInfo.builder.alarmType;
        alarmScheduler = new AlarmScheduler(alarmType);
        alarmTaskManager = new AlarmTaskManager(alarmScheduler);
        // If this lookup fails, powerManager stays null and shouldKeepAlive treats the screen as
        // on.
        try {
            this.powerManager = (PowerManager) this.mContext.getSystemService(Context.POWER_SERVICE);
        } catch (Throwable t) {
        }

        String instanceId = sharkInfo.getInstanceId();
        cycleAction = instanceId + "_action.ka.cy";
        closeAction = instanceId + "_action.ka.cl";
        keepAliveTimeoutAction = instanceId + "_action.ka.ase";

        //alarm for keep after send
        keepAliveAlarm = new TimedRunnable() {
            @Override
            public final void doRun() {
                // The after-send alarm does not close the connection at once; the close runs on
                // the handler 5 s later, unless ConnectOnSendTask removes the message first.
                handler.sendEmptyMessageDelayed(MSG_KEEP_ALIVE_ALARM, 5000);
                Logger3.i(TAG, "[shark_tcp][shark_conf][shark_alarm] keep after send timeout(by alarm), delay 5s by handler");
            }
        };

        handler = new Handler(sharkInfo.getLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_KEEP_ALIVE_ALARM:
                        // The close happens only while the after-send hold is still marked, and
                        // clearing the flag afterwards keeps a second alarm from releasing that
                        // hold twice.
                        if (keepAfterSend) {
                            Logger3.i(TAG, "[shark_tcp][shark_conf] keep after send timeout, tryCloseConnectionAsyn()");
                            tryCloseConnection();
                            keepAfterSend = false;
                        }
                        break;
                    case MSG_EXE_RULE_CYCLE:
                        Logger3.i(TAG, "[shark_tcp_status][shark_conf] MSG_EXE_RULE_CYCLE");
                        execRule();
                        break;
                    case MSG_EXE_RULE_OPEN:
                        Logger3.i(TAG, "[shark_tcp_status][shark_conf] MSG_EXE_RULE_OPEN");
                        // The count is clamped to zero before the increment, so that a policy open
                        // always counts as one hold.
                        if (refCount.get() < 0) refCount.set(0);
                        Logger3.i(TAG, "[shark_tcp][shark_conf]markKeepAlive(), refCount: " + refCount.incrementAndGet());
                        KeepAliveStrategy.this.callback.onKeepAliveOpen();
                        break;
                    case MSG_EXE_RULE_CLOSE:
                        Logger3.i(TAG, "[shark_tcp_status][shark_conf] MSG_EXE_RULE_CLOSE");
                        tryCloseConnection();
                        break;
                    case MSG_START_KEEP_ALIVE:
                        doStartKeepAlive();
                        break;
                    case MSG_STOP_KEEP_ALIVE:
                        doStopKeepAlive();
                        break;
                }
            }
        };
    }

    /**
     * Any pending stop is removed before a new one is posted 100 ms later, so several quick calls
     * lead to a single doStopKeepAlive.
     */
    public final void scheduleStop() {
        handler.removeMessages(MSG_STOP_KEEP_ALIVE);
        handler.sendEmptyMessageDelayed(MSG_STOP_KEEP_ALIVE, 100);
    }

    public interface KeepAliveCallback {
        SharkImpl getSharkConfig();

        void onKeepAliveOpen();

        void onKeepAliveClose();

        void onEnsureConnect();
    }

    /**
     * The outlet's config is normalized in place by ensureValid, while a fallback built from
     * builder values is not passed through ensureValid, so its interval is not raised to 30.
     */
    public final synchronized SCSharkConf getSharkConf() {
        if (sharkConf != null) {
            return sharkConf;
        }
        sharkConf = outlet.onGetSharkConf();
        if (sharkConf != null) {
            ensureValid(sharkConf);
        } else {
            final SCSharkConf conf = new SCSharkConf();
            conf.interval = callback.getSharkConfig().builder.heartbeatIntervalSeconds;
            conf.userKeepAlive = callback.getSharkConfig().builder.keepAfterSendSeconds;
            conf.ports = new ArrayList<>();
            conf.policy = defaultPolicy();
            conf.connIfNotWifi = true;
            conf.connIfScreenOff = true;
            conf.reconnectInterval = callback.getSharkConfig().builder.delayReconnectSeconds;
            conf.delayOnNetworkChanging = callback.getSharkConfig().builder.delayOnConnectedSeconds;
            sharkConf = conf;
        }
        return sharkConf;
    }

    /**
     * A null push is ignored and the current config is kept; otherwise the outlet's save hook is
     * called before ensureValid adjusts the fields.
     */
    public final void onSharkConfPush(SCSharkConf scSharkConf) {
        if (scSharkConf == null) {
            Logger3.w(TAG, "[shark_w][shark_tcp][shark_conf]onSharkConfPush(), scSharkConf == null");
            return;
        }
        synchronized (this) {
            this.sharkConf = scSharkConf;
            outlet.onSaveSharkConf(this.sharkConf);
            ensureValid(sharkConf);
        }
    }

    /**
     * When the schedule is already running, this only asks the callback to make sure the
     * connection exists. Otherwise it registers the receiver once, queues the first rule cycle,
     * and marks the schedule as running.
     */
    final void doStartKeepAlive() {
        if (running) {
            Logger3.i(TAG, "[shark_tcp_status][shark_fp]startKeepAlive(), already running, ensureConnect...");
            callback.onEnsureConnect();
            return;
        } else {
            Logger3.i(TAG, "[shark_tcp][shark_conf]startKeepAlive()");
        }
        if (keepAliveReceiver == null) {
            keepAliveReceiver = new KeepAliveReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(closeAction);
            intentFilter.addAction(cycleAction);
            try {
                // Senders must hold the Shark permission string for their broadcasts to reach this
                // receiver.
                this.mContext.registerReceiver(keepAliveReceiver, intentFilter, Shark.getPermissionString(), null);
            } catch (Throwable t) {
                Logger3.w(TAG, "[shark_w][shark_tcp][shark_conf]registerReceiver exception: " + t);
            }
        }
        // The cycle is only queued here, so execRule runs on a later handler turn, after running
        // is already true.
        handler.sendEmptyMessage(MSG_EXE_RULE_CYCLE);
        running = true;
        SharkImpl sharkInfo = callback.getSharkConfig();
        if (!sharkInfo.builder.heartBeatEnable) {
            Logger3.w(TAG, "[shark_w][shark_tcp][shark_hb_limit]doStartKeepAlive(), heart beat is not enable!");
        }
    }

    /**
     * This does nothing when the schedule is not running. Otherwise it cancels the cycle and close
     * alarms and the pending rule messages, unregisters the receiver, and releases the policy hold
     * if it is still counted.
     */
    final void doStopKeepAlive() {
        if (!running) {
            return;
        }
        Logger3.i(TAG, "[shark_tcp][shark_conf]stopKeepAlive()");
        cancelOldAction();
        if (this.keepAliveReceiver != null) {
            try {
                this.mContext.unregisterReceiver(this.keepAliveReceiver);
                // The field is cleared only when unregistering succeeds, so a later start does not
                // register a second receiver.
                this.keepAliveReceiver = null;
            } catch (Throwable t) {
                Logger3.w(TAG, "[shark_w][shark_tcp][shark_conf]unregisterReceiver exception: " + t);
            }
        }
        // Releases the reference taken by the last policy open, if it is still held.
        if (refCount.get() > (keepAfterSend ? 1 : 0)) {
            // For example, with keepAfterSend true and refCount 2, the policy hold is released and
            // refCount drops to 1. With refCount 1, only the after-send hold is left, and it stays
            // in place.
            tryCloseConnection();
        }
        running = false;
    }

    /**
     * For example, at 10:00 (36000 s) the default policy picks the entry starting at 28800. That
     * sets a close alarm in 900 s and the next cycle in 1800 s. The cycle alarm is set even when
     * shouldKeepAlive refuses, so the schedule keeps going.
     */
    final void execRule() {
        final SCSharkConf scSharkConf = getSharkConf();
        final KeepAlivePolicy policy = getRuleAtNow(scSharkConf);
        if (null == policy) {
            Logger3.w(TAG, "[shark_w][shark_tcp][shark_conf]no KeepAlivePolicy for current time!");
            return;
        }
        // Earlier alarms and queued rule messages are cleared first, so only one close alarm and
        // one cycle alarm are pending at a time.
        cancelOldAction();
        if (shouldKeepAlive("execRule")) {
            handler.sendEmptyMessage(MSG_EXE_RULE_OPEN);
            // The keepAlive seconds are multiplied by 1000 in int arithmetic before they are
            // passed as the alarm delay.
            this.alarmScheduler.setAlarm(this.mContext, this.closeAction, policy.keepAlive * 1000);
            Logger3.i(TAG, "[shark_tcp][shark_conf]now open connection, after " + policy.keepAlive + "s close connection");
        } else {
            Logger3.w(TAG, "[shark_w][shark_tcp][shark_fp][shark_hb][shark_conf]execRule(), scSharkConf: donnot keepAlive!");
        }
        this.alarmScheduler.setAlarm(this.mContext, this.cycleAction, (policy.keepAlive + policy.connPan) * 1000);
        Logger3.i(TAG, "[shark_tcp][shark_conf]execRule(), next cycle in " + (policy.keepAlive + policy.connPan) + "s");
    }

    /**
     * This returns false when connIfNotWifi is off and NetworkUtil3 reports a network type other
     * than 2, or when connIfScreenOff is off and the screen is reported off. If the screen state
     * cannot be read, the screen is treated as on.
     */
    private boolean shouldKeepAlive(String timing) {
        SCSharkConf scSharkConf = getSharkConf();
        if (scSharkConf == null) {
            return true;
        }
        boolean alive = true;
        if (!scSharkConf.connIfNotWifi && 2 != NetworkUtil3.getNetworkType()) {
            alive = false;
            Logger3.w(TAG, "[shark_w][shark_tcp][shark_conf] shouldKeepAlive(), not allow in none wifi! timing: " + timing);
        }
        if (alive && !scSharkConf.connIfScreenOff) {
            boolean onScreen = true;
            if (powerManager != null) {
                try {
                    onScreen = powerManager.isScreenOn();
                } catch (Throwable t) {
                }
            }
            if (!onScreen) {
                alive = false;
                Logger3.w(TAG, "[shark_w][shark_tcp][shark_conf] shouldKeepAlive(), not allow on screen off! timing: " + timing);
            }
        }
        return alive;
    }

    /**
     * The after-send alarm and MSG_KEEP_ALIVE_ALARM are left alone, so an after-send hold outlives
     * a rule change.
     */
    final void cancelOldAction() {
        Logger3.i(TAG, "[shark_tcp][shark_conf]cancelOldAction()");
        this.alarmScheduler.cancelAlarm(this.mContext, this.closeAction);
        this.alarmScheduler.cancelAlarm(this.mContext, this.cycleAction);
        handler.removeMessages(MSG_EXE_RULE_CLOSE);
        handler.removeMessages(MSG_EXE_RULE_CYCLE);
        handler.removeMessages(MSG_EXE_RULE_OPEN);
    }

    /**
     * For example, when refCount is 1, it becomes 0 and the callback closes. When refCount is
     * already 0, it drops to -1, is reset to 0, and onKeepAliveClose is called again.
     */
    final void tryCloseConnection() {
        final int count = refCount.decrementAndGet();
        Logger3.i(TAG, "[shark_tcp][shark_conf]tryCloseConnectionAsyn, refCount: " + count);
        if (count <= 0) {
            refCount.set(0);
            callback.onKeepAliveClose();
        }
    }

    /**
     * This expects the policies to be sorted by ascending start. It scans from the end and returns
     * the first entry whose start is at or before the local seconds since midnight; at 16:00
     * (57600 s) the default list gives the entry that starts at 54000.
     */
    private KeepAlivePolicy getRuleAtNow(SCSharkConf scSharkConf) {
        if (scSharkConf == null || scSharkConf.policy == null || scSharkConf.policy.size() <= 0) {
            return null;
        }
        final Calendar now = Calendar.getInstance();
        final int nowInSec = null == now ? 0 : now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        for (int i = scSharkConf.policy.size() - 1; i >= 0; i--) {
            KeepAlivePolicy kap = scSharkConf.policy.get(i);
            if (kap.start <= nowInSec) {
                Logger3.i(TAG, "[shark_tcp][shark_conf]getRuleAtNow(), fixed policy: "
                        + "start hour: " + (kap.start / 3600)
                        + " start: " + kap.start
                        + " keep: " + kap.keepAlive + " close: " + kap.connPan);
                return kap;
            }
        }
        return null;
    }

    /**
     * This fills in defaults in place. An empty policy list is replaced and a non-empty one is
     * sorted. An interval of 30 or less becomes 30, so 10 becomes 30. A non-positive
     * keep-after-send, reconnect or network-change delay takes the builder's value.
     */
    private void ensureValid(SCSharkConf scSharkConf) {
        if (scSharkConf == null) {
            return;
        }
        if (scSharkConf.policy == null || scSharkConf.policy.size() <= 0) {
            scSharkConf.policy = defaultPolicy();
        } else {
            checkAndSortPolicy(scSharkConf.policy);
        }
        if (scSharkConf.interval <= 30) {
            scSharkConf.interval = 30;
        }
        if (scSharkConf.userKeepAlive <= 0) {
            scSharkConf.userKeepAlive = callback.getSharkConfig().builder.keepAfterSendSeconds;
        }
        if (scSharkConf.reconnectInterval <= 0) {
            scSharkConf.reconnectInterval = callback.getSharkConfig().builder.delayReconnectSeconds;
        }
        if (scSharkConf.delayOnNetworkChanging <= 0) {
            scSharkConf.delayOnNetworkChanging = callback.getSharkConfig().builder.delayOnConnectedSeconds;
        }
        Logger3.i(TAG, "[shark_push][shark_conf]------------- ensureValid() ---------------------");
        Logger3.i(TAG, "[shark_push][shark_conf] hash : " + scSharkConf.hash);
        if (scSharkConf.info != null) {
            Logger3.i(TAG, "[shark_push][shark_conf] info.taskNo: " + scSharkConf.info.taskNo + " info.seqNo: " + scSharkConf.info.seqNo);
        }
        Logger3.i(TAG, "[shark_push][shark_conf] hb interval: " + scSharkConf.interval);
        Logger3.i(TAG, "[shark_push][shark_conf] KeepAliveAfterSendInSeconds: " + scSharkConf.userKeepAlive);
        if (scSharkConf.policy != null) {
            Logger3.i(TAG, "[shark_push][shark_conf]scSharkConf.policy.size(): " + scSharkConf.policy.size());
            KeepAlivePolicy kap;
            // The log call sits in the for-update clause, so it runs after each next() has
            // assigned kap.
            for (final Iterator<KeepAlivePolicy> iterator = scSharkConf.policy.iterator(); iterator.hasNext(); Logger3.i(TAG, new StringBuilder().append("[shark_push][shark_conf]start: ").append(kap.start).append(" keepAlive: ").append(kap.keepAlive).append(" connPan: ").append(kap.connPan).toString())) {
                kap = iterator.next();
            }
        }
        Logger3.i(TAG, "[shark_push][shark_conf] scSharkConf.connIfNotWifi: " + scSharkConf.connIfNotWifi);
        Logger3.i(TAG, "[shark_push][shark_conf] scSharkConf.connIfScreenOff: " + scSharkConf.connIfScreenOff);
        Logger3.i(TAG, "[shark_push][shark_conf] scSharkConf.reconnectInterval: " + scSharkConf.reconnectInterval);
        Logger3.i(TAG, "[shark_push][shark_conf] scSharkConf.delayOnNetworkChanging: " + scSharkConf.delayOnNetworkChanging);
        Logger3.i(TAG, "[shark_push][shark_conf]-----------------------------------------------------------");
    }

    /**
     * This builds three daily windows. From 00:00, stay connected 600 s and then stay closed 3600
     * s. From 08:00 (28800 s), 900 s and 900 s. From 15:00 (54000 s), 600 s and 1200 s.
     */
    private static ArrayList<KeepAlivePolicy> defaultPolicy() {
        final ArrayList<KeepAlivePolicy> policy = new ArrayList<>();
        KeepAlivePolicy p;
        //0:00--8:00
        p = new KeepAlivePolicy();
        p.start = 0;
        p.keepAlive = 600;
        p.connPan = 3600;
        policy.add(p);
        //8:00--15:00
        p = new KeepAlivePolicy();
        p.start = 28800;
        p.keepAlive = 900;
        p.connPan = 900;
        policy.add(p);
        //15:00 -- 24:00
        p = new KeepAlivePolicy();
        p.start = 54000;
        p.keepAlive = 600;
        p.connPan = 1200;
        policy.add(p);
        return policy;
    }

    /**
     * When the entry at index 0 starts after midnight, a start-0 entry is inserted that copies the
     * last entry's keepAlive and connPan, so the hours before the first window use the last
     * window's timing. The list is then sorted by start, and a failed sort is only logged.
     */
    private static void checkAndSortPolicy(final List<KeepAlivePolicy> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (list.get(0).start > 0) {
            KeepAlivePolicy last = list.get(list.size() - 1);
            KeepAlivePolicy first = new KeepAlivePolicy();
            first.start = 0;
            first.connPan = last.connPan;
            first.keepAlive = last.keepAlive;
            list.add(0, first);
        }
        try {
            Collections.sort(list, new Comparator() {
                @Override
                public final int compare(Object o, Object o1) {
                    KeepAlivePolicy first = (KeepAlivePolicy) o;
                    KeepAlivePolicy second = (KeepAlivePolicy) o1;
                    return first.start - second.start;
                }
            });
        } catch (Exception e) {
            Logger3.f(TAG, "[shark_w][shark_tcp][shark_conf]checkAndSort() exception: " + e, e);
        }
    }

    /**
     * Intents that have no action, or whose package is not this app's package, are ignored. The
     * cycle and close actions are forwarded to the handler, so the work runs on the handler's
     * looper.
     */
    final class KeepAliveReceiver extends SafeReceiver {
        private KeepAliveReceiver() {
        }

        @Override
        public final void handleReceive(Context context, Intent intent) {
            Logger3.i(TAG, "[shark_tcp][shark_conf]doOnRecv()");
            final String action = intent.getAction();
            String pkg = intent.getPackage();
            if (action == null || pkg == null || !pkg.equals(Shark.getAppContext().getPackageName())) {
                Logger3.i(TAG, "[shark_tcp][shark_conf]KeepAliveReceiver.onReceive(), null action or from other pkg, ignore");
                return;
            }
            if (action.equals(cycleAction)) {
                handler.sendEmptyMessage(MSG_EXE_RULE_CYCLE);
            } else if (action.equals(closeAction)) {
                handler.sendEmptyMessage(MSG_EXE_RULE_CLOSE);
            }
        }
    }

    private static final String TAG = "KeepAliveStrategy";
    /**
     * ConnectOnSendTask removes this message by its literal value 10.
     */
    private static final int MSG_KEEP_ALIVE_ALARM = 10;
    private static final int MSG_EXE_RULE_CYCLE = 3;
    private static final int MSG_EXE_RULE_CLOSE = 2;
    private static final int MSG_EXE_RULE_OPEN = 1;
    private static final int MSG_START_KEEP_ALIVE = 4;
    private static final int MSG_STOP_KEEP_ALIVE = 5;

    /**
     * This is package-visible so that ConnectOnSendTask can schedule it as the after-send timeout
     * task.
     */
    Runnable keepAliveAlarm;
}
