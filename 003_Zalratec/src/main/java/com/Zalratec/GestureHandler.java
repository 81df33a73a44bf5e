package com.Zalratec;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures of the continuous view: long press starts a selection on the page under the finger, a tap ends one,
 * a double tap goes back to the unzoomed view.
 */
class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    final PdfReaderWidget widget;

    GestureHandler(PdfReaderWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (widget.isSelectable() && !widget.isSelecting() && !widget.zoomed) {
            int y = (int) e.getY() + widget.getScrollY();
            widget.selectionPage = widget.pageAt(y);
            float px = widget.screenToPageX(e.getX() + widget.getScrollX());
            float py = widget.screenToPageY(y);
            widget.updateSelectionRect(px, py, px, py);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (widget.isSelecting()) {
            widget.exitSelectMode();
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (widget.isSelecting() || !widget.zoomed) return true;
        widget.zoom = widget.baseZoom;
        widget.zoomed = false;
        widget.scrollTo(0, widget.getScrollY());
        widget.invalidate();
        widget.reader.onScaleEnd(widget.zoom);
        return true;
    }
}
