/*
 * Stacks added views in one vertical LinearLayout, the only direct child of this ScrollView, so
 * they scroll as a single column. Every addView and remove call is sent to that column. Listeners
 * get the requested delta before a scroll and the distance actually moved after it, which can be
 * smaller near either end. The two drag-out flags together decide the platform over-scroll mode.
 * switchSkin reaches the column's direct children.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;

import java.util.ArrayList;

/**
 * The kit's vertical scroll container: the views added to it stack top to bottom (in one inner
 * column) and scroll together. Listeners hear each scroll step and its end;
 * dragging past the top or bottom can be switched off; a skin switch reaches the child.
 */
public class QBScrollView extends ScrollView {
    /** Scroll steps as they happen, and the end of a scroll. */
    public interface MttScrollViewListener {
        void onRawScroll(int deltaY);

        void onRealScroll(int deltaY);

        void onRealScrollEnd();

        void onScrollStateChanged(int oldState, int newState);
    }

    /**
     * Listeners are notified in the order they were added.
     */
    private final ArrayList<MttScrollViewListener> mListeners = new ArrayList<MttScrollViewListener>();
    private boolean mUpDragOutSize = true;
    private boolean mDownDragOutSize = true;
    /**
     * Defaults to 1. At 1, moves are reported from scrollTo; at any other value, from scrollby.
     */
    private byte mOrientation = 1;

    /**
     * Holds this view's background ids; setBackgroundNormalPressIds builds the background through
     * it.
     */
    private QBViewResourceManager mQBViewResourceManager;

    private final LinearLayout mContent;

    public QBScrollView(Context context) {
        super(context);
        mQBViewResourceManager = new QBViewResourceManager(this, true);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        // super.addView is needed here: this class's addView puts views into mContent, which would
        // try to add the column to itself.
        super.addView(mContent, -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child) {
        addView(child, -1);
    }

    @Override
    public void addView(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // Keeps the child's own params; otherwise the child fills the width and wraps its height.
        // Index -1 appends at the bottom.
        addView(child, index, params != null ? params : new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child, -1, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        mContent.addView(child, index, params);
    }

    @Override
    public void removeView(View view) {
        mContent.removeView(view);
    }

    @Override
    public void removeAllViews() {
        mContent.removeAllViews();
    }

    public void setBackgroundNormalPressIds(String bgNormalId, String bgNormalColorId,
                                            String bgPressedId, String bgPressedColorId) {
        // No disabled background, and alpha 255 keeps it fully opaque when disabled. The manager
        // builds and sets the background right away.
        mQBViewResourceManager.setBackgroundNormalPressDisableIds(bgNormalId, bgNormalColorId, bgPressedId,
                bgPressedColorId, QBViewResourceManager.UNDEFINED, 255);
    }

    public void setUseMaskForNightMode(boolean flag) {
        // Only stores the flag on the manager; nothing is redrawn here.
        mQBViewResourceManager.mUseMaskForNightMode = flag;
    }

    /** 1 is vertical, the only direction this view scrolls. */
    public void setOrientation(byte orientation) {
        mOrientation = orientation;
    }

    public void addScrollViewListener(MttScrollViewListener listener) {
        // Null and duplicate listeners are ignored, so each one is called at most once per event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setUpDragOutSizeEnable(boolean enable) {
        mUpDragOutSize = enable;
        updateOverScroll();
    }

    public void setDownDragOutSizeEnable(boolean enable) {
        mDownDragOutSize = enable;
        updateOverScroll();
    }

    private void updateOverScroll() {
        // If either flag is true, over-scroll stays on at both ends. Only when both are false does
        // the mode become OVER_SCROLL_NEVER.
        setOverScrollMode(mUpDragOutSize || mDownDragOutSize ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
    }

    public void setNeedScrollbar(boolean need) {
        setVerticalScrollBarEnabled(need);
    }

    /** Stops a running fling where it is. */
    public void forceFinishedScroll() {
        smoothScrollBy(0, 0);
        // Every call sends onRealScrollEnd, whether or not anything was moving.
        for (MttScrollViewListener l : mListeners) {
            l.onRealScrollEnd();
        }
    }

    /** Scrolls by deltaY within the content (checkHalf: the caller's snapping hint, not used here). */
    protected void scrollby(int deltaY, boolean checkHalf) {
        for (MttScrollViewListener l : mListeners) {
            // Gets the requested delta before any clamping. For example, deltaY 50 at the bottom
            // reports raw 50 but moves 0.
            l.onRawScroll(deltaY);
        }
        int before = getScrollY();
        scrollBy(0, deltaY);
        int moved = getScrollY() - before;
        if (mOrientation != 1) {
            for (MttScrollViewListener l : mListeners) {
                l.onRealScroll(moved);
            }
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int old = getScrollY();
        // ScrollView clamps y to the content range, so the reported delta is the real move. From
        // 100, scrollTo(0, 250) with a maximum of 200 reports 100.
        super.scrollTo(x, y);
        if (getScrollY() != old && mOrientation == 1) {
            for (MttScrollViewListener l : mListeners) {
                l.onRealScroll(getScrollY() - old);
            }
        }
    }

    public void switchSkin() {
        for (int i = 0; i < mContent.getChildCount(); i++) {
            View child = mContent.getChildAt(i);
            // Only the column's direct children are told. The scroll view's own background is not
            // rebuilt here.
            if (child instanceof QBViewInterface) {
                ((QBViewInterface) child).switchSkin();
            }
        }
    }
}
