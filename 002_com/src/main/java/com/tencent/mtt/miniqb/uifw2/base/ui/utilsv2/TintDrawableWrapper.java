package com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/** Draws the wrapped drawable painted in one colour (its alpha shape kept). */
public class TintDrawableWrapper extends DrawableWrapper {
    public TintDrawableWrapper(Drawable drawable, int color) {
        super(drawable);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
