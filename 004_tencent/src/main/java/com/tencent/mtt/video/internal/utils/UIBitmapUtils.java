package com.tencent.mtt.video.internal.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers of the panel.
 */
public class UIBitmapUtils {
    /** A copy of the drawable tinted with the colour. */
    public static Drawable getColorImage(Drawable drawable, int color) {
        if (drawable == null) return null;
        Drawable d = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate() : drawable.mutate();
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return d;
    }
}
