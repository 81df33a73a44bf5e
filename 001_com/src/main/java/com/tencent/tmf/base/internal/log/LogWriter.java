package com.tencent.tmf.base.internal.log;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the framework's JSON and tagged log lines to the Android log.
 */
public final class LogWriter {

    private LogWriter() {
    }

    public static void json(String tag, String msg) {
        String text = msg;
        try {
            if (msg != null && msg.trim().startsWith("{")) {
                text = new JSONObject(msg).toString(2);
            } else if (msg != null && msg.trim().startsWith("[")) {
                text = new JSONArray(msg).toString(2);
            }
        } catch (JSONException e) {
            // not JSON: logged as it is
        }
        Log.d(tag, String.valueOf(text));
    }

    public static void json(String tag, Object obj) {
        json(tag, String.valueOf(obj));
    }

    public static void write(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void writeF(String tag, Object content) {
        Log.i(tag, String.valueOf(content));
    }
}
