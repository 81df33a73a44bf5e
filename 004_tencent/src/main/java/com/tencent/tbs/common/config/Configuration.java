package com.tencent.tbs.common.config;

import android.content.Context;

/**
 * Switches pushed to the web core; here the defaults of a release build.
 */
public class Configuration {
    private static Configuration sInstance;

    private Configuration() {
    }

    public static synchronized Configuration getInstance(Context context) {
        if (sInstance == null) sInstance = new Configuration();
        return sInstance;
    }

    public boolean isDebugMiniQB() {
        return false;
    }
}
