/*
 * Packs a page view, including its type and key-values, into an EtPageView when constructed; run
 * adds that event to EventManager each time it is called.
 */
package com.tencent.tmf.statistics.impl.task;

import com.tencent.tmf.statistics.impl.core.EventManager;
import com.tencent.tmf.statistics.impl.event.EtPageView;

import java.util.Map;

public class PageViewTask implements Runnable {
    private final EtPageView event;

    public PageViewTask(String pi, String rf, long du, int type, Map<String, String> keyValue) {
        event = new EtPageView(pi, rf, du, type, keyValue);
    }

    @Override
    public void run() {
        EventManager.getInstance().addEvent(event);
    }
}
