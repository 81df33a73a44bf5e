// Stand-in for MuPDF's com.artifex.mupdf.TextWord (native MuPDF library, not served by any registry):
// a word of a page, its box in page points and its text.
package com.artifex.mupdf;

import android.graphics.RectF;

import com.artifex.mupdf.fitz.StructuredText;

public class TextWord extends RectF {
    /** The word's text. */
    public String text = "";

    /** Appends one character and grows the box to hold it. */
    public void add(StructuredText.TextChar tc) {
        union(tc.bbox);
        text = text.concat(new String(Character.toChars(tc.c)));
    }
}
