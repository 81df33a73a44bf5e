/*
 * Implements a swipe-driven page stack on top of QBViewFlipper, where the top child is the current
 * page and the child beneath it is the previous page. onInterceptTouchEvent and fatherHasHandle
 * decide whether a drag belongs to this container or to a child. onTouchEvent then translates the
 * two top children by hand, with the lower one moving in parallax. On release, snapToDestination
 * starts a Scroller. computeScroll replays its offsets into the same translations and calls
 * animationEnd when the scroll finishes. Shared fields (mShowType, mIsShowingNext,
 * mDeltaX/mDeltaY, percent) carry the gesture state through these steps, and registered
 * ViewFlipperAnimationListeners, including the inner ViewClipper, receive start, progress and end
 * callbacks.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.ui.RotateScreenManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.CurvedInterpolator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.CanScrollChecker;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBOnDrawListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewFlipper;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewGroup;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ViewFlipperAnimationListener;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持左右滑动的ViewFlipper实现
 */

public class GestureViewFlipper extends QBViewFlipper implements
        CanScrollChecker.CanScrollInterface {
    /**
     * Queried at most once per gesture, on a touch-down near the right edge, to decide whether a
     * forward swipe may bring in the next page; null means forward swipes are never taken.
     */
    public AskNativePageCanShowNextListener mAskNativePageCanShowNextListener;
    private static final int TOUCH_MOVE_DELTA_FINISH_ACTIVITY = 300;
    public static final int SHOW_PREVIOUS_VIEW = 0;
    public static final int STAY_CURRENT_VIEW = 1;
    public static final int SHOW_NEXT_VIEW = 2;
    public static final int SCROLL_ANIMATION_END = 3;
    public static final int SHOW_TYPE_DEFAULT = -1;
    /**
     * Widths, in dp, of the edge strip where a touch-down counts as an edge swipe; setSpecialEdge
     * and recoverEdge switch between them.
     */
    static final int common_gesture_edge = 30; //DP
    static final int special_gesture_edge = 15; //DP
    /**
     * Duration, in milliseconds, passed to every Scroller.startScroll call in this class.
     */
    private int ANIMATION_DURING;
    /**
     * Static, so each constructor overwrites it for every instance; the drag must pass this
     * distance before it is intercepted, and it is subtracted from drag deltas so that the page
     * starts moving from zero.
     */
    private static int TOUCH_STATE_SCROLLING = 30;
    /**
     * Pixel width of the active edge strip, converted from one of the dp constants above.
     */
    private int TOUCH_DOWN_EDGE = 0;

    private int mTouchDownX = 0;
    private int mTouchDownY = 0;
    /**
     * Progress of the current gesture or animation, from 0 to 100; it drives the mask alpha and is
     * passed to listeners in onAnimation.
     */
    private float percent = 0;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private Drawable mBg;
    private Drawable mBgTop;
    private Paint mPaint;
    private Rect mRect;
    /**
     * Clips the previous page so that only the strip left of the current page's edge is drawn; it
     * is registered as an animation listener in init.
     */
    private ViewClipper mClipper;
    private Drawable mMask;
    private Matrix mCurrMatrix;
    /**
     * Refreshed from the last and second-to-last children by setViewStatus, showNext, showPrevious
     * and animationEnd; null when the flipper has fewer than two children.
     */
    View mCurrentView;
    View mPreviousView;
    /**
     * Translation currently applied to the top page along the active axis; the other axis is
     * forced to 0 while dragging.
     */
    int mDeltaX = 0;
    int mDeltaY = 0;
    /**
     * Offset at which the scroller was stopped by scrollerForceFinished; it is added to later drag
     * deltas so the page continues from where it was, and it is zeroed on release.
     */
    private int mHasScrollDelta = 0;
    boolean mFlipHorizontal = true;
    private int mScreenHeight = DeviceUtils.getHeight(MidPageController.sContext);
    private int mScreenWidth = DeviceUtils.getWidth(MidPageController.sContext);
    /**
     * Parallax factor for the previous page: it moves 0.35 px for each pixel the current page
     * moves.
     */
    private float mStart = 0.35f;
    /**
     * Start offset of the previous page. For a width of 1080 it is 378, so the previous page sits
     * at -378 when mDeltaX is 0 and reaches 0 when mDeltaX is 1080.
     */
    private int mPreviousStart = (int) (mScreenWidth * mStart);
    /**
     * A release beyond this fraction of the shorter screen side completes the flip unless the
     * finger is moving back.
     */
    private float mTheMiddle = 0.5f;
    /**
     * Fraction of the shorter screen side that a short drag must exceed for a fast fling to still
     * complete the flip.
     */
    private float mSpeed = 0.2f;
    /**
     * Minimum fling speed, in px per second, for a short drag to complete the flip.
     */
    private int mMinimumRemoveVelocity = MidPageUtils.dp2px(500);
    private boolean isTouchMove = false;
    /**
     * Lets the rotation lock request and isTouchMoveStart fire only on the first intercepted move
     * of each drag; ACTION_UP resets it.
     */
    private boolean isFristTimeMove = true;
    private boolean isEditMode = false;
    private boolean editModeNeedScroll = false;
    private boolean isFinish = false;
    private Context mContext;
    boolean mNeedGesture = true;
    boolean mFunctionWindowLastViewNeedGesture = true;
    /**
     * Used by fatherHasHandle for non-special views to refuse the first qualifying move of a
     * gesture; it is reset on ACTION_UP of an intercepted drag.
     */
    private boolean mIsFristTimeMove = true;
    private boolean mForceScrollStop = false;
    private boolean mFunctionWindowGestureMode = false;
    private boolean mLockScreen = false;
    public boolean mSpecialView = false;
    public boolean mNativePage = false;
    /**
     * Cached answer from mAskNativePageCanShowNextListener for this gesture; mIsFristTimeAsk keeps
     * the listener from being asked again until animationEnd or setInitData resets both.
     */
    private boolean mNativePageCanGoNext = false;
    private boolean mIsFristTimeAsk = true;
    /**
     * True while a forward gesture brings the top page in from the right edge, as opposed to
     * dragging it away to reveal the previous page; this flips the sign of most delta and velocity
     * checks.
     */
    private boolean mIsShowingNext = false;

    public boolean mHasFristImagePrepare = true;
    List<ViewFlipperAnimationListener> animationListeners = new ArrayList<ViewFlipperAnimationListener>();
    /**
     * Which outcome the running drag or animation is heading for: one of the SHOW_* or
     * STAY_CURRENT_VIEW constants, or SHOW_TYPE_DEFAULT when idle.
     */
    int mShowType = SHOW_TYPE_DEFAULT;
    private boolean mHasStartScroll = false;
    private boolean mHasStartSwitch = false;
    private boolean mNeedSpring = true;
    public boolean mForceEdge = false;
    private boolean mSyncAnimationEnd = false;
    private boolean mShowContentAreaSkin = false;

    public boolean mToolBarEnabled = false;
    boolean mFastStartMode = true;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created this view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 parks the previous page after a stay-current outcome: its translation
                // is reset and it is hidden, so only the top page remains drawn.
                case 1:
                    // 隐藏上一个View并复位其位移
                    if (mPreviousView != null && mCurrentView != null) {
                        ViewCompat.setTranslationX(mPreviousView, 0);
                        mPreviousView.setVisibility(View.GONE);
                    }
                    break;
                // Notifies listeners with the pending mShowType before delegating the actual page
                // change to the base flipper, then clears the type so later draws and touches see
                // an idle state.
                case SCROLL_ANIMATION_END:
                    for (ViewFlipperAnimationListener l : animationListeners) {
                        l.onAnimationEnd(mShowType, true);
                    }
                    switch (mShowType) {
                        case SHOW_PREVIOUS_VIEW:
                            superShowPrevious();
                            break;
                        case STAY_CURRENT_VIEW:
                            mHandler.sendEmptyMessage(1);
                            break;
                        case SHOW_NEXT_VIEW:
                            superShowNext();
                            break;
                        default:
                            break;
                    }
                    mShowType = SHOW_TYPE_DEFAULT;
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Also restores the scroll duration to 300 ms.
     */
    public void setNeedSpring(boolean need) {
        this.mNeedSpring = need;
        this.ANIMATION_DURING = 300;
    }

    /**
     * When enabled, computeScroll clears mIsScrollAnimation right after animationEnd; otherwise
     * touches stay blocked until a posted runnable runs.
     */
    public void setEnableSyncAnimationEnd(boolean need) {
        this.mSyncAnimationEnd = need;
    }

    public void setHasStartSwitch(boolean need) {
        mHasStartSwitch = need;
    }

    public void setHasStartScroll(boolean need) {
        mHasStartScroll = need;
    }

    /**
     * Ignored while a scroll animation or drag is active, so the axis cannot change in the middle
     * of a gesture whose deltas were computed for the other axis.
     */
    public void setHorizontalScroll(boolean need) {
        if (!mIsScrollAnimation && !isTouchMove) {
            mFlipHorizontal = need;
        }
    }

    /**
     * Recomputes the parallax start offset for the new width and restores the common edge width.
     */
    public void screenWidthChange(int width) {
        mScreenWidth = width;
        mPreviousStart = (int) (mScreenWidth * mStart);
        TOUCH_DOWN_EDGE = MidPageUtils.dp2px(common_gesture_edge);
    }

    /**
     * Narrows the edge strip to 15 dp until recoverEdge or screenWidthChange restores 30 dp.
     */
    public void setSpecialEdge() {
        TOUCH_DOWN_EDGE = MidPageUtils.dp2px(special_gesture_edge);
    }

    public void recoverEdge() {
        TOUCH_DOWN_EDGE = MidPageUtils.dp2px(common_gesture_edge);
    }

    public void setEditMode(boolean isEdit) {
        this.isEditMode = isEdit;
    }

    public void setEditModeNeedScroll(boolean need) {
        editModeNeedScroll = need;
    }

    public void setAnimationListener(ViewFlipperAnimationListener l) {
        animationListeners.add(l);
    }

    public void removeAnimationListener(ViewFlipperAnimationListener l) {
        animationListeners.remove(l);
    }

    /**
     * When set, gestures and animations skip the RotateScreenManager request/cancel calls.
     */
    public void setNeedLockScreen(boolean need) {
        mLockScreen = need;
    }

    /**
     * mSpecialView starts as true, so by default only edge swipes are intercepted.
     */
    public GestureViewFlipper(Context context) {
        super(context);
        init(context);
        mContext = context;
        ANIMATION_DURING = 300;
        TOUCH_DOWN_EDGE = MidPageUtils.dp2px(common_gesture_edge);
        TOUCH_STATE_SCROLLING = ViewConfiguration.get(context).getScaledTouchSlop();
        mSpecialView = true;
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Sets up the scroller with a CurvedInterpolator, the clipper listener and the shadow mask
     * drawable.
     */
    private void init(Context context) {
        mScroller = new Scroller(context,
                new CurvedInterpolator(1));
        mPaint = new Paint();
        mClipper = new ViewClipper();
        setAnimationListener(mClipper);
        initBitmapBg();
        mCurrMatrix = new Matrix();
        // If loading the mask runs out of memory, mMask stays null and dispatchDraw simply skips
        // the shadow.
        try {
            mMask = TESResources.getDrawable("viewflipper_mask");
        }catch(OutOfMemoryError e){
        }
        mPaint.setStyle(Paint.Style.FILL);
        mRect = new Rect();
    }

    public void setFunctionWindowGestureMode(boolean need) {
        mFunctionWindowGestureMode = need;
    }

    /**
     * Stops a running scroll and pins the top page at the scroller's current offset, then marks
     * the drag as started so later moves resume from mHasScrollDelta. It returns false, changing
     * nothing, when fewer than two children exist.
     */
    private boolean scrollerForceFinished() {
        if (setViewStatus()) {
            isTouchMove = true;
            android.util.Log.d("TMYGESTURE", "scrollerForceFinished");
            mScroller.forceFinished(true);
            hasScroll = false;
            isSnapTo = false;
            // Scroller positions are negative during a backward flip, so the absolute value is the
            // page's rightward translation.
            mHasScrollDelta = Math.abs(mScroller.getCurrX());
            ViewCompat.setTranslationX(mCurrentView, mHasScrollDelta);
            return true;
        }
        return false;
    }

    private boolean ignoreCheck = false;
    private boolean mCanIntercept = true;

    /**
     * Drives the drag itself once interception has happened, and triggers the snap animation on
     * release. The velocity tracker collects every event so that snapToDestination can read fling
     * speed; it is recycled there.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                ignoreCheck = false;
                // The down event is consumed unless this is a special view that is mid-animation
                // and is not blocking interception.
                if (mIsScrollAnimation && mNeedGesture && !mCanIntercept
                        || !mSpecialView || !mIsScrollAnimation) {
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: { //抬起手指
                ignoreCheck = false;
                int delta;
                if (mFlipHorizontal) {
                    // Distance dragged past the slop, plus any offset carried over from a stopped
                    // scroller. For example, down at x=10, up at x=500, slop 24 and no carry-over
                    // gives 466.
                    delta = (int) (event.getX()) - mTouchDownX
                            + mHasScrollDelta - TOUCH_STATE_SCROLLING;
                    // In forward mode the delta becomes how far the incoming page has travelled
                    // from the right edge; with a carried-over offset, the remaining screen
                    // distance is added back.
                    if (mIsShowingNext) {
                        if (mHasScrollDelta == 0) {
                            delta = Math.abs((int) event.getX() - mTouchDownX);
                        } else {
                            delta = Math.abs(-((int) event.getX() - mTouchDownX)
                                    + (mScreenWidth - mHasScrollDelta));
                        }
                    }
                    // Clamped so that snapToDestination never sees a distance beyond one full
                    // screen.
                    if (delta > mScreenWidth) {
                        delta = mScreenWidth;
                    }
                } else {
                    delta = (int) (event.getY()) - mTouchDownY
                            + mHasScrollDelta - TOUCH_STATE_SCROLLING;
                    if (mIsShowingNext) {
                        if (mHasScrollDelta == 0) {
                            delta = Math.abs((int) event.getY() - mTouchDownY);
                        } else {
                            delta = Math.abs(-((int) event.getY() - mTouchDownY)
                                    + (mScreenHeight - mHasScrollDelta));
                        }
                    }
                    if (delta > mScreenHeight) {
                        delta = mScreenHeight;
                    }
                }
                // Carry-over and first-move flag are reset before the early returns below, so the
                // next gesture starts fresh.
                mHasScrollDelta = 0;
                isFristTimeMove = true;
                if (isTouchMove) {
                    if (!setViewStatus()) {
                        return false;
                    }
                    // With exactly two children and last-view gestures disabled, the release is
                    // consumed without snapping, matching ACTION_MOVE, which also leaves the pages
                    // untouched in that case.
                    if (getChildCount() == 2) {
                        if (!mFunctionWindowLastViewNeedGesture) {
                            return true;
                        }
                    }
                    isTouchMove = false;
                    // isTouchMove is cleared before snapping, because computeScroll only runs
                    // animationEnd once no drag is active.
                    snapToDestination(delta);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: { //手指移动
                int deltaX = (int) (event.getX()) - mTouchDownX;
                int deltaY = (int) (event.getY()) - mTouchDownY;
                // A drag not yet claimed re-runs the interception test here, so a move that
                // reaches onTouchEvent first can still be handed back. Programmatic forward flips
                // skip this test.
                if (!isTouchMove & !mIsScrollAnimation) {
                    if (mShowType != SHOW_NEXT_VIEW) { // 是显示下一个View导致进出的滚动，直接不判断 isTouchMoveStart了
                        // 做一层是否属于外部的一些滚动事件判断，不拦截父亲的
                        if (!fatherHasHandle(deltaX, deltaY)) {
                            return false;
                        }
                    }

                }
                // Slop is subtracted so that the page begins at 0 exactly when the drag was
                // claimed, rather than jumping by the slop distance.
                mDeltaX = mHasScrollDelta + deltaX - TOUCH_STATE_SCROLLING;
                mDeltaY = mHasScrollDelta + deltaY - TOUCH_STATE_SCROLLING;

                // In forward mode the raw leftward drag is turned into a positive distance; it is
                // converted into a translation further down.
                if (mIsShowingNext) {
                    if (mHasScrollDelta == 0) {
                        mDeltaX = Math.abs(deltaX);
                        mDeltaY = Math.abs(deltaY);
                    } else {
                        mDeltaX = Math.abs(-deltaX
                                + (mScreenWidth - mHasScrollDelta));
                        mDeltaY = Math.abs(-deltaY
                                + (mScreenHeight - mHasScrollDelta));
                    }
                }

                // Negative or off-axis deltas are zeroed, so a backward drag can never push the
                // top page left of its resting place.
                if (mDeltaX < 0 || !mFlipHorizontal) {
                    mDeltaX = 0;
                }
                if (mDeltaY < 0 || mFlipHorizontal) {
                    mDeltaY = 0;
                }
                if (isTouchMove) {
                    if (!setViewStatus()) {
                        return false;
                    }
                    // On the first claimed move of a drag that has a page underneath, screen
                    // rotation is locked (unless mLockScreen) and listeners learn that a drag
                    // began.
                    if ((!isLastView()) && isFristTimeMove) {
                        isFristTimeMove = false;
                        if (!mLockScreen) {
                            RotateScreenManager.getInstance().request(null, 5, 2);
                        }
                        for (ViewFlipperAnimationListener l : animationListeners) {
                            l.isTouchMoveStart();
                        }

                    }
                    int deltaXAbs = Math.abs(mDeltaX);
                    int deltaYAbs = Math.abs(mDeltaY);

                    // Integer arithmetic: 540 * 100 / 1080 gives 50, so percent moves in whole
                    // steps before being clamped to 0..100.
                    if (mFlipHorizontal) {
                        percent = Math
                                .abs((float) (deltaXAbs * 100 / mScreenWidth));
                    } else {
                        percent = Math
                                .abs((float) (deltaYAbs * 100 / mScreenHeight));
                    }

                    // While the finger is down the outcome is still undecided, so listeners and
                    // dispatchDraw see STAY_CURRENT_VIEW.
                    mShowType = STAY_CURRENT_VIEW;
                    if (percent > 100) {
                        if (mFlipHorizontal) {
                            mDeltaX = mScreenWidth;
                        } else {
                            mDeltaY = mScreenHeight;
                        }
                        percent = 100;
                    }
                    if (percent < 0) {
                        percent = 0;
                    }
                    // In function-window mode the pages are only moved when more than two children
                    // exist, and the normal path below is skipped either way.
                    if (mFunctionWindowGestureMode) { // 功能窗口特殊情况
                        if (getChildCount() > 2) {
                            if (mFlipHorizontal) {
                                ViewCompat.setTranslationX(mCurrentView, mDeltaX);
                                ViewCompat
                                        .setTranslationX(
                                                mPreviousView,
                                                -(int) (mPreviousStart - mDeltaX
                                                        * mStart));
                            } else {
                                ViewCompat.setTranslationY(mCurrentView, mDeltaY);
                                ViewCompat
                                        .setTranslationY(
                                                mPreviousView,
                                                -(int) ((int) (mScreenHeight * mStart) - mDeltaY
                                                        * mStart));
                            }
                            mClipper.setView(mPreviousView);
                            invalidate();
                            for (ViewFlipperAnimationListener l : animationListeners) {
                                l.onAnimation(percent, mShowType);
                            }
                        }
                        break;
                    }
                    // Forward mode: the top page sits at width minus the dragged distance, so
                    // dragging 300 px on a 1080 px screen places it at 780 and it slides in from
                    // the right.
                    if (mIsShowingNext) {
                        if (mFlipHorizontal) {
                            mDeltaX = mScreenWidth - mDeltaX;
                        } else {
                            mDeltaY = mScreenHeight - mDeltaY;
                        }
                    }

                    // With two children and last-view gestures disabled, the drag is tracked but
                    // nothing moves.
                    if (!mFunctionWindowLastViewNeedGesture) {
                        if (getChildCount() == 2) {
                            break;
                        }
                    }
                    // Parallax: with width 1080 and mDeltaX 540, the current page is at 540 and
                    // the previous one at -(378 - 189) = -189.
                    if (mFlipHorizontal) {
                        ViewCompat.setTranslationX(mCurrentView, mDeltaX);
                        ViewCompat
                                .setTranslationX(mPreviousView,
                                        -(int) (mPreviousStart - mDeltaX
                                                * mStart));
                    } else {
                        ViewCompat.setTranslationY(mCurrentView, mDeltaY);
                        ViewCompat
                                .setTranslationY(
                                        mPreviousView,
                                        -(int) ((int) (mScreenHeight * mStart) - mDeltaY
                                                * mStart));
                    }

                    // Re-targets the clipper every move because the top two children may have
                    // changed since the last gesture.
                    mClipper.setView(mPreviousView);
                    invalidate();
                    for (ViewFlipperAnimationListener l : animationListeners) {
                        l.onAnimation(percent, mShowType);
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Re-reads the top two children and makes both visible so that the page underneath shows
     * during the drag; it returns false when fewer than two children exist.
     */
    private boolean setViewStatus() {
        mCurrentView = getChildAt(getChildCount() - 1);
        mPreviousView = getChildAt(getChildCount() - 2);
        if (mCurrentView == null || mPreviousView == null) {
            return false;
        }
        mCurrentView.setVisibility(View.VISIBLE);
        mPreviousView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Drops the top child without requesting a layout and never removes the last remaining child;
     * cached page references are left as they are.
     */
    public void removeLastView() {
        if (getChildCount() != 1) {
            super.removeViewsInLayout(getChildCount() - 1, 1);
        }
    }

    /**
     * Exposes the base flipper's showPrevious, which the override below replaces with the swipe
     * animation.
     */
    public void superShowPrevious() {
        super.showPrevious();
    }

    @Override
    public void showPrevious() {
        showPrevious(true);
    }

    /**
     * Flips back to the page underneath. It returns at once when only one child exists. With
     * animation, the scroller runs from 0 to minus one screen, so computeScroll slides the top
     * page fully off to the right and animationEnd runs when the scroll ends. canIntercept false
     * lets onTouchEvent consume touch-downs during that animation.
     */
    public void showPrevious(boolean scrollAnimation, boolean canIntercept) {
        if (getChildCount() - 1 == 0)
            return;
        if (scrollAnimation) {
            mIsScrollAnimation = true;
            mCanIntercept = canIntercept;
            for (ViewFlipperAnimationListener l : animationListeners) {
                l.onAnimationStart(SHOW_PREVIOUS_VIEW);
            }

            // The clipper is pointed at the page underneath before visibility changes, so the
            // first animated frame is already clipped.
            mCurrentView = getChildAt(getChildCount() - 1);
            mPreviousView = getChildAt(getChildCount() - 2);
            mClipper.setView(mPreviousView);
            if (mPreviousView != null && mCurrentView != null) {
                mPreviousView.setVisibility(View.VISIBLE);
                mCurrentView.setVisibility(View.VISIBLE);

                mShowType = SHOW_PREVIOUS_VIEW;
                if (!mLockScreen) {
                    RotateScreenManager.getInstance().request(null, 5, 2);
                }
                hasScroll = false;
                isSnapTo = false;
                mPreComputeScroll = 0;
                if (mFlipHorizontal) {
                    mScroller.startScroll(0, 0, -mScreenWidth, 0,
                            ANIMATION_DURING);
                } else {
                    mScroller.startScroll(0, 0, 0, -mScreenHeight,
                            ANIMATION_DURING);
                }
                invalidate();
            }
        } else {
            mShowType = SHOW_PREVIOUS_VIEW;
            if (getChildCount() >= 2) {
                mPreviousView = getChildAt(getChildCount() - 2);
                mCurrentView = super.getChildAt(getChildCount() - 1);
                if (mPreviousView != null) {
                    mPreviousView.setVisibility(View.VISIBLE);
                    mPreviousView.invalidate();
                    animationEnd(false);
                }
            }
        }
    }

    public void showPrevious(boolean scrollAnimation) {
        showPrevious(scrollAnimation, true);
    }

    public void superShowNext() {
        super.showNext();
    }

    @Override
    public void showNext() {
        showNext(true);
    }

    public void setFunctionWindowNeedGesture(boolean need) {
        mNeedGesture = need;
    }

    /**
     * Brings the top child in as a new page. With animation, the scroller runs from minus one
     * screen up to 0, so the top page's translation goes from the full width down to 0 and it
     * slides in from the right over the previous page. The child itself must already have been
     * added.
     */
    public void showNext(boolean scrollAnimation) {
        if (scrollAnimation) {
            mIsScrollAnimation = true;
            for (ViewFlipperAnimationListener l : animationListeners) {
                l.onAnimationStart(SHOW_NEXT_VIEW);
            }
            mPreviousView = getChildAt(getChildCount() - 2);
            mCurrentView = getChildAt(getChildCount() - 1);

            if (mCurrentView != null && mPreviousView != null) {
                mClipper.setView(mPreviousView);
                mPreviousView.setVisibility(View.VISIBLE);
                mCurrentView.setVisibility(View.VISIBLE);
                mShowType = SHOW_NEXT_VIEW;
                if (!mLockScreen) {
                    RotateScreenManager.getInstance().request(null, 5, 2);
                }
                hasScroll = false;
                isSnapTo = false;
                // Forward mode starts the translation at a full screen, so the first frame shows
                // the new page just outside the right edge.
                mPreComputeScroll = mScreenWidth;
                if (mFlipHorizontal) {
                    mScroller.startScroll(-mScreenWidth, 0, mScreenWidth, 0,
                            ANIMATION_DURING);
                } else {
                    mScroller.startScroll(0, -mScreenHeight, 0, mScreenHeight,
                            ANIMATION_DURING);
                }
                invalidate();
            }
        } else {
            // The non-animated path settles the visibility and listener state immediately through
            // animationEnd(false).
            mShowType = SHOW_NEXT_VIEW;
            mCurrentView = getChildAt(getChildCount() - 1);
            if (mCurrentView != null) {
                mCurrentView.setVisibility(View.VISIBLE);
                if (super.getChildCount() > 1) {
                    mPreviousView = super.getChildAt(getChildCount() - 2);
                }
                animationEnd(scrollAnimation);
            }
        }
    }

    /**
     * Returns the cached top page rather than the base flipper's displayed child; it is null until
     * a flip, drag or setInitData fills it.
     */
    @Override
    public View getCurrentView() {
        return mCurrentView;
    }

    /**
     * Used when the drag starts in edit mode: it claims the drag only if edit mode allows
     * scrolling, and records that choice in isTouchMove.
     */
    private boolean isEditMode() {
        if (editModeNeedScroll) {
            isTouchMove = true;
            return true;
        } else {
            isTouchMove = false;
            return false;
        }
    }

    /**
     * Delayed-scroll handshake: with mDelayScroll on, fatherHasHandle refuses the first two
     * qualifying moves. If a child consumes any non-down event meanwhile, dispatchTouchEvent sets
     * mChildStartScroll, and the container then leaves the whole gesture to that child.
     */
    boolean mDelayScroll = false;
    boolean mReadyScroll = false;
    int mReadyScrollCount = 0;
    boolean mChildStartScroll = true;
    /**
     * Width of the shadow strip drawn along the top page's leading edge.
     */
    private int mMaskDrawableWidth = UIResourceDimen.dip2px(12.0f);

    /**
     * Records the touch-down point that all later deltas are measured from, and resets the
     * per-gesture flags.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mReadyScroll = false;
                ignoreCheck = false;
                mChildStartScroll = false;
                mTouchDownX = (int) event.getX();
                mTouchDownY = (int) event.getY();
                // During a flip animation with gestures enabled, the touch-down is taken so the
                // children do not receive it.
                if (mIsScrollAnimation && mNeedGesture) {
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP: {
                // A release is intercepted only for a drag this container already claimed.
                if (isTouchMove) {
                    mIsFristTimeMove = true;
                    return true;
                }
                return false;
            }

            case MotionEvent.ACTION_CANCEL:
                ignoreCheck = false;
                if (isTouchMove)
                    return true;
                return false;
            case MotionEvent.ACTION_MOVE: {
                int deltaX = (int) (event.getX()) - mTouchDownX;
                int deltaY = (int) (event.getY()) - mTouchDownY;
                // Each move re-runs the claim test; once it returns true, later events go to
                // onTouchEvent.
                return fatherHasHandle(deltaX, deltaY);
            }
        }
        return false;
    }

    /**
     * Decides whether a drag belongs to this container, and sets isTouchMove to match. It is
     * checked in order: gestures enabled, a dominant horizontal movement past the slop, the
     * delayed-scroll handshake, and then, depending on mSpecialView, either edge zones or whether
     * content under the finger can scroll. Every refusal clears isTouchMove.
     */
    private boolean fatherHasHandle(int deltaXPre, int deltaYPre) {
        if (!mNeedGesture) {
            isTouchMove = false;
            return false;
        }

        if (mHasFristImagePrepare) { // 第一图片没有搞定之前等待，不预处理
            // Horizontal drags must be at least three times their vertical movement; a leftward
            // deltaX fails this test, since it is less than any non-negative value. For example,
            // dx=90 and dy=40 is refused because 90 < 120.
            if ((mFlipHorizontal && deltaXPre < Math.abs(deltaYPre) * 3) ||
                    mHasStartScroll
                    || mHasStartSwitch
                    || mChildStartScroll) {
                // 横向滑动不够明显或已有其他滚动时，不拦截
                isTouchMove = false;
                return false;
            }
            if (mFlipHorizontal) {
                // Below the touch slop nothing is claimed yet, so a tap or small jitter still
                // reaches the children.
                if (deltaXPre < TOUCH_STATE_SCROLLING) {
                    // 如果向左向右滑动的距离小于静态的距离，不拦截
                    isTouchMove = false;
                    return false;
                }
            } else {
                if (deltaYPre < TOUCH_STATE_SCROLLING) {
                    // 如果向上或者向下滑动的距离小于静态的距离，不拦截
                    isTouchMove = false;
                    return false;
                }
            }
            // With delayed scrolling, the first qualifying move only arms mReadyScroll and the
            // second only counts; both return false, and the third claims the drag if no child
            // started scrolling in between.
            if (mDelayScroll && !mReadyScroll) { // 如果不是第二次触发
                mReadyScrollCount = 0;
                mReadyScroll = true;
            } else if (mDelayScroll && mReadyScroll && mReadyScrollCount < 1) {
                mReadyScrollCount++;
            } else {
                if (mSpecialView) {
                    // Left-edge touch-down: a backward swipe, claimed unless only one child is
                    // left, outside function-window mode.
                    if (mTouchDownX < TOUCH_DOWN_EDGE) {
                        if (isEditMode) {
                            return isEditMode();
                        }
                        if (!mFunctionWindowGestureMode) {
                            if (isLastView()) {
                                isTouchMove = false;
                                return false;
                            }
                        }
                        isTouchMove = true;
                        return true;
                    } else if (mTouchDownX > mScreenWidth - TOUCH_DOWN_EDGE) {
                        // Right-edge touch-down: the listener decides whether a forward swipe is
                        // allowed, and a yes switches the gesture into forward mode.
                        if (mAskNativePageCanShowNextListener != null && mIsFristTimeAsk) { // 第一次接触的时候，反馈消息
                            mIsFristTimeAsk = false;
                            mNativePageCanGoNext = mAskNativePageCanShowNextListener
                                    .askNativePageCanShowNext();
                        }
                        if (isEditMode) {
                            return isEditMode();
                        }
                        if (mNativePageCanGoNext) {
                            mIsShowingNext = true;
                            isTouchMove = true;
                            return true;
                        } else {
                            isTouchMove = false;
                            return false;
                        }
                    }
                    isTouchMove = false;
                    return false;
                } else {
                    // Without edge limits, any position may start a backward swipe, but the first
                    // qualifying move is skipped and nested scrollable content takes priority.
                    if (!mFunctionWindowGestureMode) {
                        if (isLastView()) {
                            isTouchMove = false;
                            return false;
                        }
                    }
                    if (isEditMode) {
                        return isEditMode();
                    }
                    // Skips the first qualifying move after each intercepted release;
                    // mIsFristTimeMove is set again only in onInterceptTouchEvent ACTION_UP.
                    if (mIsFristTimeMove) {
                        mIsFristTimeMove = false;
                        isTouchMove = false;
                        return false;
                    }
                    if (getChildCount() == 2) {
                        if (!mFunctionWindowLastViewNeedGesture) {
                            isTouchMove = false;
                            return false;
                        }
                    }
                    // If CanScrollChecker reports content under the finger that can still scroll
                    // along this axis, the gesture is left to it. onOverScroll sets ignoreCheck
                    // when that content is at its edge, which skips this check.
                    if (mFlipHorizontal) {
                        if (!ignoreCheck
                                && CanScrollChecker.canScroll(this, false, false,
                                deltaXPre, mTouchDownX + deltaXPre,
                                mTouchDownY + deltaYPre)) {
                            isTouchMove = false;
                            return false;
                        }
                    } else {
                        if (!ignoreCheck
                                && CanScrollChecker.canScroll(this, false, true,
                                deltaYPre, mTouchDownX + deltaXPre,
                                mTouchDownY + deltaYPre)) {
                            isTouchMove = false;
                            return false;
                        }
                    }
                    isTouchMove = true;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts visible views recursively: visible children plus all of their visible descendants,
     * with nothing counted inside gone or invisible groups. A visible group holding two visible
     * views gives 3.
     */
    private int computeViewCounts(ViewGroup vp) {
        int result = 0;
        int count = vp.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = vp.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                result++;
                if (child instanceof ViewGroup) {
                    result += computeViewCounts((ViewGroup) child);
                }
            }
        }
        return result;
    }

    int mPreComputeScroll = 0;
    private boolean mFirst = true;
    public boolean mIsScrollAnimation = false;
    boolean lockTouch = false;

    /**
     * Called during drawing. While the scroller runs, its absolute offset becomes the top page's
     * translation and the parallax offset of the page below, and percent is derived for listeners
     * and the mask. After it finishes, the first call with no drag active and an animation flagged
     * runs animationEnd.
     */
    @Override
    public void computeScroll() {
        System.currentTimeMillis();
        if (mScroller.computeScrollOffset()) {
            if (mFlipHorizontal) {
                // Offsets are negative for backward scrolls and negative-to-zero for forward ones,
                // so the absolute value is always the rightward translation.
                int currX = Math.abs(mScroller.getCurrX());
                android.util.Log.d("TMYGESTURE", "currX=" + mScroller.getCurrX());
                mDeltaX = currX;
                percent = Math.abs((float) (currX * 100.0 / mScreenWidth));
                // In forward mode percent is measured from the other end: a translation of 0 gives
                // 100 and a full width gives 0.
                if (mShowType == SHOW_NEXT_VIEW || mIsShowingNext) {
                    percent = Math.abs((float) (currX * 100.0 / mScreenWidth - 100));
                }
            } else {
                int currY = Math.abs(mScroller.getCurrY());
                mDeltaY = currY;
                percent = Math.abs((float) (currY * 100.0 / mScreenHeight));
                if (mShowType == SHOW_NEXT_VIEW || mIsShowingNext) {
                    percent = Math.abs((float) (currY * 100.0 / mScreenHeight - 100));
                }
            }
            if (mCurrentView != null) {
                if (mFlipHorizontal) {
                    android.util.Log.d("TMYGESTURE", "mDeltaX=" + mDeltaX);
                    ViewCompat.setTranslationX(mCurrentView, mDeltaX);
                }
                else {
                    ViewCompat.setTranslationY(mCurrentView, mDeltaY);
                }
            }
            // Both branches apply the same parallax formula to the page underneath.
            if (mFunctionWindowGestureMode) { // 功能窗口特殊情况
                if (mPreviousView != null) {
                    if (mFlipHorizontal) {
                        ViewCompat
                                .setTranslationX(
                                        mPreviousView,
                                        -(int) (mPreviousStart - mDeltaX
                                                * mStart));
                    } else {
                        ViewCompat
                                .setTranslationY(
                                        mPreviousView,
                                        -(int) ((int) (mScreenHeight * mStart) - mDeltaY
                                                * mStart));
                    }
                }
            } else {
                if (mPreviousView != null) {
                    if (mFlipHorizontal) {
                        ViewCompat
                                .setTranslationX(
                                        mPreviousView,
                                        -(int) (mPreviousStart - mDeltaX
                                                * mStart));
                    } else {
                        ViewCompat
                                .setTranslationY(
                                        mPreviousView,
                                        -(int) ((int) (mScreenHeight * mStart) - mDeltaY
                                                * mStart));
                    }
                }
            }
            for (ViewFlipperAnimationListener l : animationListeners) {
                l.onAnimation(percent, mShowType);
            }
            hasScroll = true;
            android.util.Log.d("TMYGESTURE", "invalidate");
            invalidate();

            // The parent is invalidated too, so anything it draws around this view follows each
            // frame.
            if (getParent() != null) {
                ((ViewGroup) getParent()).invalidate();
            }
        }
        else {
            android.util.Log.d("TMYGESTURE", "onEnd");
            hasScroll = false;
            isSnapTo = false;
            // mIsScrollAnimation guards against running animationEnd again on the repeated
            // computeScroll calls that follow, and lockTouch keeps it from running again before
            // the posted reset.
            if (!isTouchMove && mIsScrollAnimation && !lockTouch) {
                mDeltaX = 0;
                mDeltaY = 0;
                animationEnd(true);
                // The synchronous mode clears the animation flags at once; otherwise lockTouch
                // swallows touches until the posted runnable clears them on the next looper pass.
                if (mSyncAnimationEnd) {
                    mIsScrollAnimation = false;
                    lockTouch = false;
                } else {
                    lockTouch = true;
                    post(new Runnable() {

                        @Override
                        public void run() {
                            mIsScrollAnimation = false;
                            lockTouch = false;
                        }

                    });
                }
            }
        }
    }

    public void setDelayScroll(boolean need) {
        mDelayScroll = need;
    }

    /**
     * While lockTouch is set, every event is reported as handled and none reaches the children.
     * The handled-move check feeds the delayed-scroll handshake in fatherHasHandle.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = true;
        if (!lockTouch) {
            result = super.dispatchTouchEvent(event);
            if (result && event.getAction() != MotionEvent.ACTION_DOWN
                    && mReadyScroll) {
                mChildStartScroll = true;
            }
        }
        return result;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * An IllegalArgumentException from the base detach stops flipping; it and any other exception
     * are printed instead of propagated.
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            stopFlipping();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShowContentAreaSkin(boolean show) {
        mShowContentAreaSkin = show;
    }

    /**
     * Draws the children, then a shadow strip at the top page's edge whose alpha follows percent,
     * then optional skin drawables pinned to the visible area.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
            try {
                super.dispatchDraw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }

        if (mMask != null) {

            if (mShowType == SHOW_PREVIOUS_VIEW
                    || mShowType == STAY_CURRENT_VIEW) {
                if (!mIsShowingNext) {
                    // 根据 percent 也就是划出的距离 来控制阴影的alpha值
                    if (getChildCount() == 2) {
                        if (!mFunctionWindowLastViewNeedGesture) {
                            return;
                        }
                    }
                    // Alpha fades as the page moves away: percent 0 gives 128, percent 50 gives
                    // 64, percent 100 gives 0.
                    mMask.setAlpha((int) ((100.0 - percent) * 128 / 100.0));
                    if (mFlipHorizontal) {
                        // The strip lies just left of the top page's leading edge, which is
                        // mDeltaX.
                        mMask.setBounds(mDeltaX - mMaskDrawableWidth, 0, mDeltaX, getHeight());
                    } else {
                        mMask.setBounds(getWidth() - mMaskDrawableWidth, 0, getWidth(), mDeltaY);
                    }
                    mMask.draw(canvas);
                }
            }

            if (mShowType == SHOW_NEXT_VIEW || mIsShowingNext) {
                // In forward mode alpha grows with percent instead, reaching 128 at 100.
                mMask.setAlpha((int) (percent * 128 / 100.0));
                if (mFlipHorizontal) {
                    mMask.setBounds(mDeltaX - mMaskDrawableWidth, 0, mDeltaX, getHeight());
                } else {
                    mMask.setBounds(getWidth() - mMaskDrawableWidth, 0, getWidth(), mDeltaY);
                }
                mMask.draw(canvas);
            }
        }
        // The bottom skin additionally needs the toolbar enabled, and both skin layers are hidden
        // while setRootViewAnimation has a move in progress.
        if (mBg != null && !mStartMove && mShowContentAreaSkin && mToolBarEnabled) {
            int picLeft = getScrollX();
            canvas.save();
            // Translating by the scroll offset keeps the skin fixed on screen whatever the
            // flipper's own scroll position.
            canvas.translate(picLeft, 0);

            mBg.setBounds(0, getHeight() - mBg.getIntrinsicHeight(), getWidth(),
                    getHeight());
            mBg.draw(canvas);
            canvas.restore();
        }

        if (mBgTop != null && !mStartMove && mShowContentAreaSkin) {
            int picLeft = getScrollX();
            canvas.save();
            canvas.translate(picLeft, 0);

            mBgTop.setBounds(0, 0, getWidth(), mBgTop.getIntrinsicHeight());

            mBgTop.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    /**
     * Finishes any flip. defaultView settles visibility and translations for the outcome,
     * listeners (the clipper included) get the final type, and then the per-gesture state and the
     * rotation lock are released.
     */
    private void animationEnd(boolean hasAnimation) {
        defaultView();
        switch (mShowType) {
            case SHOW_PREVIOUS_VIEW: {
                // After a backward flip the old top page is only hidden, not removed, so the
                // cached pair moves one child down the stack.
                mCurrentView = getChildAt(getChildCount() - 2);
                mPreviousView = getChildAt(getChildCount() - 3);
                break;
            }
        }

        for (ViewFlipperAnimationListener l : animationListeners) {
            l.onAnimationEnd(mShowType, hasAnimation);
        }

        // Resets happen after the listeners run, so they still see the real outcome in mShowType
        // during their callbacks.
        mCanIntercept = true;
        mShowType = SHOW_TYPE_DEFAULT;
        mIsShowingNext = false;
        mStartMove = false;
        mIsFristTimeAsk = true;
        mNativePageCanGoNext = false;

        if (!mLockScreen) {
            RotateScreenManager.getInstance().cancel(null, 5, 2);
        }
    }

    /**
     * Re-syncs the cached pages with the current children and clears the gesture state, without
     * notifying listeners.
     */
    public void setInitData() {
        mCurrentView = getChildAt(getChildCount() - 1);
        if (super.getChildCount() > 1) {
            mPreviousView = super.getChildAt(getChildCount() - 2);
        }
        mShowType = SHOW_TYPE_DEFAULT;
        mIsShowingNext = false;
        mStartMove = false;
        mIsFristTimeAsk = true;
        mNativePageCanGoNext = false;
        if (!mLockScreen) {
            RotateScreenManager.getInstance().cancel(null, 5, 2);
        }
    }

    /**
     * Puts the top two pages into their final state for mShowType: the page that stays visible has
     * its translation reset to 0 and the other is hidden. Both references must be non-null,
     * otherwise nothing changes.
     */
    private void defaultView() {
        if (mIsShowingNext) {
            if (mPreviousView != null && mCurrentView != null) {
                if (mShowType == SHOW_NEXT_VIEW) {
                    mPreviousView.setVisibility(View.GONE);
                    if (mFlipHorizontal) {
                        ViewCompat.setTranslationX(mPreviousView, 0);
                    } else {
                        ViewCompat.setTranslationY(mPreviousView, 0);
                    }
                    mCurrentView.setVisibility(View.VISIBLE);
                    if (mFlipHorizontal) {
                        ViewCompat.setTranslationX(mCurrentView, 0);
                    } else {
                        ViewCompat.setTranslationY(mCurrentView, 0);
                    }
                } else if (mShowType == SHOW_PREVIOUS_VIEW
                        || mShowType == STAY_CURRENT_VIEW) {
                    // A forward gesture that is abandoned hides the incoming top page again and
                    // leaves the one underneath showing.
                    if (mFlipHorizontal) {
                        ViewCompat.setTranslationX(mPreviousView, 0);
                    } else {
                        ViewCompat.setTranslationY(mPreviousView, 0);
                    }
                    mPreviousView.setVisibility(View.VISIBLE);
                    mCurrentView.setVisibility(View.GONE);
                }
            }
        } else {
            if (mPreviousView != null && mCurrentView != null) {
                if (mShowType == SHOW_NEXT_VIEW
                        || mShowType == STAY_CURRENT_VIEW) {
                    mPreviousView.setVisibility(View.GONE);
                    if (mFlipHorizontal) {
                        ViewCompat.setTranslationX(mPreviousView, 0);
                    } else {
                        ViewCompat.setTranslationY(mPreviousView, 0);
                    }
                    mCurrentView.setVisibility(View.VISIBLE);
                    if (mFlipHorizontal) {
                        ViewCompat.setTranslationX(mCurrentView, 0);
                    } else {
                        ViewCompat.setTranslationY(mCurrentView, 0);
                    }
                } else if (mShowType == SHOW_PREVIOUS_VIEW) {
                    if (mFlipHorizontal) {
                        ViewCompat.setTranslationX(mPreviousView, 0);
                    } else {
                        ViewCompat.setTranslationY(mPreviousView, 0);
                    }
                    mPreviousView.setVisibility(View.VISIBLE);
                    mCurrentView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A short drag still completes the flip when it passed 20% of the shorter side and was flung
     * fast enough the right way. Example: with a shorter side of 1080, pixs must exceed 216 and
     * the X velocity must exceed 500 dp/s, negative in forward mode. It relies on the tracker
     * filled by onTouchEvent.
     */
    private boolean isFastToShow(int pixs) {
        VelocityTracker velocityTracker = mVelocityTracker;
        velocityTracker.computeCurrentVelocity(1000);
        int initialVelocity = (int) (mFlipHorizontal ? velocityTracker
                .getXVelocity() : velocityTracker.getYVelocity());
        int min = Math.min(mScreenWidth, mScreenHeight);
        if (mIsShowingNext) {
            if (pixs > min * mSpeed
                    && initialVelocity < -mMinimumRemoveVelocity) {
                return true;
            }
        } else {
            if (pixs > min * mSpeed && initialVelocity > mMinimumRemoveVelocity) {
                return true;
            }
        }
        return false;
    }

    /**
     * After a long drag, any motion of more than 20 px/s back toward the start cancels the flip.
     */
    private boolean isStayCurrentView() {
        VelocityTracker velocityTracker = mVelocityTracker;
        velocityTracker.computeCurrentVelocity(1000);
        int initialVelocity = (int) (mFlipHorizontal ? velocityTracker
                .getXVelocity() : velocityTracker.getYVelocity());

        if (mIsShowingNext) {

            if (initialVelocity > 20) {
                return true;
            }
        } else {
            if (initialVelocity < -20) {
                return true;
            }
        }

        return false;
    }

    /**
     * hasScroll is true while computeScroll is applying scroller frames; isSnapTo marks snaps
     * chosen by a fast fling or a backward flick.
     */
    boolean hasScroll = false;
    boolean isSnapTo = false;

    /**
     * Chooses the outcome of a released drag from the distance pixs and the finger velocity, then
     * animates from the current translation. For example, a backward completion with width 1080
     * and pixs 300 scrolls from -300 to -1080, while a spring-back scrolls from -300 to 0. The
     * tracker is recycled at the end, so a new gesture obtains a fresh one.
     */
    private void snapToDestination(int pixs) {
        int dest = mFlipHorizontal ? mScreenWidth : mScreenHeight;

        android.util.Log.d("TMYGESTURE", "snapToDestination 1");
        hasScroll = false;
        mIsScrollAnimation = true;
        // No movement: the pages are settled at once and listeners get STAY_CURRENT_VIEW without a
        // scroll.
        if (pixs <= 0) {
            defaultView();
            for (ViewFlipperAnimationListener l : animationListeners) {
                l.onAnimationEnd(STAY_CURRENT_VIEW, true);
            }
        } else if (pixs <= (int) (mTheMiddle * Math.min(mScreenWidth,
                mScreenHeight))) {
            // Up to half of the shorter side, the flip completes only on a fast fling, otherwise
            // the page springs back.
            mPreComputeScroll = pixs;
            if (isFastToShow(pixs)) {
                isSnapTo = true;
                for (ViewFlipperAnimationListener l : animationListeners) {
                    l.onAnimationStart(SHOW_PREVIOUS_VIEW);
                }
                mShowType = SHOW_PREVIOUS_VIEW;
                // In forward mode completion scrolls the page's translation from dest - pixs down
                // to 0; the listeners above were still told SHOW_PREVIOUS_VIEW.
                if (mIsShowingNext) {
                    mShowType = SHOW_NEXT_VIEW;
                    if (mFlipHorizontal) {
                        mScroller.startScroll(-(dest - pixs), 0, dest - pixs, 0,
                                ANIMATION_DURING);
                    } else {
                        mScroller.startScroll(0, -(dest - pixs), 0, dest - pixs,
                                ANIMATION_DURING);
                    }
                } else {
                    if (mFlipHorizontal) {
                        mScroller.startScroll(-pixs, 0, -(dest - pixs), 0,
                                ANIMATION_DURING);
                    } else {
                        mScroller.startScroll(0, -pixs, 0, -(dest - pixs),
                                ANIMATION_DURING);
                    }
                }
                invalidate();
            } else {
                // A slow short drag springs back; in forward mode the incoming page returns to a
                // full-width translation, off screen.
                for (ViewFlipperAnimationListener l : animationListeners) {
                    l.onAnimationStart(STAY_CURRENT_VIEW);
                }
                mShowType = STAY_CURRENT_VIEW;
                if (mIsShowingNext) {
                    if (mFlipHorizontal) {
                        mScroller.startScroll(-(dest - pixs), 0, -pixs, 0,
                                ANIMATION_DURING);
                    } else {
                        mScroller.startScroll(0, -(dest - pixs), 0, -pixs,
                                ANIMATION_DURING);
                    }
                } else {
                    if (mFlipHorizontal) {
                        mScroller.startScroll(-pixs, 0, pixs, 0, ANIMATION_DURING);
                    } else {
                        mScroller.startScroll(0, -pixs, 0, pixs, ANIMATION_DURING);
                    }
                }
                invalidate();
            }
        } else {
            android.util.Log.d("TMYGESTURE", "snapToDestination 2");

            mPreComputeScroll = pixs;

            // Past half of the shorter side the flip completes unless isStayCurrentView detects
            // the finger moving back.
            if (isStayCurrentView()) {
                isSnapTo = true;
                for (ViewFlipperAnimationListener l : animationListeners) {
                    l.onAnimationStart(STAY_CURRENT_VIEW);
                }
                mShowType = STAY_CURRENT_VIEW;
                if (mIsShowingNext) {
                    if (mFlipHorizontal) {
                        mScroller.startScroll(-(dest - pixs), 0, -pixs, 0,
                                ANIMATION_DURING);
                    } else {
                        mScroller.startScroll(0, -(dest - pixs), 0, -pixs,
                                ANIMATION_DURING);
                    }
                } else {
                    if (mFlipHorizontal) {
                        mScroller.startScroll(-pixs, 0, pixs, 0, ANIMATION_DURING);
                    } else {
                        mScroller.startScroll(0, -pixs, 0, pixs, ANIMATION_DURING);
                    }
                }
                invalidate();
            } else {
                android.util.Log.d("TMYGESTURE", "snapToDestination 3");
                // The default for long drags: the backward flip or forward entry finishes from the
                // current position.
                for (ViewFlipperAnimationListener l : animationListeners) {
                    l.onAnimationStart(SHOW_PREVIOUS_VIEW);
                }
                mShowType = SHOW_PREVIOUS_VIEW;
                if (mIsShowingNext) {
                    mShowType = SHOW_NEXT_VIEW;
                    if (mFlipHorizontal) {
                        mScroller.startScroll(-(dest - pixs), 0, dest - pixs, 0,
                                ANIMATION_DURING);
                    } else {
                        mScroller.startScroll(0, -(dest - pixs), 0, dest - pixs,
                                ANIMATION_DURING);
                    }
                } else {
                    android.util.Log.d("TMYGESTURE", "snapToDestination 4");
                    if (mFlipHorizontal) {
                        android.util.Log.d("TMYGESTURE", "startX=" + (-pixs) + ",delta=" + (-(dest - pixs)));
                        mScroller.startScroll(-pixs, 0, -(dest - pixs), 0,
                                ANIMATION_DURING);
                    } else {
                        mScroller.startScroll(0, -pixs, 0, -(dest - pixs),
                                ANIMATION_DURING);
                    }
                }
                android.util.Log.d("TMYGESTURE", "snapToDestination 5");
                invalidate();
            }
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Set while setRootViewAnimation has scaled the underlying image; it hides the skin layers and
     * is cleared in animationEnd.
     */
    private boolean mStartMove = false;

    /**
     * If the page underneath is an ImageView, it is shrunk around its centre by p pixels per side,
     * where p falls from 20 to 0 as percent rises.
     */
    private void setRootViewAnimation() {
        if (mPreviousView != null && mPreviousView instanceof ImageView) {
            ImageView view = (ImageView) mPreviousView;
            mStartMove = true;

            // For example, percent 0 on a 1080 px wide image gives p=20 and sx=(1080-40)/1080,
            // about 0.963.
            float p = 20 * (100.0f - percent) / 100;

            int w = view.getWidth();
            int h = view.getHeight();

            // Zero-sized images return before any scale is applied, to avoid dividing by zero,
            // though mStartMove is already set.
            if (w * h == 0) {
                return;
            }

            float sx = (w - 2 * p) / w;
            float sy = (h - 2 * p) / h;

            sx = Math.min(sx, 1.0f);
            sy = Math.min(sy, 1.0f);
            mCurrMatrix.reset();
            mCurrMatrix.postScale(sx, sy, w / 2, h / 2);
            view.setImageMatrix(mCurrMatrix);
            invalidate();
        }
    }

    /**
     * A single child means there is no page to flip back to.
     */
    private boolean isLastView() {
        return getChildCount() == 1;
    }

    /**
     * Re-applies skin to every child that implements QBViewInterface and redraws.
     */
    public void switchSkin() {
        initBitmapBg();
        int count = getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View v = getChildAt(i);
                if (v instanceof QBViewInterface) {
                    ((QBViewInterface) v).switchSkin();
                }
            }
        }
        postInvalidate();
    }

    /**
     * Clears the cached page references so that nothing keeps pointing at removed children.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        mPreviousView = null;
        mCurrentView = null;
    }

    /**
     * Lets scroll checkers see this container as never scrolling vertically and as scrolling
     * horizontally only when a page lies underneath.
     */
    @Override
    public boolean verticalCanScroll(int direction) {
        return false;
    }

    @Override
    public boolean horizontalCanScroll(int direction) {
        return !isLastView();
    }

    /**
     * Both skin drawables are reset to null, and dispatchDraw skips them while they are null.
     */
    private void initBitmapBg() {
        mBg = null;
        mBgTop = null;
    }

    /**
     * An over-scroll pushing outward at either horizontal end, with no vertical movement, sets
     * ignoreCheck, so fatherHasHandle stops deferring to CanScrollChecker for the rest of the
     * gesture.
     */
    public boolean onOverScroll(int dX, int dY, int scrollX, int scrollY,
                                int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                int maxOverScrollY, boolean isTouchEvent) {
        if (((scrollX == 0 && dX < 0) || (scrollX == scrollRangeX && dX > 0))
                && dY == 0) {
            ignoreCheck = true;
        }
        return true;
    }

    /**
     * Keeps the previous page from drawing the part hidden under the top page: it follows the
     * animation progress and clips that page's canvas before it draws.
     */
    public class ViewClipper implements ViewFlipperAnimationListener, QBOnDrawListener {
        private View mTarget;
        private int mX;

        private void reset() {
            mX = 0;
            mTarget = null;
        }

        /**
         * Only the QB view types handled in setOnDrawListener can take the draw callback; for
         * other views the target is stored, but no clipping takes place.
         */
        public void setView(View v) {
            mTarget = v;
            if (v != null) {
                setOnDrawListener(v, this);
            }
        }

        @Override
        public void isTouchMoveStart() {
        }

        @Override
        public void onAnimationStart(int type) {
        }

        /**
         * mX is the top page's leading edge expressed in the target's own coordinates. With width
         * 1080 and mDeltaX 540, the target sits at -189, so mX = 189 + 540 = 729.
         */
        @Override
        public void onAnimation(float percent, int type) {
            if (mTarget != null) {
                if (mFlipHorizontal) {
                    mX = (int) (-ViewCompat.getTranslationX(mTarget) + mDeltaX);
                }  else {
                    mX = (int) (-ViewCompat.getTranslationY(mTarget) + mDeltaY);
                }
                mTarget.invalidate();
            }
        }

        /**
         * A view matching several of these types is registered through each matching setter.
         */
        private void setOnDrawListener(View v, QBOnDrawListener listener) {
            if (v != null) {
                if (v instanceof QBFrameLayout)
                    ((QBFrameLayout) v).setOnDrawListener(listener);
                if (v instanceof QBLinearLayout)
                    ((QBLinearLayout) v).setOnDrawListener(listener);
                if (v instanceof QBRelativeLayout)
                    ((QBRelativeLayout) v).setOnDrawListener(listener);
                if (v instanceof QBViewGroup)
                    ((QBViewGroup) v).setOnDrawListener(listener);
                if (v instanceof QBView)
                    ((QBView) v).setOnDrawListener(listener);
            }
        }

        /**
         * Detaches from the target and clears the cached edge after every flip outcome, so the
         * next gesture starts unclipped.
         */
        @Override
        public void onAnimationEnd(int type, boolean hasAnimation) {
            setOnDrawListener(mTarget, null);
            reset();
        }

        /**
         * Vertical mode uses mX as the clip height instead of the width.
         */
        @Override
        public void onPreDraw(Canvas canvas) {
            if (mTarget != null) {
                if (mFlipHorizontal) {
                    canvas.clipRect(0, 0, mX, mTarget.getHeight());
                } else {
                    canvas.clipRect(0, 0, mTarget.getWidth(), mX);
                }
            }
        }

        @Override
        public void onPostDraw(Canvas canvas) {
        }
    }

    /**
     * Implemented by the host to say whether a forward swipe may start on this gesture.
     */
    public static interface AskNativePageCanShowNextListener {
        boolean askNativePageCanShowNext();
    }

    /**
     * Only drops the context reference; children, listeners and the handler are left as they are.
     */
    public void destroy() {
        mContext = null;
    }
}
