package com.Zalratec;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.artifex.mupdf.TextWord;

import java.util.List;

/**
 * Draws a text selection and search hits over a page. Words and the selection are in page points; setPage gives
 * the page's scale and its top left in the view's content. A selection runs from (left, top) to (right, bottom)
 * of its rect: from the start x on the first line it touches to the end x on the last one.
 */
class SelectionHelper {
    private final Paint selectionPaint = new Paint();
    private final Paint hitPaint = new Paint();
    private final Paint currentHitPaint = new Paint();
    private int viewWidth, viewHeight;
    private float scale = 1.0f;
    private float originX, originY;
    private PointF firstPoint, lastPoint, startPoint;
    private String text = "";

    SelectionHelper() {
        selectionPaint.setColor(0x553399FF);
        hitPaint.setColor(0x66FFCC00);
        currentHitPaint.setColor(0x88FF6600);
    }

    void setViewSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    void setPage(float scale, int x, int y) {
        this.scale = scale;
        originX = x;
        originY = y;
    }

    void setPageTransform(float scale, int x, int y) {
        setPage(scale, x, y);
    }

    private RectF toScreen(RectF r) {
        return new RectF(originX + r.left * scale, originY + r.top * scale, originX + r.right * scale, originY + r.bottom * scale);
    }

    /** Draws the words the selection covers; false when it covers none. */
    boolean drawSelection(Canvas canvas, TextWord[][] lines, RectF selection) {
        int firstLine = -1, lastLine = -1;
        for (int i = 0; i < lines.length; i++) {
            RectF box = lineBox(lines[i]);
            if (box.bottom >= selection.top && box.top <= selection.bottom) {
                if (firstLine < 0) firstLine = i;
                lastLine = i;
            }
        }
        TextWord first = null, last = null;
        StringBuilder sb = new StringBuilder();
        for (int i = firstLine; i >= 0 && i <= lastLine; i++) {
            float from = i == firstLine ? (i == lastLine ? Math.min(selection.left, selection.right) : selection.left) : -Float.MAX_VALUE;
            float to = i == lastLine ? (i == firstLine ? Math.max(selection.left, selection.right) : selection.right) : Float.MAX_VALUE;
            TextWord prev = null;
            for (TextWord word : lines[i]) {
                if (word.right < from || word.left > to) continue;
                canvas.drawRect(toScreen(word), selectionPaint);
                if (first == null) first = word;
                else if (prev == null) sb.append('\n');
                else if (word.left - prev.right > 0.2f * word.height()) sb.append(' ');
                sb.append(word.text);
                prev = word;
                last = word;
            }
        }
        if (first == null) {
            text = "";
            return false;
        }
        firstPoint = new PointF(first.left, first.bottom);
        startPoint = new PointF(first.left, first.top);
        lastPoint = new PointF(last.right, last.bottom);
        text = sb.toString();
        return true;
    }

    private static RectF lineBox(TextWord[] line) {
        RectF box = new RectF(line[0]);
        for (TextWord word : line) {
            box.top = Math.min(box.top, word.top);
            box.bottom = Math.max(box.bottom, word.bottom);
        }
        return box;
    }

    /** Marks each hit; the one at index current stands out. */
    void drawSearchHits(Canvas canvas, List<RectF> hits, int current) {
        for (int i = 0; i < hits.size(); i++) {
            canvas.drawRect(toScreen(hits.get(i)), i == current ? currentHitPaint : hitPaint);
        }
    }

    /** Bottom left of the first selected word. */
    PointF getFirstPoint() {
        return firstPoint;
    }

    /** Bottom right of the last selected word. */
    PointF getLastPoint() {
        return lastPoint;
    }

    /** Top left of the first selected word. */
    PointF getStartPoint() {
        return startPoint;
    }

    /** Words of a line joined (a space where they stand apart), lines by '\n'. */
    String getText() {
        return text;
    }

    String getSelectedText() {
        return getText();
    }
}
