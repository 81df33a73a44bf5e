/*
 * Screen width and height in pixels, read from the display metrics of the given context's
 * resources.
 */
package com.garrevio.feportal.util;

import android.content.Context;

/**
 * Screen size of the device, in pixels.
 */
public class PhoneInfoUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
