package com.tencent.mtt.miniqb.uifw2.base.ui.animation.view;

import android.view.View;

/**
 * View property access for the UI kit: translation and alpha go straight to the view, and every
 * kit view starts left-to-right.
 */
public class ViewCompat {
    public static void setDefaultLayotuDirection(View view) {
        if (view != null) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    public static float getTranslationX(View view) {
        return view.getTranslationX();
    }

    public static float getTranslationY(View view) {
        return view.getTranslationY();
    }

    public static void setTranslationX(View view, float value) {
        view.setTranslationX(value);
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }

    public static float getAlpha(View view) {
        return view.getAlpha();
    }

    public static void setAlpha(View view, float value) {
        view.setAlpha(value);
    }
}
