// Stand-in for MuPDF's fitz.Cookie (native MuPDF library, not served by any registry): lets a caller abort a
// running render.
package com.artifex.mupdf.fitz;

public class Cookie {
    private volatile boolean aborted;

    public void abort() {
        aborted = true;
    }

    public boolean isCanceled() {
        return aborted;
    }
}
