/*
 * Receives connectivity broadcasts and tells ProfileUploadManager whether any network is
 * connected, passing the NetworkInfo it chose or null when none is. On Android M and later it
 * scans every network and reports the first connected one. On older versions it checks only Wi-Fi
 * and mobile, preferring Wi-Fi when both are up. One instance is shared through a holder class,
 * and the private constructor prevents others from being created.
 */
package com.tencent.tmf.profile.kvdb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {

    public static NetworkChangeReceiver getInstance() {
        return NetworkReceiverHolder.instance;
    }

    static class NetworkReceiverHolder {
        private static NetworkChangeReceiver instance = new NetworkChangeReceiver();
    }

    private NetworkChangeReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TMF_ProfileNetWork", "onReceive network state changed");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] allNetworks = manager.getAllNetworks();
            // Set once a connected network is found; the break means only the first connected
            // network is reported, giving one notification per broadcast.
            boolean ret = false;
            StringBuilder sb = new StringBuilder();
            for (Network network : allNetworks) {
                NetworkInfo networkInfo = manager.getNetworkInfo(network);
                // A network with null info is skipped, and the scan goes on with the rest.
                if (networkInfo == null)continue;

                sb.append(networkInfo.getTypeName());
                sb.append(" connect is ");
                sb.append(networkInfo.isConnected());
                if (networkInfo.isConnected()) {
                    ret = true;
                    ProfileUploadManager.getInstance().onNetworkChanged(ret, networkInfo);
                    break;
                }
            }
            // Reached when nothing was connected, including when the network array is empty, so
            // the manager is told about disconnection once.
            if (!ret) {
                ProfileUploadManager.getInstance().onNetworkChanged(false, null);
            }
            // The summary lists only the networks scanned before the break, because the loop stops
            // at the first connected one.
            Log.d("TMF_ProfileNetWork", "network：" + sb.toString());
        } else {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = manager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // A type unavailable on the device counts as not connected.
            boolean wifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
            boolean mobileConnected = mobileNetworkInfo != null && mobileNetworkInfo.isConnected();

            // The first two branches both pass the Wi-Fi info, so Wi-Fi is reported whenever it is
            // up, whatever the state of mobile.
            if (wifiConnected && mobileConnected) {

                ProfileUploadManager.getInstance().onNetworkChanged(true, wifiNetworkInfo);
                Log.d("TMF_ProfileNetWork", "WiFi is connected, mobile net is connected");
            } else if (wifiConnected && mobileConnected == false) {
                ProfileUploadManager.getInstance().onNetworkChanged(true, wifiNetworkInfo);
                Log.d("TMF_ProfileNetWork", "WiFi is connected, mobile net is disConnected");
            } else if (wifiConnected == false && mobileConnected) {
                ProfileUploadManager.getInstance().onNetworkChanged(true, mobileNetworkInfo);
                Log.d("TMF_ProfileNetWork", "WiFi is disConnected, mobile net is connected");
            } else {
                ProfileUploadManager.getInstance().onNetworkChanged(false, null);
                Log.d("TMF_ProfileNetWork", "all network disConnected");
            }
        }
    }
}
