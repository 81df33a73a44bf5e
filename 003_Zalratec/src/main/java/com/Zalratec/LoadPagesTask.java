/*
 * Fills the reader's page array from its codec and hands it to the main view. Outline presence and
 * a zero error code are sent only when a listener is set, and any throwable is printed and
 * swallowed.
 */
package com.Zalratec;

class LoadPagesTask implements Runnable {
    final PDFReader reader;

    LoadPagesTask(PDFReader instance) {
        this.reader = instance;
    }

    @Override
    public void run() {
        try {
            reader.mPageCount = reader.mCodec.getPageCount();

            // An existing array is reused unchanged, even when its length differs from the count
            // just read.
            if (reader.mPageArray == null) {
                reader.mPageArray = new PdfPage[reader.mPageCount];
                for (int i = 0; i < reader.mPageCount; i++) {
                    PdfPage p = reader.mCodec.createPage();
                    p.setPageNumber(i);
                    reader.mPageArray[i] = p;
                }
            }

            reader.myMainView.setPages(reader.mPageArray);
            if (reader.myListener != null) {
                boolean bContainOutline = reader.mCodec.hasOutline();
                reader.notifyContainOutline(bContainOutline);
                reader.notifyErrorCode(0, null, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
