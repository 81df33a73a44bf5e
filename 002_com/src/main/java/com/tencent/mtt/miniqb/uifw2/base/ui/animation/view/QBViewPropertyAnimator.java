package com.tencent.mtt.miniqb.uifw2.base.ui.animation.view;

import android.view.View;
import android.view.ViewPropertyAnimator;

/** The view's own property animator (chained alpha, translation, duration, start/end actions). */
public class QBViewPropertyAnimator {
    public static ViewPropertyAnimator animate(View view) {
        return view.animate();
    }
}
