package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

/** A listener that does nothing on each event; override the ones needed. */
public abstract class QBAnimatorListenerAdapter implements QBAnimator.QBAnimatorListener {
    @Override
    public void onAnimationStart(QBAnimator animation) {
    }

    @Override
    public void onAnimationEnd(QBAnimator animation) {
    }

    @Override
    public void onAnimationCancel(QBAnimator animation) {
    }

    @Override
    public void onAnimationRepeat(QBAnimator animation) {
    }
}
