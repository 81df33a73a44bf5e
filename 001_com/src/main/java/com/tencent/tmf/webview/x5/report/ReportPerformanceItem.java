/*
 * Gathers key/value pairs from maps and JSON objects into one flat JSONObject that forms a single
 * performance report. Each add merges into the same object, so a later value replaces an earlier
 * one under the same key, and clearData starts again with an empty object.
 */
package com.tencent.tmf.webview.x5.report;

import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportPerformanceItem {
    private static final String TAG = "ReportPerformanceItem";
    private JSONObject mReportItem;

    public ReportPerformanceItem() {
        mReportItem = new JSONObject();
    }

    /**
     * Copies each source key into jsonDest in place and returns it. If "sub_resource_json_arr"
     * holds no array, getJSONArray throws, and any keys copied before that point stay in jsonDest.
     */
    private JSONObject mergeJson(JSONObject jsonDest, JSONObject jsonSrc) throws JSONException {
        Iterator iterator = jsonSrc.keys();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object obj = !key.equalsIgnoreCase("sub_resource_json_arr")
                    ? jsonSrc.optString(key)
                    : jsonSrc.getJSONArray("sub_resource_json_arr");
            // Values are copied as strings; the sub-resource array is kept, other "sub_resource_" keys are dropped
            if (key.equalsIgnoreCase("sub_resource_json_arr") || !key.startsWith("sub_resource_")) jsonDest.put(key, obj);
        }
        return jsonDest;
    }

    public void addHashMap(Map<String, String> hashMap) {
        JSONObject json = new JSONObject(hashMap);
        Log.i(TAG, "addHashMap json:" + json.toString());
        addJsonObj(json);
    }

    /**
     * A merge error is only printed, and the item keeps whatever was merged before it.
     */
    public void addJsonObj(JSONObject jsonObject) {
        try {
            Log.i(TAG, "addJsonObj json:" + jsonObject.toString());
            mReportItem = mergeJson(mReportItem, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearData() {
        mReportItem = null;
        mReportItem = new JSONObject();
    }

    public JSONObject getReportJSONItem() {
        return mReportItem;
    }
}
