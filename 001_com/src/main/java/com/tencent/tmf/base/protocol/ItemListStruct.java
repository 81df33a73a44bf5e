/*
 * Wraps a list of DataItemStruct records as a Jce struct at tag 0; a null list is not written, and
 * readFrom reads the tag as optional.
 */
package com.tencent.tmf.base.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ItemListStruct extends JceStruct {
    /**
     * Holds one DataItemStruct so the read call has an element of the right type to decode each
     * list entry as.
     */
    static ArrayList<DataItemStruct> DEFAULT_ITEMS = new ArrayList<>();
    public ArrayList<DataItemStruct> items = null;

    static {
        DEFAULT_ITEMS.add(new DataItemStruct());
    }

    @Override
    public final JceStruct newInit() {
        return new ItemListStruct();
    }

    @Override
    public final void writeTo(JceOutputStream jceOutputStream) {
        ArrayList<DataItemStruct> items = this.items;
        if (items != null) {
            jceOutputStream.write(items, 0);
        }
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        this.items = (ArrayList) jceInputStream.read(DEFAULT_ITEMS, 0, false);
    }
}
