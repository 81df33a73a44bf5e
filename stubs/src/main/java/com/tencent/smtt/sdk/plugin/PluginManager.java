/* Stand-in for the web SDK's com.tencent.smtt.sdk.plugin.PluginManager (the maker's library, not served): this core
 * has no plugins, so there is nothing to install. */
package com.tencent.smtt.sdk.plugin;

import android.content.Context;

public class PluginManager {
    private static PluginManager sInstance;

    public static synchronized PluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginManager();
        }
        return sInstance;
    }

    public void installPluginList() {
    }
}
