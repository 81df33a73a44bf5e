/*
 * Small view utilities: finding the activity's content view, measuring how much of a view is
 * hidden, and swapping backgrounds without losing the padding already set.
 */
package com.tencent.tmf.keyboard.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View lookups and changes that keep a view's padding.
 */
public class ViewHelper {

    public static View getContentFromWindow(Activity activity) {
        return activity.getWindow().findViewById(android.R.id.content);
    }

    /**
     * How many pixels of the view are off screen or covered (its height less its visible part).
     */
    public static int getViewInvisibleHeight(View view) {
        Rect visible = new Rect();
        // When no part of the view is visible, its full height counts as hidden. Otherwise a 100px
        // view showing 60px returns 40.
        if (!view.getGlobalVisibleRect(visible)) {
            return view.getHeight();
        }
        return view.getHeight() - visible.height();
    }

    public static void setBackgroundColorKeepPadding(View view, int color) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        // A new background can replace the view's padding with the drawable's own, so the four
        // saved values are put back afterwards.
        view.setBackgroundColor(color);
        view.setPadding(left, top, right, bottom);
    }

    public static void setBackgroundKeepingPadding(View view, Drawable background) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackground(background);
        view.setPadding(left, top, right, bottom);
    }

    public static void setViewVisibility(View view, int visibility) {
        // Null views are ignored, and an unchanged visibility is not set again.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
