/*
 * JCE-serialised record holding one statistics entry as a map from integer keys to strings,
 * written and read at tag 0.
 */
package com.tencent.tmf.statistics.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class StatisticsItem extends JceStruct {

    public Map<Integer, String> values = null;

    /**
     * A one-entry template that tells JceInputStream.read the map's key and value types. Its
     * content is never returned as data.
     */
    static Map<Integer, String> defaultMap;

    static  {
        defaultMap = new HashMap<Integer, String>();
        defaultMap.put(0, "");
    }

    @Override
    public final JceStruct newInit() {
        return new StatisticsItem();
    }

    @Override
    public final void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(values, 0);
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        // Tag 0 is read as required, so a stream without it fails to decode.
        values = (Map<Integer, String>) jceInputStream.read(defaultMap, 0, true);
    }

}
