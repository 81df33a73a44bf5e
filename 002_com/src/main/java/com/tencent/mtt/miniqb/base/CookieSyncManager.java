/*
 * Wraps the web SDK's cookie sync manager in a lazily created singleton. createInstance must run
 * before getInstance, which throws otherwise. Every createInstance call also forwards to the SDK's
 * createInstance, and sync forwards to the SDK's current instance.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;

/** Writes the web views' cookies to storage (through the web SDK). */
public class CookieSyncManager {
    private static CookieSyncManager sInstance;

    public static synchronized CookieSyncManager createInstance(Context context) {
        com.tencent.smtt.sdk.CookieSyncManager.createInstance(context);
        if (sInstance == null) {
            sInstance = new CookieSyncManager();
        }
        return sInstance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("CookieSyncManager.createInstance() needs to be called first");
        }
        return sInstance;
    }

    public void sync() {
        com.tencent.smtt.sdk.CookieSyncManager.getInstance().sync();
    }
}
