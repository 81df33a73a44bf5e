/*
 * Hands out one shared plugin system that knows no plugins: lookups give null and download checks
 * give 0. Each use or local-load request with a callback gets onPrepareFinished with
 * STATUS_UNAVAILABLE and ERROR_NO_PLUGIN. The call is posted to the main looper, so it never runs
 * inside the caller's own call. Stopping a task and removing a listener do nothing.
 */
package com.evlabex.tencent.common.plugin.exports;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Plugin system stand-in. No plugin server or plugin package can be had here: every plugin is
 * unknown, nothing needs (or can be) downloaded, and each request to use a plugin finishes, on the
 * main thread, with status -1 (not available).
 */
public class QBPlugin {
    public static final int STATUS_UNAVAILABLE = -1;
    public static final int ERROR_NO_PLUGIN = 3001;

    /**
     * Created when the class loads, so the main looper has to exist by then.
     */
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static final IQBPluginSystem sSystem = new IQBPluginSystem() {
        public QBPluginItemInfo getPluginInfo(String pkgName, int type) {
            return null;
        }

        public int isPluginNeedDownload(String pkgName, int flags, int type) {
            return 0;
        }

        public void usePluginAsync(String pkgName, int flags, IQBPluginSystemCallback callback, Object owner, Object extra, int type) {
            fail(pkgName, callback);
        }

        public void LoadLocalPlugin(String pkgName, IQBPluginSystemCallback callback, Object owner, int type) {
            fail(pkgName, callback);
        }

        public void stopPluginTask(String pkgName, int type) {
        }

        public void removePluginListener(String pkgName, int type, IQBPluginSystemCallback callback) {
        }
    };
    private static final IQBPluginStatBehavior sStat = new IQBPluginStatBehavior() {
        public void setPluginExtInfo(String pkgName, int type, String extInfo) {
        }
    };

    private static void fail(final String pkgName, final IQBPluginSystemCallback callback) {
        // A null callback is ignored and nothing is posted.
        if (callback == null) return;
        sMain.post(new Runnable() {
            public void run() {
                callback.onPrepareFinished(pkgName, null, STATUS_UNAVAILABLE, ERROR_NO_PLUGIN);
            }
        });
    }

    public static IQBPluginSystem getPluginSystem(Context context, int type) {
        return sSystem;
    }

    public static IQBPluginSystem getPluginSystem(Context context) {
        return sSystem;
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> service) {
        // Only the stat service is known; any other class yields null, so callers have to check
        // the result.
        return service == IQBPluginStatBehavior.class ? (T) sStat : null;
    }
}
