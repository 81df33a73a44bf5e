package com.Zalratec;

import com.artifex.mupdf.fitz.Cookie;

/**
 * Loads the words of the continuous view's selection page.
 */
class PageRenderJob extends RenderTask2 {
    final PdfReaderWidget widget;

    PageRenderJob(PdfReaderWidget widget, CancelToken codec) {
        super(codec);
        this.widget = widget;
    }

    @Override
    public Object renderBitmap(Cookie cookie, Object[] params) {
        return widget.loadTextWords();
    }
}
