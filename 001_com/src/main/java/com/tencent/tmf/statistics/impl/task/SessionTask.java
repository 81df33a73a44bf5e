package com.tencent.tmf.statistics.impl.task;

import com.tencent.tmf.statistics.impl.core.DeviceIdentity;
import com.tencent.tmf.statistics.impl.core.EventManager;
import com.tencent.tmf.statistics.impl.event.EtSession;

/** A new session: a new session id (sequence numbers restart), then its event. */
public class SessionTask implements Runnable {
    @Override
    public void run() {
        DeviceIdentity.getInstance().renewSessionId();
        EventManager.getInstance().addEvent(new EtSession());
    }
}
