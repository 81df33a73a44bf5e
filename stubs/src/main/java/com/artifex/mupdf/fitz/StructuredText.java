// Stand-in for MuPDF's fitz.StructuredText (native MuPDF library, not served by any registry): the characters of
// a page with their boxes (page points, origin top left), extracted with Apache PDFBox's PDFTextStripper.
package com.artifex.mupdf.fitz;

import android.graphics.RectF;

import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StructuredText {
    private final TextBlock[] blocks;

    StructuredText(Document document, int number) {
        final ArrayList<TextLine> lines = new ArrayList<TextLine>();
        final ArrayList<TextChar> chars = new ArrayList<TextChar>();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String text, List<TextPosition> positions) throws IOException {
                    for (TextPosition t : positions) {
                        String u = t.getUnicode();
                        int n = u.codePointCount(0, u.length());
                        float w = t.getWidthDirAdj() / Math.max(n, 1);
                        float x = t.getXDirAdj();
                        for (int i = 0; i < u.length(); i = u.offsetByCodePoints(i, 1), x += w) {
                            chars.add(new TextChar(u.codePointAt(i), new RectF(x, t.getYDirAdj() - t.getHeightDir(), x + w, t.getYDirAdj())));
                        }
                    }
                    super.writeString(text, positions);
                }

                @Override
                protected void writeWordSeparator() throws IOException {
                    if (!chars.isEmpty()) {
                        RectF last = chars.get(chars.size() - 1).bbox;
                        chars.add(new TextChar(' ', new RectF(last.right, last.top, last.right, last.bottom)));
                    }
                    super.writeWordSeparator();
                }

                @Override
                protected void writeLineSeparator() throws IOException {
                    endLine(lines, chars);
                    super.writeLineSeparator();
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(number + 1);
            stripper.setEndPage(number + 1);
            synchronized (document) {
                stripper.getText(document.doc);
            }
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        endLine(lines, chars);
        // This stub puts every line of the page into one block, whereas MuPDF splits a page's text
        // into several blocks by layout.
        TextBlock block = new TextBlock();
        block.lines = lines.toArray(new TextLine[0]);
        blocks = new TextBlock[]{block};
    }

    private static void endLine(ArrayList<TextLine> lines, ArrayList<TextChar> chars) {
        if (!chars.isEmpty()) {
            TextLine line = new TextLine();
            line.chars = chars.toArray(new TextChar[0]);
            lines.add(line);
            chars.clear();
        }
    }

    public TextBlock[] getBlocks() {
        return blocks;
    }

    /** Boxes of each case-insensitive occurrence of needle; lines are joined by a space. */
    public RectF[] search(String needle) {
        ArrayList<TextChar> all = new ArrayList<TextChar>();
        StringBuilder text = new StringBuilder();
        for (TextBlock block : blocks) {
            for (TextLine line : block.lines) {
                for (TextChar c : line.chars) {
                    all.add(c);
                    text.append(c.c > 0xFFFF ? '?' : (char) c.c);
                }
                all.add(null);
                text.append(' ');
            }
        }
        ArrayList<RectF> hits = new ArrayList<RectF>();
        String s = text.toString();
        for (int i = 0; needle.length() > 0 && i + needle.length() <= s.length(); i++) {
            if (s.regionMatches(true, i, needle, 0, needle.length())) {
                RectF box = new RectF();
                for (int j = i; j < i + needle.length(); j++) {
                    if (all.get(j) != null) box.union(all.get(j).bbox);
                }
                hits.add(box);
                i += needle.length() - 1;
            }
        }
        return hits.toArray(new RectF[0]);
    }

    public static class TextBlock {
        public TextLine[] lines;
    }

    public static class TextLine {
        public TextChar[] chars;
    }

    public static class TextChar {
        public final int c;
        public final RectF bbox;

        TextChar(int c, RectF bbox) {
            this.c = c;
            this.bbox = bbox;
        }
    }
}
