package com.evlabex.tencent.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen size in pixels. */
public class GdiMeasureImpl {
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
