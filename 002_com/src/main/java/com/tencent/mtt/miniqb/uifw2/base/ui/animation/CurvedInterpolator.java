package com.tencent.mtt.miniqb.uifw2.base.ui.animation;

import android.view.animation.Interpolator;

/**
 * Curves of the kit's animations: 1 eases in and out, 2 decelerates (a view coming in), 3
 * accelerates (a view going out); any other type is linear.
 */
public class CurvedInterpolator implements Interpolator {
    private final int mType;

    public CurvedInterpolator(int type) {
        mType = type;
    }

    @Override
    public float getInterpolation(float t) {
        switch (mType) {
            case 1:
                return (float) (Math.cos((t + 1) * Math.PI) / 2.0f) + 0.5f;
            case 2:
                return 1.0f - (1.0f - t) * (1.0f - t);
            case 3:
                return t * t;
            default:
                return t;
        }
    }
}
