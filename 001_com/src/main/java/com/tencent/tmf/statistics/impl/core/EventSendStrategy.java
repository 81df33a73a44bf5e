/*
 * Decides when buffered statistics events should be sent and signals that through a SendCallback.
 * It keeps a running count of pending events, which callers adjust through onEventAdded, addEvents
 * and removeEvents, and compares that count with the configured batch size. It also runs a
 * repeating timer on the main looper for periodic sending, and re-checks when DeviceIdentity
 * reports a new vid. In checkAndSend, NOT_SEND and INSTANT take precedence over smart reporting,
 * and smart reporting takes precedence over the plain ONLY_WIFI, BATCH and PERIOD codes.
 */
package com.tencent.tmf.statistics.impl.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.tmf.statistics.impl.StatisticsFacade;
import com.tencent.tmf.statistics.impl.util.DeviceUtil;
import com.tencent.tmf.statistics.impl.xlog.TMFStatLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 数据发送策略
 */
public class EventSendStrategy {

    /**
     * Guards updates to eventNum; the reads for logging and for the batch comparison are done
     * without it.
     */
    private final Object lock = new Object();
    /** 周期发送是否已启动 */
    private AtomicBoolean periodRunning = new AtomicBoolean(false);
    /**
     * Number of events counted as waiting; starts from the count passed to the constructor.
     */
    private long eventNum;
    private Context context;
    private Handler handler;
    private SendCallback callback;

    public EventSendStrategy(int bufferedEventNum) {
        this.eventNum = bufferedEventNum;
        this.context = StatisticsFacade.context;
        // Message 1 is the period tick. Each tick re-reads the period from config, sends, and
        // posts the next tick, so a changed period applies from the next tick and a period of 0
        // ends the loop. For example, 5 minutes gives 5 * 60 * 1000 = 300000 ms between ticks.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                long millis = StatisticsFacade.config.getSendPeriodMinutes() * 60 * 1000;
                if (millis > 0) {
                    TMFStatLog.printD("period send");
                    notifySend();
                    handler.sendEmptyMessageDelayed(1, millis);
                }
            }
        };
        // Registering here replaces any earlier vid listener, so a vid arriving later triggers a
        // fresh check of the strategy.
        DeviceIdentity.getInstance().setVidListener(new DeviceIdentity.VidListener() {
            @Override
            public void onVid(String vid) {
                TMFStatLog.printD("EventSendStrategy vid callback");
                checkAndSend();
            }
        });
    }

    public void setCallback(SendCallback callback) {
        this.callback = callback;
    }

    /**
     * Each single added event is counted and triggers a check, unlike addEvents, which only
     * adjusts the count.
     */
    public void onEventAdded() {
        synchronized (lock) {
            ++eventNum;
        }
        TMFStatLog.printD("current eventNum = " + eventNum + ", " + describeStrategy());
        checkAndSend();
    }

    public void addEvents(int count) {
        synchronized (lock) {
            eventNum += count;
        }
        TMFStatLog.printD("current eventNum = " + eventNum + ", " + describeStrategy());
    }

    private String describeStrategy() {
        boolean smart = StatisticsFacade.config.isSmartReporting();
        int sendStrategy = StatisticsFacade.config.getSendStrategy();
        int batch = StatisticsFacade.config.getBatch();
        int minute = StatisticsFacade.config.getSendPeriodMinutes();
        StringBuilder builder = new StringBuilder();
        builder.append("smartReporting = ").append(smart).append(", strategy = ");
        // Codes other than 1 to 5 add no label after "strategy = ".
        switch (sendStrategy) {
            case 1:
                builder.append("INSTANT");
                break;
            case 2:
                builder.append("ONLY_WIFI");
                break;
            case 3:
                builder.append("PERIOD, ").append(minute);
                break;
            case 4:
                builder.append("BATCH, ").append(batch);
                break;
            case 5:
                builder.append("NOT_SEND");
                break;
        }
        return builder.toString();
    }

    public void startPeriod() {
        // The compare-and-set lets only the first caller schedule a tick while the loop is marked
        // running, so repeated calls from checkAndSend do not stack ticks.
        if (periodRunning.compareAndSet(false, true)) {
            long minute = StatisticsFacade.config.getSendPeriodMinutes() * 60 * 1000;
            if (minute > 0) {
                TMFStatLog.printD("start period");
                periodRunning.set(true);
                handler.sendEmptyMessageDelayed(1, minute);
            }
        }
    }

    public void updatePeriod() {
        // Unlike startPeriod, this always drops any pending tick and posts a new one, so the next
        // periodic send is a full period from now.
        long minute = StatisticsFacade.config.getSendPeriodMinutes() * 60 * 1000;
        if (minute > 0) {
            periodRunning.set(true);
            TMFStatLog.printD("update period");
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, minute);
        }
    }

    /**
     * Clearing the flag allows a later startPeriod to schedule the timer again.
     */
    public void stopPeriod() {
        if (handler != null) {
            periodRunning.set(false);
            TMFStatLog.printD("stop period");
            handler.removeMessages(1);
        }
    }

    public void removeEvents(int count) {
        synchronized (lock) {
            this.eventNum -= count;
        }
        TMFStatLog.printD("eventNum = " + eventNum + ", after dec " + count);
    }

    /**
     * 根据策略检查是否可以触发发送
     */
    public void checkAndSend() {
        int send_strategy = StatisticsFacade.config.getSendStrategy();
        // Strategy 5 suppresses every send, including smart reporting and the instant path.
        if (send_strategy == 5) {
            TMFStatLog.printD("not send");
            // 不发送
            return;
        }

        boolean smartReporting = StatisticsFacade.config.isSmartReporting();
        int quantity = StatisticsFacade.config.getBatch();
        // 即时发送
        if (send_strategy == 1) {
            notifySend();
            TMFStatLog.printD("instant send");
            return;
        }

        // 智能模式
        if (smartReporting) {
            // In smart mode a Wi-Fi connection sends at once. Otherwise events are held until the
            // batch size is reached (with batch 20, a send happens once eventNum reaches 20), and
            // the periodic timer is started as a fallback.
            if (DeviceUtil.isWifiConnected(context)) {
                notifySend();
                TMFStatLog.printD("smart wifi send");
            } else {
                if (quantity > 0 && eventNum >= quantity) {
                    TMFStatLog.printD("smart batch send");
                    notifySend();
                }

                startPeriod();
            }
            return;
        }

        // 当前上报策略
        switch (send_strategy) {
            // Without Wi-Fi nothing is sent here; the events wait for a later check.
            case 2: // ONLY_WIFI
                if (DeviceUtil.isWifiConnected(context)) {
                    notifySend();
                    TMFStatLog.printD("only_wifi send");
                }
                break;

            case 4: // BATCH
                // A batch size of 0 or less never triggers a batch send.
                if (quantity > 0 && eventNum >= quantity) {
                    TMFStatLog.printD("batch send");
                    notifySend();
                }
                break;

            case 3: // PERIOD
                startPeriod();
                break;
        }
    }

    /**
     * With no callback set, send signals are dropped.
     */
    private void notifySend() {
        if (callback != null) {
            callback.send();
        }
    }

    public interface SendCallback {
        void send();
    }
}
