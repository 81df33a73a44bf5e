/*
 * Draws a progress ring over the image. onDraw paints a full circular track, then an arc sized by
 * mProgress that starts at the top, in a colour chosen by mState. setState and setProgress only
 * store the value and invalidate, so the change shows on the next draw.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * An icon button inside a ring that fills with progress (0-100): blue while the work runs, grey
 * while it is paused.
 */
public class QBAnnulusProgressButton extends QBImageView {
    /** The work's state, which colours the ring. */
    public enum State {
        STATE_ONGING, STATE_PAUSED
    }

    private final Paint mTrack = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private State mState = State.STATE_ONGING;
    private int mProgress;

    public QBAnnulusProgressButton(Context context) {
        super(context);
        // The stroke is 2 dp, converted to pixels with the display density.
        float stroke = 2 * context.getResources().getDisplayMetrics().density;
        mTrack.setStyle(Paint.Style.STROKE);
        mTrack.setStrokeWidth(stroke);
        mTrack.setColor(0xFFDDDDDD);
        mRing.setStyle(Paint.Style.STROKE);
        mRing.setStrokeWidth(stroke);
    }

    public void setState(State state) {
        mState = state;
        invalidate();
    }

    public void setProgress(int progress) {
        // Values are clamped to 0..100, so 150 is stored as 100 and -5 as 0. This keeps the sweep
        // within 0..360 degrees.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mTrack.getStrokeWidth() / 2;
        // The oval is inset by half the stroke so the stroke stays inside the view. Example: a
        // 48x40 view with a 2 px stroke gives half 1, size 38, left 5 and top 1.
        float size = Math.min(getWidth(), getHeight()) - 2 * half;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mOval.set(left, top, left + size, top + size);
        canvas.drawOval(mOval, mTrack);
        mRing.setColor(mState == State.STATE_ONGING ? 0xFF4C9AFA : 0xFF999999);
        // The arc starts at -90 degrees (the top) and sweeps clockwise; progress 25 gives 90
        // degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mRing);
    }
}
