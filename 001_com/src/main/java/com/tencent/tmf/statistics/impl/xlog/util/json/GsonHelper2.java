/*
 * Turns objects into JSON and back through one shared Gson instance, which is thread-safe, with
 * default settings.
 */
package com.tencent.tmf.statistics.impl.xlog.util.json;

import com.google.gson.Gson;

/**
 * JSON form of the stored events.
 */
public class GsonHelper2 {
    private static final Gson GSON = new Gson();

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
