/*
 * Helpers that turn dp into pixels, read a text field's length limit and report the screen and
 * status bar heights.
 */
package com.tencent.tmf.keyboard.utils;

import android.content.Context;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Screen sizes and text-field limits for the keyboard.
 */
public class Tools {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.0,
        // which casts to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The field's LengthFilter limit, or Integer.MAX_VALUE when it has none.
     */
    public static int getMaxLengthFromTextView(TextView textView) {
        // With several LengthFilters the smallest limit wins, so a field with filters of 20 and 8
        // returns 8.
        int max = Integer.MAX_VALUE;
        for (InputFilter filter : textView.getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                max = Math.min(max, ((InputFilter.LengthFilter) filter).getMax());
            }
        }
        return max;
    }

    /**
     * Height of the whole screen, system bars included.
     */
    public static int getPhysicalScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics covers the full display, unlike getMetrics below, which may leave out
        // areas taken by system decorations.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Height the app can draw in.
     */
    public static int getScreeDisplayHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the platform has no such dimension, so the height falls back to 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
