/* Stand-in for the web SDK's com.tencent.smtt.sdk.config.FeatureConfig (the maker's library, not served): the core's
 * feature switches. This core (android.webkit.WebView) has none of these features, so the switches are only kept. */
package com.tencent.smtt.sdk.config;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeatureConfig {
    private static final Map<String, Boolean> sSwitches = new ConcurrentHashMap<>();

    public static void setCoreFeatureCommonMethod(String name, boolean enable) {
        sSwitches.put(name, enable);
    }

    public static void setNetworkInterceptEnable(Context context, boolean enable) {
        sSwitches.put("networkIntercept", enable);
    }

    public static void setDebugtmfEnable(Context context, boolean enable) {
        sSwitches.put("debugtmf", enable);
    }

    public static void setOpenFileByQBEnable(Context context, boolean enable) {
        sSwitches.put("openFileByQB", enable);
    }

    public static void setRecordFilePositionEnabled(Context context, boolean enable) {
        sSwitches.put("recordFilePosition", enable);
    }

    public static void setWUPEnable(Context context, boolean enable) {
        sSwitches.put("wup", enable);
    }

    public static void setFingerSearchEnable(Context context, boolean enable) {
        sSwitches.put("fingerSearch", enable);
    }

    public static void setVideoDownloadShareBtnEnable(Context context, boolean enable) {
        sSwitches.put("videoDownloadShareBtn", enable);
    }

    public static void setBeaconInitEnable(Context context, boolean enable) {
        sSwitches.put("beaconInit", enable);
    }

    public static void setLoadGuidFromHostAppResEnable(Context context, boolean enable) {
        sSwitches.put("loadGuidFromHostAppRes", enable);
    }

    public static void setGetMacAddressEnable(Context context, boolean enable) {
        sSwitches.put("getMacAddress", enable);
    }

    public static void setGetIMEIEnable(Context context, boolean enable) {
        sSwitches.put("getIMEI", enable);
    }
}
