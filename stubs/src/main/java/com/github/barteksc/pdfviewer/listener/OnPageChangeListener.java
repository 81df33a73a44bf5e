/* Stand-in for android-pdf-viewer (com.github.barteksc, not on Maven Central): listener type. */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
