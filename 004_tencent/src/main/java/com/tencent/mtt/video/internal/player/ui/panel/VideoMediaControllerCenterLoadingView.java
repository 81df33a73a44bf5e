/*
 * Draws a centered loading indicator by hand on a canvas. It shows a spinner bitmap rotated about
 * its own center, an optional fixed foreground and caption bitmap, an optional percentage inside
 * the spinner, and a line of attach text below. setMode and setUIBaseMode choose the bitmaps and
 * scale factor, loadBitmapParams turns them into scaled pixel sizes, and
 * getContentWidth/getContentHeight feed those sizes back into the view's layout params. onLayout
 * centers the content vertically into mStartY. onDraw advances the rotation and posts a
 * main-looper message that invalidates again, so the spinner keeps turning until mPageLoading is
 * cleared.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.mtt.video.internal.player.ui.base.VideoUIGdiMeasure;
import com.tencent.mtt.video.internal.resource.VideoResources;

public class VideoMediaControllerCenterLoadingView extends VideoMediaControllerCenterViewBase
{
    private static final String PERCENT = "%";
    Context mCtx;
    /**
     * Starts at -1 so the first setMode call always counts as a change and loads its bitmaps.
     */
    private int mMode = -1;
    /**
     * These scaled pixel sizes are set by loadBitmapParams, not read from the bitmaps at draw
     * time, so they keep old values if a bitmap field is replaced without calling it again.
     */
    private int mLoadingBitmapHeight = 0;
    private int mLoadingBitmapWidth = 0;
    private int mLoadingTextBitmapHeight = 0;
    private int mLoadingTextBitmapWidth = 0;
    private int mLoadingBitmapBkgWidth = 0;
    private int mLoadingBitmapBkgHeight = 0;

    private boolean mPageLoading = false;
    private String mAttachText;

    /**
     * Rotation in degrees, kept in [0, 360) by drawLoading and applied around the spinner's center
     * in drawContent.
     */
    private float mCurrDegree = 0;
    protected int mProgressTextColor = Color.WHITE;
    protected int mTextColor = loadingTextColor;
    private int mImageTextSpace = 0;

    /**
     * Gap between the spinner and the caption bitmap; loadBitmapParams sets it to logoTextSpace
     * times mScaleFactor.
     */
    private int mLogoTextSpace = 0;
    private static final int logoTextSpace = VideoResources.getDimensionPixelSize("video_dp_7");

    private Bitmap mLoadingBitmapBkg;
    private Bitmap mLoadingBitmap;
    private Bitmap mLoadingBitmapFg;
    private Bitmap mLoadingTextBitmap;

    /**
     * Bound to the main looper so the delayed invalidate posted by drawLoading runs on the UI
     * thread.
     */
    private MsgRefreshLoading mMsgRefreshLoading = new MsgRefreshLoading(Looper.getMainLooper());

    /**
     * Top of the content block, set by layout() to center it vertically; drawContent stacks
     * everything downward from here.
     */
    private int mStartY = 0;

    private int mFontSize;
    private int mTextWidth;
    private int mProgressFontSize;
    private int mProgressTextWidth;
    private int mProgressTextHeight;
    private String mProgressText;
    /**
     * Static, so all instances share this one scratch metrics object; it is refilled by
     * getFontMetricsInt before each read.
     */
    private static Paint.FontMetricsInt fm = new Paint.FontMetricsInt();

    /**
     * Shared by drawing and measuring; color and text size are set again before each draw because
     * the measuring helpers also change them.
     */
    private Paint mPaint = new Paint();
    /* workspace */
    private Rect mRect = new Rect();

    private String mDrawText;
    private VideoUIGdiMeasure mGdiMeasure;
    /**
     * Multiplies every bitmap size and the logo gap in loadBitmapParams: 0.8 in UI base mode 1, 1
     * in modes 3, 6, 9 and 10.
     */
    private float mScaleFactor = 1;
    private int mUIMode = -1;

    /**
     * intUI sets default sizes and starts the spinner before setMode picks the bitmaps for the
     * given mode.
     */
    public VideoMediaControllerCenterLoadingView(Context context, int uimode) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        mCtx = context;
        setId(22);
        intUI();
        setMode(uimode);
    }

    /**
     * Resets font sizes and gaps to their defaults and restarts the spinner from 0 degrees; it
     * neither reloads bitmaps nor recomputes scaled sizes.
     */
    public void intUI() {
        mFontSize = loadingTextSize;
        mProgressFontSize = VideoResources.getDimensionPixelSize("video_dp_15");
        mImageTextSpace = imageTextGrap;
        mLogoTextSpace = logoTextSpace;
        startLoading();
    }

    public void setSpaceHeight(int space) {
        mImageTextSpace = space;
    }

    /**
     * The invalidate leads to onDraw, which keeps scheduling frames from this angle while
     * mPageLoading stays true.
     */
    public void startLoading(float degree) {
        mPageLoading = true;
        mCurrDegree = degree;
        invalidate();
    }

    public void startLoading() {
        startLoading(0);
    }

    public float getCurrDegree() {
        return mCurrDegree;
    }

    /**
     * Only clears the flag: a frame already posted still redraws once, and drawLoading posts no
     * further frame after it.
     */
    public void stopLoading() {
        mPageLoading = false;
    }

    public void stopLoading(float degree) {
        mPageLoading = false;
        mCurrDegree = degree;
        invalidate();
    }

    public boolean getIsLoading() {
        return mPageLoading;
    }

    /**
     * A negative progress gives an empty string that hides the percentage; 42 gives "42%". Mode 12
     * folds the percentage into the attach text line. Other modes only measure it, and drawContent
     * draws it inside the spinner in mode 11.
     */
    @Override
    public void setProgress(int progress) {
        if (progress >= 0) {
            mProgressText = progress + PERCENT;
        }
        else {
            mProgressText = "";
        }

        // in mode 12 the progress is shown after the attach text
        if (mMode == 12 && !TextUtils.isEmpty(mProgressText)) {
            mNewDrawTextBuilder.setLength(0);
            mNewDrawTextBuilder.append(mAttachText).append(" ").append(mProgressText);
            setDrawText(mNewDrawTextBuilder.toString());
        }
        else if (mMode == 12) {
            setDrawText(mAttachText);
        }
        else {
            // Width and height are kept so drawContent can center the percentage inside the
            // spinner box.
            if (mGdiMeasure == null) {
                mGdiMeasure = new VideoUIGdiMeasure(mPaint);
            }
            mGdiMeasure.setFontSize(mProgressFontSize);
            mProgressTextWidth = mGdiMeasure.getStringWidth(mProgressText);
            mProgressTextHeight = mesureTextHeight(mProgressFontSize);
        }
    }

    public void setCurrDegree(int currDrgree) {
        mCurrDegree = currDrgree;
    }

    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
    }

    public void setProgressFontSize(int fontSize) {
        mProgressFontSize = fontSize;
    }

    public void setProgressTextColor(int progressTextColor) {
        mProgressTextColor = progressTextColor;
    }

    /**
     * Sizes are not recomputed here; mLoadingBitmapWidth/Height keep their old values until
     * loadBitmapParams runs.
     */
    public void setLoadingBitmap(Bitmap bmp) {
        mLoadingBitmap = bmp;
    }

    /**
     * Takes the widest of the spinner, the caption bitmap (counted only when a spinner exists) and
     * a run of fifteen wide CJK characters at mFontSize, so room for the attach text is reserved
     * whatever it currently holds.
     */
    @Override
    public int getContentWidth() {
        int w = 0;
        if (mLoadingBitmap != null) {
            w = mLoadingBitmapWidth;
            if (mLoadingTextBitmap != null) {
                w = Math.max(w, mLoadingTextBitmapWidth);
            }
        }

        int tw = mesureTextWidth("国国国国国国国国国国国国国国国", mFontSize);
        w = Math.max(w, tw);
        return w;
    }

    @Override
    public int getContentHeight() {
        int h = 0;
        if (mLoadingBitmap != null) {
            h = mLoadingBitmapHeight;
            if (mLoadingTextBitmap != null) {
                h += mLoadingTextBitmapHeight + mLogoTextSpace;
            }
        }
        if (h != 0) {
            h += mImageTextSpace;
            h += mesureTextHeight(mFontSize);
        }

        return h;
    }

    public void prelayoutWrapContent() {

    }

    /**
     * Example: height 300 and content 78 give mStartY 111; the value goes negative when the
     * content is taller than the view.
     */
    public void layout() {
        mStartY = (getHeight() - getContentHeight()) / 2;
    }

    /**
     * Each frame adds 8 degrees, a full turn every 45 frames. Removing the pending message before
     * posting keeps at most one refresh queued, about 10 ms ahead.
     */
    private void drawLoading(Canvas canvas) {
        drawContent(canvas);
        if (mPageLoading) {
            /* rotation */
            mCurrDegree += 8;
            mCurrDegree = mCurrDegree % 360;

            /* redraw */
            mMsgRefreshLoading.removeMessages(0);
            mMsgRefreshLoading.sendEmptyMessageDelayed(0, 10);
        }
    }

    private void drawContent(Canvas canvas) {
        int startY = mStartY;
        {
            // Everything except the attach text needs the spinner bitmap; without it startY stays
            // at mStartY.
            if (mLoadingBitmap != null) {
                mPaint.setColor(0xffffffff);
                mPaint.setAlpha(0xff);
                int startX = (getWidth() - mLoadingBitmapWidth) / 2;
                /* update matrix */
                canvas.save();
                // The save/restore around this rotation makes only the spinner turn, while the
                // foreground drawn next stays upright over it.
                canvas.rotate(mCurrDegree, startX + mLoadingBitmapWidth / 2, startY + mLoadingBitmapHeight / 2);
                drawImage(canvas, mPaint, startX, startY, mLoadingBitmapWidth, mLoadingBitmapHeight, mLoadingBitmap,
                        true);
                canvas.restore();

                if (mLoadingBitmapFg != null) {
                    drawImage(canvas, mPaint, startX, startY, mLoadingBitmapWidth, mLoadingBitmapHeight, mLoadingBitmapFg,
                            true);
                }

                startY += mLoadingBitmapHeight;

                // 背景文字
                if (mLoadingTextBitmap != null) {
                    startY += mLogoTextSpace;
                    int textX = (getWidth() - mLoadingTextBitmapWidth) / 2;
                    drawImage(canvas, mPaint, textX, startY, mLoadingTextBitmapWidth, mLoadingTextBitmapHeight,
                            mLoadingTextBitmap, true);
                    startY += mLoadingTextBitmapHeight;
                }

                // The percentage and its background are placed from mStartY, the spinner's top, so
                // they overlay the spinner instead of following startY.
                if (mMode == 11 && !TextUtils.isEmpty(mProgressText)) {
                    mPaint.setColor(mProgressTextColor);
                    mPaint.setTextSize(mProgressFontSize);
                    if (mLoadingBitmapBkg != null) {
                        startX = (getWidth() - mLoadingBitmapWidth) / 2;
                        drawImage(canvas, mPaint, startX, mStartY, mLoadingBitmapBkgWidth,
                                mLoadingBitmapBkgHeight, mLoadingBitmapBkg, true);
                    }

                    // Centers the text in the spinner box: a box 60 wide with text 30 wide gives a
                    // horizontal offset of 15.
                    drawText(canvas, mPaint, startX + (mLoadingBitmapWidth - mProgressTextWidth) / 2, (mLoadingBitmapHeight - mProgressTextHeight) / 2
                            + mStartY, mProgressText);
                }
            }
        }

        // The attach text sits one image-text gap below whatever was drawn above, centered with
        // the width cached by setDrawText.
        if (mDrawText != null) {
            startY += mImageTextSpace;
            mPaint.setColor(mTextColor);
            mPaint.setTextSize(mFontSize);
            drawText(canvas, mPaint, (getWidth() - mTextWidth) / 2, startY, mDrawText);
        }
    }

    /**
     * Stretches the whole bitmap into the given box and skips null or recycled bitmaps; filtering
     * is switched on only for this draw and left off afterwards on the shared paint.
     */
    public void drawImage(Canvas canvas, Paint paint, int left, int top, int w, int h, Bitmap bitmap, boolean filtBitmap) {
        if (bitmap != null && !(bitmap.isRecycled())) {
            mRect.set(left, top, left + w, top + h);
            if (filtBitmap) {
                paint.setFilterBitmap(true);
                canvas.drawBitmap(bitmap, null, mRect, paint);
                paint.setFilterBitmap(false);
            }
            else {
                canvas.drawBitmap(bitmap, null, mRect, paint);
            }
        }
    }

    /**
     * y is the top of the text: subtracting the negative ascent moves it down to the baseline that
     * canvas.drawText expects. Anti-aliasing is turned off again afterwards.
     */
    public void drawText(Canvas canvas, Paint paint, float x, float y, String strText) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        paint.getFontMetricsInt(fm);
        canvas.drawText(strText, x, y - paint.ascent(), paint);
        paint.setAntiAlias(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLoading(canvas);
    }

    public void updateLoadingBitmap() {
        mLoadingBitmap = VideoResources.getBitmap("video_loading_fg_normal");
    }

    /**
     * Any message just invalidates the view, which re-enters onDraw and, while loading, posts the
     * next message.
     */
    class MsgRefreshLoading extends Handler {
        public MsgRefreshLoading(Looper lp) {
            super(lp);
        }

        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    }

    /**
     * Sizes are truncated after scaling, so a 61-pixel bitmap at 0.8 becomes 48; a null bitmap
     * gives 0, which also leaves it out of the content size.
     */
    public void loadBitmapParams() {
        mLoadingBitmapWidth = mLoadingBitmap == null ? 0 : (int) (mLoadingBitmap.getWidth() * mScaleFactor);
        mLoadingBitmapHeight = mLoadingBitmap == null ? 0 : (int) (mLoadingBitmap.getHeight() * mScaleFactor);
        mLoadingTextBitmapWidth = mLoadingTextBitmap == null ? 0 : (int) (mLoadingTextBitmap.getWidth() * mScaleFactor);
        mLoadingTextBitmapHeight = mLoadingTextBitmap == null ? 0 : (int) (mLoadingTextBitmap.getHeight() * mScaleFactor);
        mLoadingBitmapBkgWidth = mLoadingBitmapBkg == null ? 0 : (int) (mLoadingBitmapBkg.getWidth() * mScaleFactor);
        mLoadingBitmapBkgHeight = mLoadingBitmapBkg == null ? 0 : (int) (mLoadingBitmapBkg.getHeight() * mScaleFactor);
        mLogoTextSpace = (int) (logoTextSpace * mScaleFactor);
    }

    /**
     * Acts only on a change of mode. Mode 11 loads the spinner and its background and drops the
     * foreground and caption bitmaps. Any other mode only drops the background and keeps whatever
     * spinner is already set. The content size does not read mMode, so resizing before updating it
     * gives the same result.
     */
    @Override
    public void setMode(int uimode) {
        if (uimode != mMode) {
            if (uimode == 11) {
                updateLoadingBitmap();
                mLoadingBitmapBkg = VideoResources.getBitmap("video_loading_bkg_normal");
                mLoadingBitmapFg = null;
                mLoadingTextBitmap = null;
                loadBitmapParams();
            }
            else {
                mLoadingBitmapBkg = null;
                loadBitmapParams();
            }
            
            ViewGroup.LayoutParams lpcontent = getLayoutParams();
            if (lpcontent != null) {
                lpcontent.width = getContentWidth();
                lpcontent.height = getContentHeight();
                setLayoutParams(lpcontent);
            }
            mMode = uimode;
        }
    }
    
    /**
     * Reused to join the attach text and the percentage in mode 12 without a new builder each
     * time.
     */
    StringBuilder mNewDrawTextBuilder = new StringBuilder();
    
    /**
     * Keeps the raw text in mAttachText so setProgress can rebuild the combined line later; in
     * mode 12 with 42 percent, "Buffering" is shown as "Buffering 42%".
     */
    @Override
    public void setAttachText(String attachString) {
        mAttachText = attachString;
        String drawText = attachString;
        if(mMode == 12 && !TextUtils.isEmpty(mProgressText)){
            mNewDrawTextBuilder.setLength(0);
            mNewDrawTextBuilder.append(mAttachText).append(" ").append(mProgressText);
            drawText = mNewDrawTextBuilder.toString();
        }
        setDrawText(drawText);
    }
    
    /**
     * Height is recomputed only when the text switches between empty and non-empty, and width only
     * ever grows: lp.width 200 with text 250 wide becomes 250, and later shorter text leaves it at
     * 250. A null text keeps the previous mTextWidth.
     */
    private void setDrawText(String newText) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            boolean needReset = false;
            if (TextUtils.isEmpty(mDrawText) ^ TextUtils.isEmpty(newText)) {
                needReset = true;
                lp.height = getContentHeight();
            }

            int tw = mesureTextWidth(newText, mFontSize);
            boolean widen = (lp.width < tw);
            if (widen) {
                lp.width = tw;
            }
            if (widen || needReset) {
                setLayoutParams(lp);
            }
        }
        
        mDrawText = newText;
        
        if (mDrawText != null) {
            if (mGdiMeasure == null) {
                mGdiMeasure = new VideoUIGdiMeasure(mPaint);
            }
            mGdiMeasure.setFontSize(mFontSize);
            mTextWidth = mGdiMeasure.getStringWidth(mDrawText);
        }
    }

    @Override
    public void setErrorText(String topErrorText, String btnText, String errCode, String tailErrorText) {

    }

    @Override
    public void setAttachTextColor(int color) {
        mTextColor = color;
    }

    /**
     * Measures through the shared VideoUIGdiMeasure, which is created here or in setProgress or
     * setDrawText, whichever runs first.
     */
    private int mesureTextWidth(String text, int fontSize) {
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.getFontMetricsInt(fm);
        int ret;
        if (mGdiMeasure == null) {
            mGdiMeasure = new VideoUIGdiMeasure(mPaint);
        }
        mGdiMeasure.setFontSize(fontSize);
        ret = mGdiMeasure.getStringWidth(text);

        mPaint.setAntiAlias(false);
        return ret;
    }

    /**
     * One line's height is descent minus ascent at the given size; the size stays set on mPaint,
     * and drawContent sets its own size before drawing.
     */
    private int mesureTextHeight(int fontSize) {
        mPaint.setTextSize(fontSize);
        mPaint.getFontMetricsInt(fm);
        mPaint.setAntiAlias(true);
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Acts only on a change and always reloads the spinner bitmap first. Values other than 1, 3,
     * 6, 9 and 10 skip loadBitmapParams, so the stored sizes stay as they were even though the
     * bitmap was reloaded.
     */
    @Override
    public void setUIBaseMode(int uimode) {
        if (mUIMode != uimode) {
            mUIMode = uimode;
            updateLoadingBitmap();
            switch (uimode) {
                case 6:
                case 9: {
                    mScaleFactor = 1f;
                    mFontSize = loadingTextSize;
                    mImageTextSpace = imageTextGrap;
                    loadBitmapParams();
                }
                    break;
                case 1: {
                    mScaleFactor = 0.8f;
                    mFontSize = loadingTextSize;
                    mImageTextSpace = imageTextGrapLight;
                    loadBitmapParams();
                }
                    break;
                case 3: {
                    mScaleFactor = 1f;
                    mFontSize = loadingTextSize;
                    mImageTextSpace = imageTextGrapPage;
                    loadBitmapParams();
                }
                    break;

                case 10: {
                    mScaleFactor = 1f;
                    mFontSize = loadingTextSize;
                    mImageTextSpace = imageTextGrap;
                    loadBitmapParams();
                }
                    break;
                default:
                    break;
            }

            // update size
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.width = getContentWidth();
                lp.height = getContentHeight();
                setLayoutParams(lp);
            }
        }
    }

    @Override
    public void setPlayMode(int playMode) {
       
    }
}
