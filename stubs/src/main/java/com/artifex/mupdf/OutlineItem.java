// Stand-in for MuPDF's com.artifex.mupdf.OutlineItem (native MuPDF library, not served by any registry):
// one outline entry, flattened with its depth.
package com.artifex.mupdf;

public class OutlineItem {
    public final int level;
    public final String title;
    public final int page;

    public OutlineItem(int level, String title, int page) {
        this.level = level;
        this.title = title;
        this.page = page;
    }
}
