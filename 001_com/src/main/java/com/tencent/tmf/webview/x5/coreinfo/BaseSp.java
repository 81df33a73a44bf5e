/*
 * Wraps SharedPreferences reads and writes with null and empty-key guards, for subclasses that
 * fill the two protected fields and pass them into these helpers. Each write commits at once, so
 * the value is stored before the call returns. Reads fall back to the default when the store or
 * key is missing.
 */
package com.tencent.tmf.webview.x5.coreinfo;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

public class BaseSp {
    /**
     * Set by subclasses; the helpers take the store and editor as arguments and never read these
     * fields themselves.
     */
    protected SharedPreferences mSharedPreferences;
    protected SharedPreferences.Editor mEditor;

    /**
     * Returns silently on a null editor or a null or empty key; commit() blocks until the write is
     * stored.
     */
    protected void putString(SharedPreferences.Editor editor,String key,String value){
        if (editor == null || TextUtils.isEmpty(key)){
            return;
        }
        editor.putString(key,value).commit();
    }

    protected void putInt(SharedPreferences.Editor editor,String key,int value){
        if (editor == null || TextUtils.isEmpty(key)){
            return;
        }
        editor.putInt(key,value).commit();
    }

    protected void putLong(SharedPreferences.Editor editor,String key,long value){
        if (editor == null || TextUtils.isEmpty(key)){
            return;
        }
        editor.putLong(key,value).commit();
    }

    protected void putBoolean(SharedPreferences.Editor editor,String key,boolean value){
        if (editor == null || TextUtils.isEmpty(key)){
            return;
        }
        editor.putBoolean(key,value).commit();
    }

    /**
     * Unlike the put helpers, this does not check the key for emptiness.
     */
    protected void remove(SharedPreferences.Editor editor, String key){
        if (editor == null){
            return;
        }
        editor.remove(key).commit();
    }

    /**
     * Stages each supported entry on the editor and commits once at the end, so a map of three
     * entries costs one commit, not three.
     */
    protected void putMap(SharedPreferences.Editor editor,Map<String,Object> kv){
        if (editor == null){
            return;
        }
        if (null == kv || kv.size() <= 0){
            return;
        }

        Object obj = null;
        for (String key:kv.keySet()){
            obj = kv.get(key);
            // Only String, Long, Integer, Boolean and Float values are written; any other type, or
            // a null value, fails every instanceof test and is skipped.
            if (obj instanceof String){
                editor.putString(key,(String) obj);
                continue;
            }
            if (obj instanceof Long){
                editor.putLong(key,(Long) obj);
                continue;
            }
            if (obj instanceof Integer){
                editor.putInt(key,(Integer) obj);
                continue;
            }
            if (obj instanceof Boolean){
                editor.putBoolean(key,(Boolean) obj);
                continue;
            }
            if (obj instanceof Float){
                editor.putFloat(key,(Float) obj);
            }
        }

        editor.commit();
    }

    protected void clear(SharedPreferences.Editor editor){
        if (editor == null){
            return;
        }
        editor.clear().commit();
    }

    /**
     * Returns an empty string, not defValue, when the store is null or the key empty.
     */
    protected String getString(SharedPreferences sp, String key, String defValue) {
        if (sp == null || TextUtils.isEmpty(key)){
            return "";
        }
        return sp.getString(key,defValue);

    }

    protected int getInt(SharedPreferences sp, String key, int defValue) {
        if (sp == null || TextUtils.isEmpty(key)){
            return defValue;
        }
        return sp.getInt(key,defValue);

    }
    public long getLong(SharedPreferences sp, String key, long defValue) {
        if (sp == null || TextUtils.isEmpty(key)){
            return defValue;
        }
        return sp.getLong(key,defValue);

    }

    protected boolean getBoolean(SharedPreferences sp, String key, boolean defValue) {
        if (sp == null || TextUtils.isEmpty(key)){
            return defValue;
        }
        return sp.getBoolean(key,defValue);
    }

    /**
     * Returns false for a null store or an empty key without consulting the store.
     */
    protected boolean contains(SharedPreferences sp,String key){
        if (sp == null || TextUtils.isEmpty(key)){
            return false;
        }

        return sp.contains(key);
    }
}
