package com.Zalratec;

import com.artifex.mupdf.TextWord;

/**
 * Runs a PageRenderJob and hands the words to the continuous view, which then draws the selection.
 */
class RenderTask extends BackgroundTask {
    final PdfReaderWidget widget;

    RenderTask(PdfReaderWidget widget, PageRenderJob job) {
        super(job);
        this.widget = widget;
    }

    @Override
    public void onPostExecute(Object result) {
        widget.textWords = (TextWord[][]) result;
        widget.invalidate();
    }
}
