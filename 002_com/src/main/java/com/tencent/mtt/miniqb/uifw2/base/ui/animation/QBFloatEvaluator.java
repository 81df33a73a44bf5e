/*
 * Interpolates linearly between two Numbers as floats, so start 2 and end 4 at fraction 0.25 give
 * 2.5.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.animation.TypeEvaluator;

/** Linear steps between two numbers, as floats. */
public class QBFloatEvaluator implements TypeEvaluator<Number> {
    @Override
    public Float evaluate(float fraction, Number start, Number end) {
        float s = start.floatValue();
        return s + fraction * (end.floatValue() - s);
    }
}
