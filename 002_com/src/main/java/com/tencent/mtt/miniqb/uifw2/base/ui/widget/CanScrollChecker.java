package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Tells whether a drag at a point belongs to a scrollable view under it: a gesture container asks
 * before it takes a drag for itself.
 */
public class CanScrollChecker {
    /** A view that decides for itself whether it can scroll further (direction: sign of the finger's movement, negated). */
    public interface CanScrollInterface {
        boolean verticalCanScroll(int direction);

        boolean horizontalCanScroll(int direction);
    }

    /**
     * True when a view under (x, y) (the container's coordinates) can still scroll against a
     * finger movement of delta; checkSelf also asks v itself.
     */
    public static boolean canScroll(View v, boolean checkSelf, boolean vertical, int delta, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int sx = v.getScrollX();
            int sy = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                int cx = x + sx - child.getLeft() - (int) child.getTranslationX();
                int cy = y + sy - child.getTop() - (int) child.getTranslationY();
                if (cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
                        && canScroll(child, true, vertical, delta, cx, cy)) {
                    return true;
                }
            }
        }
        if (!checkSelf) {
            return false;
        }
        int direction = -delta;
        if (v instanceof CanScrollInterface) {
            CanScrollInterface c = (CanScrollInterface) v;
            return vertical ? c.verticalCanScroll(direction) : c.horizontalCanScroll(direction);
        }
        return vertical ? v.canScrollVertically(direction) : v.canScrollHorizontally(direction);
    }
}
