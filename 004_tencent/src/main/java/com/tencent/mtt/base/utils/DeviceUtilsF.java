/*
 * Reads the status bar height from the platform's own resources, and checks whether the build's
 * manufacturer string matches one maker, ignoring case.
 */
package com.tencent.mtt.base.utils;

import android.content.res.Resources;
import android.os.Build;

/**
 * Device facts of newer platforms.
 */
public class DeviceUtilsF {
    public static int getStatusBarHeightFromSystem() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier gives 0 when the dimension is missing, so the height then falls back to 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
