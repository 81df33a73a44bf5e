/*
 * Draws a small status bar on a translucent black background: a clock string centred in the view,
 * a battery icon inset from the right edge and an optional network icon to its left. Setters store
 * the new value, recompute positions through layoutTimeText or layoutDrawable and request a
 * redraw, while onLayout reruns both layout steps whenever the size changes, because every
 * position depends on mWidth and mHeight. onDraw only paints from those precomputed coordinates,
 * with the battery level shown as a rectangle inside the border icon.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.mtt.video.internal.resource.VideoResources;

public class VideoMediaControllerSystemStatusView
  extends View
{
  private final int mTimeTextSize = VideoResources.getDimensionPixelSize("video_dp_11");
  private final int mTimeTextColor = VideoResources.getColor("video_battery_color");
  private final int mGap = VideoResources.getDimensionPixelSize("video_dp_14");
  
  /**
   * Left inset of the battery fill inside the icon, recomputed by setBattaryLevel; the fill always
   * ends mBattaryRight from the icon's right edge and mBattaryTop from its top and bottom.
   */
  private int mBattaryLeft = VideoResources.getDimensionPixelSize("video_dp_4");
  private final int mBattaryRight = VideoResources.getDimensionPixelSize("video_dp_3");
  private final int mBattaryTop = VideoResources.getDimensionPixelSize("video_dp_2");
  private final int mBattaryColor = VideoResources.getColor("video_battery_color");
  
  /**
   * Shared by getTextHeight and onDraw to receive font metrics.
   */
  private final Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
  
  public static final int MAX_LEVEL = 100;
  public String mTimeText = "00:00";
  public int mTimeStartX = 0;
  public int mTimeStartY = 0;
  
  public Drawable mNetworkDrawable = null;
  public int mNetworkStartX = 0;
  public int mNetworkStartY = 0;
  
  private Drawable mBattaryDrawable = null;
  public boolean mBattaryIsCharging = false;
  public int mBattaryStartX = 0;
  public int mBattaryStartY = 0;
  
  private Paint mPaint = new Paint();
  Paint mMesurePaint = new Paint();
  /**
   * Both stay -1 until the first onLayout, so positions computed before then are replaced once the
   * real size is known.
   */
  private int mWidth = -1;
  private int mHeight = -1;
  Drawable mChargingDrawable = null;
  Drawable mUnChargingDrawable = null;
  
  public VideoMediaControllerSystemStatusView(Context context)
  {
    super(context);
    setBackgroundColor(Color.parseColor("#cc000000"));
    
    if (mUnChargingDrawable == null) {
      mUnChargingDrawable = VideoResources.getDrawable("video_battery_border");
    }
    // Starts with the non-charging border so setBattaryLevel has a drawable to measure, matching
    // mBattaryIsCharging being false.
    mBattaryDrawable = mUnChargingDrawable;
  }
  
  public void setTimeText(String time)
  {
    if (!mTimeText.equals(time))
    {
      mTimeText = time;
      layoutTimeText();
      // invalidate, unlike the postInvalidate used by the other setters, must run on the UI
      // thread.
      invalidate();
    }
  }
  
  public void setNetworkDrawable(Drawable d)
  {
    if (d != mNetworkDrawable)
    {
      mNetworkDrawable = d;
      layoutDrawable();
      
      postInvalidate();
    }
  }
  
  public void setBattaryLevel(int level, boolean isCharging)
  {
    level = Math.min(Math.max(0, level), 100);
    
    // The fill's left edge moves toward the icon's left as level rises, measured on the drawable
    // current before any charging swap below. Example with icon width 40, video_dp_7 of 7 and
    // mBattaryRight of 3 at level 50: 40 - (int)(33 * 0.5) = 24, minus 3 gives 21, so the fill
    // spans x 21 to 37; at level 0 it is 37, an empty fill.
    mBattaryLeft = (mBattaryDrawable.getIntrinsicWidth() - (int)((mBattaryDrawable.getIntrinsicWidth() - VideoResources.getDimensionPixelSize("video_dp_7")) * (level / 100.0F)));
    
    mBattaryLeft -= mBattaryRight;
    // A full battery replaces the formula with a fixed inset.
    if (level == 100) {
      mBattaryLeft = VideoResources.getDimensionPixelSize("video_dp_4");
    }
    if (mBattaryIsCharging != isCharging)
    {
      Drawable d;
      if (isCharging)
      {
        if (mChargingDrawable == null) {
          mChargingDrawable = VideoResources.getDrawable("video_battery_bg_charging");
        }
        d = mChargingDrawable;
      }
      else
      {
        if (mUnChargingDrawable == null) {
          mUnChargingDrawable = VideoResources.getDrawable("video_battery_border");
        }
        d = mUnChargingDrawable;
      }
      boolean layout = false;
      if (d != mBattaryDrawable) {
        layout = true;
      }
      mBattaryDrawable = d;
      mBattaryIsCharging = isCharging;
      if (layout) {
        layoutDrawable();
      }
    }
    postInvalidate();
  }
  
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    if (changed)
    {
      mWidth = (right - left);
      mHeight = (bottom - top);
      
      layoutTimeText();
      layoutDrawable();
    }
  }
  
  private void layoutTimeText()
  {
    // Besides computing positions, this leaves mPaint at the time text size, which onDraw relies
    // on because it never sets the size itself.
    mPaint.setAntiAlias(true);
    mPaint.setTextSize(mTimeTextSize);
    mPaint.setColor(mTimeTextColor);
    
    int width = (int)mPaint.measureText(mTimeText);
    
    mTimeStartX = ((mWidth - width) / 2);
    // This is the top of the text box, not the baseline; onDraw adds the ascent.
    mTimeStartY = ((mHeight - getTextHeight(mTimeTextSize)) / 2);
  }
  
  private void layoutDrawable()
  {
    int curX = 0;
    int width = 0;
    int height = 0;
    if (mBattaryDrawable != null)
    {
      width = mBattaryDrawable.getIntrinsicWidth();
      height = mBattaryDrawable.getIntrinsicHeight();
      
      // The battery sits mGap from the right edge, vertically centred; curX then holds its width
      // plus mGap, so the network icon lands another mGap to its left, and with no battery curX
      // stays 0 and the network icon takes the battery's spot.
      mBattaryStartX = (mWidth - width - mGap);
      mBattaryStartY = ((mHeight - height) / 2);
      
      mBattaryDrawable.setBounds(mBattaryStartX, mBattaryStartY, mBattaryStartX + width, mBattaryStartY + height);
      
      curX = mWidth - mBattaryStartX;
    }
    if (mNetworkDrawable != null)
    {
      width = mNetworkDrawable.getIntrinsicWidth();
      height = mNetworkDrawable.getIntrinsicHeight();
      
      mNetworkStartX = (mWidth - curX - width - mGap);
      mNetworkStartY = ((mHeight - height) / 2);
      
      mNetworkDrawable.setBounds(mNetworkStartX, mNetworkStartY, mNetworkStartX + width, mNetworkStartY + height);
    }
  }
  
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    
    mPaint.setAntiAlias(true);
    mPaint.setTextAlign(Paint.Align.LEFT);
    mPaint.setStyle(Paint.Style.FILL);
    mPaint.getFontMetricsInt(fm);
    mPaint.setColor(mTimeTextColor);
    // Subtracting the negative ascent turns the top-of-text y into a baseline.
    canvas.drawText(mTimeText, mTimeStartX, mTimeStartY - mPaint.ascent(), mPaint);
    mPaint.setAntiAlias(false);
    if (mNetworkDrawable != null) {
      mNetworkDrawable.draw(canvas);
    }
    if (mBattaryDrawable != null)
    {
      mBattaryDrawable.draw(canvas);
      // While charging only the charging icon is drawn, with no level fill.
      if (!mBattaryIsCharging)
      {
        mPaint.setColor(mBattaryColor);
        canvas.drawRect(mBattaryStartX + mBattaryLeft, mBattaryStartY + mBattaryTop, mBattaryStartX + mBattaryDrawable.getIntrinsicWidth() - mBattaryRight, mBattaryStartY + mBattaryDrawable.getIntrinsicHeight() - mBattaryTop, mPaint);
      }
    }
  }
  
  public int getTextHeight(int fontsize)
  {
    mMesurePaint.setTextSize(fontsize);
    mMesurePaint.getFontMetricsInt(fm);
    mMesurePaint.setAntiAlias(true);
    
    // ascent is negative, so descent minus ascent is the full line height for that size.
    return (int)Math.ceil(fm.descent - fm.ascent);
  }
}
