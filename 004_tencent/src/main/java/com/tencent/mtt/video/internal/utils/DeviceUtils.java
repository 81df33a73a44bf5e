/*
 * Reads platform version and model from Build, screen size and density from the display and
 * resources, overlay permission from Settings, and vendor from the manufacturer string.
 */
package com.tencent.mtt.video.internal.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Device facts: screen size and density, platform version, vendor systems.
 */
public class DeviceUtils {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    private static DisplayMetrics metrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // Each call queries the default display again, so the result follows rotation.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static int getWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getDensityDpi(Context context) {
        // Reads density from resources, not from the window manager display used for width and
        // height.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** A tablet by its screen layout, not only by its size. */
    public static boolean isRealPad(Context context) {
        // The size bits are masked out of screenLayout, so both LARGE and XLARGE screens count as
        // pads.
        int layout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return layout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isAlertWindowOpen(Context context) {
        // Before API 23 the overlay permission is granted at install, so the answer is always
        // true; from 23 on it comes from Settings.canDrawOverlays.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public static boolean isHuaweiEMUI() {
        // Checks only the manufacturer name, ignoring case, not the installed system build.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSmartisanOS() {
        return "smartisan".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
