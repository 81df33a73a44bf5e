/* Stand-in for android-pdf-viewer (com.github.barteksc, not on Maven Central): the page indicator; PDFView shows
 * it as "page / count" over the document. */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.widget.TextView;

public class DefaultScrollHandle extends TextView {

    public DefaultScrollHandle(Context context) {
        super(context);
    }

    public void setPageNum(int page, int count) {
        setText(page + " / " + count);
    }
}
