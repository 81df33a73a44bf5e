package com.tencent.tmf.statistics.impl.event;

import java.util.Map;

/** A page was shown: page, referer, duration in ms, type (0 native, 1 H5) and extra values. */
public class EtPageView extends Et {
    public String pi;
    public String rf;
    public long du;
    public int t;
    public Map<String, String> kv;

    public EtPageView(String pi, String rf, long du, int t, Map<String, String> kv) {
        this.pi = pi;
        this.rf = rf;
        this.du = du;
        this.t = t;
        this.kv = kv;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    protected void putValues(Map<Integer, String> values) {
        put(values, 20, pi);
        put(values, 21, rf);
        put(values, 22, du);
        put(values, 23, t);
        put(values, 24, kv);
    }
}
