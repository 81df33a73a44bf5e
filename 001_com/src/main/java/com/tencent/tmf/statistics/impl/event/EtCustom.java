/*
 * Custom event written as type 3: putValues stores the id, key-values and extras under keys 30, 32
 * and 33, and the duration under 31 only when one is set.
 */
package com.tencent.tmf.statistics.impl.event;

import java.util.Map;

/** A custom event: id, key-values, extra values and a duration in ms (-1 when none). */
public class EtCustom extends Et {
    public String ei;
    public long du = -1;
    public Map<String, String> kv;
    public Map<String, String> ex;

    public EtCustom(String ei, long du, Map<String, String> kv, Map<String, String> ex) {
        this.ei = ei;
        this.du = du;
        this.kv = kv;
        this.ex = ex;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    protected void putValues(Map<Integer, String> values) {
        put(values, 30, ei);
        // A negative duration means none, so the -1 given by the no-duration path leaves key 31
        // out.
        if (du >= 0) {
            put(values, 31, du);
        }
        put(values, 32, kv);
        put(values, 33, ex);
    }
}
