// Stand-in for MuPDF's fitz.Document (native MuPDF library, not served by any registry). Opens the PDF with
// Apache PDFBox (pure Java): pages, encryption and outline.
package com.artifex.mupdf.fitz;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.util.ArrayList;

public class Document {
    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    final PDDocument doc;
    PDFRenderer renderer;
    private final boolean needsPassword;

    private Document(PDDocument doc, boolean needsPassword) {
        this.doc = doc;
        this.needsPassword = needsPassword;
        // In this stub an encrypted file opens with no pages and no outline, unlike MuPDF, whose
        // Document keeps the file and accepts a password through authenticatePassword.
        if (doc != null) renderer = new PDFRenderer(doc);
    }

    /** Throws a RuntimeException carrying the reason when the file can't be read or parsed. */
    public static Document openDocument(String path) {
        try {
            return new Document(PDDocument.load(new File(path)), false);
        } catch (InvalidPasswordException e) {
            return new Document(null, true);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public boolean needsPassword() {
        return needsPassword;
    }

    public synchronized int countPages() {
        return doc == null ? 0 : doc.getNumberOfPages();
    }

    public Page loadPage(int number) {
        return new Page(this, number);
    }

    /** The outline tree, or null when the document has none. */
    public synchronized Outline[] loadOutline() {
        PDDocumentOutline outline = doc == null ? null : doc.getDocumentCatalog().getDocumentOutline();
        return outline == null ? null : children(outline);
    }

    private Outline[] children(PDOutlineNode node) {
        ArrayList<Outline> list = new ArrayList<Outline>();
        for (PDOutlineItem item : node.children()) {
            Outline o = new Outline();
            o.title = item.getTitle();
            try {
                PDPage p = item.findDestinationPage(doc);
                o.page = p == null ? -1 : doc.getPages().indexOf(p);
            } catch (Exception e) {
                o.page = -1;
            }
            o.down = item.hasChildren() ? children(item) : null;
            list.add(o);
        }
        return list.isEmpty() ? null : list.toArray(new Outline[0]);
    }

    public synchronized void destroy() {
        try {
            if (doc != null) doc.close();
        } catch (Exception ignored) {
        }
    }
}
