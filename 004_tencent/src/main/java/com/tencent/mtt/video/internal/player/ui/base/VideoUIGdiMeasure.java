/*
 * Measures string widths in whole pixels with a paint supplied by the caller, whose text size
 * setFontSize changes for every user of that paint.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.graphics.Paint;

/**
 * Measures text with a paint.
 */
public class VideoUIGdiMeasure {
    private final Paint mPaint;

    public VideoUIGdiMeasure(Paint paint) {
        mPaint = paint;
    }

    public void setFontSize(int px) {
        mPaint.setTextSize(px);
    }

    public int getStringWidth(String text) {
        // Rounds up so the text fits, and null counts as 0.
        return text == null ? 0 : (int) Math.ceil(mPaint.measureText(text));
    }
}
