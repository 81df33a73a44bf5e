package com.Zalratec;

/**
 * Posted on touch down in the continuous view: a press held in place stops a running fling.
 */
class LongPressRunnable implements Runnable {
    final PdfReaderWidget widget;

    LongPressRunnable(PdfReaderWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        if (!widget.scroller.isFinished()) {
            widget.scroller.abortAnimation();
        }
    }
}
