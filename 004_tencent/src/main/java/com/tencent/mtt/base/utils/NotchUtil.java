/*
 * Measures the display cutout through the platform cutout API. From that size it decides whether
 * the screen has a notch, optionally only on one maker's devices, and whether a window is laid out
 * into the short-edge cutout area.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowManager;

/**
 * Notch (display cutout) facts from the platform's cutout API.
 */
public class NotchUtil {
    public static boolean isNotchDevice(Context context) {
        return getHWNotchSize(context)[1] > 0;
    }

    public static boolean isHWNotchDevice(Context context) {
        return DeviceUtilsF.isHuawei() && isNotchDevice(context);
    }

    /** Width and height of the cutout, 0 and 0 when the screen has none. */
    public static int[] getHWNotchSize(Context context) {
        int[] size = new int[]{0, 0};
        // The default display's cutout is read only from API 29 on; on older systems the size
        // stays 0 and 0, so isNotchDevice is false.
        if (Build.VERSION.SDK_INT >= 29) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayCutout cutout = wm.getDefaultDisplay().getCutout();
            if (cutout != null) {
                size[0] = Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight());
                // Each dimension is the larger of two opposite safe insets; for example, top 80
                // and bottom 0 give height 80, which makes isNotchDevice true.
                size[1] = Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom());
            }
        }
        return size;
    }

    public static boolean isFullScreenWindowLayoutInDisplayCutout(Context context, Window window) {
        if (window == null || Build.VERSION.SDK_INT < 28) return false;
        return window.getAttributes().layoutInDisplayCutoutMode
                == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
