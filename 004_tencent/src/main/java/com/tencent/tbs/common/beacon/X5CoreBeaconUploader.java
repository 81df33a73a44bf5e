package com.tencent.tbs.common.beacon;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Event beacons of the web core. No beacon server is reached from here: each event goes to the
 * log, where a test or a developer can read it.
 */
public class X5CoreBeaconUploader {
    private static final String TAG = "X5CoreBeacon";
    private static X5CoreBeaconUploader sInstance;

    private X5CoreBeaconUploader() {
    }

    public static synchronized X5CoreBeaconUploader getInstance(Context context) {
        if (sInstance == null) sInstance = new X5CoreBeaconUploader();
        return sInstance;
    }

    public void upLoadToBeacon(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }
}
