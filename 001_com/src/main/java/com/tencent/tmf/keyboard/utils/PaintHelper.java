package com.tencent.tmf.keyboard.utils;

import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Text measuring for drawing text centred in a rect.
 */
public class PaintHelper {

    /**
     * The baseline that centres the paint's text vertically in rect.
     */
    public static float getBaseLineY(Paint paint, RectF rect) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return rect.centerY() - (fm.ascent + fm.descent) / 2f;
    }

    public static int getTextWidth(Paint paint, String text) {
        return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
    }

    /**
     * A colour is valid when it is not fully transparent.
     */
    public static boolean isValidColorVal(int color) {
        return (color >>> 24) != 0;
    }
}
