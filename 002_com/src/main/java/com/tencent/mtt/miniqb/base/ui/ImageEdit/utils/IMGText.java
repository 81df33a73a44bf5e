/*
 * Mutable value holder for one note's text and colour, read and changed through plain accessors.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.utils;

import android.text.TextUtils;

/** The text and colour of one text note. */
public class IMGText {
    private String mText;
    private int mColor;

    public IMGText(String text, int color) {
        mText = text;
        mColor = color;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /**
     * True for null as well as for an empty string.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(mText);
    }
}
