package com.tencent.mtt.miniqb.uifw2.base.ui.edittext;

import android.graphics.Rect;
import android.view.View;

/** The input control around an edit text: its look, place and value, its clear button, and what the text view tells it. */
public interface EditTextViewObserver {
    int bgColor();

    int textColor();

    float getTextSize();

    String getTextValue();

    int getMaxLength();

    void setTextValue(String text);

    void release(int actionCode);

    void updateFocusStateWhenKeyUP();

    void setHintTextVisible(int visibility);

    void onFocusChanged(boolean focused);

    Rect bounds();

    byte getInputType();

    void setMaxLength(int length);

    void refresh(String curr);

    int getLeftMargin();

    int getRightMargin();

    int getTopMargin();

    int getBottomMargin();

    void enableFocus();

    int getClearBtnVisible();

    int getClearBtnWidth();

    View getClearButton();
}
