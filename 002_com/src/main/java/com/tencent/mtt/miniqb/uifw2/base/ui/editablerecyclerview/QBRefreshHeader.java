/*
 * Draws a pull-to-refresh header: a band filling the over-scrolled area, three animated balls, and
 * a result tip bar that slides in and out. The header runs a small state machine through wait,
 * pulling, settling, refreshing and the success, failed and notcare results. The host view
 * implements RefreshableCallback, feeds scroll events into onScrolled, finger release into
 * onUpAction and drawing into onDraw, and in return is asked to scroll, post runnables, invalidate
 * and start the actual refresh through onRefresh. After completeRefresh the tip is shown, and
 * mStayRunnable later hides it and settles the header back to the top, which ends in wait.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.CurvedInterpolator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimatorListenerAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBFloatEvaluator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBObjectAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBPropertyValuesHolder;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIBitmapUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIGdiMeasure;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIStringUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBUISize;

public class QBRefreshHeader implements InvalidateCallback {
    /**
     * Host-side contract: getOffsetY is negative while the list is pulled past its top, and the
     * scroll methods that take a listener report back once the scroll has finished.
     */
    public interface RefreshableCallback {
        int getHeight();
        int getWidth();
        int getOffsetY();
        int getTotalHeight();
        void postDelayedDelegate(Runnable action, long delayMillis);
        void removeCallbacksDelegate(Runnable action);
        void postInvalidate();
        void scrollToShowHeader(int headerHeight, OnScrollFinishListener listener);
        void scrollToShowHeaderAtOnce(int headerHeight);
        void scrollToTop(OnScrollFinishListener listener);
        void scrollToTopAtOnce();
        void onRefresh();
        void removeOnScrollFinishListener();
        boolean getOverScrollEnabled();
        void compeleteRefresh(int refreshResult);
        void compeleteRefresh(int refreshResult, String completeTips, boolean showRefreshIcon, long delayHideTime);
    }

    /**
     * State values are not ordered by lifecycle. They are compared only for equality, and all
     * transitions pass through setRefreshState.
     */
    public static final int REFRESH_STATE_NOTCARE = 6;
    public static final int REFRESH_STATE_WAIT = 0;
    public static final int REFRESH_STATE_PULLING = 4;
    public static final int REFRESH_STATE_ING = 1;
    public static final int REFRESH_STATE_SUCCESSS = 2;
    public static final int REFRESH_STATE_FAILED = 3;
    public static final int REFRESH_STATE_SETTLING = 5;

    /**
     * Result codes given to completeRefresh, which maps each one onto the matching result state.
     */
    public static final int REFRESH_RESULT_NOTCARE = 1;
    public static final int REFRESH_RESULT_SUCCESSS = 2;
    public static final int REFRESH_RESULT_FAILED   = 3;
    private static final String TAG = "QBRefreshHeader";

    /**
     * Public for reading; writes go through setRefreshState so that the side effects of each
     * transition (ball animations, tip, scrolling) stay in step.
     */
    public int mRefreshState = REFRESH_STATE_WAIT;

    public Drawable mRefreshDrawable;
    public Drawable mPullDownToRefreshSucIcon;
    public Drawable mPullDownToRefreshFailIcon;

    public int mPullDownToRefreshDistanceBetweenIconText = UIResourceDimen.dimen.uifw_recycler_refresh_icon_distance_between_icon_text;
    /**
     * Measured in the constructor into the QBUISize next to it; onDraw uses that measured width
     * and height to centre the text in the tip bar.
     */
    public String mPullDownToRefreshTextSuc = "uifw_recycler_pull_down_refresh_suc";
    public QBUISize mPullDownToRefreshTextSucTextSize = new QBUISize();

    public String mPullDownToRefreshTextFail = "uifw_recycler_pull_down_refresh_fail";
    public QBUISize mPullDownToRefreshTextFailTextSize = new QBUISize();

    /**
     * Serves both as the pull distance that must be exceeded to trigger a refresh and as the
     * height the header is held at while refreshing.
     */
    public int mContentheight = UIResourceDimen.dimen.uifw_recycler_refresh_text_height;

    public RefreshableCallback mCb;

    public QBRefreshHeader(RefreshableCallback cb) {
        this (cb,true);
    }

    /**
     * mCb must be assigned before the toast setters run, because each setter calls
     * mCb.postInvalidate(). The balls must exist before setRefreshBallColor, which sets every
     * ball's colour.
     */
    public QBRefreshHeader(RefreshableCallback cb, boolean supportSkin) {
        mCb = cb;
        gm = new UIGdiMeasure();
        gm.setFontSize(UIResourceDimen.dip2px(12));
        gm.getStringWidthHeight(mPullDownToRefreshTextSuc, mPullDownToRefreshTextSucTextSize);
        gm.getStringWidthHeight(mPullDownToRefreshTextFail, mPullDownToRefreshTextFailTextSize);
        mBalls = new AnimatingBall[BALL_COUNT];
        for (int i = 0; i < mBalls.length; i++) {
            mBalls[i] = new AnimatingBall(this, i);
        }
        this.setRefreshBallColor(BALL_COLOR_DEFAULT);

        //Toast显示隐藏动画
        this.setRefreshToastOffsetY(-CONTENT_HEIGHT);
        this.setRefreshToastAlpha(1.0f);

        // A single value in ofFloat means the offset animates from its current value to 0, so
        // showing can start from wherever a cancelled hide left the tip. Alpha runs from 0.5 to 1
        // over 200 ms.
        QBPropertyValuesHolder offsetHolderShow = QBPropertyValuesHolder.ofFloat("refreshToastOffsetY", 0f);
        QBPropertyValuesHolder alphaHolderShow = QBPropertyValuesHolder.ofFloat("refreshToastAlpha", 0.5f, 1f);
        showAnimator = QBObjectAnimator.ofPropertyValuesHolder(this, offsetHolderShow, alphaHolderShow);
        showAnimator.setDuration(200);
        showAnimator.setEvaluator(new QBFloatEvaluator());
        showAnimator.setInterpolator(new CurvedInterpolator(2));

        // Mirrors the show animation: the offset moves back to -CONTENT_HEIGHT and alpha fades
        // from 1 to 0.5.
        QBPropertyValuesHolder offsetHolderHide = QBPropertyValuesHolder.ofFloat("refreshToastOffsetY", -CONTENT_HEIGHT);
        QBPropertyValuesHolder alphaHolderHide = QBPropertyValuesHolder.ofFloat("refreshToastAlpha", 1f, 0.5f);
        hideAnimator = QBObjectAnimator.ofPropertyValuesHolder(this, offsetHolderHide, alphaHolderHide);
        hideAnimator.setDuration(200);
        hideAnimator.setEvaluator(new QBFloatEvaluator());
        hideAnimator.setInterpolator(new CurvedInterpolator(3));
    }

    /**
     * Re-reads the theme colours after a skin change; a custom colour set by the caller is kept as
     * it is.
     */
    public void onSwitchSkin() {

        if(this.mColorType != QBRefreshHeader.BALL_COLOR_CUSTOM){
            setRefreshBallColor(this.mColorType);
        }
    }

    /**
     * Used only to make the transition log readable.
     */
    private String stateToString(int state) {
        return state == REFRESH_STATE_FAILED ? "failed" :
                state == REFRESH_STATE_NOTCARE ? "notcare":
                        state == REFRESH_STATE_ING ? "refreshing" :
                                state == REFRESH_STATE_PULLING ? "pulling" :
                                        state == REFRESH_STATE_SUCCESSS ? "succ" :
                                                state == REFRESH_STATE_SETTLING ? "settlling" :
                                                state == REFRESH_STATE_WAIT ? "wait" : "";
    }

    /**
     * Applies the side effects of a transition, keyed on the old state. Setting the same state
     * again does nothing. From a result state, PULLING means the user pulled again while the tip
     * was showing: balls stop, the tip hides and the pending hide runnable is cancelled. SETTLING
     * from a result state scrolls to the top and ends in WAIT. Leaving ING stops the balls and,
     * for success or failure, slides the tip in. Only WAIT or SETTLING to ING starts the balls and
     * the refresh.
     */
    private void setRefreshState(int state) {
        if(state != mRefreshState) {
            Log.e(TAG, "setRefreshState:old=" + stateToString(mRefreshState) + ",new="+stateToString(state));
            switch (mRefreshState) {
                case REFRESH_STATE_FAILED:
                case REFRESH_STATE_SUCCESSS:
                case REFRESH_STATE_NOTCARE:
                    if(state == REFRESH_STATE_PULLING) {
                        stopRefresh();
                        hideToast(null, false);
                        mCb.removeCallbacksDelegate(mStayRunnable);
                    } else if(state == REFRESH_STATE_SETTLING) {
                        stopRefresh();
                        mCb.scrollToTop(new OnScrollFinishListener() {
                            @Override
                            public void onScrollFinished() {
                                setRefreshState(REFRESH_STATE_WAIT);
                            }
                        });
                    }
                    break;
                case REFRESH_STATE_ING:
                    if(state == REFRESH_STATE_SUCCESSS ||
                            state == REFRESH_STATE_FAILED ) {
                        showToast();
                    }
                    stopRefresh();
                    break;
                case REFRESH_STATE_SETTLING:
                case REFRESH_STATE_WAIT:
                    if (state == REFRESH_STATE_ING) {
                        for (int i = 0; i < mBalls.length; i++) {
                            mBalls[i].animateRefresh();
                        }
                        // The state is set before onRefresh, because completeRefresh ignores any
                        // call unless the state is ING; a host that completes from inside
                        // onRefresh would otherwise be ignored.
                        mRefreshState = state;
                        mCb.onRefresh();
                        return;
                    } else {
                        Log.d(TAG, "refresh notify");
                    }
                    break;
            }
            mRefreshState = state;
        }
    }

    /**
     * The hide animator is cancelled first so that two animators never drive the same properties
     * at once.
     */
    void showToast() {
        Log.d(TAG, "showAnimator");
        hideAnimator.cancel();
        showAnimator.start();
    }

    /**
     * When atOnce is false, endRunnable runs from a one-shot listener that removes itself, so
     * later hides do not run stale runnables. When atOnce is true, the tip is not moved at all and
     * endRunnable runs straight away. This path is used for notcare results, where no tip was
     * shown.
     */
    void hideToast(final Runnable endRunnable, final boolean atOnce) {
        Log.d(TAG, "hideToast");
        showAnimator.cancel();

        if (!atOnce) {
            hideAnimator.addListener(new QBAnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(QBAnimator animation) {
                    if (endRunnable != null) {
                        endRunnable.run();
                    }
                    hideAnimator.removeListener(this);
                    super.onAnimationEnd(animation);
                }
            });
            hideAnimator.start();
        } else {
            if (endRunnable != null) {
                endRunnable.run();
            }
        }
    }



    /**
     * The show and hide animators read and write this pair of properties by the names
     * "refreshToastOffsetY" and "refreshToastAlpha". Renaming these accessors would break the
     * animation.
     */
    public float getRefreshToastOffsetY() {
        return mRefreshToastOffsetY;
    }

    /**
     * Called on every animation frame; it invalidates the host so the tip is redrawn at its new
     * offset.
     */
    public void setRefreshToastOffsetY(float refreshToastOffsetY) {
        mRefreshToastOffsetY = refreshToastOffsetY;
        mCb.postInvalidate();
    }

    public float getRefreshToastAlpha() {
        return mRefreshToastAlpha;
    }

    public void setRefreshToastAlpha(float refreshToastAlpha) {
        mRefreshToastAlpha = refreshToastAlpha;
        mCb.postInvalidate();
    }



    private QBObjectAnimator showAnimator;
    private QBObjectAnimator hideAnimator;

    /**
     * Colour types for setRefreshBallColor. DEFAULT also switches the background and tip colours
     * to their native theme variants, and CUSTOM is set only by setCustomRefreshBallColor.
     */
    public final static int BALL_COLOR_RED = 0;
    public final static int BALL_COLOR_GREEN = 1;
    public final static int BALL_COLOR_YELLOW = 2;
    public final static int BALL_COLOR_CUSTOM = 3;
    public final static int BALL_COLOR_DEFAULT = -1;

    /**
     * Fill colour of the band drawn over the pulled-down area in onDraw.
     */
    public int refresh_bg_color = 0;

    /**
     * mColor tints the balls, the result icons and the tip text. mColorType decides whether
     * onSwitchSkin reloads the colours.
     */
    private int mColor, mTipsBgColor, mColorType;
    private float mRefreshToastOffsetY, mRefreshToastAlpha;



    public void setCustomRefreshBallColor(int color) {
        setCustomRefreshBallColor(color, 0, 0);
    }

    /**
     * A value of 0 for either background colour means "use the theme colour", so a literal 0
     * colour cannot be requested here. The result icons are recoloured with the ball colour so
     * that they match it.
     */
    public void setCustomRefreshBallColor(int color,int refresh_bg_color, int tips_bg_color) {
        this.mColorType = BALL_COLOR_CUSTOM;
        if(refresh_bg_color == 0) {
            this.refresh_bg_color = TESResources.getColor("uifw_theme_refresh_bg");
        } else {
            this.refresh_bg_color = refresh_bg_color;
        }
        if(tips_bg_color == 0) {
            this.mTipsBgColor = TESResources.getColor("uifw_theme_refresh_tips_bg");
        } else {
            this.mTipsBgColor = tips_bg_color;
        }
        this.mColor = color;

        for (int i = 0; i < BALL_COUNT; i++) {
            mBalls[i].setInitialColor(mColor);
        }

        mPullDownToRefreshSucIcon = new android.graphics.drawable.BitmapDrawable(TESResources.getResources(), UIBitmapUtils.getColorImage(TESResources.getBitmap("uifw_recycler_refresh_suc"), mColor));
        mPullDownToRefreshFailIcon = new android.graphics.drawable.BitmapDrawable(TESResources.getResources(), UIBitmapUtils.getColorImage(TESResources.getBitmap("uifw_recycler_refresh_fail"), mColor));
    }


    /**
     * The background and tip colours are first reset to the theme values. A colour type not listed
     * in the switch leaves mColor at its previous value, but the balls and icons are still
     * refreshed with it.
     */
    public void setRefreshBallColor(int colorType) {
        mColorType = colorType;
        this.refresh_bg_color = TESResources.getColor("uifw_theme_refresh_bg");
        this.mTipsBgColor = TESResources.getColor("uifw_theme_refresh_tips_bg");

        switch (mColorType) {
            case BALL_COLOR_DEFAULT:{
                this.mColor = TESResources.getColor("uifw_theme_refresh_ball_loading_header");
                this.refresh_bg_color = TESResources.getColor("uifw_theme_refresh_bg_native");
                this.mTipsBgColor = TESResources.getColor("uifw_theme_refresh_tips_bg_native");
            }
                break;
            case BALL_COLOR_GREEN:
                this.mColor = TESResources.getColor("uifw_theme_refresh_ball_green");
                break;
            case BALL_COLOR_RED:
                this.mColor = TESResources.getColor("uifw_theme_refresh_ball_red");
                break;
            case BALL_COLOR_YELLOW:
                this.mColor = TESResources.getColor("uifw_theme_refresh_ball_yellow");
                break;
        }

        for (int i = 0; i < BALL_COUNT; i++) {
            mBalls[i].setInitialColor(mColor);
        }
        mPullDownToRefreshSucIcon = new android.graphics.drawable.BitmapDrawable(TESResources.getResources(), UIBitmapUtils.getColorImage(TESResources.getBitmap("uifw_recycler_refresh_suc"), mColor));
        mPullDownToRefreshFailIcon = new android.graphics.drawable.BitmapDrawable(TESResources.getResources(), UIBitmapUtils.getColorImage(TESResources.getBitmap("uifw_recycler_refresh_fail"), mColor));
    }

    public final static int BALL_MARGIN_H = UIResourceDimen.dip2px(12);
    public final static int BALL_MARING_V = UIResourceDimen.dip2px(18);

    private AnimatingBall[] mBalls;

    final static int BALL_COUNT = 3;

    UIGdiMeasure gm;


    Paint mPaint = new Paint();

    /**
     * Height of the tip bar, which is also the distance it slides: it is hidden at an offset of
     * -CONTENT_HEIGHT and fully shown at 0.
     */
    final public static int CONTENT_HEIGHT = UIResourceDimen.dip2px(36);

    private String mCustomCompleteText = null;
    private boolean mShowRefreshIcon = true;

    /**
     * Posted by completeRefresh after the tip delay. It hides the tip, then restores the default
     * texts and their measurements, which a custom tip may have overwritten. It then moves to
     * SETTLING, which from a result state scrolls to the top and ends in WAIT. The hide is instant
     * for notcare because no tip was shown.
     */
    private Runnable mStayRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mStayRunnable run");
            hideToast(new Runnable() {
                @Override
                public void run() {
                    mCustomCompleteText = null;
                    gm.getStringWidthHeight(mPullDownToRefreshTextSuc, mPullDownToRefreshTextSucTextSize);
                    gm.getStringWidthHeight(mPullDownToRefreshTextFail, mPullDownToRefreshTextFailTextSize);
                    mShowRefreshIcon = true;
                    setRefreshState(REFRESH_STATE_SETTLING);
                }
            }, mRefreshState == REFRESH_STATE_NOTCARE ? true : false);
        }
    };

    /**
     * Chooses the success or failure text and icon in onDraw. A notcare result leaves it at its
     * previous value.
     */
    private boolean isSuccess = false;//是否刷新成功

    /**
     * The band runs from y=0 down to -getOffsetY(); for example, an offset of -60 fills 60 pixels.
     * The balls are positioned from startX, centring a span of two ball sizes plus two margins
     * across the width.
     */
    public void onDraw(Canvas canvas) {
        int sc = canvas.save();

        mPaint.setColor(refresh_bg_color);
        canvas.drawRect(0, 0, mCb.getWidth(), -mCb.getOffsetY(), mPaint);

        //遍历小球控件
        int startX = (mCb.getWidth() - (AnimatingBall.BALL_SIZE * 2 + BALL_MARGIN_H * 2)) / 2;// 小球起始的位置，使其总体对齐中间

        // While a success or failure tip is up, the balls are hidden and the tip takes their
        // place.
        if(mRefreshState != REFRESH_STATE_FAILED && mRefreshState != REFRESH_STATE_SUCCESSS) {
            for (int i = 0; i < mBalls.length; i++) {
                mBalls[i].draw(canvas, mCb.getOffsetY(), Integer.MAX_VALUE, startX);
            }
        }

        // The layer alpha fades the whole tip, background included; for example, an alpha of 0.5
        // gives 127. Drawing then shifts down by the offset and clips to the bar.
        if(mRefreshToastOffsetY > -CONTENT_HEIGHT) {//提示条可见时才绘制，节省绘制量
            int alpha = (int) (255 * mRefreshToastAlpha);
            int count = canvas.saveLayerAlpha(0, mRefreshToastOffsetY, mCb.getWidth(), CONTENT_HEIGHT, alpha, Canvas.ALL_SAVE_FLAG);
            canvas.translate(0, mRefreshToastOffsetY);
            canvas.clipRect(0, 0, mCb.getWidth(), CONTENT_HEIGHT);
            canvas.drawColor(mTipsBgColor);

            String text;
            if(!TextUtils.isEmpty(mCustomCompleteText)) {
                text = mCustomCompleteText;
            } else {
                text = isSuccess ? mPullDownToRefreshTextSuc :  mPullDownToRefreshTextFail;
            }
            // When custom text is set, completeRefresh has measured it into both size objects, so
            // the width matches the text whichever result flag is set.
            int width  =  !isSuccess ? mPullDownToRefreshTextFailTextSize.mWidth  :  mPullDownToRefreshTextSucTextSize.mWidth;
            int height = !isSuccess ? mPullDownToRefreshTextFailTextSize.mHeight : mPullDownToRefreshTextSucTextSize.mHeight;
            mPaint.setTextSize(UIResourceDimen.dip2px(12));
            mPaint.setColor(mColor);
            // Integer division centres the text vertically; for example, a bar of 36 with text 14
            // high gives startY 11.
            float startY = (CONTENT_HEIGHT - height) / 2;
            if(mShowRefreshIcon) {
                int icon_count = canvas.save();
                Drawable preToast = !isSuccess ?  mPullDownToRefreshFailIcon : mPullDownToRefreshSucIcon;
                // Icon, gap and text are centred as one group. For example, width 1080, icon 36,
                // gap 8 and text 100 give startx (1080-144)/2 = 468, and the text starts at
                // 468+36+8 = 512.
                int startx = (mCb.getWidth() - preToast.getIntrinsicWidth() - mPullDownToRefreshDistanceBetweenIconText - width) / 2;
                int starty = (CONTENT_HEIGHT - preToast.getIntrinsicHeight()) / 2;
                preToast.setBounds(startx, starty, startx + preToast.getIntrinsicWidth(), starty + preToast.getIntrinsicHeight());
                preToast.draw(canvas);
                canvas.restoreToCount(icon_count);
                UIStringUtils.drawText(canvas, mPaint, startx + preToast.getIntrinsicWidth() + mPullDownToRefreshDistanceBetweenIconText, startY, text);
            } else {
                final float startX2 = (mCb.getWidth() - width)/2;
                UIStringUtils.drawText(canvas, mPaint, startX2, startY, text);
            }

            canvas.restoreToCount(count);
        }
        canvas.restoreToCount(sc);
    }


    /**
     * Also true when the content is shorter than the view, so a short list always counts as being
     * in the refresh area.
     */
    public boolean isInRefreshArea() {
        int totalHeight = mCb.getTotalHeight();
        return mCb.getOffsetY() < 0 || mCb.getHeight() > totalHeight;
    }

    /**
     * Returns false, without changing state, when over-scroll is disabled in the refresh area;
     * otherwise it moves between PULLING and WAIT.
     */
    public boolean onScrolled() {
        if (isInRefreshArea()) {
            if(!mCb.getOverScrollEnabled()) {
                return false;
            }
            setRefreshState(REFRESH_STATE_PULLING);
        } else {
            setRefreshState(REFRESH_STATE_WAIT);
        }
        return true;
    }


    /**
     * Returns true when the header has taken over the release. With mContentheight 90, an offset
     * of -120 passes the threshold and the header scrolls to height 90, then refreshes; -50
     * scrolls back to the top. SETTLING must already be set when the listener fires, because only
     * a move from SETTLING or WAIT to ING starts the balls and calls onRefresh.
     */
    public boolean onUpAction(boolean canGoRefresh) {
        Log.d(TAG, "onUpAction");
        if(!canGoRefresh) {
            Log.d(TAG, "onUpAction,!canGoRefresh,return early");
            return false;
        }

        if(isInRefreshArea()) {
            if(mRefreshState == REFRESH_STATE_PULLING) {
                if (mCb.getOffsetY() < -mContentheight) {
                    Log.d(TAG, "onUpAction,scroll to show header");
                    mCb.scrollToShowHeader(mContentheight, new OnScrollFinishListener() {
                        @Override
                        public void onScrollFinished() {
                            setRefreshState(REFRESH_STATE_ING);
                        }
                    });
                    setRefreshState(REFRESH_STATE_SETTLING);
                } else {
                    Log.d(TAG, "onUpAction,scrollToTop");
                    mCb.scrollToTop(new OnScrollFinishListener() {
                        @Override
                        public void onScrollFinished() {
                            setRefreshState(REFRESH_STATE_WAIT);
                        }
                    });
                    setRefreshState(REFRESH_STATE_SETTLING);
                }
                return true;
            } else if(mRefreshState == REFRESH_STATE_ING) {
                Log.d(TAG, "onUpAction,pulling");
                return true;
            } else {
                Log.d(TAG, "onUpAction,not pulling or settling");
            }
        } else {
            Log.d(TAG, "onUpAction,not in overscroll area");
        }
        return false;
    }

    /**
     * Also true during the result states, so it stays true while the tip is showing and until the
     * header has settled.
     */
    public boolean isRefreshing() {
        return mRefreshState == REFRESH_STATE_ING || mRefreshState == REFRESH_STATE_SUCCESSS
                || mRefreshState == REFRESH_STATE_FAILED || mRefreshState == REFRESH_STATE_NOTCARE;
    }
    /**
     * Restarts the ball animations only when in ING; in other states it does nothing.
     */
    public void restoreRefresh() {
        if(mRefreshState == REFRESH_STATE_ING) {
            for(int i = 0; i< mBalls.length;i++) {
                mBalls[i].animateRefresh();
            }
        }
    }

    /**
     * Works only from WAIT. When anim is true the header jumps into place and the refresh starts
     * immediately; otherwise it scrolls smoothly through SETTLING and reaches ING in the scroll
     * listener.
     */
    public void startRefresh(boolean anim) {
        Log.d(TAG, "startRefresh:init="+anim);
        if(mRefreshState == REFRESH_STATE_WAIT) {
            Log.d(TAG, "startRefresh:1");
            if(anim) {
                mCb.scrollToShowHeaderAtOnce(mContentheight);
                setRefreshState(REFRESH_STATE_ING);
            } else {
                mCb.scrollToShowHeader(mContentheight, new OnScrollFinishListener() {
                    @Override
                    public void onScrollFinished() {
                        setRefreshState(REFRESH_STATE_ING);
                    }
                });
                setRefreshState(REFRESH_STATE_SETTLING);
            }
        }
    }
    /**
     * Shows the default text with its icon and hides the tip after 1200 ms.
     */
    public void completeRefresh(int state) {
        completeRefresh(state, null , true  ,1200);
    }

    public void stopRefresh() {
        for(AnimatingBall b : mBalls) {
            b.stopAllAnimators();
        }
    }

    /**
     * Ignored unless refreshing. If the header is still pulled down, it moves to the result state
     * (success or failure slides the tip in) and schedules mStayRunnable; a notcare result hides
     * after 0 ms. If the header has already scrolled away, it jumps to the top, returns to WAIT
     * and resets the tip text without showing anything.
     */
    public void completeRefresh(int state, String completeTips, boolean showRefreshIcon, long delayHideTime) {

        if(mRefreshState != REFRESH_STATE_ING) {
            Log.d(TAG, "completeRefresh:return early,mRefreshState="+mRefreshState);
            return;
        }

        if(!TextUtils.isEmpty(completeTips)) {
            mCustomCompleteText = completeTips;
            mShowRefreshIcon = showRefreshIcon;
            // The custom text is measured into both size objects because onDraw picks a size by
            // the result flag; this way either choice fits the custom text.
            gm.getStringWidthHeight(mCustomCompleteText, mPullDownToRefreshTextSucTextSize);
            gm.getStringWidthHeight(mCustomCompleteText, mPullDownToRefreshTextFailTextSize);
        }

        if (mCb.getOffsetY() < 0) {
            Log.d(TAG, "completeRefresh offset<=0");
            if(state == REFRESH_RESULT_SUCCESSS) {
                setRefreshState(REFRESH_STATE_SUCCESSS);
                isSuccess =true;
            } else if(state == REFRESH_RESULT_FAILED) {
                setRefreshState(REFRESH_STATE_FAILED);
                isSuccess =false;
            }else if(state ==REFRESH_RESULT_NOTCARE) {
                setRefreshState(REFRESH_STATE_NOTCARE);
            }
            // Drops any earlier hide runnable and any pending scroll listener, such as one that
            // would set ING or WAIT, so that only the newly posted hide drives the header
            // afterwards.
            mCb.removeCallbacksDelegate(mStayRunnable);
            mCb.removeOnScrollFinishListener();

            mCb.postDelayedDelegate(mStayRunnable,  state == REFRESH_RESULT_NOTCARE ? 0 : delayHideTime);

        } else {
            mCb.scrollToTopAtOnce();
            setRefreshState(REFRESH_STATE_WAIT);
            mCustomCompleteText = null;
            gm.getStringWidthHeight(mPullDownToRefreshTextSuc, mPullDownToRefreshTextSucTextSize);
            gm.getStringWidthHeight(mPullDownToRefreshTextFail, mPullDownToRefreshTextFailTextSize);
            mShowRefreshIcon = true;
        }
    }

    /**
     * 判断下拉刷新的图标是否展示，该方法中未判断别的状态，外部需自行看情况判断
     * @return 刷新状态不是等待状态时返回true
     */
    public boolean isRefreshHeaderShowing(){
        return mRefreshState != REFRESH_STATE_WAIT;
    }

    /**
     * Each ball receives this header in its constructor and asks for redraws through it; the
     * request is forwarded to the host view.
     */
    @Override
    public void postInvalidate() {
        mCb.postInvalidate();
    }
}
