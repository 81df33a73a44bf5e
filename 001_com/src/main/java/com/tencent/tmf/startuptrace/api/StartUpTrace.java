/*
 * Process-wide holder of the reporting configuration, plus the builder of launch-source reports.
 * init must run first with a non-null config; getInstance throws until then, and later init calls
 * keep the first config. report fills a property map with the launch source and the scheme, host,
 * path and full text of the launch URI, using "unknow" for each missing part. It then forwards
 * everything as one TMF_LAUNCH_SOURCE event to the configured IReport.
 */
package com.tencent.tmf.startuptrace.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StartUpTrace {

    public StartUpTraceConfig mConfig;

    private static volatile StartUpTrace sInstance;

    private StartUpTrace(StartUpTraceConfig config) {
        mConfig = config;
    }

    public static void init(StartUpTraceConfig config) {
        if (config == null) {
            throw new RuntimeException("StartUpTraceConfig can not be null");
        }
        // Double-checked locking on the volatile field creates the instance once; a second init
        // with a different config is silently ignored.
        if (sInstance == null) {
            synchronized (StartUpTrace.class) {
                if (sInstance == null) {
                    sInstance = new StartUpTrace(config);
                }
            }
        }
    }

    public static StartUpTrace getInstance() {
        if (sInstance == null) {
            throw new RuntimeException(
                    "StartUpTrace not initialized, please invoke init to initialize");
        }
        return sInstance;
    }

    /**
     * Shortcut for reports without a URI, so scheme, host, path and url all become "unknow".
     */
    public void report(Context context, String launchSource,
            Map<String, String> properties) {
        report(context, launchSource, null, properties);
    }

    public void report(Context context, String launchSource, Uri launchUri,
            Map<String, String> properties) {
        // A map the caller passes in is mutated in place: the five fixed keys overwrite any
        // entries the caller put under the same names.
        if (properties == null) {
            properties = new HashMap<>();
        }
        String strScheme = null;
        String strHost = null;
        String strPath = null;
        String strUrl = null;

        if (launchUri != null) {
            strScheme = launchUri.getScheme();
            strHost = launchUri.getHost();
            strPath = launchUri.getPath();
            strUrl = launchUri.toString();
        }

        properties.put("source", (!TextUtils.isEmpty(launchSource)) ? launchSource : "unknow");
        properties.put("scheme", (!TextUtils.isEmpty(strScheme)) ? strScheme : "unknow");
        properties.put("host", (!TextUtils.isEmpty(strHost)) ? strHost : "unknow");
        properties.put("path", (!TextUtils.isEmpty(strPath)) ? strPath : "unknow");
        properties.put("url", (!TextUtils.isEmpty(strUrl)) ? strUrl : "unknow");

        if (mConfig != null && mConfig.mReporter != null) {
            // Properties is a Hashtable, so any null key or value from the caller's map makes this
            // copy throw NullPointerException.
            Properties eventValues = new Properties();
            for (String key : properties.keySet()) {
                eventValues.put(key, properties.get(key));
            }
            mConfig.mReporter.trackCustomKVEvent(context, "TMF_LAUNCH_SOURCE", eventValues);
        }
    }

    public IReport getReporter() {
        return mConfig == null ? null : mConfig.mReporter;
    }
}
