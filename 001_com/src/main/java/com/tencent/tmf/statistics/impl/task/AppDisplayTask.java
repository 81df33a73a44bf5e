/*
 * Wraps an app-display event built at construction, so the measured time is fixed then, and adds
 * it to EventManager when run.
 */
package com.tencent.tmf.statistics.impl.task;

import com.tencent.tmf.statistics.impl.core.EventManager;
import com.tencent.tmf.statistics.impl.event.EtAppDisplay;

public class AppDisplayTask implements Runnable {
    private final EtAppDisplay event;

    public AppDisplayTask(long du) {
        event = new EtAppDisplay(du);
    }

    @Override
    public void run() {
        EventManager.getInstance().addEvent(event);
    }
}
