/*
 * JCE message carrying a result code, a list of StatisticsItem records and optional integer-keyed
 * string extras at tags 0, 1 and 2. writeTo and readFrom use the same tags, and static templates
 * give the decoder the element types.
 */
package com.tencent.tmf.statistics.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class StatisticsPayload extends JceStruct {

    public int resultCode = 0;
    public ArrayList<StatisticsItem> items = null;
    public Map<Integer, String> extras = null;

    /**
     * Templates with one sample element each, used only so JceInputStream.read knows the list
     * element and map types.
     */
    static ArrayList<StatisticsItem> itemsTemplate;
    static Map<Integer, String> mapTemplate;

    static {
        itemsTemplate = new ArrayList<>();
        itemsTemplate.add(new StatisticsItem());
        mapTemplate = new HashMap<>();
        mapTemplate.put(0, "");
    }

    @Override
    public final JceStruct newInit() {
        return new StatisticsPayload();
    }

    @Override
    public final void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(resultCode, 0);
        jceOutputStream.write(items, 1);
        // Extras are optional at tag 2: they are not written when null, and readFrom reads that
        // tag with required false, so it may come back null.
        if (null != extras) {
            jceOutputStream.write(extras, 2);
        }
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        // resultCode and items are required; a stream missing tag 0 or 1 fails to decode.
        resultCode = jceInputStream.read(resultCode, 0, true);
        items = (ArrayList<StatisticsItem>) jceInputStream.read(itemsTemplate, 1, true);
        extras = (Map<Integer, String>) jceInputStream.read(mapTemplate, 2, false);
    }

}
