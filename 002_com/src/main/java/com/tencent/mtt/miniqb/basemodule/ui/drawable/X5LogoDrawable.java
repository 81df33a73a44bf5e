/*
 * Paints a band with a background colour, an optional line built from the web page's host, and a
 * row holding a kernel icon and label, each centred horizontally. prepareForDraw runs at the start
 * of every draw: it reloads colours, icon and row height when day/night mode changes or no icon is
 * loaded, and rebuilds the host line only when the web view's URL differs from the last one seen.
 * computeDrawOffsetY anchors the text block near the top or the bottom of the bounds depending on
 * the constructor flag. The web view is held through a weak reference, so the drawable does not
 * keep it reachable.
 */
package com.tencent.mtt.miniqb.basemodule.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.StringUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.lang.ref.WeakReference;

/**
 * 绘制X5内核标识及当前页面域名的Drawable.
 */
public class X5LogoDrawable extends Drawable {

    /**
     * True places the block below the top border; false places it above the bottom border.
     */
    private boolean mTop;
    private boolean mDayMode;
    private int mBgColor;
    private int mFontColor;

    private Drawable mX5LogoIcon;
    private String mX5KerStr;
    private Paint mPaint;
    /**
     * Measured once in the constructor, since both the label and the font size are fixed.
     */
    private int mX5KerStrLengthInPixels = 0;
    private int mTitleWidthInPixels = 0;
    private String mHostInDisplay;
    /**
     * URL the host line was last built for; it starts null, so the first draw that sees a non-null
     * URL builds the line.
     */
    private String mUrl;
    private WeakReference<IX5WebViewBase> mWebView;


    private final int HORIZONTAL_MARGIN = TESResources
            .getDimensionPixelSize("x5_overscroll_logo_margin_hborder");
    private final int MARGIN_BETWEEN_LOGOICON_AND_TEXT =
            TESResources
                    .getDimensionPixelSize("x5_overscroll_logo_margin_between_icon_and_text");
    private final int VMARGIN_BETWEEN_TEXT =
            TESResources.getDimensionPixelSize("x5_overscroll_logo_margin_between_text");
    private final int VMARGIN_BORDER = TESResources
            .getDimensionPixelSize("x5_overscroll_logo_margin_vborder");
    private final int FONT_SIZE =
            TESResources.getDimensionPixelSize("x5_overscroll_logo_text_size");
    /**
     * The icon is a square as wide as the font size.
     */
    private final int ICON_WIDTH = FONT_SIZE;

    /**
     * Height of one row; prepareForDraw raises it to the icon width when an icon is loaded.
     */
    private int mFontHeight = FONT_SIZE;

    public X5LogoDrawable(IX5WebViewBase webView, boolean top) {
        mWebView = new WeakReference<>(webView);
        mTop = top;
        mDayMode = true;
        mX5KerStr = TESResources.getString("overscroll_logo_x5_kernel");

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(FONT_SIZE);
        mPaint.setTextAlign(Paint.Align.LEFT);

        mX5KerStrLengthInPixels = StringUtils.getStringWidth(mX5KerStr, FONT_SIZE);

    }

    public void prepareForDraw() {
        boolean usesDayMode = BaseUiManager.getInstance().isDayMode();
        // The last two tests together mean the icon is null, so this runs when the mode changed or
        // no icon is loaded yet, retrying the load on each draw while it keeps failing.
        if (mDayMode != usesDayMode
                || (mDayMode && mX5LogoIcon == null)
                || (!mDayMode && mX5LogoIcon == null)) {
            mDayMode = usesDayMode;
            mBgColor =
                    mDayMode ?
                            TESResources.getColor("x5_overscroll_logo_day_bgcolor")
                            : TESResources.getColor("x5_overscroll_logo_night_bgcolor");
            mFontColor =
                    mDayMode ?
                            TESResources.getColor("x5_overscroll_logo_day_font_color") :
                            TESResources.getColor("x5_overscroll_logo_night_font_color");

            // first try to get icon
            mX5LogoIcon =
                    mDayMode ? TESResources.getDrawable("x5_logo_day")
                            : TESResources.getDrawable("x5_logo_night");
            mFontHeight = StringUtils.getStringHeight(FONT_SIZE);
            if (mX5LogoIcon != null) {
                mX5LogoIcon.setBounds(0, 0, ICON_WIDTH, ICON_WIDTH);
                // Keeps each row at least as tall as the icon so the icon fits inside it.
                if (mFontHeight <= ICON_WIDTH) {
                    mFontHeight = ICON_WIDTH;
                }
            }

        }

        // TextUtils.equals treats two nulls as equal, so a URL that stays null causes no rebuild;
        // once the web view is collected the previous host line is kept.
        if (mWebView.get() != null
                && !TextUtils.equals(mUrl, mWebView.get().getUrl())) {
            mUrl = mWebView.get().getUrl();
            // then try to get title
            String logoFormatStr =
                    TESResources.getString("overscroll_logo_page_support");
            String host = UrlUtils.getHost(mWebView.get().getUrl());
            // When the new URL has no host, the host line and its width are cleared.
            if (!TextUtils.isEmpty(host)) {
                if (host == null) {
                    host = "";
                }
                // Wraps the host into the room left after both margins and the format text, e.g. a
                // 1080 px view, 24 px margins and a 300 px format text leave 1080 - 48 - 300 = 732
                // px.
                mHostInDisplay = StringUtils.getWrapString(host, FONT_SIZE,
                                mWebView.get().getView().getWidth() - 2 * HORIZONTAL_MARGIN
                                        - StringUtils.getStringWidth(logoFormatStr, FONT_SIZE));

                // Inserts the wrapped host into the format text; a null result from the wrapper
                // becomes an empty host.
                mHostInDisplay =
                        String.format(TESResources.getString("overscroll_logo_page_support"),
                                mHostInDisplay == null ? "" : mHostInDisplay);

                // Stored so draw can centre this line horizontally.
                mTitleWidthInPixels = StringUtils.getStringWidth(mHostInDisplay, FONT_SIZE);
            } else {
                mHostInDisplay = null;
                mTitleWidthInPixels = 0;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        prepareForDraw();

        canvas.save();
        Rect bounds = getBounds();
        canvas.drawColor(mBgColor);

        int drawOffsetY = computeDrawOffsetY();

        mPaint.setColor(mFontColor);

        //draw content
        Paint.FontMetricsInt ascent = mPaint.getFontMetricsInt();

        // Centres the font's top-to-bottom box in a row of mFontHeight starting at drawOffsetY;
        // e.g. row 48, top -36, bottom 8 give (48 - 8 - 36) / 2 = 2 and a baseline at drawOffsetY
        // + 38, so the glyphs span drawOffsetY + 2 to drawOffsetY + 46.
        int mainTextBaseLineOffsetY =
                (mFontHeight - ascent.bottom + ascent.top) / 2 + drawOffsetY - ascent.top;

        // Left edge that centres the host line.
        int offsetX = (bounds.width() - mTitleWidthInPixels) / 2;

        //draw title
        if (!TextUtils.isEmpty(mHostInDisplay)) {

            canvas.drawText(mHostInDisplay, offsetX, mainTextBaseLineOffsetY, mPaint);

            // move below the title
            drawOffsetY += mFontHeight + VMARGIN_BETWEEN_TEXT;
        }

        //draw main logo
        int totalWidth = MARGIN_BETWEEN_LOGOICON_AND_TEXT + mX5KerStrLengthInPixels;
        // Shift of the label past the icon; stays zero when no icon is loaded.
        int mainLogoOffsetX = 0;
        if (mX5LogoIcon != null) {
            canvas.save();
            totalWidth += ICON_WIDTH;
            // Centres icon, gap and label as one row.
            offsetX = (bounds.width() - totalWidth) / 2;
            canvas.translate(offsetX, drawOffsetY);
            mX5LogoIcon.draw(canvas);
            canvas.restore();
            mainLogoOffsetX += ICON_WIDTH;
        }

        // Recomputed because drawOffsetY moved down by a row and a gap when a host line was drawn.
        mainTextBaseLineOffsetY =
                (mFontHeight - ascent.bottom + ascent.top) / 2 + drawOffsetY - ascent.top;
        canvas.drawText(mX5KerStr, offsetX + mainLogoOffsetX + MARGIN_BETWEEN_LOGOICON_AND_TEXT,
                mainTextBaseLineOffsetY, mPaint);

        canvas.restore();
    }

    private int computeDrawOffsetY() {
        Rect bounds = getBounds();
        // Bottom anchoring reserves two rows, the gap between them and the border, whether or not
        // the host line is drawn; e.g. height 300, row 40, gap 10 and border 20 start the block at
        // 300 - (80 + 10 + 20) = 190.
        return mTop ? (bounds.top + VMARGIN_BORDER) :
                bounds.height() - (mFontHeight * 2 + VMARGIN_BETWEEN_TEXT + VMARGIN_BORDER);
    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN; alpha and colour filters set on this drawable do not change
        // what it paints.
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }
}
