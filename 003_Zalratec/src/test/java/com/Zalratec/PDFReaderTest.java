/*
 * Drives PDFReader from start to finish under Robolectric, on small PDFs that PDFBox writes into a
 * temporary folder. Each test opens a reader through open(), which lays out the view, waits for
 * the error-code callback and, when that code is 0, waits for openBookComplete. Events records
 * every callback except scrolls, and last() finds the newest record of an action. Rendering,
 * search, outline and export run on worker threads and post to the main looper, so await() polls
 * while idling that looper. Every reader created is kept, so closeReaders can close it and wait
 * for its worker after each test.
 */
package com.Zalratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.artifex.mupdf.TextWord;
import com.tencent.mtt.external.reader.PDFOutlineData;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The engine as a document view drives it: PDFReader over its tasks, on PDFs made here with PDFBox. */
@RunWith(RobolectricTestRunner.class)
public class PDFReaderTest {
    /**
     * Holds the generated PDFs and the exported text; its path is also the second argument to
     * openFile.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One inner array per page and one string per text line; pages 0 and 1 each contain "Hello",
     * which the search test counts as two hits.
     */
    private static final String[][] TEXT = {{"Hello World", "first page"}, {"Second page", "Hello again"}, {"Third page"}};
    private Activity activity;
    private final Events events = new Events();

    static class Events implements PDFReader.ReaderListener {
        final List<Object[]> list = Collections.synchronizedList(new ArrayList<Object[]>());
        /**
         * When null, the action 312 bundle is left alone; true or false goes into its
         * encrypt_support key, which the encrypted-file test switches to get -100 or 300016.
         */
        volatile Boolean encryptSupport;

        @Override
        public void callbackAction(int action, Object args, Object result) {
            // This runs on whichever thread made the callback, before the record is stored.
            if (action == 312 && encryptSupport != null) ((Bundle) result).putBoolean("encrypt_support", encryptSupport);
            if (action != PDFReader.CB_SCROLL) list.add(new Object[]{action, args, result});
        }

        /**
         * Scans from the newest record backwards, so a repeated action gives its latest call, and
         * returns null if the action never came. The list's own lock is held because callbacks
         * from other threads may append during the scan.
         */
        Object[] last(int action) {
            synchronized (list) {
                for (int i = list.size() - 1; i >= 0; i--) if ((Integer) list.get(i)[0] == action) return list.get(i);
            }
            return null;
        }
    }

    private final List<PDFReader> readers = new ArrayList<PDFReader>();

    /**
     * A fresh Robolectric activity for each test is the context every PDFReader is built on.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Closes only readers whose worker is still running, since a test may have closed its own
     * reader already. It then waits for the worker to stop and runs any main-looper posts that
     * finished tasks left behind.
     */
    @After
    public void closeReaders() throws Exception {
        for (PDFReader reader : readers) {
            if (!reader.mWorker.isShutdown()) reader.close();
            reader.mWorker.awaitTermination(10, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 10 ms for up to 30 s, idling the main looper each time so that results posted
     * from worker threads get delivered. The last idle runs any posts queued by the step that made
     * the condition true.
     */
    private static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File pdf(String name, String[][] pages, boolean outline, String userPassword) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (String[] lines : pages) {
                PDPage page = new PDPage(PDRectangle.A6);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 14);
                    cs.newLineAtOffset(20, 380);
                    for (String line : lines) {
                        cs.showText(line);
                        cs.newLineAtOffset(0, -160);
                    }
                    cs.endText();
                }
            }
            // Chapter 1 (page 0) holds Section 1.1 (page 1), and Chapter 2 (page 2) follows, so
            // the flattened outline has depths 0, 1 and 0.
            if (outline) {
                PDDocumentOutline root = new PDDocumentOutline();
                doc.getDocumentCatalog().setDocumentOutline(root);
                PDOutlineItem chapter1 = item("Chapter 1", doc.getPage(0));
                root.addLast(chapter1);
                chapter1.addLast(item("Section 1.1", doc.getPage(1)));
                root.addLast(item("Chapter 2", doc.getPage(2)));
            }
            // A user password makes the file need one to open; the owner password and default
            // permissions are fixed.
            if (userPassword != null) {
                doc.protect(new StandardProtectionPolicy("owner", userPassword, new AccessPermission()));
            }
            File f = new File(tmp.getRoot(), name);
            doc.save(f);
            return f;
        }
    }

    /**
     * Points the entry at its page with a fit destination; the outline test expects those pages
     * back as 0, 1 and 2.
     */
    private static PDOutlineItem item(String title, PDPage page) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        PDPageFitDestination dest = new PDPageFitDestination();
        dest.setPage(page);
        item.setDestination(dest);
        return item;
    }

    /** A reader whose view is laid out at w x h, opening the file; returns once an error code (0 = open) came. */
    private PDFReader open(boolean continuous, File file, int w, int h) throws Exception {
        PDFReader reader = new PDFReader(activity, continuous);
        readers.add(reader);
        reader.setListener(events);
        // Laying out before openFile gives the view a size to fit pages to.
        reader.getView().layout(0, 0, w, h);
        reader.openFile(file.getPath(), tmp.getRoot().getPath());
        await(() -> events.last(PDFReader.CB_ERROR_CODE) != null);
        // Only after code 0 does the helper also wait for openBookComplete, so a successful open
        // is finished before the test reads the view.
        if ((Integer) events.last(PDFReader.CB_ERROR_CODE)[1] == 0) await(() -> reader.openBookComplete);
        return reader;
    }

    /**
     * Clears earlier records so that last() sees only this open. It also checks that action 303,
     * which carries totalpage on a good open, never came.
     */
    private int openError(File file) throws Exception {
        events.list.clear();
        PDFReader reader = open(false, file, 540, 960);
        assertNull(events.last(303));
        return (Integer) events.last(PDFReader.CB_ERROR_CODE)[1];
    }

    /**
     * Draws the view once into a bitmap of its size; tests check CB_CAN_DISPLAY and the selection
     * callbacks after this call.
     */
    private static Bitmap draw(PDFReader reader) {
        Bitmap bitmap = Bitmap.createBitmap(reader.getView().getWidth(), reader.getView().getHeight(), Bitmap.Config.ARGB_8888);
        reader.getView().draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void opensLaysOutAndDrawsThePages() throws Exception {
        PDFReader reader = open(false, pdf("book.pdf", TEXT, true, null), 540, 960);
        Bundle opened = (Bundle) events.last(303)[2];
        assertEquals(3, opened.getInt("totalpage"));
        assertTrue(opened.getBoolean("finish"));
        assertEquals(0, events.last(PDFReader.CB_ERROR_CODE)[1]);
        assertEquals(Boolean.TRUE, events.last(PDFReader.CB_CONTAIN_OUTLINE)[1]);
        PDFPageView view = (PDFPageView) reader.getView();
        assertEquals(0, view.getCurrentPage());
        // the first page is in view: its band starts at the left edge
        assertEquals(0, view.getScrollX());
        // The first page's band fits within the 540 px view width.
        assertTrue(view.mPageArray[0].getRight() <= 540);
        // Pages 0 and 1 get bitmaps while page 2 stays NONE: only the pages near the current one
        // are rendered.
        await(() -> view.mPageArray[0].isRendered() && view.mPageArray[1].isRendered());
        assertEquals(PageState.NONE, view.mPageArray[2].getState());
        // CB_CAN_DISPLAY is not sent by opening; only the draw below brings it.
        assertNull(events.last(PDFReader.CB_CAN_DISPLAY));
        draw(reader);
        assertNotNull(events.last(PDFReader.CB_CAN_DISPLAY));
    }

    @Test
    public void openErrorsGiveTheirCodes() throws Exception {
        // A missing file and a plain text file both give 30002, and the missing file is reported
        // with report true.
        assertEquals(30002, openError(new File(tmp.getRoot(), "missing.pdf")));
        assertTrue(((Bundle) events.last(PDFReader.CB_ERROR_CODE)[2]).getBoolean("report"));
        File text = tmp.newFile("notes.pdf");
        Files.write(text.toPath(), "just some text, not a PDF".getBytes(StandardCharsets.UTF_8));
        assertEquals(30002, openError(text));
        // The damaged file keeps the first 15 bytes of a valid PDF, so it still starts like one,
        // and then has garbage; this gives 30001 with report false.
        byte[] good = Files.readAllBytes(pdf("good.pdf", TEXT, false, null).toPath());
        File damaged = new File(tmp.getRoot(), "damaged.pdf");
        try (FileOutputStream out = new FileOutputStream(damaged)) {
            out.write(Arrays.copyOf(good, 15));
            out.write("garbage garbage garbage".getBytes(StandardCharsets.US_ASCII));
        }
        assertEquals(30001, openError(damaged));
        assertFalse(((Bundle) events.last(PDFReader.CB_ERROR_CODE)[2]).getBoolean("report"));
        // A document with zero pages gives 30004.
        assertEquals(30004, openError(pdf("empty.pdf", new String[0][], false, null)));
    }

    @Test
    public void encryptedPdfAsksTheHost() throws Exception {
        File locked = pdf("locked.pdf", TEXT, false, "secret");
        // When the host declares encrypt support, the open stops at -100 after asking through
        // action 312; when it declares none, the open gives 300016.
        events.encryptSupport = true;
        assertEquals(-100, openError(locked));
        assertNotNull(events.last(312));
        events.encryptSupport = false;
        assertEquals(300016, openError(locked));
    }

    @Test
    public void pageViewTurnsPagesByDragAndGoto() throws Exception {
        PDFReader reader = open(false, pdf("book.pdf", TEXT, false, null), 540, 960);
        PDFPageView view = (PDFPageView) reader.getView();
        long t = SystemClock.uptimeMillis();
        // A 300 px leftward drag, from x 450 to 150 in 50 px moves with times from t+100 to t+350,
        // turns to the next page.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 450, 500, 0));
        for (int x = 400; x >= 150; x -= 50) {
            view.onTouchEvent(MotionEvent.obtain(t, t + 500 - x, MotionEvent.ACTION_MOVE, x, 500, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 150, 500, 0));
        assertEquals(1, view.getCurrentPage());
        // The toast carries the new current page and the page count, 1 and 3.
        assertEquals(Arrays.asList(1, 3), Arrays.asList(events.last(PDFReader.CB_PAGE_TOAST)[1], events.last(PDFReader.CB_PAGE_TOAST)[2]));
        // An index past the three pages lands on the last one.
        reader.goToPage(5);
        assertEquals(2, view.getCurrentPage());
        PdfPage last = view.mPageArray[2];
        // The view scrolls so that it starts half the page gap left of the last page, plus one
        // pixel.
        assertEquals(last.getPageX() - last.getPageGap() / 2 + 1, view.getScrollX());
        Bundle state = new Bundle();
        // saveState stores the current page under Position.
        reader.saveState(state);
        assertEquals(2, state.getInt("Position"));
    }

    /**
     * Builds a finger event with one pointer per (x, y) pair, pointer ids 0 to n-1, and pressure
     * and size 1. The simple form of MotionEvent.obtain makes only one pointer, so pinches need
     * this.
     */
    private static MotionEvent touch(long down, long time, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pageViewPinchZoomsAndDoubleTapResets() throws Exception {
        PDFReader reader = open(false, pdf("book.pdf", TEXT, false, null), 540, 960);
        PDFPageView view = (PDFPageView) reader.getView();
        int width = view.mPageArray[0].getPageWidth();
        long t = SystemClock.uptimeMillis();
        // ACTION_POINTER_DOWN with 1 in the pointer-index bits adds the second finger.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.onTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 220, 480));
        view.onTouchEvent(touch(t, t + 10, second, 220, 480, 320, 480));
        // The fingers start 100 px apart and spread 40 px per step, reaching 300 px after five
        // moves, a span ratio of 3.
        for (int i = 1; i <= 5; i++) {
            view.onTouchEvent(touch(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 220 - 20 * i, 480, 320 + 20 * i, 480));
        }
        int lift = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.onTouchEvent(touch(t, t + 130, lift, 120, 480, 420, 480));
        view.onTouchEvent(touch(t, t + 140, MotionEvent.ACTION_UP, 120, 480));
        Object[] scaled = events.last(PDFReader.CB_SCALE);
        assertEquals(PDFReader.SCALE_END, scaled[1]);
        float zoom = (Float) scaled[2];
        assertTrue(zoom > 1.5f);
        // The laid-out page width must follow the reported zoom to within 5%.
        assertEquals(width * zoom, view.mPageArray[0].getPageWidth(), width * 0.05f);
        assertEquals(0, view.getCurrentPage());

        events.list.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long d = SystemClock.uptimeMillis();
        view.onTouchEvent(touch(d, d, MotionEvent.ACTION_DOWN, 270, 480));
        view.onTouchEvent(touch(d, d + 30, MotionEvent.ACTION_UP, 270, 480));
        // The second tap comes 100 ms after the first, within the double-tap timeout, and brings
        // back the original width and scroll.
        view.onTouchEvent(touch(d + 100, d + 100, MotionEvent.ACTION_DOWN, 270, 480));
        view.onTouchEvent(touch(d + 100, d + 130, MotionEvent.ACTION_UP, 270, 480));
        assertEquals(width, view.mPageArray[0].getPageWidth());
        assertEquals(0, view.getScrollX());
    }

    @Test
    public void continuousViewFindsAndStepsThroughHits() throws Exception {
        PDFReader reader = open(true, pdf("book.pdf", TEXT, false, null), 540, 600);
        PdfReaderWidget view = (PdfReaderWidget) reader.getView();
        assertEquals(0, view.getScrollY());
        reader.search("hello");
        // The wait skips a -1 report, so it ends on the report that has a hit.
        await(() -> events.last(PDFReader.CB_FIND_RESULT) != null && !events.last(PDFReader.CB_FIND_RESULT)[1].equals(-1));
        assertEquals(Arrays.asList(0, 2), Arrays.asList(events.last(PDFReader.CB_FIND_RESULT)[1], events.last(PDFReader.CB_FIND_RESULT)[2]));
        // The next hit is the "Hello" on page 1, and stepping to it also scrolls the view there.
        reader.nextSearchHit();
        assertEquals(1, events.last(PDFReader.CB_FIND_RESULT)[1]);
        // the second hit is on page 1, below the first screen: the view scrolled to it
        assertTrue(view.getScrollY() > reader.mPageArray[1].getTop() - 600);
        reader.previousSearchHit();
        assertEquals(0, events.last(PDFReader.CB_FIND_RESULT)[1]);
        events.list.clear();
        reader.search("nowhere");
        // With the records cleared, any report with a count of 0 or more ends the wait; no hit
        // gives (-1, 0).
        await(() -> events.last(PDFReader.CB_FIND_RESULT) != null && (Integer) events.last(PDFReader.CB_FIND_RESULT)[2] >= 0);
        assertEquals(Arrays.asList(-1, 0), Arrays.asList(events.last(PDFReader.CB_FIND_RESULT)[1], events.last(PDFReader.CB_FIND_RESULT)[2]));
    }

    @Test
    public void longPressSelectsTheWordAndShowsTheMenu() throws Exception {
        PDFReader reader = open(false, pdf("book.pdf", TEXT, false, null), 540, 960);
        PDFPageView view = (PDFPageView) reader.getView();
        TextWord world = null;
        // Finds "World" through the codec's own word split. The press goes to its centre, mapped
        // through the page scale, the page origin and the scroll.
        for (TextWord[] line : reader.mCodec.getTextWords(0)) for (TextWord w : line) if (w.text.equals("World")) world = w;
        PdfPage page = view.mPageArray[0];
        float x = page.getPageX() + page.getScale() * world.centerX() - view.getScrollX();
        float y = page.getPageY() + page.getScale() * world.centerY() - view.getScrollY();
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A second of main-looper time lets the long-press timeout fire while the finger is still
        // down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // pageWords is loaded on a worker; the selection callbacks are checked only after the
        // words are there and the view has been drawn.
        await(() -> view.pageWords != null);
        draw(reader);
        assertNotNull(events.last(PDFReader.CB_ENTER_SELECT_MODE));
        assertEquals("World", events.last(PDFReader.CB_SHOW_SELECT_MENU)[2]);
        assertTrue(view.isSelecting());
    }

    @Test
    public void aTapAfterScrollingASelectionIsStillATap() throws Exception {
        PDFReader reader = open(false, pdf("book.pdf", TEXT, false, null), 540, 960);
        PDFPageView view = (PDFPageView) reader.getView();
        // The first word on page 0, "Hello".
        TextWord hello = reader.mCodec.getTextWords(0)[0][0];
        PdfPage page = view.mPageArray[0];
        float x = page.getPageX() + page.getScale() * hello.centerX() - view.getScrollX();
        float y = page.getPageY() + page.getScale() * hello.centerY() - view.getScrollY();
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> view.pageWords != null);
        draw(reader);
        assertTrue(view.isSelecting());
        // a drag away from the handles while selecting, then the host ends the selection
        long d = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(d, d, MotionEvent.ACTION_DOWN, 270, 800, 0));
        view.onTouchEvent(MotionEvent.obtain(d, d + 50, MotionEvent.ACTION_MOVE, 270, 600, 0));
        view.onTouchEvent(MotionEvent.obtain(d, d + 100, MotionEvent.ACTION_UP, 270, 600, 0));
        view.exitSelectMode();
        // Idling and computeScroll finish any scroll left by the drag, so the next down-and-up
        // pair is judged a plain single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.computeScroll();
        events.list.clear();
        long e = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(e, e, MotionEvent.ACTION_DOWN, 270, 480, 0));
        view.onTouchEvent(MotionEvent.obtain(e, e + 30, MotionEvent.ACTION_UP, 270, 480, 0));
        assertNotNull(events.last(PDFReader.CB_SINGLE_TAP));
    }

    @Test
    public void outlineMarksTheCurrentEntry() throws Exception {
        PDFReader reader = open(false, pdf("book.pdf", TEXT, true, null), 540, 960);
        reader.goToPage(1);
        // Joining the outline work and then idling the main looper delivers its posted action 205.
        reader.getOutline().join();
        shadowOf(Looper.getMainLooper()).idle();
        List<PDFOutlineData> outline = (List<PDFOutlineData>) events.last(205)[1];
        assertEquals(3, outline.size());
        StringBuilder got = new StringBuilder();
        for (PDFOutlineData d : outline) {
            got.append(d.getTitle()).append('/').append(d.getPage()).append('/').append(d.getOutlineLevel())
                    .append(d.isCurrOutline() ? "*" : "").append(';');
        }
        // Titles, pages and depths follow the PDF's tree, and the star marks Section 1.1 because
        // the reader is on page 1.
        assertEquals("Chapter 1/0/0;Section 1.1/1/1*;Chapter 2/2/0;", got.toString());

        events.list.clear();
        PDFReader plain = open(false, pdf("plain.pdf", TEXT, false, null), 540, 960);
        assertEquals(Boolean.FALSE, events.last(PDFReader.CB_CONTAIN_OUTLINE)[1]);
        // Without an outline, getOutline reports action 206 and never 205.
        plain.getOutline().join();
        assertNotNull(events.last(206));
        assertNull(events.last(205));
    }

    @Test
    public void exportsTheTextInReadingOrder() throws Exception {
        PDFReader reader = open(false, pdf("book.pdf", TEXT, false, null), 540, 960);
        reader.exportText().join();
        // Action 201 carries a Bundle with the written file's path under pdf_content_path.
        String path = ((Bundle) events.last(201)[1]).getString("pdf_content_path");
        assertEquals(new File(tmp.getRoot(), "book.pdf.txt").getAbsolutePath(), path);
        // Each text line becomes one CRLF-terminated line with its spaces removed, pages in order.
        assertEquals("HelloWorld\r\nfirstpage\r\nSecondpage\r\nHelloagain\r\nThirdpage\r\n",
                new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void rendersAPageInDayAndNightModeThenCloses() throws Exception {
        PDFReader reader = open(false, pdf("book.pdf", TEXT, false, null), 540, 960);
        // Asks for page 0 at 210 x 296 px; action 302 returns the bitmap as its result.
        reader.renderPage(0, 210, 296);
        await(() -> events.last(302) != null);
        Bitmap day = (Bitmap) events.last(302)[2];
        assertEquals(210, day.getWidth());
        assertEquals(296, day.getHeight());
        // Pixel (200, 290) is in the blank bottom-right corner, away from the text, so by day it
        // is white.
        assertEquals(0xFFFFFFFF, day.getPixel(200, 290));
        assertTrue(darkPixels(day) > 20);

        events.list.clear();
        reader.setNightMode(true);
        reader.renderPage(0, 210, 296);
        await(() -> events.last(302) != null);
        // With night mode on, the same blank corner comes back black.
        assertEquals(0xFF000000, ((Bitmap) events.last(302)[2]).getPixel(200, 290));

        // After close, the worker stops and the codec reports zero pages.
        reader.close();
        assertTrue(reader.mWorker.awaitTermination(10, TimeUnit.SECONDS));
        assertEquals(0, reader.mCodec.getPageCount());
    }

    /**
     * Counts pixels whose low byte, the blue channel, is below 0xC0; dark text counts and a white
     * background does not, so by day the page needs more than 20 such pixels.
     */
    private static int darkPixels(Bitmap b) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) if ((b.getPixel(x, y) & 0xFF) < 0xC0) n++;
        }
        return n;
    }
}
