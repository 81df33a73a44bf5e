package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Device facts of the mini browser: screen size and platform version come from the video
 * player's DeviceUtils; the status bar and CPU facts are added here.
 */
public class DeviceUtils extends com.tencent.mtt.video.internal.utils.DeviceUtils {
    /** The system's status bar height in pixels (0 when the platform names none). */
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** False when the window is full screen. */
    public static boolean isStatusBarVisible(Window window) {
        if (window == null) {
            return true;
        }
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isArmV7() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if ("armeabi-v7a".equals(abi)) {
                return true;
            }
        }
        return false;
    }
}
