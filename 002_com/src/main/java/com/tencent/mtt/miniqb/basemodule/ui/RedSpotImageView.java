/*
 * Draws a red circular badge over an ImageView's content, optionally with a count in white text,
 * either at the view centre or near its top-right corner. setNeedRedSpot(true) must be called
 * before anything is drawn: it creates the paints, and dispatchDraw only paints while that flag is
 * set and a positive size has been recorded by onSizeChanged. Margins, radius and alignment only
 * shift where the circle is drawn. The inner RedSpotDrawable draws the same kind of red circle on
 * its own, as a drawable whose size is the diameter.
 */
package com.tencent.mtt.miniqb.basemodule.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.utils.UIUtils;

public class RedSpotImageView extends ImageView{
    
    public static final int ALIGN_TYPE_CENTER = 1;
    
    public static final int ALIGN_TYPE_TOP_RIGHT = 2;
    
    private Paint mPaint;
    private Paint mTextPaint;
    private int mRedSpotRadius;
    private int mRedSpotHorizontalMargin;
    private int mRedSpotVerticalMargin;
    private boolean mNeedRedSpot;
    private int mRedSpotAlignType = ALIGN_TYPE_TOP_RIGHT;
    private int mTextSize;
    private int mTextColor;
    private int mNum;
    /**
     * Approximated as the measured width of "1" in the text paint and used to centre the digits
     * vertically.
     */
    private int mTextHeight;
    private int mWidth;
    private int mHeight;
    public RedSpotImageView(Context context) {
        super(context);
        // The default badge radius is 8 dp; setRedSpotRadius can replace it.
        mRedSpotRadius = UIUtils.dp2px(8.0F, context);
        mTextSize = TESResources.getDimensionPixelSize("x5_x5_midpage_menu_redspot_text_size");
        mTextColor = 0xffffffff;
    }
    
    public void setRedSpotRadius(int value) {
        mRedSpotRadius = value;
    }
    
    public void setRedSpotHorizontalMargin(int value) {
        mRedSpotHorizontalMargin = value;
    }
    
    public void setRedSpotVerticalMargin(int value) {
        mRedSpotVerticalMargin = value;
    }

    public void setRedSpotAlignType(int type) {
        mRedSpotAlignType = type;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored, so the last positive size is kept.
        if(w>0 && h>0) {
            mWidth = w;
            mHeight = h;
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // When mNeedRedSpot is true the paints exist, because setNeedRedSpot creates them. The
        // size stays zero until the first positive layout, so nothing is drawn before then.
        if(mNeedRedSpot && mWidth>0 && mHeight>0) {
            if(mRedSpotAlignType == ALIGN_TYPE_CENTER) {
                // A positive vertical margin moves the spot up. For example, a 100x60 view with
                // horizontal margin 10 and vertical margin 5 gives a centre of (60, 25).
                int centerX = (mWidth>>1) + mRedSpotHorizontalMargin;
                int centerY = (mHeight>>1) - mRedSpotVerticalMargin;
                canvas.drawCircle(centerX, centerY, mRedSpotRadius, mPaint);
                // A count of zero or less draws a plain dot with no text.
                if(mNum > 0){
                    float textWidth = mTextPaint.measureText(mNum + "");
                    // The text x is the centre minus half the measured width. The baseline is the
                    // centre plus half of mTextHeight, using integer division; for example,
                    // mTextHeight 9 adds 4.
                    canvas.drawText(mNum + "", centerX - textWidth / 2, centerY + mTextHeight / 2, mTextPaint);
                }
            }
            else if(mRedSpotAlignType == ALIGN_TYPE_TOP_RIGHT) {
                // These dimension resources are read on every draw and added to the settable
                // margins.
                int justHoriMargin = TESResources.getDimensionPixelSize("x5_midpage_menu_redspot_horizon_margin");
                int justVertMargin = TESResources.getDimensionPixelSize("x5_midpage_menu_redspot_veritical_margin");
                // Measured from the right edge. For example, width 100, margin 4 and resource 6
                // give x = 90.
                int centerX = mWidth - (mRedSpotHorizontalMargin + justHoriMargin);
                int centerY = mRedSpotVerticalMargin + justVertMargin;
                canvas.drawCircle(centerX, centerY, mRedSpotRadius, mPaint);
                if(mNum > 0){
                    float textWidth = mTextPaint.measureText(mNum + "");
                    canvas.drawText(mNum + "", centerX - textWidth / 2, centerY + mTextHeight / 2, mTextPaint);
                }
            }
            
        }
    }
    
    public boolean hasRedSpot() {
        return mNeedRedSpot;
    }
    
    public void setNeedRedSpot(boolean has) {
        // The paints are created once, on the first enable. Disabling discards them, so enabling
        // again rebuilds them from the current mTextSize and mTextColor.
        mNeedRedSpot = has;
        if(mNeedRedSpot) {
            if(mPaint == null) {
                mPaint = new Paint();
                mPaint.setColor(0xffff0000);
                mPaint.setAntiAlias(true);
                
                mTextPaint = new Paint();
                mTextPaint.setAntiAlias(true);
                mTextPaint.setTextSize(mTextSize);
                mTextPaint.setColor(mTextColor);
                mTextHeight = (int)mTextPaint.measureText("1");
            }
        } else {
            mPaint = null;
            mTextPaint = null;
        }
        invalidate();
    }
    
    /**
     * The new count is drawn only while the spot is enabled.
     */
    public void setNum(int num) {
        this.mNum = num;
        invalidate();
    }

    /**
     * Has its own red anti-aliased paint. The circle is drawn at (radius, radius) from the canvas
     * origin, independent of the drawable's bounds.
     */
    class RedSpotDrawable extends Drawable {
        private int mRadius;
        private Paint mPaint;
        public int getRadius() {
            return mRadius;
        }
        public RedSpotDrawable(int radius) {
            mRadius = radius;
            mPaint = new Paint();
            mPaint.setColor(0xffff0000);
            mPaint.setAntiAlias(true);
        }
        @Override
        public int getIntrinsicWidth() {
            // The intrinsic size is the diameter, for example 16 for radius 8.
            return mRadius<<1;
        }
        @Override
        public int getIntrinsicHeight() {
            return mRadius<<1;
        }
        @Override
        public void draw(Canvas canvas) {
            // A zero or negative radius draws nothing.
            if(mRadius>0) 
                canvas.drawCircle(mRadius, mRadius, mRadius, mPaint);
        }
        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }
        @Override
        public void setColorFilter(ColorFilter cf) {
            mPaint.setColorFilter(cf);
        }
        @Override
        public int getOpacity() {
            // Reported as translucent because the area outside the circle stays transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
