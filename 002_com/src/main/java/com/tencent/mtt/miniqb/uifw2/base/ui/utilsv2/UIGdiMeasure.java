package com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2;

import android.graphics.Paint;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBUISize;

/** Measures strings in a font size (pixels). */
public class UIGdiMeasure {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setFontSize(int size) {
        mPaint.setTextSize(size);
    }

    /** Width from the advance, height from the font's ascent to descent; an empty text measures 0x0. */
    public void getStringWidthHeight(String text, QBUISize size) {
        if (size == null) {
            return;
        }
        if (text == null || text.length() == 0) {
            size.mWidth = 0;
            size.mHeight = 0;
            return;
        }
        size.mWidth = (int) Math.ceil(mPaint.measureText(text));
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        size.mHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }


}
