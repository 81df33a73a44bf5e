// Stand-in for MuPDF's fitz.Page (native MuPDF library, not served by any registry): one page of a Document,
// read with Apache PDFBox.
package com.artifex.mupdf.fitz;

import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class Page {
    final Document document;
    final int number;

    Page(Document document, int number) {
        this.document = document;
        this.number = number;
    }

    /** Page size in points, rotation applied, origin top left. */
    public RectF getBounds() {
        synchronized (document) {
            PDPage page = document.doc.getPage(number);
            PDRectangle box = page.getCropBox();
            boolean turned = page.getRotation() % 180 != 0;
            return new RectF(0, 0, turned ? box.getHeight() : box.getWidth(), turned ? box.getWidth() : box.getHeight());
        }
    }

    public StructuredText toStructuredText() {
        return new StructuredText(document, number);
    }

    public DisplayList toDisplayList(boolean noCache) {
        return new DisplayList(this);
    }
}
