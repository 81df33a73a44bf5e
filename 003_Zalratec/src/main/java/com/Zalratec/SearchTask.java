/*
 * On a worker thread, searches the codec's pages one at a time and keeps each page's hit
 * rectangles in its own list. On the UI thread, it stores the lists, the total and index 0 on the
 * widget, moves to the first hit if there is one, reports to the reader and redraws.
 */
package com.Zalratec;

import android.graphics.RectF;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds a text in every page of the continuous view (hit boxes in page points, per page), then shows the first
 * hit and reports (0, count), or (-1, 0) when there is none.
 */
class SearchTask extends AsyncTask<Void, Void, List[]> {
    final PdfReaderWidget widget;
    final String needle;

    SearchTask(PdfReaderWidget widget, String needle) {
        this.widget = widget;
        this.needle = needle;
    }

    @Override
    protected List[] doInBackground(Void... params) {
        CancelToken codec = widget.mCodec;
        List[] results = new List[codec.getPageCount()];
        for (int i = 0; i < results.length; i++) {
            // A cancel between pages returns null, which onPostExecute ignores, so the widget
            // never gets partial results.
            if (isCancelled()) return null;
            // Access opens before the lock and closes after it in the finally block, so a page
            // whose search throws still frees both.
            codec.beginAccess();
            codec.lock();
            try {
                PageDisplayList list = codec.loadDisplayList(i);
                RectF[] hits = list.page.toStructuredText().search(needle);
                codec.releaseDisplayList(list);
                results[i] = new ArrayList<RectF>(Arrays.asList(hits));
            } finally {
                codec.unlock();
                codec.endAccess();
            }
        }
        return results;
    }

    @Override
    protected void onPostExecute(List[] results) {
        if (results == null || isCancelled()) return;
        int count = 0;
        // Example: per-page hit lists of sizes 1, 1 and 0 give a count of 2, and index 0 is the
        // hit on page 0.
        for (List hits : results) count += hits.size();
        widget.searchResults = results;
        widget.searchCount = count;
        widget.searchIndex = 0;
        if (count > 0) widget.scrollToSearchHit();
        widget.reader.setFindResult(count > 0 ? 0 : -1, count);
        widget.invalidate();
    }
}
