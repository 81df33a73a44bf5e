/*
 * Passes scale calls straight to View, whose scale setters need API 11 or later.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.view.View;

/**
 * View calls of newer platforms.
 */
public class ViewCompat {
    public static void setScaleX(View view, float scale) {
        view.setScaleX(scale);
    }

    public static void setScaleY(View view, float scale) {
        view.setScaleY(scale);
    }
}
