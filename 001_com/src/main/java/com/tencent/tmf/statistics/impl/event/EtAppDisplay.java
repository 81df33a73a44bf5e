package com.tencent.tmf.statistics.impl.event;

import java.util.Map;

/** How long the app stayed in front, in ms. */
public class EtAppDisplay extends Et {
    public long du;

    public EtAppDisplay(long du) {
        this.du = du;
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    protected void putValues(Map<Integer, String> values) {
        put(values, 50, du);
    }
}
