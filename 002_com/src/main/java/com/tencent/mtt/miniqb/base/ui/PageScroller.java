/*
 * Shows a three-page swipe preview for going back or forward: three SnapshotView children at
 * indexes 0, 1 and 2 hold snapshots of the previous, current and next page, supplied by an
 * IPageScrollerHost, and page 1 is the resting position. A drag that starts while idle asks the
 * host for snapshots, checks them and loads them. During the swipe, transformPage gives the
 * outgoing page a parallax shift and dispatchDraw paints a fading edge strip. Once a page is
 * selected the scroller counts as settling, so touch events are queued instead of handled, and the
 * callback learns of start and end through a Handler. onDestory clears the pages and later replays
 * the queued events to the host.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.viewpager.QBViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own PageTransformer, registered in the constructor, so transformPage runs for each
 * child as the scroll position changes.
 */
public class PageScroller extends QBViewPager implements QBViewPager.PageTransformer {
    private static final String TAG = "PageScroller";
    public static final boolean USE_NATIVE_WEBVIEW = true;
    private boolean mTouchHandleable;
    /**
     * Minimum over-scroll distance in pixels; it is static, so the constructor's recalculation is
     * shared by every instance.
     */
    private static int sMinOverScrollToStartDrag = 10;
    private Drawable mPageMask;
    /**
     * Width in pixels of the shadow strip that dispatchDraw paints at the left edge of the
     * incoming page.
     */
    private int mMaskDrawableWidth = UIResourceDimen.dip2px(12);
    /**
     * Reused on every draw so that dispatchDraw allocates no Rect.
     */
    private Rect mMaskBounds = new Rect();
    /**
     * Scroll limits and page-index limits. The MIN_VALUE and MAX_VALUE sentinels mean the
     * superclass value is used, and setPageDrawables pins a side to page 1 when that neighbour
     * snapshot is missing.
     */
    private int mLeftEdge = Integer.MIN_VALUE;
    private int mRightEdge = Integer.MAX_VALUE;
    private int mLeftEdgeIndex = Integer.MIN_VALUE;
    private int mRightEdgeIndex = Integer.MAX_VALUE;
    /**
     * Sum of |dx|+|dy| scroll change reported through onPageScrollChanged since the last
     * ACTION_DOWN; once it reaches sMaxScrollAmountToStartDrag, over-scroll is refused for the
     * rest of the gesture.
     */
    private int mScrollChangedAmountSinceLastDown = 0;
    private static final int INVALID_MIN_INDEX = Integer.MIN_VALUE;
    private static final int INVALID_MAX_INDEX = Integer.MAX_VALUE;
    /**
     * Cleared when a gesture may no longer start a back/forward drag: a second finger, enough
     * scrolling, or failed snapshots. ACTION_DOWN, UP, CANCEL and reset set it again.
     */
    private boolean mAcceptOverScroll = true;
    private IPageScrollerHost mPagerHost;
    /**
     * True from page selection until setPageScrollerSettling(false); while set, touches are queued
     * and over-scroll is swallowed.
     */
    private boolean mPageScrollerSettling = false;
    /**
     * Page index of the current snapshot; subtracting it from a page position gives the relative
     * step (-1, 0 or +1) sent to the callback.
     */
    private int mStartPosition = 1;
    IPageScrollerCallback mCallback;
    private static final int MSG_PAGE_ANIMATION_END = 0;
    private static final int MSG_PAGE_ANIMATION_START = 1;
    /**
     * Threshold in raw pixels, not scaled by density.
     */
    private int sMaxScrollAmountToStartDrag = 6;
    /**
     * Touch events queued for replay to the host. Null means nothing is being recorded, and each
     * ACTION_DOWN seen by onInterceptTouchEvent starts a new list.
     */
    private ArrayList<MotionEvent> mPendingMotionEvents = null;
    private PrivateHandler mPrivateHandler;
    private Drawable[] mPageDrawables;
    private SnapshotView mPreView;
    private SnapshotView mCurrentView;
    private SnapshotView mNextView;
    private static final double sMaxDragAngleToStartDragBackforward = 50;

    public PageScroller(Context context, IPageScrollerHost scrollChecker) {
        super(context);
        LogUtils.d("X5WebView", "X5WebView init-11");

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Becomes the larger of the current value converted from dp to pixels and 1.5 times the
        // scaled touch slop; for example, 10 dp at density 3 is 30 px, a slop of 24 gives 36, so
        // the result is 36.
        sMinOverScrollToStartDrag = Math.max((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sMinOverScrollToStartDrag, dm),
                (int) (ViewConfiguration.get(context).getScaledTouchSlop() * 1.5));

        setEnableCatching(true);
        // Children are added in the order prev, current, next, so child indexes 0, 1 and 2 match
        // the page positions used by the edge-index checks.
        mPreView = new SnapshotView(getContext(), this);
        mPreView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        addView(mPreView);
        mCurrentView = new SnapshotView(getContext(), this);
        mCurrentView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        addView(mCurrentView);
        mNextView = new SnapshotView(getContext(), this);
        mNextView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        addView(mNextView);
        // Start on the middle page so that both a previous and a next page lie one screen away.
        setCurrentPage(1);
        mPrivateHandler = new PrivateHandler();
        mPagerHost = scrollChecker;
        setLeftDragOutSizeEnabled(true);
        setRightDragOutSizeEnabled(true);
        this.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Reports the selected page relative to mStartPosition, so position 0 gives -1 and
                // position 2 gives +1. The first argument is 0 on both paths: on the main thread
                // the callback runs at once; otherwise the handler delivers it after dropping any
                // start message still queued.
                if (mCallback != null) {
                    Log.d(TAG, "onPageSelected,send msg");
                    int animationEndIndex = position - mStartPosition;
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (mCallback != null)
                            mCallback.onPageAnimationStart(MSG_PAGE_ANIMATION_END, animationEndIndex);
                    } else {
                        mPrivateHandler.removeMessages(MSG_PAGE_ANIMATION_START);
                        mPrivateHandler.obtainMessage(MSG_PAGE_ANIMATION_START, MSG_PAGE_ANIMATION_END, animationEndIndex).sendToTarget();
                    }
                }
                // Selection marks the scroller as settling even without a callback, so touches are
                // queued from here until setPageScrollerSettling(false).
                setPageScrollerSettling(true);
            }

            @Override
            public void onPageScrollStateChanged(int oldstate, int state) {
                // 1 = dragging, 2 = settling, 0 = idle
                if ((oldstate == 1 || oldstate == 2) && state == 0) {
                    // Only the change from dragging or settling to idle ends an animation. The end
                    // message carries 0 and the final page relative to mStartPosition, and the
                    // edge overrides return to their sentinels.
                    int nextPage = getCurrentPage();
                    int prevIndex = 0;
                    int endIndex = nextPage - mStartPosition;
                    Log.d(TAG, "prevIndex=" + prevIndex + ",endIndex=" + endIndex + ",nextPage=" + nextPage);
                    if (mCallback != null) {
                        mPrivateHandler.removeMessages(MSG_PAGE_ANIMATION_END);
                        mPrivateHandler.obtainMessage(MSG_PAGE_ANIMATION_END, prevIndex, endIndex).sendToTarget();
                    }
                    mLeftEdge = Integer.MIN_VALUE;
                    mRightEdge = Integer.MAX_VALUE;
                    mLeftEdgeIndex = Integer.MIN_VALUE;
                    mRightEdgeIndex = Integer.MAX_VALUE;
                    Log.d("QBViewPager", "post animation end");
                }

            }
        });
        setPageTransformer(false, this);
        setEnableCatching(false);
    }

    @Override
    protected boolean onStartDrag(boolean toRight) {
        boolean startDrag = false;
        if (!mPageScrollerSettling && mAcceptOverScroll) {
            if (mScrollState == 0) {
                Log.d(TAG, "startRealDrag");
                startDrag = startDragBackforwardAnimation(toRight);
                if (!startDrag) {
                    mAcceptOverScroll = false;
                }
            }
        }
        return startDrag;
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.INVISIBLE) {
            Log.d("QBViewPager", "setVisibility invisible");
        }
        super.setVisibility(visibility);
    }

    /**
     * mShouldForwardPendingEvent is set only on the change from settling to not settling, so
     * queued events keep being captured until onDestory's posted runnable replays them; calling
     * this with false twice clears the flag.
     */
    public void setPageScrollerSettling(boolean settling) {
        boolean prevSettling = mPageScrollerSettling;
        mPageScrollerSettling = settling;
        mShouldForwardPendingEvent = prevSettling && !settling;
    }

    /**
     * Copies the event without its batched historical samples on API 5 and later, and as a full
     * copy otherwise; the caller owns the copy and must recycle it.
     */
    public static final MotionEvent obtainNoHistory(MotionEvent ev) {
        final MotionEvent result;
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 5) {
            result = MotionEvent.obtainNoHistory(ev);
        } else {
            result = MotionEvent.obtain(ev);
        }
        return result;
    }

    /**
     * Records a copy only while a queue exists. If copying runs out of memory, the whole queue is
     * recycled and dropped, so a partial gesture is never replayed.
     */
    private void addPendingMotionEvent(MotionEvent ev) {
        if (mPendingMotionEvents != null) {
            try {
                mPendingMotionEvents.add(obtainNoHistory(ev));
            } catch (OutOfMemoryError e) {
                clearPendingMotionEvents();
            }
        }
    }

    /**
     * Detaches the queue before dispatching, so events that arrive during replay are not recorded
     * into the list being iterated. Each copy is recycled right after the host has received it.
     */
    private void forwardPendingMotionEvents() {
        if (mPendingMotionEvents != null) {
            ArrayList<MotionEvent> forwardingEvents = mPendingMotionEvents;
            mPendingMotionEvents = null;
            Iterator<MotionEvent> iter = forwardingEvents.iterator();
            while (iter.hasNext()) {
                MotionEvent ev = iter.next();
                mPagerHost.dispatchTouchEvent(ev);
                ev.recycle();
            }
            forwardingEvents.clear();
        }
    }

    /**
     * Recycles every queued copy and stops recording until the next ACTION_DOWN.
     */
    private void clearPendingMotionEvents() {
        if (mPendingMotionEvents != null) {
            for (MotionEvent ev : mPendingMotionEvents) {
                ev.recycle();
            }
            mPendingMotionEvents = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With touch handling off, events pass to the children untouched.
        if (!mTouchHandleable) {
            return false;
        }
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture starts a fresh queue, zeroes the movement counter and allows
            // over-scroll again.
            mPendingMotionEvents = new ArrayList<MotionEvent>();
            mScrollChangedAmountSinceLastDown = 0;
            mAcceptOverScroll = true;
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            Log.d(TAG, "action");
            mAcceptOverScroll = true;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger blocks the back/forward drag unless an animation is already running.
            if (!isAnimating()) {
                mAcceptOverScroll = false;
            }
        }
        boolean handled = true;
        // While settling, or while queued events wait for replay, the event is queued and
        // intercepted so that children never see it.
        if (mPageScrollerSettling || mShouldForwardPendingEvent) {
            addPendingMotionEvent(ev);
            Log.d(TAG, "onInterceptTouchEvent,pageScrollerSettling");
        } else {
            handled = super.onInterceptTouchEvent(ev);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Mirrors onInterceptTouchEvent: events are consumed and queued during settling or a
        // pending replay, and handled by the pager otherwise.
        boolean handled = true;
        if (!mTouchHandleable) {
            handled = false;
        } else if (mPageScrollerSettling) {
            addPendingMotionEvent(ev);
            Log.d(TAG, "onTouchEvent,pageScrollerSettling");
        } else if (mShouldForwardPendingEvent) {
            addPendingMotionEvent(ev);
        } else {
            handled = super.onTouchEvent(ev);
        }
        return handled;
    }

    public void setPageMaskDrawable(Drawable mask) {
        mPageMask = mask;
    }

    /**
     * Returns the neighbour in mPageDrawables, or null at either end of the array or when no array
     * is set.
     */
    private Drawable prevPageDrawable(int currIndex) {
        return mPageDrawables != null && currIndex > 0 ? mPageDrawables[currIndex - 1] : null;
    }

    private Drawable nextPageDrawable(int currIndex) {
        return mPageDrawables != null && currIndex < mPageDrawables.length - 1 ? mPageDrawables[currIndex + 1] : null;
    }

    @Override
    protected int getLeftBoundPageIndex() {
        // Uses the index pinned by setPageDrawables when a neighbour is missing, and the
        // superclass bound otherwise.
        return mLeftEdgeIndex == Integer.MIN_VALUE ? super.getLeftBoundPageIndex() : mLeftEdgeIndex;
    }

    @Override
    protected int getRightBoundPageIndex() {
        return mRightEdgeIndex == Integer.MAX_VALUE ? super.getRightBoundPageIndex() : mRightEdgeIndex;
    }

    /**
     * Loads the current page and its neighbours from the array; bitmaps must be non-null and
     * currentPageBitmapIndex must lie inside it. A missing neighbour pins that side's scroll edge
     * to getWidth(), the resting scroll of page 1, and its edge index to 1, so the user cannot
     * drag toward an empty page.
     */
    public void setPageDrawables(Drawable[] bitmaps, int currentPageBitmapIndex) {
        mPageDrawables = bitmaps;
        int currIndex = currentPageBitmapIndex;
        Log.d(TAG, "setPageDrawables:mCurrentPageDrawableIndex" + currIndex);
        Drawable pre = prevPageDrawable(currIndex);
        Drawable next = nextPageDrawable(currIndex);
        mPreView.setImageDrawable(pre);
        mNextView.setImageDrawable(next);

        mCurrentView.setImageDrawable(mPageDrawables[currIndex]);

        mLeftEdge = Integer.MIN_VALUE;
        mRightEdge = Integer.MAX_VALUE;
        mLeftEdgeIndex = Integer.MIN_VALUE;
        mRightEdgeIndex = Integer.MAX_VALUE;
        if (pre == null) {
            mLeftEdge = getWidth();
            mLeftEdgeIndex = 1;
        }
        if (next == null) {
            mRightEdge = getWidth();
            mRightEdgeIndex = 1;
        }
        // Every NativeBitmapWrappedDrawable in the array gets doCacheNow, not just the three
        // shown.
        for (Drawable d : bitmaps) {
            if (d instanceof NativeBitmapWrappedDrawable) {
                ((NativeBitmapWrappedDrawable) d).doCacheNow();
            }
        }
    }

    public boolean isAnimating() {
        // scroll state 2 = settling, 1 = dragging
        boolean animating = mPageScrollerSettling || mScrollState == 2 || mScrollState == 1;
        Log.d("X5WebView", "isAnimating?" + animating);
        return animating;
    }

    public void setPageAnimationCallback(IPageScrollerCallback callback) {
        mCallback = callback;
    }

    /**
     * Runs a back/forward transition without a drag: pos lists the page offsets the host snapshots
     * and index is the target offset. Snapshots that are invalid, that fail with OutOfMemoryError,
     * or that arrive while animating go to the cleanup callback. Otherwise the view resets, shows
     * the current slot and snaps to the target slot.
     */
    public boolean startPureBackforwardAnimation(int[] pos, int index) {
        Drawable[] pictures = null;
        boolean releaseDrawables = false;
        try {
            pictures = mPagerHost.snapshotForBackforward(pos, false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        boolean startAnimation = false;
        // The assignment inside the condition records invalid snapshots; a valid set is still
        // refused while an animation runs.
        if (!(releaseDrawables = !checkSnapshotValid(pictures, pos, index)) && isAnimating()) {
            Log.d(TAG, "startPureBackforwardAnimation 2");
            releaseDrawables = true;
        }
        if (releaseDrawables) {
            releaseDrawable(pictures);
        } else {
            reset();
            setPageDrawables(pictures, getPicutreSlot(pos, 0));
            setVisibility(View.VISIBLE);
            startPureAnimation(getPicutreSlot(pos, index));
            startAnimation = true;
        }
        return startAnimation;
    }

    /**
     * Indexes above zero are raised by one before snapping, so slot 2 becomes 3, while zero and
     * negative values pass unchanged. The mask starts fully opaque.
     */
    public void startPureAnimation(int index) {
        mStartPosition = 1;
        if (index > 0) {
            index = index + 1;
        }
        snapToScreen(index, 0, true);
        if (mPageMask != null) {
            mPageMask.setAlpha(255);
        }
    }

    public void setTouchHandleable(boolean handleable) {
        mTouchHandleable = handleable;
    }

    @Override
    public boolean isGutterDrag(float x, float dx) {
        return false;
    }

    private boolean shouldDrawPageMask() {
        // A BitmapDrawable mask counts only while its bitmap exists and is not recycled; any other
        // drawable counts when it is non-null.
        return mPageMask instanceof BitmapDrawable ?
                ((BitmapDrawable) mPageMask).getBitmap() != null && !((BitmapDrawable) mPageMask).getBitmap()
                        .isRecycled() : mPageMask != null;
    }

    @Override
    protected int getLeftEdge() {
        return mLeftEdge == Integer.MIN_VALUE ? super.getLeftEdge() : mLeftEdge;
    }

    @Override
    protected float getRightEdge() {
        return mRightEdge == Integer.MAX_VALUE ? super.getRightEdge() : mRightEdge;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Paints a strip mMaskDrawableWidth wide just left of the incoming page, growing more
        // opaque as that page covers the screen. With width 1000 and scrollX 600, transition is
        // 400, the strip ends at x 1000 and alpha is 255 × 0.6 = 153. From scrollX 1000 to 2000
        // the strip sits at the next page's left edge. A side pinned to index 1, or scrollX
        // exactly at width or twice width, draws nothing.
        super.dispatchDraw(canvas);
        canvas.save();
        if (shouldDrawPageMask()) {
            int scrollX = getScrollX();
            int width = getWidth();
            int transition = 0;
            if (scrollX <= width) {
                if(mLeftEdgeIndex != 1){
                    if(scrollX >= 0){
                        transition = width - scrollX;
                    }
                }
            } else if (scrollX <= width * 2) {
                if(mRightEdgeIndex != 1) {
                    transition = width * 2 - scrollX;
                }
            }
            if (transition != 0) {
                int left = scrollX + transition;
                int alpha = (int) (255f * (1.0f - (float) transition / width));
                mMaskBounds.set(left - mMaskDrawableWidth, 0, left, getHeight());
                mPageMask.setBounds(mMaskBounds);
                mPageMask.setAlpha(alpha);
                mPageMask.draw(canvas);
            }
        }
        canvas.restore();
    }

    public void reset() {
        // Returns to idle on the middle page with no snapshots and no translations; mCurrentScreen
        // is set directly and the view is scrolled to getWidth() so page 1 fills the screen.
        stopScroller();
        mAcceptOverScroll = true;
        setScrollState(0);
        mCurrentScreen = 1;
        scrollTo(getWidth(), getScrollY());
        mPreView.setImageDrawable(null);
        ViewCompat.setTranslationX(mPreView, 0);
        mNextView.setImageDrawable(null);
        mCurrentView.setImageDrawable(null);
        ViewCompat.setTranslationX(mNextView, 0);
        ViewCompat.setTranslationX(mCurrentView, 0);
    }

    public void onPageScrollChanged(int oldX, int oldY, int newX, int newY) {
        if (!mPageScrollerSettling) {
            // Adds the Manhattan distance between the old and new scroll positions, ignored while
            // settling; moves of (3,1) and then (2,0) total 6, which ends over-scroll acceptance
            // for this gesture.
            mScrollChangedAmountSinceLastDown += Math.abs(newX - oldX) + Math.abs(newY - oldY);
            if (mScrollChangedAmountSinceLastDown >= sMaxScrollAmountToStartDrag) {
                mAcceptOverScroll = false;
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Drops the snapshots and scroll state before the superclass handles the change.
        reset();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected boolean checkStartDrag(float dx, float dy) {
        Log.d(TAG, "checkStartDrag:" + dx + "," + dy + ",slop=" + this.mTouchSlop + ",checkSlop=" + checkTouchSlop);
        // A drag needs at least as much horizontal as vertical travel and, when checkTouchSlop is
        // set, more than twice the slop: with a slop of 16, dx must exceed 32.
        return dx >= dy && (!checkTouchSlop || dx > mTouchSlop * 2);
    }

    @Override
    protected void onOverScrollSuccess() {
        Log.d(TAG, "onOverScrollSuccess");
        super.onOverScrollSuccess();
    }

    @Override
    public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY,
                                int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                int maxOverScrollY, boolean isTouchEvent) {
        // Always reports the over-scroll as consumed, and while settling nothing else happens.
        // Otherwise the superclass sees only a push past either end of the range, such as scrollX
        // 0 with a negative deltaX, made before the gesture has scrolled
        // sMaxScrollAmountToStartDrag pixels.
        if (mPageScrollerSettling) {
            return true;
        }
        boolean allowOverscroll = mAcceptOverScroll;

        Log.d(TAG, "onOverScroll,deltaX=" + deltaX + ",deltaY=" + deltaY);
        if (allowOverscroll) {
            allowOverscroll = !((scrollX == 0 && deltaX < 0) ||
                    (scrollX == scrollRangeX && deltaX > 0));
            if (!allowOverscroll) {
                allowOverscroll = mScrollChangedAmountSinceLastDown < sMaxScrollAmountToStartDrag;
                if (allowOverscroll) {
                    super.onOverScroll(deltaX, deltaY, scrollX, scrollY,
                            scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
                }
            }
        }
        return true;
    }

    @Override
    protected boolean checkChildCanScroll(int dx, int x, int y) {
        // Fixed answers: children always report that they can scroll, while this view reports that
        // it can scroll in neither direction, and isGutterDrag is always false.
        return true;
    }

    @Override
    public boolean horizontalCanScroll(int dx) {
        return false;
    }

    @Override
    public boolean verticalCanScroll(int i) {
        return false;
    }

    @Override
    protected int getChildDrawingOrder(int childcount, int i) {
        // Children draw in the order they were added, so next draws over current and current over
        // prev, and the incoming page covers the shifted outgoing one.
        return i;
    }

    private List<View> mTmpArrayList = new ArrayList<View>();

    @Override
    public void transformPage(View page, float position) {
        // Only pages moving out to the left, with position between -1 and 0, get a shift, and only
        // within the edge indexes, excluding the right one. The shift is width × (1 −
        // nextPageStartX) × −position: at width 1000 and position −0.5 it is 325, so the page
        // appears at −175 instead of −500. Every other position resets the shift to 0.
        int index = indexOfChild(page);
        Log.d("TMYTRANSFORM", "transformPage,index=" + index + ",position=" + position + ",l=" + mLeftEdgeIndex + ",r=" + mRightEdgeIndex);
        int viewWidth = getWidth();
        if (position >= 0 || position <= -1) {
            ViewCompat.setTranslationX(page, 0.0f);
        } else if (index <= mRightEdgeIndex && index >= mLeftEdgeIndex && index != mRightEdgeIndex) {
            float alpha = position + 1;
            float translationX = viewWidth * (1.0f - nextPageStartX + nextPageStartX * alpha);
            translationX = translationX - viewWidth * alpha;
            ViewCompat.setTranslationX(page, translationX);
        }

    }
    /**
     * Fraction of the scroll distance that the outgoing page visibly travels in transformPage.
     */
    private float nextPageStartX = 0.35f;

    /**
     * Receives transition events, with 0 as the first index and the target relative to
     * mStartPosition as the second, plus the deduplicated drawables to clean up.
     */
    public interface IPageScrollerCallback {
        void onPageAnimationStart(int prevIndex, int nextIndex);

        void onPageAnimationEnd(int prevIndex, int nextIndex);

        void onPageDrawablesCleanUp(Drawable[] mPageDrawables);
    }

    /**
     * Supplies snapshots for the offsets in index, which this class reads by the slot that
     * getPicutreSlot computes, and receives the replayed touch events.
     */
    public interface IPageScrollerHost {

        Drawable[] snapshotForBackforward(int[] index, boolean isSnapshot);

        boolean canGoBack();

        boolean canGoForward();

        boolean dispatchTouchEvent(MotionEvent ev);


    }

    /**
     * Built with the no-argument Handler constructor, so callbacks run on the looper of the thread
     * that created the scroller.
     */
    private class PrivateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAGE_ANIMATION_START:
                    Log.d(TAG, "callback animationstart");
                    if (mCallback != null)
                        mCallback.onPageAnimationStart(msg.arg1, msg.arg2);
                    break;
                case MSG_PAGE_ANIMATION_END:
                    if (mCallback != null)
                        mCallback.onPageAnimationEnd(msg.arg1, msg.arg2);
                    break;
            }
        }
    }


    public boolean onGlideBlank(boolean right) {
        return false;
    }

    /**
     * Draws its drawable stretched over the whole view. Without one it shows white, dimmed by a
     * half-transparent black layer when the mid page exists and is not in day mode.
     */
    public static class SnapshotView extends View {

        private Drawable mDrawable;
        private Drawable mMask;

        public SnapshotView(Context context, PageScroller parent) {
            super(context);
            setWillNotDraw(false);
        }

        public void setImageDrawable(Drawable d) {
            mDrawable = d;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mDrawable != null) {
                canvas.save();
                mDrawable.setBounds(0, 0, getWidth(), getHeight());
                mDrawable.draw(canvas);
                canvas.restore();
            } else {
                canvas.drawColor(Color.WHITE);
                if (MidPageController.getInstance().mMidPage != null &&
                        !MidPageController.getInstance().mMidPage.isDayMode()) {
                    if (mMask == null) {
                        // Created on the first night-mode draw and reused after that.
                        mMask = new ColorDrawable(0x80000000);
                    }
                    mMask.setBounds(0, 0, getWidth(), getHeight());
                    mMask.draw(canvas);
                }
            }
        }

    }

    /**
     * Set by setPageScrollerSettling when settling ends and cleared by onDestory's posted
     * runnable; while it is set, incoming touches are still queued.
     */
    private boolean mShouldForwardPendingEvent;

    /**
     * Counts the entries of pos below index and clamps the count to the array. With pos {-1, 0,
     * 1}, index -1 gives 0, index 0 gives 1, index 1 gives 2, and index 5 gives 3, clamped to 2.
     */
    public static int getPicutreSlot(int[] pos, int index) {
        int nextIndex = 0;
        for (int i = 0; i < pos.length; i++) {
            if (index > pos[i]) {
                nextIndex++;
            }
        }
        return Math.max(0, Math.min(nextIndex, pos.length - 1));
    }

    /**
     * Valid when the current slot and at least one neighbour are non-null, and, for a non-zero
     * index, the target slot too; a null array or null pos fails.
     */
    private boolean checkSnapshotValid(Drawable[] pictures, int[] pos, int index) {
        boolean valid = false;
        if (pictures != null && pos != null) {
            int currPictureIndex = getPicutreSlot(pos, 0);
            int prevPictureIndex = getPicutreSlot(pos, -1);
            int nextPictureIndex = getPicutreSlot(pos, 1);
            int count = pictures.length;
            if (currPictureIndex < count && prevPictureIndex < count &&
                    nextPictureIndex < count) {
                Drawable currPicture = pictures[currPictureIndex];
                Drawable prevPicture = pictures[prevPictureIndex];
                Drawable nextPicture = pictures[nextPictureIndex];

                if (currPicture != null &&
                        (nextPicture != null || prevPicture != null)) {
                    valid = true;
                    if (index != 0) {
                        Drawable targetPictures = pictures[getPicutreSlot(pos, index)];
                        valid = targetPictures != null;
                    }
                }
            }
        }

        return valid;
    }


    /**
     * Asks the host for snapshots at offsets -1, 0 and +1, which map to slots 0, 1 and 2. If they
     * are valid and nothing is animating, the view resets and shows them and the drag may begin;
     * otherwise they go to cleanup.
     */
    private boolean startDragBackforwardAnimation(boolean toRight) {
        int[] pos = new int[]{-1, 0, 1};
        Drawable[] pictures = null;
        try {
            pictures = mPagerHost.snapshotForBackforward(pos, false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        boolean releaseDrawables = false;
        if (!(releaseDrawables = !checkSnapshotValid(pictures, pos, 0))) {
            if (isAnimating()) {
                Log.d(TAG, "startPureBackforwardAnimation 2");
                releaseDrawables = true;
            }
        }
        if (releaseDrawables) {
            releaseDrawable(pictures);
        } else {
            mStartPosition = 1;
            reset();
            setPageDrawables(pictures, getPicutreSlot(pos, 0));
            setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Passes each distinct drawable once, by List.contains equality and including a null entry, to
     * onPageDrawablesCleanUp; without a callback nothing is handed over.
     */
    private void releaseDrawable(Drawable[] drawableToRelease) {
        if (drawableToRelease != null && mCallback != null) {
            List<Drawable> deps = new ArrayList<Drawable>();
            for (int i = 0; i < drawableToRelease.length; i++) {
                Drawable d = drawableToRelease[i];
                if (!deps.contains(d)) {
                    deps.add(d);
                }
            }
            Drawable[] dps = new Drawable[deps.size()];
            deps.toArray(dps);
            mCallback.onPageDrawablesCleanUp(dps);
        }
    }


    /**
     * Ends a transition: it hides the view, hands the snapshots to cleanup and ends settling. The
     * replay of queued touches to the host is posted, so it runs on a later message-loop turn
     * after this call returns.
     */
    public void onDestory(boolean draged) {
        reset();
        setVisibility(View.INVISIBLE);
        releaseDrawable(mPageDrawables);
        mPageDrawables = null;
        setPageScrollerSettling(false);
        post(new Runnable() {
            @Override
            public void run() {
                if (mShouldForwardPendingEvent) {
                    mShouldForwardPendingEvent = false;
                    forwardPendingMotionEvents();
                }
            }
        });
    }

    /**
     * Returns the field itself, which is null after onDestory.
     */
    public Drawable[] getPageDrawables() {
        return mPageDrawables;
    }
}
