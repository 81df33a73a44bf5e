/*
 * Static, stateless view and screen helpers. The navigation bar ones look up the platform's own
 * "android" resources by name, so each falls back to 0 or false when the running system has no
 * such resource.
 */
package com.tencent.mtt.video.internal.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * View helpers.
 */
public class UIUtils {

    public static int dip2px(int dip) {
        // Rounds to the nearest pixel: at density 2.75, 10 dip gives 27.5 + 0.5, which truncates
        // to 28 px. It reads the system resources, not those of a context.
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static void removeViewFromParent(View view) {
        if (view == null) return;
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isNavigationBarShow(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }
}
