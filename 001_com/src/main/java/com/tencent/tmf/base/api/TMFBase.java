/*
 * Holds the process-wide SDK state that init sets: the application context and the config. init
 * also installs an Android log logger factory whose debug flag is taken from that config.
 */
package com.tencent.tmf.base.api;

import android.content.Context;

import com.tencent.tmf.base.api.log.AndroidLogLoggerFactory;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;

public class TMFBase {

    public static final String TAG = "TMFBase";

    private static TMFBaseConfig sConfig;

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static TMFBaseConfig getsConfig() {
        return sConfig;
    }

    /**
     * init must run first, because sConfig stays null until it does.
     */
    public static boolean isDebug() {
        return sConfig.isDebug();
    }

    public static void init(Context context, TMFBaseConfig config) {
        sContext = context.getApplicationContext();
        sConfig = config;
        TMFBaseLoggerFactory.setILoggerFactory(
                new AndroidLogLoggerFactory(sConfig.isDebug())
        );
    }
}
