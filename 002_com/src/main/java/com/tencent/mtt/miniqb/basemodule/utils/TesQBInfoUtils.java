package com.tencent.mtt.miniqb.basemodule.utils;

import android.os.Build;

import com.tencent.mtt.miniqb.base.SmttService;

/**
 * Identity of the mini browser in requests: the QUA2 string (the core's when it answers, else
 * built from the host package and the device) and the channel (LC) of the host.
 */
public class TesQBInfoUtils {
    private static String sParentPackageName = "";
    private static String sParentVersionCode = "";

    public static void setParentPackageInfo(String packageName, String versionCode) {
        sParentPackageName = packageName == null ? "" : packageName;
        sParentVersionCode = versionCode == null ? "" : versionCode;
    }

    public static String getQUA2() {
        String qua2 = SmttService.getInstance().getQUA2();
        if (qua2 != null && qua2.length() > 0) {
            return qua2;
        }
        return "QV=3&PL=ADR&PR=TBS&PP=" + sParentPackageName + "&PPVC=" + sParentVersionCode
                + "&OS=" + Build.VERSION.RELEASE + "&API=" + Build.VERSION.SDK_INT + "&MO=" + Build.MODEL;
    }

    /** The channel: the host package's name. */
    public static String getLC() {
        return sParentPackageName;
    }
}
