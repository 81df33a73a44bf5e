/*
 * Aborts the page view's scroller animation when run; it does nothing if the animation has already
 * finished.
 */
package com.Zalratec;

class ScrollStopTask implements Runnable {
    final PDFPageView view;

    ScrollStopTask(PDFPageView pdfPageView) {
        this.view = pdfPageView;
    }

    @Override
    public void run() {
        if (!view.scroller.isFinished()) {
            view.scroller.abortAnimation();
        }
    }
}
