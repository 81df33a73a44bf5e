/*
 * Exposes a view's ViewPropertyAnimator through a chainable wrapper. Kit code sets timing, actions
 * and target values on it and then starts them. Each property call animates from the view's
 * current value to the value given.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation.view;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * The view's own property animator (chained alpha, translation, duration, start/end actions). Every
 * animate(view) of one view drives the same underlying animator, so settings made through one
 * wrapper apply to what another starts.
 */
public class QBViewPropertyAnimator {
    private final ViewPropertyAnimator mAnimator;

    private QBViewPropertyAnimator(View view) {
        // The animator is kept here rather than fetched again in each setter; the platform hands
        // back one instance per view in any case.
        mAnimator = view.animate();
    }

    public static QBViewPropertyAnimator animate(View view) {
        return new QBViewPropertyAnimator(view);
    }

    public QBViewPropertyAnimator setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public QBViewPropertyAnimator setStartDelay(long delay) {
        mAnimator.setStartDelay(delay);
        return this;
    }

    public QBViewPropertyAnimator setInterpolator(TimeInterpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
        return this;
    }

    /**
     * Replaces any listener set earlier on this view's animator, including one set through another
     * wrapper; null removes it.
     */
    public QBViewPropertyAnimator setListener(Animator.AnimatorListener listener) {
        mAnimator.setListener(listener);
        return this;
    }

    /**
     * Start and end actions apply only to the next animation started on the view.
     */
    public QBViewPropertyAnimator withStartAction(Runnable action) {
        mAnimator.withStartAction(action);
        return this;
    }

    public QBViewPropertyAnimator withEndAction(Runnable action) {
        mAnimator.withEndAction(action);
        return this;
    }

    /**
     * Draws the view into a hardware layer for the length of the animation.
     */
    public QBViewPropertyAnimator withLayer() {
        mAnimator.withLayer();
        return this;
    }

    public QBViewPropertyAnimator alpha(float value) {
        mAnimator.alpha(value);
        return this;
    }

    public QBViewPropertyAnimator translationX(float value) {
        mAnimator.translationX(value);
        return this;
    }

    public QBViewPropertyAnimator translationY(float value) {
        mAnimator.translationY(value);
        return this;
    }

    public QBViewPropertyAnimator scaleX(float value) {
        mAnimator.scaleX(value);
        return this;
    }

    public QBViewPropertyAnimator scaleY(float value) {
        mAnimator.scaleY(value);
        return this;
    }

    public void start() {
        mAnimator.start();
    }

    /**
     * Cancels every property animation running on the view, not only the ones set through this
     * wrapper.
     */
    public void cancel() {
        mAnimator.cancel();
    }
}
