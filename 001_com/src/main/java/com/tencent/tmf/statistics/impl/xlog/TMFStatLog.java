package com.tencent.tmf.statistics.impl.xlog;

import android.util.Log;

import com.tencent.tmf.statistics.impl.StatisticsFacade;

/**
 * Log of the statistics module: debug lines only while the config's debug switch is on.
 */
public class TMFStatLog {
    private static final String TAG = "TMFStat";

    public static void printD(String msg) {
        d(TAG, msg);
    }

    public static void printE(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (StatisticsFacade.config == null || StatisticsFacade.config.isDebugEnable()) {
            Log.d(tag, msg);
        }
    }
}
