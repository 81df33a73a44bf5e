/*
 * Collects pending statistics events and uploads them through the Shark service in batches of at
 * most 50 on a dedicated background HandlerThread. A scheduleSend request polls new in-memory
 * events and stored event ids from EventManager into two accumulated lists. Each batch takes
 * memory events first and fills the rest with database rows decrypted back into events. The
 * inSending and needReport flags, guarded by the class lock, keep a single upload in flight;
 * requests arriving meanwhile are remembered and served once the lists run out. A successful
 * upload removes the batch and posts the next one, while a failure may be retried and otherwise
 * ends the round with the lists left in place.
 */
package com.tencent.tmf.statistics.impl.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.statistics.impl.StatisticsFacade;
import com.tencent.tmf.statistics.impl.event.Et;
import com.tencent.tmf.statistics.impl.event.EtAppDisplay;
import com.tencent.tmf.statistics.impl.event.EtCustom;
import com.tencent.tmf.statistics.impl.event.EtCustomUserId;
import com.tencent.tmf.statistics.impl.event.EtError;
import com.tencent.tmf.statistics.impl.event.EtPageView;
import com.tencent.tmf.statistics.impl.event.EtSession;
import com.tencent.tmf.statistics.impl.storage.db.impl.EventDao;
import com.tencent.tmf.statistics.impl.storage.db.impl.bean.EventBean;
import com.tencent.tmf.statistics.impl.util.AesUtil;
import com.tencent.tmf.statistics.impl.xlog.TMFStatLog;
import com.tencent.tmf.statistics.impl.xlog.util.json.GsonHelper2;
import com.tencent.tmf.statistics.protocol.StatisticsItem;
import com.tencent.tmf.statistics.protocol.StatisticsPayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 负责数据的组织和发送
 */
public class SendService {
    /**
     * Set when a send request arrives while an upload is in flight, and checked once a round has
     * nothing left to send, so the request is not lost.
     */
    private boolean needReport = false;
    private boolean inSending = false;
    /**
     * In-memory events not yet uploaded; entries leave this list only in removeSentEvents after a
     * successful send.
     */
    private List<Et> events;
    /**
     * Database row ids of stored events not yet uploaded; the matching rows are loaded only when a
     * batch needs them.
     */
    private List<Long> eventIds;
    /**
     * Failed attempts for the current batch; reset on success or when the round ends.
     */
    private int retryCount = 0;
    private Handler handler;
    private HandlerThread sendThread;
    /**
     * Numbers the uploads in log lines; goes back to 1 whenever the flags are reset.
     */
    private AtomicInteger serialNo = new AtomicInteger(1);
    private String successLogFile = "log_succ.txt";

    public SendService() {
        sendThread = new HandlerThread("sendService", Process.THREAD_PRIORITY_BACKGROUND);
        sendThread.start();
        // Message 1 starts a round by polling new events; message 2 continues with the next batch
        // after a success. Any exception clears the flags, so a failed round cannot leave
        // inSending set and block later sends.
        handler = new Handler(sendThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1:
                            prepareSend();
                            break;
                        case 2:
                            buildAndSend();
                            break;
                    }
                } catch (Exception e) {
                    reset();
                    e.printStackTrace();
                }
            }
        };
    }

    public void scheduleSend() {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        } else
            TMFStatLog.printD("SendService: sendStrategy filtered");
    }

    /**
     * inSending is also set from sendToShark and cleared from Shark callbacks, hence the lock
     * around the check.
     */
    private void prepareSend() {
        synchronized (SendService.class) {
            if (inSending) {
                needReport = true;
                TMFStatLog.printD("SendService: isNeedReport set true");
                return;
            }
        }

        // Newly polled events are appended to whatever is left from earlier rounds, so events from
        // a failed upload go out again with the next request.
        List<Et> newEvents = EventManager.getInstance().pollEvents();
        if (newEvents != null && newEvents.size() > 0) {
            if (events == null) {
                events = new ArrayList<>();
            }
            events.addAll(newEvents);
        }

        List<Long> newEventIds = EventManager.getInstance().pollEventIds();
        if (newEventIds != null && newEventIds.size() > 0) {
            if (eventIds == null) {
                eventIds = new ArrayList<>();
            }
            eventIds.addAll(newEventIds);
        }

        // With nothing in memory and no stored ids there is nothing to upload, and the flags are
        // left as they are.
        if ((events == null || events.size() <= 0) && (eventIds == null || eventIds.size() <= 0)) {
            TMFStatLog.printD("SendService: no event");
            return;
        }
        buildAndSend();
    }

    /**
     * 轮询数据，封装为StatisticsItem，发送
     */
    private void buildAndSend() {
        // 每次最多发送50条事件，优先取内存中的事件
        List<Et> toSend = new ArrayList<>();
        int memoryEventCount = 0;
        ArrayList<Et> fromMemory = null;
        // Memory events fill the batch first: with 70 in memory, 50 are taken and no database rows
        // are read; with 30 in memory, up to 20 stored ids are read.
        if (events != null && events.size() > 0) {
            if (events.size() >= 50) {
                memoryEventCount = 50;
            } else {
                memoryEventCount = events.size();
            }
            // Copied rather than kept as a subList view, because removeSentEvents later removes
            // these same elements from the backing list.
            fromMemory = new ArrayList<>(events.subList(0, memoryEventCount));
            toSend.addAll(fromMemory);
        }

        List<EventBean> beans = null;
        if (eventIds != null && eventIds.size() > 0) {
            int remained = eventIds.size();
            int max = 50 - memoryEventCount;
            int batch = remained < max ? eventIds.size() : max;
            if (batch > 0) {
                // Rows that fail to decode are left out of toSend but stay in beans, so they are
                // deleted with the rest after a successful upload.
                beans = EventDao.queryByIds(eventIds.subList(0, batch));
                List<Et> fromDB = beansToEvents(beans);
                if (fromDB != null) {
                    toSend.addAll(fromDB);
                }
            }
        }

        // Events can drop out in toReportRecords when a vid is required but missing; if every one
        // drops out, nothing is sent and the lists are kept.
        if (toSend.size() > 0) {
            List<StatisticsItem> reportRecords = toReportRecords(toSend);
            if (reportRecords != null && reportRecords.size() > 0) {
                // EventManager is told how many items are in flight; in this class, finishSending
                // with the same count is called only after a final failure.
                EventManager.getInstance().addSending(reportRecords.size());
                sendToShark(fromMemory, beans, reportRecords);
                return;
            }
        }

        // Reached when the round has nothing to send. A request that came in during the upload
        // starts a new round at once; otherwise the flags are cleared.
        synchronized (SendService.class) {
            if (needReport) {
                TMFStatLog.printD("SendService: continue...");
                reset();
                prepareSend();
                return;
            }
        }
        TMFStatLog.printD("SendService: send over...");
        reset();
    }

    private void sendToShark(final List<Et> events, final List<EventBean> beans, final List<StatisticsItem> reportRecords) {
        // The whole batch goes out as one payload, and retries reuse the same records unchanged.
        StatisticsPayload payload = new StatisticsPayload();
        payload.items = new ArrayList<>(reportRecords);
        payload.resultCode = 2007;
        final int itemCount = reportRecords.size();
        IShark shark = StatisticsFacade.config.getShark();
        if (shark != null) {
            // Marked before the asynchronous send, so prepareSend calls made while waiting only
            // set needReport.
            markSending();
            shark.sendShark(4060, payload, null, 512,
                new ISharkCallBack() {
                    @Override
                    public void onFinish(int cmdid, int type, int errno, int appErrno, JceStruct jceStruct) {
                        try {
                            // Success requires both the transport code and the application code to
                            // be 0; anything else is treated as a failure.
                            if (errno == 0 && appErrno == 0) {
                                logSuccess(events, beans, reportRecords);
                                removeSentEvents(events, beans);
                            } else {
                                logFailure(events, beans, reportRecords, errno, appErrno);
                                retryOrFinish(errno, events, beans, reportRecords, itemCount);
                            }
                        } catch (Exception e) {
                            reset();
                            e.printStackTrace();
                        }
                    }
                });
        } else {
            TMFStatLog.printD("SendService: shark is null");
            reset();
        }
    }

    private void markSending() {
        synchronized (SendService.class) {
            inSending = true;
        }
    }

    /**
     * Ends the in-flight state; while inSending stays true, scheduleSend only sets needReport and
     * never uploads.
     */
    private void reset() {
        synchronized (SendService.class) {
            this.needReport = false;
            this.inSending = false;
        }
        serialNo.set(1);
    }

    /**
     * The serial number advances only when debug is enabled in config, so without it every log
     * line shows the same number.
     */
    private void logSuccess(final List<Et> events, final List<EventBean> beans, final List<StatisticsItem> reportRecords) {
        if (StatisticsFacade.config.isDebugEnable()) {
            int memoryEventNum = events == null ? 0 : events.size();
            int dbEventNum = beans == null ? 0 : beans.size();
            TMFStatLog.printD("SendService: send serialNo = " + serialNo.getAndIncrement()
                + ", eventNum = " + reportRecords.size() + "(" + memoryEventNum + ", " + dbEventNum + "), succ");
        }
    }

    private void logFailure(final List<Et> events, final List<EventBean> beans,
                            final List<StatisticsItem> reportRecords, int errno, int appErrno) {
        int memoryEventNum = events == null ? 0 : events.size();
        int dbEventNum = beans == null ? 0 : beans.size();
        TMFStatLog.printD("SendService: send serialNo = " + serialNo.get() + ", eventNum = " + reportRecords.size()
            + "(" + memoryEventNum + ", " + dbEventNum + "), fail" + " retCode = " + errno + " dataRetCode = " + appErrno);
    }

    /**
     * Removes the uploaded batch from every place it is kept: the memory list, the database rows
     * of memory events (matched by localId), the stored ids and their rows.
     */
    private void removeSentEvents(List<Et> events, List<EventBean> beans) {
        retryCount = 0;
        try {
            if (events != null && events.size() > 0) {
                if (this.events != null) {
                    this.events.removeAll(events);
                }

                List<Long> result = new ArrayList<>();
                for (Et et : events) {
                    // Memory events without a positive localId have no row to delete and are only
                    // logged.
                    if (et.localId > 0) {
                        result.add(et.localId);
                    } else {
                        TMFStatLog.printD("SendService: et.localId = " + et.localId);
                    }
                }
                EventDao.deleteIds(result);
            }

            // Every occurrence of each uploaded id is removed, so duplicates in eventIds do not
            // make the same row load again.
            if (beans != null && eventIds != null && beans.size() > 0) {
                for (EventBean eventBean : beans) {
                    long id = eventBean.getId();
                    Iterator<Long> it = eventIds.iterator();
                    while (it.hasNext()) {
                        if (id == it.next()) {
                            // 必须通过iterator删除，否则无效
                            it.remove();
                        }
                    }
                }
                EventDao.deleteBeans(beans);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 继续发送剩余事件
        if (handler != null) {
            // Message 2 runs the next batch on the send thread while inSending stays true, so the
            // round continues until the lists are empty.
            handler.sendEmptyMessage(2);
        } else {
            TMFStatLog.printD("SendService: handler is null");
            reset();
        }
    }

    private void retryOrFinish(int errno, List<Et> events, List<EventBean> beans, List<StatisticsItem> reportRecords, int itemCount) {
        // Each failure increments retryCount and resends while it stays below 3, so a batch is
        // sent at most three times: the first failure gives 1 and the second gives 2, both
        // retried, and the third gives 3 and ends the round. Codes judged not worth retrying end
        // it at once.
        if (isRetryMaySucc(errno)) {
            retryCount += 1;
            if (retryCount < 3) {
                TMFStatLog.printD("SendService: retry");
                sendToShark(events, beans, reportRecords);
                return;
            } else {
                TMFStatLog.printD("SendService: retry over");
            }
        }
        retryCount = 0;
        // The batch is not removed, so its events stay in the lists and are tried again on the
        // next scheduleSend.
        EventManager.getInstance().finishSending(itemCount);
        reset();
    }

    private List<StatisticsItem> toReportRecords(List<Et> events) {
        if (events != null && events.size() > 0) {
            List<StatisticsItem> result = new ArrayList<>();
            String vid = "";
            // The vid is looked up only when required; getVid may start an asynchronous request
            // and return empty for now.
            if (StatisticsFacade.config.isEnableVid()) {
                vid = DeviceIdentity.getInstance().getVid();
                TMFStatLog.printD("SendService: " + " vid = " + vid);
            }
            String guid = DeviceIdentity.getInstance().getGuid();
            TMFStatLog.printD("SendService: " + " guid = " + guid);
            for (Et et : events) {
                // Current identifiers overwrite those in the event only when non-empty, so an
                // event keeps an earlier vid or guid when none is available now.
                if (!TextUtils.isEmpty(vid)) {
                    et.vid = vid;
                }
                if (!TextUtils.isEmpty(guid)) {
                    et.guid = guid;
                }

                // With vid required, events that still have no vid are left out of the payload.
                if (StatisticsFacade.config.isEnableVid()) {
                    if (!TextUtils.isEmpty(et.vid)) {
                        result.add(et.toReportRecord());
                    }
                } else {
                    result.add(et.toReportRecord());
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Stored rows hold Base64 text (flag 0 is Base64.DEFAULT) of AES-encrypted JSON. Each row is
     * decoded, decrypted and parsed into the event class chosen by its type code, 1 to 6. Rows
     * that are empty, fail any step or carry another type are skipped, and null or empty input
     * returns null.
     */
    private List<Et> beansToEvents(List<EventBean> beans) {
        List<Et> events = null;
        if (beans != null && beans.size() > 0) {
            events = new ArrayList<>();
            for (EventBean bean : beans) {
                String content = bean.getContent();
                if (!TextUtils.isEmpty(content)) {
                    try {
                        byte[] encodeBytes = Base64.decode(content, 0);
                        if (encodeBytes != null) {
                            byte[] decodeBytes = AesUtil.decrypt(encodeBytes);
                            if (decodeBytes != null) {
                                String contentJson = new String(decodeBytes);
                                Et event = null;
                                switch (bean.getEt()) {
                                    case 1:
                                        event = GsonHelper2.fromJson(contentJson, EtSession.class);
                                        break;
                                    case 2:
                                        event = GsonHelper2.fromJson(contentJson, EtPageView.class);
                                        break;
                                    case 3:
                                        event = GsonHelper2.fromJson(contentJson, EtCustom.class);
                                        break;
                                    case 4:
                                        event = GsonHelper2.fromJson(contentJson, EtAppDisplay.class);
                                        break;
                                    case 5:
                                        event = GsonHelper2.fromJson(contentJson, EtCustomUserId.class);
                                        break;
                                    case 6:
                                        event = GsonHelper2.fromJson(contentJson, EtError.class);
                                        break;
                                }
                                if (event != null) {
                                    // The row id becomes localId so that a successful upload can
                                    // delete this row.
                                    event.localId = bean.getId();
                                    events.add(event);
                                }
                            } else {
                                TMFStatLog.printE("SendService :: decrypt error");
                            }
                        } else {
                            TMFStatLog.printE("SendService :: Base64 decode error");
                        }
                    } catch (Exception e) {
                        TMFStatLog.printE("SendService :: handle event error");
                    }
                } else {
                    TMFStatLog.printE("SendService :: db content is null");
                }
            }
        }
        return events;
    }

    /**
     * Only the network part of the error code decides: the five listed values end retrying, and
     * any other code is retried.
     */
    private boolean isRetryMaySucc(int errorCode) {
        int networkCode = filterNetworkCode(errorCode);
        if (networkCode == -220000
            || networkCode == -160000
            || networkCode == -350000
            || networkCode == -360000
            || networkCode == -430000
        ) {
            return false;
        }
        return true;
    }

    /**
     * Java's remainder keeps the sign of the dividend, so for -221503 this gives -3.
     */
    private final int filterNormalCode(int retCode) {
        return (retCode % 100);
    }

    /**
     * Keeps the hundreds and thousands digits: for -221503, -1503 - (-3) = -1500.
     */
    private final int filterSharkCode(int retCode) {
        return (retCode % 10000) - filterNormalCode(retCode);
    }

    /**
     * Keeps the ten-thousands and hundred-thousands digits: for -221503, -221503 - (-1500) - (-3)
     * = -220000, one of the values isRetryMaySucc treats as not retryable.
     */
    private final int filterNetworkCode(int retCode) {
        return (retCode % 1000000) - filterSharkCode(retCode) - filterNormalCode(retCode);
    }
}
