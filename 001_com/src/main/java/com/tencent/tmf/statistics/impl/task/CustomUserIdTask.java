/*
 * Builds the user-id event from the id and attributes at construction and, when run, hands that
 * same event to EventManager.
 */
package com.tencent.tmf.statistics.impl.task;

import com.tencent.tmf.statistics.impl.core.EventManager;
import com.tencent.tmf.statistics.impl.event.EtCustomUserId;

import java.util.Map;

public class CustomUserIdTask implements Runnable {
    private final EtCustomUserId event;

    public CustomUserIdTask(String userId, Map<String, String> attr, int batch) {
        event = new EtCustomUserId(userId, attr);
    }

    @Override
    public void run() {
        EventManager.getInstance().addEvent(event);
    }
}
