/*
 * Fills its bounds with a solid background and, on the first draw only, paints a square logo
 * centred horizontally above the middle. Background colour and logo image follow the day or night
 * mode read on every draw, and setFirstDrawStatus switches between the first-draw look and the
 * later plain background.
 */
package com.tencent.mtt.miniqb.basemodule.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

/**
 * 由X5内核接口调起的页面Drawable.<br/>
 * 只使用静态图.
 */
public class X5CalledDrawable extends Drawable {

    /**
     * Starts true, so a new drawable shows the logo and the first-draw background until
     * setFirstDrawStatus(false) is called.
     */
    private boolean mFirstDraw = true;
    private Drawable mX5LogoIcon;
    private int mBgColor;
    /**
     * Side of the square logo in pixels, converted from 88 dp.
     */
    private final int ICON_WIDTH = MidPageUtils.dp2px(88);
    private Paint mPaint;

    public X5CalledDrawable() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Sets whether the next draw is the first one; the logo is only drawn on the first draw.
     * @param firstDraw true to draw the logo on the first-draw background
     */
    public void setFirstDrawStatus(boolean firstDraw) {
        mFirstDraw = firstDraw;
    }
    /**
     * Reloads the logo on every draw so a day/night switch takes effect at the next draw; a null
     * drawable only means no logo is painted.
     */
    private void prepareForDraw() {
        // first try to get icon
        if (BaseUiManager.getInstance().isDayMode()) {
            mX5LogoIcon = TESResources.getDrawable("x5_called_logo");
        } else {
            mX5LogoIcon = TESResources.getDrawable("x5_called_logo_night");
        }

        if (mX5LogoIcon != null) {
            mX5LogoIcon.setBounds(0, 0, ICON_WIDTH, ICON_WIDTH);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        prepareForDraw();

        canvas.save();
        Rect bounds = getBounds();
        // Day mode uses light grey on the first draw and white afterwards; night mode uses
        // near-black and then black.
        if (mFirstDraw) {
            if (BaseUiManager.getInstance().isDayMode()) {
                canvas.drawColor(0xfff5f5f5);
            } else {
                canvas.drawColor(0xff101010);
            }
        } else {
            if (BaseUiManager.getInstance().isDayMode()) {
                canvas.drawColor(0xffffffff);
            } else {
                canvas.drawColor(0xff000000);
            }
        }

        int drawOffsetY = computeDrawOffsetY();

        // Draw X5 Logo
        if (mX5LogoIcon != null & mFirstDraw) {
            canvas.save();
            int offsetX = bounds.width() / 2;
            // Example: width 1080, height 1920, a 264 px icon and 48 dp = 144 px give a translate
            // of (540 - 132, 960 - 132 - 144) = (408, 684), so the logo's centre sits 144 px above
            // the vertical middle.
            canvas.translate(offsetX - ICON_WIDTH / 2,
                    drawOffsetY - ICON_WIDTH / 2 - MidPageUtils.dp2px(48));
            mX5LogoIcon.draw(canvas);
            canvas.restore();
        }

        canvas.restore();
    }

    private int computeDrawOffsetY() {
        Rect bounds = getBounds();
        return bounds.height() / 2;
    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }
}
