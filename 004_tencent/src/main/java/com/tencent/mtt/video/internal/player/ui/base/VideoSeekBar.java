/*
 * Keeps played and buffered progress clamped to 0..max, turns each into a drawable level for its
 * layer, and draws the thumb at the played fraction of the track width. A touch maps its x
 * position to a progress value and goes through the same clamped setter, which calls the listener
 * only when the value actually changes. Start and stop tracking callbacks bracket each drag.
 * Measured height comes from the minimum height and the thumb, while the track is drawn at most
 * max height tall and centred vertically.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * The progress bar of the panel: a layered track (background, buffered, played) with a thumb the
 * user drags. Progress runs from 0 to max.
 */
public class VideoSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(VideoSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VideoSeekBar seekBar);

        void onStopTrackingTouch(VideoSeekBar seekBar);
    }

    /**
     * Defaults to 100 and never drops below 1, because it is a divisor when computing levels, the
     * thumb position and touch progress.
     */
    private int mMax = 100;
    private int mProgress;
    private int mSecondaryProgress;
    private int mMinHeight;
    private int mMaxHeight;
    private int mThumbOffset;
    private int mThumbStatus;
    private int mThumbTempVisibility = VISIBLE;
    private Drawable mThumb;
    private LayerDrawable mProgressDrawable;
    private OnSeekBarChangeListener mListener;

    public VideoSeekBar(Context context) {
        super(context);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    public void setMax(int max) {
        mMax = Math.max(1, max);
        // Existing values are pulled down so they never exceed a smaller new max.
        if (mProgress > mMax) mProgress = mMax;
        if (mSecondaryProgress > mMax) mSecondaryProgress = mMax;
        updateLevels();
    }

    public int getMax() {
        return mMax;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        // Example: with max 100, a value of 150 becomes 100 and -3 becomes 0.
        progress = Math.max(0, Math.min(mMax, progress));
        // An unchanged value returns early, so the listener is not called and nothing is redrawn.
        if (progress == mProgress) return;
        mProgress = progress;
        updateLevels();
        if (mListener != null) mListener.onProgressChanged(this, progress, fromUser);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setSecondaryProgress(int progress) {
        // Clamped like progress, but no listener is told.
        mSecondaryProgress = Math.max(0, Math.min(mMax, progress));
        updateLevels();
    }

    public int getSecondaryProgress() {
        return mSecondaryProgress;
    }

    public void setMinHeight(int height) {
        // Used only as a lower bound on the measured height.
        mMinHeight = height;
    }

    public void setMaxHeight(int height) {
        // Caps the drawn track height; 0 or less lets the track fill the view's height.
        mMaxHeight = height;
    }

    public void setThumb(Drawable thumb) {
        mThumb = thumb;
        invalidate();
    }

    public void setThumbOffset(int offset) {
        // Shifts the thumb horizontally, in pixels, from its computed centre.
        mThumbOffset = offset;
    }

    public void setThumbBtnStatus(int status) {
        mThumbStatus = status;
        invalidate();
    }

    public void setThumbTempVisiblity(int visibility) {
        mThumbTempVisibility = visibility;
        invalidate();
    }

    public void setProgressDrawable(LayerDrawable drawable) {
        mProgressDrawable = drawable;
        updateLevels();
    }

    private void updateLevels() {
        if (mProgressDrawable != null) {
            Drawable played = mProgressDrawable.findDrawableByLayerId(android.R.id.progress);
            Drawable buffered = mProgressDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
            // Drawable levels run from 0 to 10000. Example: progress 30 of max 120 gives level
            // 2500. The long arithmetic stops 10000 times progress from overflowing int. A layer
            // missing from the drawable is skipped.
            if (played != null) played.setLevel((int) (10000L * mProgress / mMax));
            if (buffered != null) buffered.setLevel((int) (10000L * mSecondaryProgress / mMax));
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the larger of the minimum height and the thumb's intrinsic height, plus
        // vertical padding; resolveSize then fits it to the parent's spec.
        int h = Math.max(mMinHeight, mThumb != null ? mThumb.getIntrinsicHeight() : 0);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int trackH = mMaxHeight > 0 ? Math.min(mMaxHeight, getHeight()) : getHeight();
        // Centres the track vertically inside the view.
        int top = (getHeight() - trackH) / 2;
        if (mProgressDrawable != null) {
            mProgressDrawable.setBounds(left, top, right, top + trackH);
            mProgressDrawable.draw(canvas);
        }
        if (mThumb != null && mThumbTempVisibility == VISIBLE) {
            // A thumb with no intrinsic size is drawn as a square the height of the track.
            int w = mThumb.getIntrinsicWidth() > 0 ? mThumb.getIntrinsicWidth() : trackH;
            int h = mThumb.getIntrinsicHeight() > 0 ? mThumb.getIntrinsicHeight() : trackH;
            // Centres the thumb on the played point. Example: left 10, right 210, progress 50 of
            // 100 and a 20 px thumb give x = 10 + 100 - 10 = 100, before the offset is added.
            int x = left + (int) ((long) (right - left) * mProgress / mMax) - w / 2 + mThumbOffset;
            int y = (getHeight() - h) / 2;
            mThumb.setBounds(x, y, x + w, y + h);
            mThumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A plain View is not clickable by default, so setClickable(true) must be called before
        // touches move the bar. Otherwise false is returned and the event goes on to other
        // handlers.
        if (!isEnabled() || !isClickable()) return false;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: with 10 px left padding and a 200 px track, x = 110 and max 100 give 50. Points
        // outside the track are clamped later by setProgress.
        int progress = width <= 0 ? 0 : (int) ((event.getX() - getPaddingLeft()) * mMax / width);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // Tracking start is reported before the first progress change, so the listener
                // sees the drag begin first.
                if (mListener != null) mListener.onStartTrackingTouch(this);
                setProgress(progress, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(progress, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still applies its last position before tracking stops.
                setProgress(progress, true);
                setPressed(false);
                if (mListener != null) mListener.onStopTrackingTouch(this);
                return true;
        }
        // Other actions, such as secondary-pointer events, are not consumed.
        return false;
    }
}
