/*
 * Paints a page-load progress strip whose width, fade and highlight position all come from an
 * attached ProcessCalculator. setProcessBarCalculator links the two both ways and hands the
 * calculator this view's width, and onLayout keeps that width current. The calculator calls
 * invalidate on each animation tick, and draw then reads its current pixel width and alpha and
 * paints an optional background, the foreground drawable and a highlight bitmap. Nothing beyond
 * the view background is drawn while no calculator is attached or its loading state is finished.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.UIUtil;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

public class ProcessBarView extends View {
    private static final String TAG = "ProgressBarView";
    private Drawable mProgressDrawable = null;
    private Drawable mProgressDrawableBg = null;
    private int mProgressHeight = 0;
    private int mProgressWidth = 0;
    private ProcessCalculator mProcessBarCalculator = null;
    private Paint mPaint = null;
    private Bitmap mHightLight = null;
    private static final float HIGHTLIGHT_MAX_EXTRA_RATE = 0.6f;
    private static final float HIGHTLIGHT_ALPHA_WIDTH_RATE = 0.6f;
    private boolean mEnableAlpha = true;
    /**
     * Width and height stay 0 when the foreground resource is missing; otherwise height comes from
     * a dimension resource and width from the drawable's intrinsic width.
     */
    private void initUI() {
        mPaint = new Paint();
        mProgressDrawable = TESResources.getDrawable("x5_midpage_progress_blue_fg_normal");
        setBackgroundColor(Color.TRANSPARENT);
        if (mProgressDrawable != null) {
            mProgressHeight = TESResources.getDimensionPixelSize("x5_addressbar_process_bar_height");
            mProgressWidth = mProgressDrawable.getIntrinsicWidth();
        }
    }
    public void setProgressFg(Drawable fg){
        mProgressDrawable = fg;
    }
    public void setProgressBg(Drawable bg){
        mProgressDrawableBg = bg;
    }
    public void setProcessBarCalculator(ProcessCalculator cal){
        // Detaching the old calculator stops it invalidating this view after the swap; getWidth()
        // is 0 if the view has not been laid out yet.
        if (mProcessBarCalculator != cal){
            LogUtils.d(TAG," setProcessBarCalculator ");
            if (mProcessBarCalculator != null){
                mProcessBarCalculator.setProcessBar(null);
            }
            mProcessBarCalculator = cal;
            if (mProcessBarCalculator != null){
                mProcessBarCalculator.setProcessBar(this);
                mProcessBarCalculator.setProcessBarWidth(getWidth());
            }
            invalidate();
        }
    }

    public void invalidate() {
        super.invalidate();
    }

    /**
     * The calculator converts its percentage to pixels with this width, so it is refreshed after
     * every layout.
     */
    protected void onLayout(boolean changed,int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mProcessBarCalculator != null){
            mProcessBarCalculator.setProcessBarWidth(getWidth());
        }
    }

    /**
     * Calculator percentage truncated to an int, or 0 with no calculator.
     */
    public int getCurRate(){
        return (mProcessBarCalculator == null)? 0 : mProcessBarCalculator.getCurRate();
    }
    public int getProcessWidth(){
        LogUtils.d(TAG,"width: " + mProgressWidth);

        return mProgressWidth;
    }
    public int getProcessHeight(){
        LogUtils.d(TAG,"height-fixed: " + mProgressHeight);
        return mProgressHeight;
    }

    public ProcessBarView(Context context) {
        super(context);
        initUI();
    }
    public void enableAlpha(boolean enable){
        mEnableAlpha = enable;
    }
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mProcessBarCalculator == null
            || mProcessBarCalculator.getLoadingState() == ProcessCalculator.LOADING_STATE_FINISH){
            return;
        }
        if (mProgressDrawableBg != null){
            mProgressDrawableBg.setBounds(0,0,getWidth(),getHeight());
            mProgressDrawableBg.draw(canvas);
        }
        int progressWidth = (int)mProcessBarCalculator.getCurrWidth();
        int drawWidth = 0;
        int foreAlpha = 255;
        if (mProgressDrawable != null){
            int drawX = 0;
            if (mEnableAlpha){
                foreAlpha = mProcessBarCalculator.getAlpha();
            }
            mProgressDrawable.setAlpha(foreAlpha);
            drawWidth = progressWidth;
            // A bar narrower than the drawable is shifted left rather than squeezed: with
            // intrinsic width 40 and progress 10, bounds run from -30 to 10 and only the right end
            // shows, and after the adjustment below drawWidth is 10, the visible right edge; for
            // progress 100 bounds are 0 to 100.
            if (progressWidth < mProgressDrawable.getIntrinsicWidth()){
                drawX = (progressWidth - mProgressDrawable.getIntrinsicWidth());
                drawWidth = mProgressDrawable.getIntrinsicWidth();
            }
            mProgressDrawable.setBounds(drawX,0,drawX + drawWidth,getHeight());
            mProgressDrawable.draw(canvas);
            drawWidth += drawX;
        }

        if (mHightLight != null){
            int highLightX = mProcessBarCalculator.getCurrtHightLightX();
            // The highlight may pass the bar's end by at most 0.6 of its own width and fades out
            // over the last 0.6 widths before that limit: bar end 100 and bitmap width 50 give
            // limit 130, and a highlight at 115 gets alpha rate (130 - 115) / 30 = 0.5.
            int highLightOffsetXMax = (int) (drawWidth + HIGHTLIGHT_MAX_EXTRA_RATE * mHightLight.getWidth());
            if (highLightX > highLightOffsetXMax){
                highLightX = highLightOffsetXMax;
            }
            float alphaWidth = HIGHTLIGHT_ALPHA_WIDTH_RATE * mHightLight.getWidth();
            float alphaRate = 1.0f;
            if (highLightX > highLightOffsetXMax - alphaWidth){
                alphaRate = (highLightOffsetXMax - highLightX) / alphaWidth;
                if (alphaRate < 0){
                    alphaRate = 0;
                }
            }
            // Subtracting the width makes the computed x the highlight's right edge.
            highLightX -= mHightLight.getWidth();

            mPaint.setAlpha((int)(foreAlpha * alphaRate));
            UIUtil.drawImage(canvas,mPaint,highLightX,0,mHightLight,false);
            // Restored so the paint starts opaque on its next use.
            mPaint.setAlpha(255);
        }
    }
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
