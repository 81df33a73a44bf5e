/* Stand-in for android-pdf-viewer (com.github.barteksc, not on Maven Central): listener type. */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {

    void onPageError(int page, Throwable t);
}
