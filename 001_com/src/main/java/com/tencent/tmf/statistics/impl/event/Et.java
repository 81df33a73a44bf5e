package com.tencent.tmf.statistics.impl.event;

import com.tencent.tmf.statistics.impl.StatisticsFacade;
import com.tencent.tmf.statistics.impl.core.DeviceIdentity;
import com.tencent.tmf.statistics.impl.xlog.util.json.GsonHelper2;
import com.tencent.tmf.statistics.protocol.StatisticsItem;

import java.util.HashMap;
import java.util.Map;

/**
 * One statistics event. Stored as JSON (type {@link #getType()} beside it) and sent as a
 * {@link StatisticsItem} whose keys 1-9 are common to all events and 20 and up belong to the type.
 */
public abstract class Et {
    public static final int K_TYPE = 1, K_APP_KEY = 2, K_CHANNEL = 3, K_GUID = 4, K_VID = 5, K_SESSION = 6,
        K_SEQ = 7, K_TIME = 8, K_UA = 9;

    /** Database row of the event; 0 when it is not stored. */
    public transient long localId;
    public String vid;
    public String guid;
    public String appKey;
    public String channel;
    public String sessionId;
    public String seq;
    public long ts;
    public String ua;

    protected Et() {
        if (StatisticsFacade.config != null) {
            appKey = StatisticsFacade.config.getAppKey();
            channel = StatisticsFacade.config.getChannel();
        }
        DeviceIdentity identity = DeviceIdentity.getInstance();
        sessionId = identity.getSessionId();
        seq = identity.nextSeq();
        ua = identity.getUserAgent();
        ts = System.currentTimeMillis();
    }

    /** 1 session, 2 page view, 3 custom, 4 app display, 5 custom user id, 6 error. */
    public abstract int getType();

    /** Puts the type's own values. */
    protected abstract void putValues(Map<Integer, String> values);

    public StatisticsItem toReportRecord() {
        Map<Integer, String> values = new HashMap<Integer, String>();
        values.put(K_TYPE, String.valueOf(getType()));
        put(values, K_APP_KEY, appKey);
        put(values, K_CHANNEL, channel);
        put(values, K_GUID, guid);
        put(values, K_VID, vid);
        put(values, K_SESSION, sessionId);
        put(values, K_SEQ, seq);
        values.put(K_TIME, String.valueOf(ts));
        put(values, K_UA, ua);
        putValues(values);
        StatisticsItem item = new StatisticsItem();
        item.values = values;
        return item;
    }

    protected static void put(Map<Integer, String> values, int key, Object value) {
        if (value instanceof Map) {
            value = ((Map<?, ?>) value).isEmpty() ? null : GsonHelper2.toJson(value);
        }
        if (value != null) {
            values.put(key, String.valueOf(value));
        }
    }
}
