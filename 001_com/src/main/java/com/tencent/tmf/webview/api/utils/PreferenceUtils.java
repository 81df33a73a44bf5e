/*
 * Static helpers over one private SharedPreferences file named by FILE_NAME, which every method
 * reopens from the given Context. Reads choose the typed getter from the runtime class of the
 * default value, and writes choose the typed putter from the class of the value, then commit
 * synchronously. A value must be read back with a default of the same boxed type it was stored
 * with.
 */
package com.tencent.tmf.webview.api.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceUtils {
    public static final String FILE_NAME = "tmd_android_web.dat";

    /**
     * 判断SharedPreferences中是否存在value字段
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return preferences.contains(key);
    }

    public static Object get(Context context, String key, Object defaultObj) {
        Object result = null;
        final SharedPreferences preferences = context.getSharedPreferences(
                FILE_NAME, Context.MODE_PRIVATE);
        // Dispatch is on the boxed type of the default: get(ctx, "k", 0) uses getInt and get(ctx,
        // "k", 0L) uses getLong, so reading an int-stored key with a Long default throws
        // ClassCastException. A null or unsupported default returns null without reading anything.
        if (defaultObj instanceof Boolean) {
            result = preferences.getBoolean(key, (Boolean) defaultObj);
        } else if (defaultObj instanceof Float) {
            result = preferences.getFloat(key, (Float) defaultObj);

        } else if (defaultObj instanceof Integer) {
            result = preferences.getInt(key, (Integer) defaultObj);

        } else if (defaultObj instanceof Long) {
            result = preferences.getLong(key, (Long) defaultObj);

        } else if (defaultObj instanceof String) {
            result = preferences.getString(key, (String) defaultObj);

        }
        return result;
    }

    /**
     * Retrieve all values from the preferences.
     *
     * @param context Any context
     * @return Returns a map containing a list of pairs key/value representing the preferences.
     * @see SharedPreferences#getAll()
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 清除记录
     *
     * @param context
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // The value must be a Boolean, Float, Integer, Long, String or null. Any other type, such
        // as a Double, reaches the String cast and throws ClassCastException before anything is
        // written.
        if (object instanceof Boolean) {
            edit.putBoolean(key, (Boolean) object);

        } else if (object instanceof Float) {
            edit.putFloat(key, (Float) object);

        } else if (object instanceof Integer) {
            edit.putInt(key, (Integer) object);

        } else if (object instanceof Long) {
            edit.putLong(key, (Long) object);

        } else {
            edit.putString(key, (String) object);

        }
        // commit() writes before returning and reports success, but its result is ignored here.
        edit.commit();
    }

    /**
     * Remove a preference
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        final SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        edit.commit();
    }

}
