// Stand-in for MuPDF's fitz.DisplayList (native MuPDF library, not served by any registry): draws a page into an
// android Bitmap by rendering it with Apache PDFBox (java.awt) and copying the pixels.
package com.artifex.mupdf.fitz;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class DisplayList {
    final Page page;

    DisplayList(Page page) {
        this.page = page;
    }

    /**
     * Renders the page scaled to pageW x pageH pixels; the bitmap receives the patch whose top left is
     * (patchX, patchY). An aborted cookie leaves the bitmap untouched.
     */
    public void drawPage(Bitmap bitmap, int pageW, int pageH, int patchX, int patchY, Cookie cookie) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        RectF bounds = page.getBounds();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            // PDFBox clears the page area with the background colour before drawing
            g.setBackground(Color.WHITE);
            g.clearRect(0, 0, w, h);
            g.translate(-patchX, -patchY);
            synchronized (page.document) {
                if (cookie != null && cookie.isCanceled()) return;
                page.document.renderer.renderPageToGraphics(page.number, g, pageW / bounds.width(), pageH / bounds.height());
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            g.dispose();
        }
        if (cookie != null && cookie.isCanceled()) return;
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
    }
}
