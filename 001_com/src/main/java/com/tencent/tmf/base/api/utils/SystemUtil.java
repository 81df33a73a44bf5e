/*
 * Answers whether the device has a connected network, using ConnectivityManager.
 */
package com.tencent.tmf.base.api.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device state the framework's modules ask for.
 */
public final class SystemUtil {

    private SystemUtil() {
    }

    /**
     * Returns false at the first missing link (a null context, no ConnectivityManager, or no
     * active network); otherwise the active network's isConnected decides.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
