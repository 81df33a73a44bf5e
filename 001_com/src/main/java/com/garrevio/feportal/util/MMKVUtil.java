/*
 * Stores typed values in the default MMKV instance through static helpers that take their context
 * from UIContextHolder.sContext. Each static entry point calls getInstance, which creates the
 * singleton once but re-runs MMKV.initialize and reassigns the static mmkv field on every call.
 * The instance methods read that field, so a static entry point must have run before them.
 */
package com.garrevio.feportal.util;

import android.content.Context;

import com.garrevio.feportal.tools.UIContextHolder;
import com.tencent.mmkv.MMKV;

public class MMKVUtil {
    private static MMKVUtil instance;
    private static MMKV mmkv;

    /**
     * synchronized covers only singleton creation, initialization and the field assignment; the
     * instance methods then use mmkv without this lock.
     */
    private static synchronized MMKVUtil getInstance(Context context) {
        if (null == instance) {
            instance = new MMKVUtil();
        }
        MMKV.initialize(context);
        mmkv = MMKV.defaultMMKV();
        return instance;
    }

    public static void setKeyAndValue(String key, Object value) {
        getInstance(UIContextHolder.sContext).setMMKVWithObject(key, value);
    }

    public static void removeValueWithKey(String key) {
        getInstance(UIContextHolder.sContext).removeMMKVWithKey(key);
    }

    public static MMKV getMMKV() {
        return getInstance(UIContextHolder.sContext).getMmkv();
    }

    public void setMMKVWithObject(String itemKey, Object itemValue) {
        // The stored type follows the value's runtime class, checked in this order; null or any
        // other class, such as Short or a List, writes nothing and keeps any earlier value for the
        // key.
        if (itemValue instanceof String) {
            mmkv.encodeString(mmkv.nativeHandle, itemKey, (String) itemValue);
        } else if (itemValue instanceof Integer) {
            mmkv.encodeInt(mmkv.nativeHandle, itemKey, (Integer) itemValue);
        } else if (itemValue instanceof Double) {
            mmkv.encodeDouble(mmkv.nativeHandle, itemKey, (Double) itemValue);
        } else if (itemValue instanceof Float) {
            mmkv.encodeFloat(mmkv.nativeHandle, itemKey, (Float) itemValue);
        } else if (itemValue instanceof Long) {
            mmkv.encodeLong(mmkv.nativeHandle, itemKey, (Long) itemValue);
        } else if (itemValue instanceof Boolean) {
            mmkv.encodeBool(mmkv.nativeHandle, itemKey, (Boolean) itemValue);
        } else if (itemValue instanceof byte[]) {
            mmkv.encodeBytes(mmkv.nativeHandle, itemKey, (byte[]) itemValue);
        }
    }

    public void removeMMKVWithKey(String itemKey) {
        mmkv.removeValueForKey(itemKey);
    }

    public MMKV getMmkv() {
        return mmkv;
    }
}
