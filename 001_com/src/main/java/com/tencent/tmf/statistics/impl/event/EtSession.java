package com.tencent.tmf.statistics.impl.event;

import java.util.Map;

/** A session began (the app came to the front after the session time). */
public class EtSession extends Et {
    @Override
    public int getType() {
        return 1;
    }

    @Override
    protected void putValues(Map<Integer, String> values) {
    }
}
