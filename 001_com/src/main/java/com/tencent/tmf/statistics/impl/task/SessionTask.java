package com.tencent.tmf.statistics.impl.task;

import com.tencent.tmf.statistics.impl.core.DeviceIdentity;
import com.tencent.tmf.statistics.impl.core.EventManager;
import com.tencent.tmf.statistics.impl.event.EtSession;

/**
 * A new session: a new session id (sequence numbers restart) and its event, both taken on the
 * caller's thread so that events created after it belong to the new session.
 */
public class SessionTask implements Runnable {
    private final EtSession event;

    public SessionTask() {
        DeviceIdentity.getInstance().renewSessionId();
        event = new EtSession();
    }

    @Override
    public void run() {
        EventManager.getInstance().addEvent(event);
    }
}
