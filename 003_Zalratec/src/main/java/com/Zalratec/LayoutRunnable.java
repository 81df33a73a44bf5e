package com.Zalratec;

/**
 * The UI-thread end of PdfReaderWidget.setPages: marks the book open, applies a pending goto once, then loads
 * the visible pages.
 */
class LayoutRunnable implements Runnable {
    final PdfReaderWidget widget;

    LayoutRunnable(PdfReaderWidget widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        PDFReader reader = widget.reader;
        if (reader.forceQuit.get()) return;
        reader.openBookComplete = true;
        if (reader.mSetGotoPosition) {
            widget.goToPage(reader.mGotoPosition);
            reader.mSetGotoPosition = false;
        }
        widget.computeScroll();
        widget.invalidate();
    }
}
