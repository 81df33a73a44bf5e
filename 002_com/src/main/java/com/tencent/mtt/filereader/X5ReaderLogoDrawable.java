/*
 * Paints a strip with a background colour and one centred row: an optional logo icon followed by a
 * fixed notice string. The row sits near the top or the bottom edge of the bounds, chosen by the
 * constructor flag. draw first calls prepareForDraw, which reloads day or night colours and the
 * icon only when the mode changed or the icon is still missing. Horizontal positions come from
 * measured pixel widths, and setTranslateY shifts the whole painting vertically inside a
 * save/restore pair.
 */
package com.tencent.mtt.filereader;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.StringUtils;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

public class X5ReaderLogoDrawable extends Drawable {

    private Drawable mX5LogoIcon;
    private final int HORIZONTAL_MARGIN = TESResources.getDimensionPixelSize("x5_overscroll_logo_margin_hborder"); // x5_logo左右间距
    private final int MARGIN_BETWEEN_LOGOICON_AND_TEXT = TESResources.getDimensionPixelSize("x5_overscroll_logo_margin_between_icon_and_text"); // 中间x5icon和文字的横向间距
    private final int VMARGIN_BETWEEN_TEXT = TESResources.getDimensionPixelSize("x5_overscroll_logo_margin_between_text"); // x5_logo上下文字的之间的竖向间距
    private final int VMARGIN_BORDER = TESResources.getDimensionPixelSize("x5_overscroll_logo_margin_vborder"); // x5_logo上下边缘与上下第一行文字的间距
    private int mTranslateY = 0;

    private Paint mPaint;
    private final int FONT_SIZE = TESResources.getDimensionPixelSize("x5_overscroll_logo_text_size"); // 字体大小
    /**
     * The icon is a square whose side equals the font size, so icon and text share one height
     * unit.
     */
    private final int ICON_WIDTH = FONT_SIZE;

    /**
     * Pixel width of mX5KerStr, measured once in the constructor because the string is never
     * reassigned.
     */
    private int mX5KerStrLengthInPixels = 0;
    private int mTitleWidthInPixels = 0;
    /**
     * Row height used for all vertical layout; it starts at the font size, is remeasured in
     * prepareForDraw and is raised to ICON_WIDTH when an icon is loaded.
     */
    private int mFontHeight = FONT_SIZE;

    private String mUrl;
    private String mHostInDisplay;
    private String mX5KerStr;

    private int mBgColor;
    private int mFontColor;

    /**
     * True places the content just below bounds.top; false reserves two rows above bounds.bottom,
     * as computed in computeDrawOffsetY.
     */
    private boolean mTop;

    private boolean mDayMode = true;
    public X5ReaderLogoDrawable(boolean top){
        this.mTop = top;

        mX5KerStr = "QQ浏览器提供文档打开服务";
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(FONT_SIZE);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mX5KerStrLengthInPixels = StringUtils.getStringWidth(mX5KerStr, FONT_SIZE);
    }

    public void prepareForDraw(){
        boolean dayMode = BaseUiManager.getInstance().isDayMode();
        // Colours and icon reload only on a day/night switch or while the icon is null, so a
        // missing icon resource makes this branch run again on every draw.
        if (mDayMode != dayMode || mX5LogoIcon == null) {
            mDayMode = dayMode;
            mBgColor = TESResources.getColor(dayMode ? "x5_overscroll_logo_day_bgcolor" : "x5_overscroll_logo_night_bgcolor");
            mFontColor = TESResources.getColor(dayMode ? "x5_overscroll_logo_day_font_color" : "x5_overscroll_logo_night_font_color");
            mX5LogoIcon = TESResources.getDrawable(dayMode ? "x5_logo_day" : "x5_logo_night");
            mFontHeight = StringUtils.getStringHeight(FONT_SIZE);
            if (mX5LogoIcon != null) {
                mX5LogoIcon.setBounds(0, 0, ICON_WIDTH, ICON_WIDTH);
                // Keeps the row at least as tall as the icon so the square icon never overflows
                // its row.
                if (mFontHeight <= ICON_WIDTH) {
                    mFontHeight = ICON_WIDTH;
                }
            }
        }

        mHostInDisplay = "";
        mTitleWidthInPixels = StringUtils.getStringWidth(mHostInDisplay, FONT_SIZE);
    }

    public void setTranslateY(int translateY) {
        this.mTranslateY = translateY;
    }

    public int getTranslateY() {
        return mTranslateY;
    }

    @Override
    public void draw(Canvas canvas) {
        prepareForDraw();
        canvas.save();
        // The translate is undone by the final restore, so mTranslateY never leaks into the
        // caller's canvas state.
        canvas.translate(0, mTranslateY);

        Rect bounds = getBounds();

        // 画背景, bg color
        canvas.drawColor(mBgColor);

        // 顶部绘制画布的原点偏移量.
        int lastTop = computeDrawOffsetY();

        mPaint.setColor(mFontColor);
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();

        int realTextAreaWidth = bounds.width();
        int drawTextStartX = (realTextAreaWidth - mTitleWidthInPixels) / 2;
        // Centres the glyph box in a row of mFontHeight. E.g. lastTop 0, mFontHeight 40, top -36,
        // bottom 9: (40 - 45) / 2 = -2, and -2 + 36 puts the baseline at 34.
        int baseline = lastTop + (mFontHeight - fontMetrics.bottom + fontMetrics.top)/2 - fontMetrics.top;

        // URL base host
        if (!TextUtils.isEmpty(mHostInDisplay)) {
            canvas.drawText(mHostInDisplay, drawTextStartX, baseline, mPaint);
            lastTop += mFontHeight + VMARGIN_BETWEEN_TEXT;
        }

        // x5ker图标和点提示知识
        int realDrawLength = MARGIN_BETWEEN_LOGOICON_AND_TEXT + mX5KerStrLengthInPixels;
        int x5DrawLength = 0;
        drawTextStartX = (realTextAreaWidth - mX5KerStrLengthInPixels) / 2 - MARGIN_BETWEEN_LOGOICON_AND_TEXT;
        if (mX5LogoIcon != null) {
            canvas.save();

            realDrawLength += ICON_WIDTH;
            // With an icon, icon, margin and text are centred as one block: 40 + 10 + 400 = 450,
            // (1080 - 450) / 2 = 315, icon at 315, text at 365, ending at 765.
            drawTextStartX = (realTextAreaWidth - realDrawLength) / 2;
            canvas.translate(drawTextStartX, lastTop);
            mX5LogoIcon.draw(canvas);
            canvas.restore();
            x5DrawLength = ICON_WIDTH;
        }
        baseline = lastTop + (mFontHeight - fontMetrics.bottom + fontMetrics.top)/2 - fontMetrics.top;
        canvas.drawText(mX5KerStr, drawTextStartX + x5DrawLength + MARGIN_BETWEEN_LOGOICON_AND_TEXT, baseline, mPaint);

        canvas.restore();
    }

    /**
     * 计算绘制时画布的原点偏移量.
     */
    private int computeDrawOffsetY() {
        Rect bounds = getBounds();
        // The bottom case leaves room for two rows plus the gap and the border: bottom 500, row
        // 40, gap 8, border 12 gives a top of 500 - 100 = 400.
        return mTop ? (bounds.top + VMARGIN_BORDER)
                : (bounds.bottom - (mFontHeight *2 + VMARGIN_BETWEEN_TEXT + VMARGIN_BORDER));
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
}
