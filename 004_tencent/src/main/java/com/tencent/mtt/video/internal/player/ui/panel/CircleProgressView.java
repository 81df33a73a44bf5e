/*
 * Draws a circular progress indicator: onDraw strokes a circle outline of mRadius at the view's
 * centre, then fills a pie sector whose angle is mProgress out of mMaxProgress. onMeasure fixes
 * the width and height that drawing uses, so setRadius must be called before measurement when the
 * view is wrap_content. setProgress clamps its input and asks for a redraw only when the value
 * actually changes.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws progress as a filled pie sector inside a circle outline.
 */
public class CircleProgressView extends View {
  private Paint mArcPaint;
  private Paint mBgPaint;
  private Paint mBorderPaint;
  private int mHeight;
  private int mWidth;
  private int mArcColor = Color.parseColor("#737373");
  private int mProgress = 0;
  private int mMaxProgress = 100;
  private int mBgColor = 0xff000000;
  private float mRadius;

  public CircleProgressView(Context context) {
    super(context);
    this.mArcPaint = new Paint();
    this.mArcPaint.setAntiAlias(true);
    this.mArcPaint.setColor(mArcColor);

    this.mBgPaint = new Paint();
    this.mBgPaint.setAntiAlias(true);
    this.mBgPaint.setColor(mBgColor);

    this.mBorderPaint = new Paint();
    this.mBorderPaint.setAntiAlias(true);
    this.mBorderPaint.setColor(mArcColor);
    this.mBorderPaint.setStyle(Paint.Style.STROKE);

  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius, mBorderPaint);
    RectF oval = new RectF(0, 0, mWidth, mHeight);
    // The 1.0f makes the division floating point; in int math any progress below the max would
    // give 0. Example: 25 of 100 gives 90 degrees, swept clockwise from 270 (twelve o'clock) to
    // three o'clock.
    float sweepAngle = 1.0f * mProgress / mMaxProgress * 360;
    canvas.drawArc(oval, 270, sweepAngle, true, mArcPaint);

  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

    int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

    // With exact sizes the radius follows half the width in int division, so a 49px spec gives
    // radius 24.
    if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
      // fill_parent or exact size
      mRadius = widthSpecSize / 2;
      mWidth = widthSpecSize;
      mHeight = heightSpecSize;
    }

    // For wrap_content the size comes from the radius set earlier, e.g. radius 8px gives 16 by 16;
    // any other mix of modes keeps the last stored size, which is 0 by 0 before the first match.
    if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
      // wrap_content
      mWidth = (int) (mRadius * 2);
      mHeight = (int) (mRadius * 2);
    }

    setMeasuredDimension(mWidth, mHeight);
  }

  public void setRadius(float radius) {
    mRadius = radius;
  }

  public void setProgress(int progress) {
    // Clamps into 0..mMaxProgress, so 150 with max 100 becomes 100 and -5 becomes 0.
    progress = Math.min(mMaxProgress, Math.max(0, progress));
    if (progress != mProgress) {
      mProgress = progress;
      invalidate();
    }
  }

  public void setMaxProgress(int maxProgress) {
    // Negative values become 0; the stored progress is not re-clamped and no redraw is requested.
    maxProgress = Math.max(0, maxProgress);
    if (mMaxProgress != maxProgress) {
      mMaxProgress = maxProgress;
    }
  }

  public void setArcColor(int argbcolor) {
    mArcPaint.setColor(argbcolor);
    invalidate();
  }

  public void setBgColor(int argbcolor) {
    mBgPaint.setColor(argbcolor);
  }
}
