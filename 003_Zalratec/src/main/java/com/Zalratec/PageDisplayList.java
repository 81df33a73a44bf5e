package com.Zalratec;

import com.artifex.mupdf.fitz.DisplayList;
import com.artifex.mupdf.fitz.Page;

/**
 * A loaded page of the codec and, once built, its display list.
 */
class PageDisplayList {
    final int pageNumber;
    Page page;
    DisplayList displayList;

    PageDisplayList(int pageNumber, Page page) {
        this.pageNumber = pageNumber;
        this.page = page;
    }
}
