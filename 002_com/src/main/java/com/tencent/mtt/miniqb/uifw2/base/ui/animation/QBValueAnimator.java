/*
 * Holds a platform ValueAnimator and gives it to QBAnimator through animator(), so the base
 * class's start, cancel, interpolator and listeners act on it. Update listeners are adapted so
 * that each tick reports this wrapper. Callers read the current value through getAnimatedValue.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

/** Animates values (ints or floats) between the given ones; update listeners read each value. */
public class QBValueAnimator extends QBAnimator {
    /** Hears each new animated value. */
    public interface AnimatorUpdateListener {
        void onAnimationUpdate(QBValueAnimator animation);
    }

    /**
     * Fixed at construction; QBObjectAnimator stores its ObjectAnimator here.
     */
    protected final ValueAnimator mAnimator;

    protected QBValueAnimator(ValueAnimator animator) {
        mAnimator = animator;
    }

    public static QBValueAnimator ofInt(int... values) {
        return new QBValueAnimator(ValueAnimator.ofInt(values));
    }

    public static QBValueAnimator ofFloat(float... values) {
        return new QBValueAnimator(ValueAnimator.ofFloat(values));
    }

    @Override
    protected Animator animator() {
        return mAnimator;
    }

    @Override
    public QBValueAnimator setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    /**
     * Replaces the default evaluator, for example with QBIntEvaluator or QBFloatEvaluator.
     */
    public void setEvaluator(TypeEvaluator evaluator) {
        mAnimator.setEvaluator(evaluator);
    }

    /**
     * This is an Integer for ofInt and a Float for ofFloat, unless a set evaluator returns another
     * type.
     */
    public Object getAnimatedValue() {
        return mAnimator.getAnimatedValue();
    }

    public void addUpdateListener(final AnimatorUpdateListener listener) {
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.onAnimationUpdate(QBValueAnimator.this);
            }
        });
    }
}
