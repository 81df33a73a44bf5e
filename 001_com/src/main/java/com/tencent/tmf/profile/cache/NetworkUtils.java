/*
 * Reports the device's current connectivity through the ConnectivityManager of the context held in
 * AppContextHolder, so AppContextHolder.setAppContext must run first.
 */
package com.tencent.tmf.profile.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkUtils {

    /**
     * 获取当前联网信息
     */
    public static NetworkInfo getActiveNetworkInfo() {
        NetworkInfo networkInfo = null;
        try {
            // If no context was stored this throws a NullPointerException, which is caught so the
            // method returns null.
            ConnectivityManager conn = (ConnectivityManager) AppContextHolder.getAppContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
            networkInfo = conn.getActiveNetworkInfo();
        } catch (Exception e) {
            Log.w("TMF_Profile_Network", " getActiveNetworkInfo NullPointerException--- \n" + e.getMessage());
        }
        return networkInfo;
    }

    /**
     * 是否连接网络
     */
    public static boolean isNetworkConnected() {
        // A null here, from a caught error or from no active network, counts as not connected.
        NetworkInfo nif = getActiveNetworkInfo();
        // Checks that an active network exists and that it is connected.
        if (nif == null) {
            return false;
        } else {
            return nif.isConnected();
        }
    }

}
