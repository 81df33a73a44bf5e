package com.garrevio.feportal.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garrevio.feportal.component.shark.SharkService;
import com.garrevio.feportal.tools.UIContextHolder;

import java.util.UUID;

/**
 * Device and app facts for the gateway and the pages: the gateway's vid, a device id, model, versions, network.
 */
public class SystemUtil {
    private static final String KEY_DEVICE_ID = "deviceId";

    /** The gateway's device id (vid), filled once the gateway hands it out. */
    public static String vid = "";

    /** The vid known so far; asks the gateway for it when none is known yet. */
    public static String getVid() {
        if (TextUtils.isEmpty(vid)) {
            SharkService.getSharkWithInit().getVidAsyn((code, newVid) -> {
                if (code == 0 && !TextUtils.isEmpty(newVid)) {
                    vid = newVid;
                }
            });
        }
        return vid;
    }

    /** The system's Android id, or a random id kept in MMKV when the system gives none. */
    public static String getDeviceId() {
        Context context = UIContextHolder.sContext;
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = MMKVUtil.getMMKV().getString(KEY_DEVICE_ID, "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                MMKVUtil.setKeyAndValue(KEY_DEVICE_ID, id);
            }
        }
        return id;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static int getBuildVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** The device IMEI cannot be read by apps; the device id stands in for it. */
    public static String getIMEI(Context context) {
        return getDeviceId();
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVerName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getBuildNo() {
        return Build.DISPLAY;
    }

    public static boolean getIsVpnUsed() {
        Context context = UIContextHolder.sContext;
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The navigation bar height in dp (0 when the system shows none). */
    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id == 0) {
            return 0;
        }
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (context.getResources().getDimensionPixelSize(id) / density);
    }
}
