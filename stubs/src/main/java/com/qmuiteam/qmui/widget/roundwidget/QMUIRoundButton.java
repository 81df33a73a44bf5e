/*
 * Stand-in for the UI kit's (QMUI) QMUIRoundButton: a button on a rounded solid background (darker while
 * pressed, grey when disabled) unless the layout gives it a background of its own.
 */
package com.qmuiteam.qmui.widget.roundwidget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class QMUIRoundButton extends Button {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public QMUIRoundButton(Context context) {
        this(context, null);
    }

    public QMUIRoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "background") == null) {
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{-android.R.attr.state_enabled}, round(0xFFBBBBBB));
            states.addState(new int[]{android.R.attr.state_pressed}, round(0xFF1557AD));
            states.addState(new int[0], round(0xFF1E6FD9));
            setBackground(states);
            setStateListAnimator(null);
        }
    }

    private static GradientDrawable round(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(1000);
        shape.setColor(color);
        return shape;
    }
}
