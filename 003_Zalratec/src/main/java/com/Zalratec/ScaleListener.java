/*
 * Pinch zoom for the continuous view: each scale step multiplies widget.zoom by the detector's
 * factor, clamps it, flags zoomed when it differs from baseZoom and redraws. At the start any
 * fling is stopped and the reader gets the starting zoom; at the end it gets the final zoom.
 */
package com.Zalratec;

import android.view.ScaleGestureDetector;

/**
 * Pinch zoom of the continuous view: zoom stays between baseZoom and zoomStep; the view draws scaled while zoomed.
 */
class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
    final PdfReaderWidget widget;

    ScaleListener(PdfReaderWidget widget) {
        this.widget = widget;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float zoom = widget.zoom * detector.getScaleFactor();
        // Example: baseZoom 1, zoomStep 3, zoom 2.5 and factor 1.4 give 3.5, which is clamped to
        // 3.
        widget.zoom = Math.max(widget.baseZoom, Math.min(widget.zoomStep, zoom));
        widget.zoomed = widget.zoom != widget.baseZoom;
        widget.invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        widget.scroller.abortAnimation();
        widget.reader.onScaleBegin(widget.zoom);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        widget.reader.onScaleEnd(widget.zoom);
    }
}
