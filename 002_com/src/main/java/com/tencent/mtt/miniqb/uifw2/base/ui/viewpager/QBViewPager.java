package com.tencent.mtt.miniqb.uifw2.base.ui.viewpager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.CanScrollChecker;

import java.util.ArrayList;

/**
 * The kit's horizontal pager. Pages are full-size and sit side by side: page i at x = i * width,
 * and the pager shows page n by scrolling to n * width. Pages are either the children themselves
 * (child i is page i) or come from a QBTabHostAdapter, which is asked for the current page and its
 * two neighbours. A horizontal drag moves between pages and snaps to one on release; subclasses
 * narrow the range (bound page indexes, edges) and decide whether a drag may start.
 * Scroll states: 0 idle, 1 dragging, 2 settling.
 */
public class QBViewPager extends ViewGroup implements CanScrollChecker.CanScrollInterface {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int oldState, int state);
    }

    /** position: the page's offset from the visible area in page widths (0 shown, -1 one page to the left). */
    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;
    private static final int SNAP_DURATION = 300;
    private static final int MIN_FLING_VELOCITY_DP = 400;

    protected int mScrollState = SCROLL_STATE_IDLE;
    protected int mCurrentScreen = 0;
    protected int mTouchSlop;
    protected boolean checkTouchSlop = true;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mMinFlingVelocity;
    private final int mGutterSize;
    private OnPageChangeListener mListener;
    private PageTransformer mTransformer;
    private boolean mReverseDrawingOrder;
    private boolean mLeftDragOutSize;
    private boolean mRightDragOutSize;
    private QBTabHostAdapter mAdapter;
    private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
    private float mDownX;
    private float mDownY;
    private float mLastX;

    private static class ItemInfo {
        final Object object;
        final int position;

        ItemInfo(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    public QBViewPager(Context context) {
        super(context);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * density);
        mGutterSize = (int) (16 * density);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        mTransformer = transformer;
        mReverseDrawingOrder = reverseDrawingOrder;
        setChildrenDrawingOrderEnabled(transformer != null);
    }

    /** Keeps the pages' drawing caches while they move. */
    public void setEnableCatching(boolean enable) {
        setChildrenDrawingCacheEnabled(enable);
    }

    /** Lets a drag pull the first page past its left edge (halved movement). */
    public void setLeftDragOutSizeEnabled(boolean enabled) {
        mLeftDragOutSize = enabled;
    }

    public void setRightDragOutSizeEnabled(boolean enabled) {
        mRightDragOutSize = enabled;
    }

    public void setAdapter(QBTabHostAdapter adapter) {
        removeAllItems();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.attach(this);
        }
        populate();
    }

    public QBTabHostAdapter getAdapter() {
        return mAdapter;
    }

    void dataSetChanged() {
        removeAllItems();
        populate();
    }

    public int getPageCount() {
        return mAdapter != null ? mAdapter.getCount() : getChildCount();
    }

    public int getCurrentPage() {
        return mCurrentScreen;
    }

    public int getCurrentItem() {
        return mCurrentScreen;
    }

    /** Shows the page at once, without an animation or a selection callback. */
    public void setCurrentPage(int page) {
        mCurrentScreen = page;
        populate();
        scrollTo(page * getWidth(), getScrollY());
    }

    public void setCurrentItem(int item) {
        snapToScreen(Math.max(0, Math.min(item, Math.max(0, getPageCount() - 1))), 0, false);
    }

    public void stopScroller() {
        removeCallbacks(mSettleStep);
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    public void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        int old = mScrollState;
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(old, state);
        }
    }

    /**
     * Moves to a page (clamped to the pages there are): a new page is reported as selected, then
     * the pager settles on it, animated or at once.
     */
    public void snapToScreen(int whichScreen, int velocity, boolean animate) {
        whichScreen = Math.max(0, Math.min(whichScreen, Math.max(0, getPageCount() - 1)));
        boolean changed = whichScreen != mCurrentScreen;
        mCurrentScreen = whichScreen;
        if (changed && mListener != null) {
            mListener.onPageSelected(whichScreen);
        }
        populate();
        int dx = whichScreen * getWidth() - getScrollX();
        stopScroller();
        if (animate) {
            setScrollState(SCROLL_STATE_SETTLING);
            mScroller.startScroll(getScrollX(), getScrollY(), dx, 0, velocity != 0 ? SNAP_DURATION / 2 : SNAP_DURATION);
            removeCallbacks(mSettleStep);
            postOnAnimation(mSettleStep);
        } else {
            scrollTo(getScrollX() + dx, getScrollY());
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    /** One frame of settling: moves with the scroller until it ends, then the pager is idle. */
    private final Runnable mSettleStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                postOnAnimation(this);
            } else if (mScrollState == SCROLL_STATE_SETTLING) {
                scrollTo(mScroller.getFinalX(), getScrollY());
                setScrollState(SCROLL_STATE_IDLE);
            }
        }
    };

    /** Whether a drag towards the given side may start; true here. */
    protected boolean onStartDrag(boolean toRight) {
        return true;
    }

    protected int getLeftBoundPageIndex() {
        return 0;
    }

    protected int getRightBoundPageIndex() {
        return Math.max(0, getPageCount() - 1);
    }

    /** The smallest scrollX a drag reaches without pulling out. */
    protected int getLeftEdge() {
        return getLeftBoundPageIndex() * getWidth();
    }

    /** The largest scrollX a drag reaches without pulling out. */
    protected float getRightEdge() {
        return getRightBoundPageIndex() * getWidth();
    }

    /** A touch in the gutter next to an edge, moving inwards, is left to what lies under the pager. */
    public boolean isGutterDrag(float x, float dx) {
        return (x < mGutterSize && dx > 0) || (x > getWidth() - mGutterSize && dx < 0);
    }

    /** A movement (absolute dx, dy) starts a page drag when it is mostly horizontal and past the slop. */
    protected boolean checkStartDrag(float dx, float dy) {
        return dx > dy && (!checkTouchSlop || dx > mTouchSlop);
    }

    /** True when a child under (x, y) can still scroll against dx, so it keeps the gesture. */
    protected boolean checkChildCanScroll(int dx, int x, int y) {
        return CanScrollChecker.canScroll(this, false, false, dx, x, y);
    }

    /** A drag started from an overscroll of the content under the pager. */
    protected void onOverScrollSuccess() {
    }

    /**
     * The content the pager covers scrolled past its end: a touch-driven overscroll starts a page
     * drag when the subclass allows it. Returns whether a drag runs.
     */
    public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (!isTouchEvent || deltaX == 0 || Math.abs(deltaX) < Math.abs(deltaY)) {
            return false;
        }
        if (mScrollState == SCROLL_STATE_IDLE && onStartDrag(deltaX < 0)) {
            stopScroller();
            setScrollState(SCROLL_STATE_DRAGGING);
            onOverScrollSuccess();
        }
        if (mScrollState == SCROLL_STATE_DRAGGING) {
            dragBy(deltaX);
            return true;
        }
        return false;
    }

    @Override
    public boolean horizontalCanScroll(int direction) {
        return direction < 0 ? getScrollX() > getLeftEdge() : getScrollX() < getRightEdge();
    }

    @Override
    public boolean verticalCanScroll(int direction) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                if (mScrollState == SCROLL_STATE_SETTLING) {
                    stopScroller();
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mScrollState != SCROLL_STATE_DRAGGING) {
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    if (checkStartDrag(Math.abs(dx), Math.abs(dy)) && !isGutterDrag(mDownX, dx)
                            && !checkChildCanScroll((int) dx, (int) ev.getX(), (int) ev.getY()) && onStartDrag(dx > 0)) {
                        mLastX = ev.getX();
                        setScrollState(SCROLL_STATE_DRAGGING);
                    }
                } else {
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    settle(0);
                }
                break;
            default:
                break;
        }
        trackVelocity(ev);
        return mScrollState == SCROLL_STATE_DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mScrollState != SCROLL_STATE_DRAGGING) {
                    float dx = ev.getX() - mDownX;
                    if (checkStartDrag(Math.abs(dx), Math.abs(ev.getY() - mDownY)) && onStartDrag(dx > 0)) {
                        mLastX = ev.getX();
                        setScrollState(SCROLL_STATE_DRAGGING);
                    }
                } else {
                    dragBy((int) (mLastX - ev.getX()));
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int velocity = 0;
                if (mVelocityTracker != null) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    velocity = (int) mVelocityTracker.getXVelocity();
                }
                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    settle(velocity);
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                return true;
            default:
                return true;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /** Moves the pages by dx pixels of scroll, halved past an edge that allows pulling out, held at the others. */
    private void dragBy(int dx) {
        float target = getScrollX() + dx;
        float left = getLeftEdge();
        float right = getRightEdge();
        if (target < left) {
            target = mLeftDragOutSize ? getScrollX() + dx / 2f : left;
        } else if (target > right) {
            target = mRightDragOutSize ? getScrollX() + dx / 2f : right;
        }
        scrollTo((int) target, getScrollY());
    }

    /** On release: a fling goes one page in its direction, else the nearest page wins; within the bound pages. */
    private void settle(int velocity) {
        int width = getWidth();
        int target = mCurrentScreen;
        if (width > 0) {
            if (Math.abs(velocity) > mMinFlingVelocity) {
                target = velocity > 0 ? (getScrollX() - 1) / width : getScrollX() / width + 1;
                if (getScrollX() < 0 && velocity > 0) {
                    target = -1;
                }
            } else {
                target = Math.round(getScrollX() / (float) width);
            }
        }
        target = Math.max(getLeftBoundPageIndex(), Math.min(target, getRightBoundPageIndex()));
        snapToScreen(target, velocity, true);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        int width = getWidth();
        if (width <= 0) {
            return;
        }
        if (mListener != null) {
            int position = (int) Math.floor(x / (float) width);
            int offsetPixels = x - position * width;
            mListener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
        }
        if (mTransformer != null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                mTransformer.transformPage(child, (child.getLeft() - x) / (float) width);
            }
        }
    }

    private int pageOf(View child) {
        if (mAdapter == null) {
            return indexOfChild(child);
        }
        for (ItemInfo ii : mItems) {
            if (mAdapter.isViewFromObject(child, ii.object)) {
                return ii.position;
            }
        }
        return -1;
    }

    /** Adapter pages: keeps the current page and its neighbours instantiated, the current one primary. */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        int first = Math.max(0, mCurrentScreen - 1);
        int last = Math.min(count - 1, mCurrentScreen + 1);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            ItemInfo ii = mItems.get(i);
            if (ii.position < first || ii.position > last) {
                mItems.remove(i);
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        Object primary = null;
        for (int pos = first; pos <= last; pos++) {
            ItemInfo found = null;
            for (ItemInfo ii : mItems) {
                if (ii.position == pos) {
                    found = ii;
                }
            }
            if (found == null) {
                found = new ItemInfo(mAdapter.instantiateItem(this, pos), pos);
                mItems.add(found);
            }
            if (pos == mCurrentScreen) {
                primary = found.object;
            }
        }
        if (primary != null) {
            mAdapter.setPrimaryItem(this, mCurrentScreen, primary);
        }
    }

    private void removeAllItems() {
        if (mAdapter != null) {
            for (ItemInfo ii : mItems) {
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        mItems.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidth, childHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int page = pageOf(child);
            if (page < 0 || child.getVisibility() == GONE) {
                continue;
            }
            int left = page * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (mScrollState == SCROLL_STATE_IDLE) {
            scrollTo(mCurrentScreen * width, getScrollY());
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return mReverseDrawingOrder ? childCount - 1 - i : i;
    }
}
