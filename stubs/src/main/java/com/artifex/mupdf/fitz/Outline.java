// Stand-in for MuPDF's fitz.Outline (native MuPDF library, not served by any registry): an outline entry and its
// children, read by Document.loadOutline.
package com.artifex.mupdf.fitz;

public class Outline {
    public String title;
    public int page;
    public Outline[] down;
}
