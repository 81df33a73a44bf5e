package com.tencent.tmf.statistics.impl.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import com.tencent.tmf.statistics.impl.event.Et;
import com.tencent.tmf.statistics.impl.storage.db.impl.EventDao;
import com.tencent.tmf.statistics.impl.util.AesUtil;
import com.tencent.tmf.statistics.impl.xlog.TMFStatLog;
import com.tencent.tmf.statistics.impl.xlog.util.json.GsonHelper2;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the events: tasks run on one worker thread, each event is stored (so it survives a
 * restart) and kept in memory, and the send strategy decides when {@link SendService} sends.
 * Events stored by an earlier run are handed to the sender by their row ids.
 */
public class EventManager {
    private static EventManager instance;
    private final List<Et> events = new ArrayList<Et>();
    private final List<Long> eventIds = new ArrayList<Long>();
    private final Handler handler;
    private final EventSendStrategy strategy;
    private final SendService sendService;

    private EventManager() {
        eventIds.addAll(EventDao.queryAllIds());
        HandlerThread thread = new HandlerThread("tmf-stat-event");
        thread.start();
        handler = new Handler(thread.getLooper());
        sendService = new SendService();
        strategy = new EventSendStrategy(eventIds.size());
        strategy.setCallback(new EventSendStrategy.SendCallback() {
            @Override
            public void send() {
                sendService.scheduleSend();
            }
        });
    }

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    public void addTask(Runnable task) {
        handler.post(task);
    }

    /** Stores the event, keeps it for the next send and lets the strategy decide. */
    public void addEvent(Et et) {
        byte[] enc = AesUtil.encrypt(GsonHelper2.toJson(et).getBytes());
        if (enc != null) {
            et.localId = EventDao.insert(et.getType(), Base64.encodeToString(enc, Base64.NO_WRAP));
        }
        synchronized (this) {
            events.add(et);
        }
        TMFStatLog.printD("event added, type = " + et.getType() + ", localId = " + et.localId);
        strategy.onEventAdded();
    }

    public synchronized List<Et> pollEvents() {
        List<Et> polled = new ArrayList<Et>(events);
        events.clear();
        return polled;
    }

    public synchronized List<Long> pollEventIds() {
        List<Long> polled = new ArrayList<Long>(eventIds);
        eventIds.clear();
        return polled;
    }

    /** Events handed to the network no longer count toward the batch threshold. */
    public void addSending(int count) {
        strategy.removeEvents(count);
    }

    /** A batch that finally failed counts again. */
    public void finishSending(int count) {
        strategy.addEvents(count);
    }

    public void reportNow() {
        sendService.scheduleSend();
    }

    public void startPeriodicReport() {
        strategy.updatePeriod();
    }

    public void updateReportStrategy() {
        strategy.checkAndSend();
    }
}
