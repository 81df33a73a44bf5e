/*
 * User-id event of type 5, whose putValues writes the id under key 40 and the attribute map under
 * key 41.
 */
package com.tencent.tmf.statistics.impl.event;

import java.util.Map;

/** The app's own user id and its attributes. */
public class EtCustomUserId extends Et {
    public String uid;
    public Map<String, String> attr;

    public EtCustomUserId(String uid, Map<String, String> attr) {
        this.uid = uid;
        this.attr = attr;
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    protected void putValues(Map<Integer, String> values) {
        put(values, 40, uid);
        put(values, 41, attr);
    }
}
