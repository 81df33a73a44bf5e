package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

/** Hears a flipper's page change: a drag starting, the animation's start, each step and end. */
public interface ViewFlipperAnimationListener {
    void isTouchMoveStart();

    void onAnimationStart(int type);

    void onAnimation(float percent, int type);

    void onAnimationEnd(int type, boolean hasAnimation);
}
