package com.Zalratec;

class OpenCompleteTask implements Runnable {
    final PDFPageView view;

    OpenCompleteTask(PDFPageView pdfPageView) {
        this.view = pdfPageView;
    }

    @Override
    public void run() {
        try {
            // Do nothing once a forced quit is flagged.
            if (view.reader.forceQuit.get()) {
                return;
            } else {
                view.reader.openBookComplete = true;
                view.pageDrawn = false;

                if (view.reader.mSetGotoPosition) {
                    // A pending goto is clamped to [0, pageCnt - 1] and used only once. Example: 5
                    // pages with goto 9 gives 4.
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
                // Same left offset (page left minus half its width) as the zoom handlers use.
                view.scrollTo(view.mPageArray[view.currentPage].getLeft() -
                        view.mPageArray[view.currentPage].getWidth() / 2, 0);
                view.invalidate();
            }
        } catch (Throwable e) {
        }
    }
}
