/*
 * Finishes opening a book on the view. Unless the reader is quitting, it marks opening complete,
 * picks the starting page, prepares pages and scrolls horizontally to that page; failures are
 * logged rather than propagated.
 */
package com.Zalratec;

import android.util.Log;

class OpenCompleteTask implements Runnable {
    final PDFPageView view;

    OpenCompleteTask(PDFPageView pdfPageView) {
        this.view = pdfPageView;
    }

    @Override
    public void run() {
        try {
            if (view.reader.forceQuit.get()) {
                return;
            } else {
                view.reader.openBookComplete = true;
                view.pageDrawn = false;

                // A pending go-to position is clamped into the page range and then cleared, so it
                // applies only once; with 10 pages, 15 becomes 9 and -3 becomes 0.
                if (view.reader.mSetGotoPosition) {
                    view.setCurrentPage(
                        Math.min(
                                    view.reader.getPageCnt() - 1,
                                    Math.max(0, view.reader.mGotoPosition)
                            )
                    );
                    view.reader.mSetGotoPosition = false;
                } else {
                    view.setCurrentPage(view.currentPage);
                }
                view.preparePages();
                // The start of the page's band, as goToPage and relayoutPages(true) scroll to.
                view.scrollTo(view.mPageArray[view.currentPage].getPageX() -
                        view.mPageArray[view.currentPage].getPageGap() / 2, 0);
                view.invalidate();
            }
        } catch (Throwable e) {
            Log.e("OpenCompleteTask", "Failed to complete opening the book", e);
        }
    }
}
