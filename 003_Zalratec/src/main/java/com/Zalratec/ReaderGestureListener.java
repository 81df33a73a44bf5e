/*
 * Handles taps and presses on the page view. A single tap leaves text selection, a long press
 * starts a selection at the touched point, and a double tap returns the zoom to baseScale. The
 * double tap uses the same bound-keeping scroll as pinch zoom. Down, scroll and fling callbacks
 * return false and so report those events unhandled.
 */
package com.Zalratec;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener{
    final PDFPageView view;

    ReaderGestureListener(PDFPageView pdfPageView) {
        this.view = pdfPageView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (this.view.isSelecting()) {
            // A tap outside selection mode is still reported as handled.
            this.view.exitSelectMode();
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (view.canSelectText() && !view.isSelecting()) {
            // Adding the scroll offset turns the touch point into content coordinates before it is
            // mapped to page coordinates. A zero-size region at that point begins the selection.
            float px = view.screenToPageX(e.getX() + view.getScrollX());
            float py = view.screenToPageY(e.getY() + view.getScrollY());
            view.selectRegion(px, py, px, py);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // In selection mode the double tap is consumed without zooming.
        if (this.view.getViewMode() == ReaderMode.Selecting)
            return true;

        // Setting scale to baseScale/zoom makes the final zoom equal baseScale. Zoom 3 and
        // baseScale 1 give scale 1/3 and a new zoom of 1.
        view.scale = view.baseScale / view.zoom;

        int focusX = view.getScrollX() + view.getViewWidth() / 2;
        int focusY = view.getScrollY() + view.getViewHeight() / 2;
        int page_left = view.mPageArray[view.currentPage].getLeft() - view.mPageArray[view.currentPage].getWidth() / 2;
        int page_right = view.mPageArray[view.currentPage].getRight() + view.mPageArray[view.currentPage].getWidth() / 2;
        int page_top = view.mPageArray[view.currentPage].getTop() - view.mPageArray[view.currentPage].getMargin();
        int page_bottom = view.mPageArray[view.currentPage].getBottom() + view.mPageArray[view.currentPage].getMargin();
        int view_width = (int) (view.getViewWidth() * view.zoom);
        int view_height = (int) (view.getViewHeight() * view.zoom);
        // The scroll correction uses the target scale, so the view is placed for the page size
        // after the reset.
        if (focusX != page_left + view_width / 2) {
            if ((focusX - page_left) * view.scale < view.getViewWidth() / 2) {
                int dx = (int) (view.getViewWidth() / 2 - (focusX - page_left) * view.scale);
                view.scrollBy(dx, 0);
            }
            if ((page_right - focusX) * view.scale < view.getViewWidth() / 2) {
                int dx = (int) (view.getViewWidth() / 2 - (page_right - focusX) * view.scale);
                view.scrollBy(-dx, 0);
            }
        }
        if (focusY != page_top + view_height / 2) {
            if ((focusY - page_top) * view.scale < view.getViewHeight() / 2) {
                int dy = (int) (view.getViewHeight() / 2 - (focusY - page_top) * view.scale);
                view.scrollBy(0, dy);
            }
            if ((page_bottom - focusY) * view.scale < view.getViewHeight() / 2) {
                int dy = (int) (view.getViewHeight() / 2 - (page_bottom - focusY) * view.scale);
                view.scrollBy(0, -dy);
            }
        }
        view.zoom = view.zoom * view.scale;
        // relayoutPages gets true here but false at the end of a pinch.
        view.relayoutPages(true);
        view.postInvalidate();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
