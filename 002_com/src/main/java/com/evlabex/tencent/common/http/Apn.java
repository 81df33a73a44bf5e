/*
 * Maps the active network, read through the ConnectivityManager of a context stored by
 * setApplicationContext, to one of the APN_* codes. The is*Mode helpers, getApnName, getUploadApn
 * and getApnProxyInfo all derive from getApnType. Without a stored context getActiveNetworkInfo
 * yields null, so the type is APN_UNKNOWN while isNetworkConnected still reports true.
 */
package com.evlabex.tencent.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Network type of the device (wifi, 2G/3G/4G), read from the ConnectivityManager of the context set by
 * {@link #setApplicationContext}.
 */
public class Apn {
    public static final int APN_UNKNOWN = 0;
    public static final int APN_2G = 1;
    public static final int APN_3G = 2;
    public static final int APN_WIFI = 3;
    public static final int APN_4G = 4;

    /**
     * Shared by every static call; it stays null until setApplicationContext runs, and passing
     * null clears it again.
     */
    private static Context sAppContext;

    public static class ApnProxyInfo {
        public boolean apnUseProxy;
        public String apnProxy;
        public int apnPort;
    }

    public static void setApplicationContext(Context context) {
        // The application context is kept when there is one, so an activity passed in is not held;
        // otherwise the given context itself is kept.
        sAppContext = context == null ? null : (context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static NetworkInfo getActiveNetworkInfo(boolean ignoreState) {
        if (sAppContext == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) sAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // With ignoreState true a known but disconnected network is still returned; with false
            // only a connected one is. A missing service or an exception from it also ends in
            // null.
            if (info == null || ignoreState || info.isConnected()) {
                return info;
            }
        } catch (Exception e) {
            // no permission or no service
        }
        return null;
    }

    /** No context set counts as connected: the host decides, as the loopback tests do. */
    public static boolean isNetworkConnected() {
        if (sAppContext == null) {
            return true;
        }
        return getActiveNetworkInfo(false) != null;
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }

    public static int getApnType() {
        NetworkInfo info = getActiveNetworkInfo(false);
        if (info == null) {
            return APN_UNKNOWN;
        }
        // Ethernet is reported as APN_WIFI too, so isWifiMode is true on a wired link and no proxy
        // is looked up there.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return APN_WIFI;
        }
        // For mobile links GPRS, EDGE, CDMA, 1xRTT and iDEN count as 2G and LTE as 4G. Every other
        // subtype, including an unknown one, falls to 3G, so is3GOr2GMode is true for it.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return APN_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return APN_4G;
            default:
                return APN_3G;
        }
    }

    public static int getApnTypeS() {
        return getApnType();
    }

    public static String getApnName(int apnType) {
        switch (apnType) {
            case APN_2G:
                return "2g";
            case APN_3G:
                return "3g";
            case APN_4G:
                return "4g";
            case APN_WIFI:
                return "wifi";
            default:
                return "unknown";
        }
    }

    /** Network type as reported in stats: the APN_* value. */
    public static int getUploadApn() {
        return getApnType();
    }

    public static boolean isWifiMode() {
        return getApnType() == APN_WIFI;
    }

    public static boolean is2GMode() {
        return getApnType() == APN_2G;
    }

    public static boolean is3GMode() {
        return getApnType() == APN_3G;
    }

    public static boolean is4GMode() {
        return getApnType() == APN_4G;
    }

    public static boolean is3GOr2GMode() {
        int type = getApnType();
        return type == APN_2G || type == APN_3G;
    }

    @SuppressWarnings("deprecation")
    public static ApnProxyInfo getApnProxyInfo() {
        ApnProxyInfo info = new ApnProxyInfo();
        // A proxy is looked up only off wifi. On wifi, or when the system reports no default host,
        // the returned info keeps apnUseProxy false, a null host and port 0.
        if (!isWifiMode()) {
            String host = Proxy.getDefaultHost();
            if (!TextUtils.isEmpty(host)) {
                info.apnUseProxy = true;
                info.apnProxy = host;
                info.apnPort = Proxy.getDefaultPort();
            }
        }
        return info;
    }
}
