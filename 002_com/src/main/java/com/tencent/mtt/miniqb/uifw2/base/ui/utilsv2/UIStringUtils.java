package com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2;

import android.graphics.Canvas;
import android.graphics.Paint;

/** String helpers of the UI kit. */
public class UIStringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Draws text with its top at y (the paint's ascent is added), not its baseline. */
    public static void drawText(Canvas canvas, Paint paint, float x, float y, String text) {
        if (canvas == null || paint == null || isEmpty(text)) {
            return;
        }
        canvas.drawText(text, x, y - paint.ascent(), paint);
    }
}
