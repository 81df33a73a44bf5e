package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * A text view laid over a progress button: the button asks it to draw its text once more in the
 * highlight colour, clipped to the filled part, so the text stays readable on the fill.
 */
public class ProgressTextView extends QBTextView {
    private final int mHighLightColor = Color.WHITE;

    public ProgressTextView(Context context) {
        super(context);
    }

    /** Draws the text in the highlight colour within clip (the button's coordinates). */
    public void drawHighLight(Canvas canvas, Rect clip) {
        if (getVisibility() != VISIBLE || clip == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(clip);
        canvas.translate(getLeft() - getScrollX(), getTop() - getScrollY());
        int color = getCurrentTextColor();
        getPaint().setColor(mHighLightColor);
        if (getLayout() != null) {
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            getLayout().draw(canvas);
        }
        getPaint().setColor(color);
        canvas.restore();
    }
}
