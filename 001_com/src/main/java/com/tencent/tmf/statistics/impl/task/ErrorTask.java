/*
 * Captures the error's process, thread and stack in an EtError when constructed, so the values are
 * fixed before running, and on run adds that event to EventManager.
 */
package com.tencent.tmf.statistics.impl.task;

import com.tencent.tmf.statistics.impl.core.EventManager;
import com.tencent.tmf.statistics.impl.event.EtError;

public class ErrorTask implements Runnable {
    private final EtError event;

    public ErrorTask(int errAttr, String processName, int pid, long threadId, String threadName, int threadPriority,
                     String stackTrace) {
        event = new EtError(errAttr, processName, pid, threadId, threadName, threadPriority, stackTrace);
    }

    @Override
    public void run() {
        EventManager.getInstance().addEvent(event);
    }
}
