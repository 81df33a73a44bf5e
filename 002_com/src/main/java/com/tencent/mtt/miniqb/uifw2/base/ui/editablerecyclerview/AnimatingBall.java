package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;

/**
 * One of the refresh header's balls. Ball i sits i steps (size plus the header's margin) right of
 * the start, in the middle of the pulled gap; while a refresh runs it pulses, each ball a third of
 * a beat after the one before.
 */
public class AnimatingBall {
    public static final int BALL_SIZE = UIResourceDimen.dip2px(6);
    private static final long BEAT = 600;

    private final InvalidateCallback mCb;
    private final int mIndex;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mPulse;
    private float mScale = 1f;

    public AnimatingBall(InvalidateCallback cb, int index) {
        mCb = cb;
        mIndex = index;
    }

    public void setInitialColor(int color) {
        mPaint.setColor(color);
    }

    public void animateRefresh() {
        stopAllAnimators();
        mPulse = ValueAnimator.ofFloat(1f, 0.4f, 1f);
        mPulse.setDuration(BEAT);
        mPulse.setStartDelay(mIndex * BEAT / 3);
        mPulse.setRepeatCount(ValueAnimator.INFINITE);
        mPulse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScale = (Float) animation.getAnimatedValue();
                mCb.postInvalidate();
            }
        });
        mPulse.start();
    }

    public void stopAllAnimators() {
        if (mPulse != null) {
            mPulse.cancel();
            mPulse = null;
        }
        mScale = 1f;
    }

    /** offsetY: the list's offset (negative while pulled); nothing shows when nothing is pulled; maxY caps the centre. */
    public void draw(Canvas canvas, int offsetY, int maxY, int startX) {
        if (offsetY >= 0) {
            return;
        }
        float cx = startX + mIndex * (BALL_SIZE + QBRefreshHeader.BALL_MARGIN_H);
        float cy = Math.min(-offsetY / 2f, maxY);
        canvas.drawCircle(cx, cy, BALL_SIZE / 2f * mScale, mPaint);
    }
}
