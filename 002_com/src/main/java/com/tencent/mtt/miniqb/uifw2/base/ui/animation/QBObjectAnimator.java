/*
 * Builds a platform ObjectAnimator in each factory and hands it to QBValueAnimator, whose
 * mAnimator then drives the start, listeners and timing that come from QBAnimator.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;

/** Animates named properties of a target through its setters (setAlpha for "alpha", ...). */
public class QBObjectAnimator extends QBValueAnimator {
    private QBObjectAnimator(ObjectAnimator animator) {
        super(animator);
    }

    public static QBObjectAnimator ofFloat(Object target, String property, float... values) {
        return new QBObjectAnimator(ObjectAnimator.ofFloat(target, property, values));
    }

    public static QBObjectAnimator ofInt(Object target, String property, int... values) {
        return new QBObjectAnimator(ObjectAnimator.ofInt(target, property, values));
    }

    /**
     * The evaluator computes each in-between Object from the given values; it is passed through
     * unchanged.
     */
    public static QBObjectAnimator ofObject(Object target, String property, TypeEvaluator evaluator, Object... values) {
        return new QBObjectAnimator(ObjectAnimator.ofObject(target, property, evaluator, values));
    }

    /**
     * Each holder animates its own property of the one target, and all of them share one timeline.
     */
    public static QBObjectAnimator ofPropertyValuesHolder(Object target, QBPropertyValuesHolder... holders) {
        PropertyValuesHolder[] values = new PropertyValuesHolder[holders.length];
        for (int i = 0; i < holders.length; i++) {
            // Reads the package-private mHolder, so the kit's holders unwrap straight to platform
            // ones.
            values[i] = holders[i].mHolder;
        }
        return new QBObjectAnimator(ObjectAnimator.ofPropertyValuesHolder(target, values));
    }

    /**
     * Returns QBObjectAnimator so that chained calls keep this type.
     */
    @Override
    public QBObjectAnimator setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public Object getTarget() {
        // The cast holds because the only constructor takes an ObjectAnimator.
        return ((ObjectAnimator) mAnimator).getTarget();
    }
}
