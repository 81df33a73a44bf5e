/*
 * String-keyed map that carries values into a boot stage. Every getter returns the caller's
 * default when the key is absent or maps to null.
 */
package com.tencent.mtt.miniqb.framework;

import java.util.HashMap;

public class MiniqbBootBundle {

    public MiniqbBootBundle() {

        mBundleMap = new HashMap<String, Object>();
    }

    private HashMap<String, Object> mBundleMap;

    public void putString(String key, String val){

        mBundleMap.put(key, val);
    }

    public String getString(String key, String defValue){

        String ret = defValue;

        Object obj = mBundleMap.get(key);
        // A non-String value stored with putObject under this key also returns defValue.
        if(obj != null && obj instanceof String){

            ret = (String) obj;
        }

        return ret;
    }

    public void putObject(String key, Object obj){

        mBundleMap.put(key, obj);
    }

    public Object getObject(String key, Object defValue){

        Object ret = defValue;

        Object obj = mBundleMap.get(key);
        if(obj != null){

            ret = obj;
        }

        return ret;
    }

    public <T> T getObjectByClass(Class<T> c, String key, T defValue){

        T ret = defValue;

        // The parameter c is not used and the cast is unchecked, so the stored value's type is
        // checked only where the caller uses the result as T.
        Object obj = mBundleMap.get(key);
        if(obj != null){

            ret = (T) obj;
        }

        return ret;
    }
}
