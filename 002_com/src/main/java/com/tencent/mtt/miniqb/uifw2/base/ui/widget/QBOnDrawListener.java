package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.graphics.Canvas;

/** Hooks around a kit view's drawing (before its content, after its decorations). */
public interface QBOnDrawListener {
    void onPreDraw(Canvas canvas);

    void onPostDraw(Canvas canvas);
}
