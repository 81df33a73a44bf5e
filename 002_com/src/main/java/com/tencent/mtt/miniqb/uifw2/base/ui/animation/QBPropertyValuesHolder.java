/*
 * Wraps a platform PropertyValuesHolder, so callers of the kit can build multi-property animations
 * without touching the platform type.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.animation.PropertyValuesHolder;

/** One named property and its values, for QBObjectAnimator.ofPropertyValuesHolder. */
public class QBPropertyValuesHolder {
    /**
     * Package-private so that QBObjectAnimator can unwrap it.
     */
    final PropertyValuesHolder mHolder;

    private QBPropertyValuesHolder(PropertyValuesHolder holder) {
        mHolder = holder;
    }

    public static QBPropertyValuesHolder ofFloat(String property, float... values) {
        return new QBPropertyValuesHolder(PropertyValuesHolder.ofFloat(property, values));
    }
}
