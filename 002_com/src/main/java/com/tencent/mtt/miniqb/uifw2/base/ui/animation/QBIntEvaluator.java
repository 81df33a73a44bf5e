/*
 * Interpolates linearly between two ints and truncates toward zero: 0 to 10 at fraction 0.55 gives
 * 5.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.animation.TypeEvaluator;

/** Linear steps between two ints. */
public class QBIntEvaluator implements TypeEvaluator<Integer> {
    @Override
    public Integer evaluate(float fraction, Integer start, Integer end) {
        return (int) (start + fraction * (end - start));
    }
}
