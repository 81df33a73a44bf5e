package com.tencent.mtt.miniqb.basemodule.ui.ripple;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch ripple in one colour: a circle grows from the touch point while the view is pressed and
 * fades after release. Attached as the view's background (or drawn over it as its foreground).
 */
public class QBRippleDrawable extends Drawable implements View.OnTouchListener {
    private static final long GROW_MS = 250;
    private static final long FADE_MS = 200;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mAlpha;
    /** Whether the ripple shows now (cleared to hide it at once, e.g. when the view is disabled). */
    public boolean mVisible;
    private float mX, mY;
    private long mDownTime, mUpTime;

    public QBRippleDrawable(int color) {
        mPaint.setColor(color);
        mAlpha = mPaint.getAlpha();
    }

    /** Becomes the view's background (foreground: drawn over its content) and follows its touches. */
    public void attachToView(View view, boolean foreground) {
        if (foreground) {
            view.setForeground(this);
        } else {
            view.setBackgroundDrawable(this);
        }
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (v.isEnabled()) {
                    mX = event.getX();
                    mY = event.getY();
                    mDownTime = SystemClock.uptimeMillis();
                    mUpTime = 0;
                    mVisible = true;
                    invalidateSelf();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mVisible && mUpTime == 0) {
                    mUpTime = SystemClock.uptimeMillis();
                    invalidateSelf();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mVisible) {
            return;
        }
        Rect b = getBounds();
        long now = SystemClock.uptimeMillis();
        float grow = Math.min(1f, (now - mDownTime) / (float) GROW_MS);
        float maxR = (float) Math.hypot(Math.max(mX - b.left, b.right - mX), Math.max(mY - b.top, b.bottom - mY));
        int alpha = mAlpha;
        if (mUpTime > 0) {
            float fade = Math.min(1f, (now - Math.max(mUpTime, mDownTime + GROW_MS)) / (float) FADE_MS);
            if (now >= mUpTime && fade >= 1f && grow >= 1f) {
                mVisible = false;
                return;
            }
            alpha = (int) (mAlpha * (1f - Math.max(0f, fade)));
        }
        mPaint.setAlpha(alpha);
        canvas.save();
        canvas.clipRect(b);
        canvas.drawCircle(mX, mY, maxR * grow, mPaint);
        canvas.restore();
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
