package com.tencent.tmf.statistics.impl.task;

import com.tencent.tmf.statistics.impl.core.EventManager;
import com.tencent.tmf.statistics.impl.event.EtCustom;

import java.util.Map;

/** A custom event, with or without a duration; batch is the caller's batch flag (0 from the api). */
public class CustomEventTask implements Runnable {
    private final EtCustom event;

    public CustomEventTask(String eventId, Map<String, String> keyValue, Map<String, String> extra, int batch) {
        this(eventId, -1, keyValue, extra, batch);
    }

    public CustomEventTask(String eventId, int durationMs, Map<String, String> keyValue, Map<String, String> extra, int batch) {
        event = new EtCustom(eventId, durationMs, keyValue, extra);
    }

    @Override
    public void run() {
        EventManager.getInstance().addEvent(event);
    }
}
