/*
 * Draws a horizontal progress track and lets the user seek by dragging along it. setDrawable,
 * setProgressHight and setProgress store their values and call invalidate. onDraw maps mValue/mMax
 * onto the track and paints three layers: the background across the whole track, the progress
 * drawable from the left end up to that point, and the thumb centred on it. Touches are handled
 * only while a thumb is set and the view is enabled. Each touch x is mapped back to a value,
 * stored through setProgress and reported to the listener as start, change or stop.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * The music player's progress line: a background, the played (or loaded) part and, when it has a
 * thumb, dragging that seeks; the listener hears the drag's start, steps and end.
 */
public class ReaderProgressBar extends View {
    /** Hears the user dragging the bar. */
    public interface ReaderProgressListener {
        void onProgressChange(ReaderProgressBar bar, int progress);

        void onStartTrackingTouch(ReaderProgressBar bar);

        void onStopTrackingTouch(ReaderProgressBar bar);
    }

    private Drawable mThumb;
    private Drawable mProgress;
    private Drawable mBackground;
    private int mThumbSize;
    /**
     * Bar thickness in pixels, centred vertically in the view.
     */
    private int mBarHeight = 4;
    private int mValue;
    private int mMax = 100;
    private ReaderProgressListener mListener;

    public ReaderProgressBar(Context context) {
        super(context);
    }

    public void setDrawable(Drawable thumb, Drawable progress, Drawable background, int thumbSize) {
        mThumb = thumb;
        mProgress = progress;
        mBackground = background;
        mThumbSize = thumbSize;
        invalidate();
    }

    public void setProgressHight(int height) {
        mBarHeight = height;
        invalidate();
    }

    public void setProgressListener(ReaderProgressListener listener) {
        mListener = listener;
    }

    /**
     * Max is raised to at least 1 so later divisions by mMax never hit zero. Progress is clamped
     * to 0..max: setProgress(150, 100) stores 100, and setProgress(5, 0) stores max 1 and value 1.
     */
    public void setProgress(int progress, int max) {
        mMax = Math.max(1, max);
        mValue = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    /** Progress out of the last max given. */
    public int getProgress() {
        return mValue;
    }

    /**
     * The track is inset by half the thumb, so the thumb at 0 or at max stays inside the padding.
     */
    private int trackLeft() {
        return getPaddingLeft() + mThumbSize / 2;
    }

    private int trackWidth() {
        // Kept at least 1 so the division in onTouchEvent cannot divide by zero before layout,
        // when getWidth() is 0.
        return Math.max(1, getWidth() - getPaddingRight() - mThumbSize / 2 - trackLeft());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = (getHeight() - mBarHeight) / 2;
        int left = trackLeft();
        int right = left + trackWidth();
        // Widened to long so width times value cannot overflow int. With width 200, value 50 and
        // max 100, x = left + 100.
        int x = left + (int) ((long) trackWidth() * mValue / mMax);
        if (mBackground != null) {
            mBackground.setBounds(left, top, right, top + mBarHeight);
            mBackground.draw(canvas);
        }
        if (mProgress != null) {
            mProgress.setBounds(left, top, x, top + mBarHeight);
            mProgress.draw(canvas);
        }
        if (mThumb != null) {
            int half = mThumbSize / 2;
            mThumb.setBounds(x - half, getHeight() / 2 - half, x + half, getHeight() / 2 + half);
            mThumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false without a thumb leaves the touch to the parent, so a bar with no thumb
        // cannot be dragged.
        if (mThumb == null || !isEnabled()) {
            return false;
        }
        // A touch left of the track gives a negative value, which setProgress clamps to 0. For
        // example, with trackLeft 10, width 200 and max 100, x = 110 gives 100 * 100 / 200 = 50.
        int value = (int) ((event.getX() - trackLeft()) * mMax / trackWidth());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // fall through: the touch point is the first position
            case MotionEvent.ACTION_MOVE:
                setProgress(value, mMax);
                if (mListener != null) {
                    mListener.onProgressChange(this, mValue);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the final position is stored, but only onStopTrackingTouch is
                // reported, not onProgressChange.
                setProgress(value, mMax);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return true;
        }
    }
}
