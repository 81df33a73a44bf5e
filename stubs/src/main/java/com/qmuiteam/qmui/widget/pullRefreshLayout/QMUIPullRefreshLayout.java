/*
 * Stand-in for the UI kit's (QMUI) QMUIPullRefreshLayout: a frame around one child; a downward drag past a
 * threshold, while the child cannot scroll up and the layout is enabled, starts a refresh.
 */
package com.qmuiteam.qmui.widget.pullRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class QMUIPullRefreshLayout extends FrameLayout {

    public interface OnPullListener {
        void onMoveTarget(int offset);

        void onMoveRefreshView(int offset);

        void onRefresh();
    }

    private OnPullListener listener;
    private boolean refreshing;
    private float downY;

    public QMUIPullRefreshLayout(Context context) {
        super(context);
    }

    public QMUIPullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUIPullRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPullListener(OnPullListener listener) {
        this.listener = listener;
    }

    public boolean canChildScrollUp() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return child != null && child.canScrollVertically(-1);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setToRefreshDirectly() {
        if (!refreshing) {
            refreshing = true;
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    /**
     * The child snaps back at once, while QMUI's layout animates it back.
     */
    public void finishRefresh() {
        refreshing = false;
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(0);
        }
        if (listener != null) {
            listener.onMoveTarget(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        int offset = (int) Math.max(0, ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (getChildCount() > 0) {
                    // Only the first child moves, by half the drag, and nothing else is drawn.
                    // QMUI's layout adds its own spinning refresh view beside the target and moves
                    // both.
                    getChildAt(0).setTranslationY(offset / 2f);
                }
                if (listener != null) {
                    listener.onMoveTarget(offset / 2);
                    listener.onMoveRefreshView(offset / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (offset / 2 > 60 * getResources().getDisplayMetrics().density) {
                    setToRefreshDirectly();
                } else {
                    finishRefresh();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
