package com.Zalratec;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import com.artifex.mupdf.OutlineItem;
import com.artifex.mupdf.TextWord;
import com.artifex.mupdf.fitz.Cookie;
import com.artifex.mupdf.fitz.Document;
import com.artifex.mupdf.fitz.Outline;
import com.artifex.mupdf.fitz.StructuredText;

import java.util.ArrayList;

/**
 * The reader's document codec on the fitz API: open, pages, words, outline and drawing. Pages it creates report
 * a finished render to the host view.
 */
public class PdfCodec extends CancelToken {
    private volatile Document mDocument;
    View mHostView;

    /** Throws when the file can't be read or parsed; an encrypted file opens and needsPassword() tells. */
    public boolean openFile(String path) {
        mDocument = Document.openDocument(path);
        return mDocument != null;
    }

    public boolean needsPassword() {
        return mDocument.needsPassword();
    }

    @Override
    public int getPageCount() {
        Document doc = mDocument;
        return doc == null ? 0 : doc.countPages();
    }

    public PdfPage createPage() {
        return new PdfPage(this);
    }

    /** Page size in points. */
    RectF getPageBounds(int page) {
        return mDocument.loadPage(page).getBounds();
    }

    public boolean hasOutline() {
        Outline[] outline = mDocument.loadOutline();
        return outline != null && outline.length > 0;
    }

    /** The outline flattened depth first, each entry with its depth (0 = top). */
    public ArrayList<OutlineItem> getOutline() {
        ArrayList<OutlineItem> items = new ArrayList<OutlineItem>();
        flatten(mDocument.loadOutline(), 0, items);
        return items;
    }

    private static void flatten(Outline[] outline, int level, ArrayList<OutlineItem> items) {
        if (outline == null) return;
        for (Outline o : outline) {
            items.add(new OutlineItem(level, o.title, o.page));
            flatten(o.down, level + 1, items);
        }
    }

    /** Lines of words (runs of characters between spaces) in page points; no line is empty. */
    public TextWord[][] getTextWords(int page) {
        StructuredText text = mDocument.loadPage(page).toStructuredText();
        ArrayList<TextWord[]> lines = new ArrayList<TextWord[]>();
        for (StructuredText.TextBlock block : text.getBlocks()) {
            for (StructuredText.TextLine line : block.lines) {
                ArrayList<TextWord> words = new ArrayList<TextWord>();
                TextWord word = new TextWord();
                for (StructuredText.TextChar c : line.chars) {
                    if (c.c != ' ') {
                        word.add(c);
                    } else if (word.text.length() > 0) {
                        words.add(word);
                        word = new TextWord();
                    }
                }
                if (word.text.length() > 0) words.add(word);
                if (!words.isEmpty()) lines.add(words.toArray(new TextWord[0]));
            }
        }
        return lines.toArray(new TextWord[0][]);
    }

    public TextWord[][] extractWords(int page) {
        return getTextWords(page);
    }

    @Override
    public PageDisplayList loadDisplayList(int page) {
        Document doc = mDocument;
        return doc == null ? null : new PageDisplayList(page, doc.loadPage(page));
    }

    @Override
    public void releaseDisplayList(PageDisplayList list) {
        if (list != null) list.displayList = null;
    }

    /**
     * Draws the page scaled to w x h pixels into the bitmap, whose top left is (x, y) of the page; night 1 inverts
     * the colours.
     */
    public void drawPage(Bitmap bitmap, PageDisplayList list, int w, int h, int x, int y, Cookie cookie, int night) {
        if (list.displayList == null) list.displayList = list.page.toDisplayList(false);
        list.displayList.drawPage(bitmap, w, h, x, y, cookie);
        if (night == 1) {
            int bw = bitmap.getWidth(), bh = bitmap.getHeight();
            int[] pixels = new int[bw * bh];
            bitmap.getPixels(pixels, 0, bw, 0, 0, bw, bh);
            for (int i = 0; i < pixels.length; i++) pixels[i] ^= 0x00FFFFFF;
            bitmap.setPixels(pixels, 0, bw, 0, 0, bw, bh);
        }
    }

    @Override
    protected void destroy() {
        lock();
        try {
            if (mDocument != null) mDocument.destroy();
            mDocument = null;
        } finally {
            unlock();
        }
    }
}
