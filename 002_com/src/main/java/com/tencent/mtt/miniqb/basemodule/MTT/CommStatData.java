/*
 * Collects named values for one business record and turns them into either a flat map or an
 * STCommonAppInfo. It also serializes itself as a JCE struct, with the key under tag 0 and the map
 * under tag 1.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;

/** A business record before it is reported: its key and named values. */
public final class CommStatData extends JceStruct {
    public String sAppKey = "";
    public HashMap<String, String> mData = new HashMap<String, String>();

    static HashMap<String, String> cache_mData = new HashMap<String, String>();
    static {
        cache_mData.put("", "");
    }

    public void addDataString(String key, String value) {
        mData.put(key, value);
    }

    /**
     * Copies the values and adds the key under "appkey", which overwrites any value stored under
     * that same name; mData itself is left untouched.
     */
    public HashMap<String, String> toHashMap() {
        HashMap<String, String> map = new HashMap<String, String>(mData);
        map.put("appkey", sAppKey);
        return map;
    }

    public STCommonAppInfo toCommonAppInfo() {
        STCommonAppInfo info = new STCommonAppInfo();
        info.sAppKey = sAppKey;
        // Copying keeps later addDataString calls from changing a record that has already been
        // handed over.
        info.mData = new HashMap<String, String>(mData);
        return info;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (sAppKey != null) {
            _os.write(sAppKey, 0);
        }
        if (mData != null) {
            _os.write(mData, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        sAppKey = _is.readString(0, false);
        mData = (HashMap<String, String>) _is.read(cache_mData, 1, false);
    }
}
