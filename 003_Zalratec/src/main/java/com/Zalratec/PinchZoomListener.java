/*
 * Drives pinch zoom on the page view in two stages. During the gesture only the temporary scale
 * changes, and the view is scrolled to keep the current page's widened bounds around the view
 * centre. At the end the scale is folded into zoom and pages are laid out again. The reader is
 * told the zoom at the start and end of each gesture.
 */
package com.Zalratec;

import android.view.ScaleGestureDetector;

class PinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener{
    final PDFPageView view;

    PinchZoomListener(PDFPageView pdfPageView) {
        this.view = pdfPageView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector pinchzoom) {
        view.scale = view.scale * pinchzoom.getScaleFactor();
        // The product scale*zoom is kept between baseScale and pageGap. With zoom 2, baseScale 1,
        // pageGap 4 and scale 3 the product is 6, so scale is cut to 2.
        if (view.scale * view.zoom > view.pageGap)// 不可以超出上限
            view.scale = view.pageGap / view.zoom;
        if (view.scale * view.zoom < view.baseScale)// 不可以小于原始尺寸
            view.scale = view.baseScale / view.zoom;

        int focusX = view.getScrollX() + view.getViewWidth() / 2;
        int focusY = view.getScrollY() + view.getViewHeight() / 2;
        int page_left = view.mPageArray[view.currentPage].getLeft() - view.mPageArray[view.currentPage].getWidth() / 2;
        int page_right = view.mPageArray[view.currentPage].getRight() + view.mPageArray[view.currentPage].getWidth() / 2;
        int page_top = view.mPageArray[view.currentPage].getTop() - view.mPageArray[view.currentPage].getMargin();
        int page_bottom = view.mPageArray[view.currentPage].getBottom() + view.mPageArray[view.currentPage].getMargin();
        int view_width = (int) (view.getViewWidth() * view.zoom);
        int view_height = (int) (view.getViewHeight() * view.zoom);

        if (focusX != page_left + view_width / 2) {
            // The bounds reach half a page width sideways and one margin vertically. If the scaled
            // distance from the view centre to a bound drops below half the view, the view scrolls
            // by the shortfall: width 1000, distance 400 and scale 1.1 give 440, so dx is 60.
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
        view.invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector pinchzoom) {
        view.scroller.abortAnimation();
        view.scroller.forceFinished(true);
        view.reader.onScaleBegin(view.zoom);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector pinchzoom) {
        // A scale of exactly 1 means no change, so the relayout is skipped.
        if (view.scale != 1.0f) {
            view.zoom = view.zoom * view.scale;
            view.relayoutPages(false);
            view.invalidate();
        }
        view.reader.onScaleEnd(view.zoom);
    }
}
