/*
 * Holds one static Context, which is null until setAppContext is called.
 */
package com.tencent.tmf.profile.cache;

import android.content.Context;

/**
 * 持有Application的context
 */

public class AppContextHolder {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        // Keeps the application context rather than the one passed in; a null argument throws
        // here.
        AppContextHolder.appContext = appContext.getApplicationContext();
    }
}
