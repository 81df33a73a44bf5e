package com.Zalratec;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The PDF reader engine's entry. A host (a document view) creates it with its Activity, sets a listener, adds
 * {@link #getView()} to its layout (sized before or after open) and calls {@link #openFile}.
 * <p>
 * Everything comes back through {@link ReaderListener#callbackAction(int, Object, Object)}, possibly on a worker
 * thread:
 * <ul>
 * <li>303 (null, Bundle{totalpage, finish}): opened, page count. 312 (null, Bundle): the file is encrypted; the
 * listener answers in the bundle with boolean "encrypt_support" (true gives error code -100, else 300016).</li>
 * <li>{@link #CB_ERROR_CODE} (code Integer, Bundle{msg, report}): 0 once open; 30001 a damaged PDF, 30002 an
 * unreadable or non-PDF file, 30003 the codec refused it, 30004 no pages, 30005 permission denied.</li>
 * <li>205 (ArrayList&lt;PDFOutlineData&gt;, null) the outline, the entry of the current page marked; 206 none.</li>
 * <li>201 (Bundle{pdf_content_path}, null) text exported; 202 failed or empty.</li>
 * <li>302 (Bundle, Bitmap) a page rendered by {@link #renderPage}.</li>
 * <li>view events: {@link #CB_CONTAIN_OUTLINE} (Boolean), {@link #CB_CAN_DISPLAY}, {@link #CB_PAGE_TOAST}
 * (page, count), {@link #CB_SCROLL} (SCROLL_BEGIN/SCROLL/SCROLL_END, Float fraction), {@link #CB_SCROLL_INFO}
 * (Bundle{touch_x, touch_y, touch_ratio}), {@link #CB_SINGLE_TAP} (x, y), {@link #CB_SCALE} (SCALE_BEGIN/SCALE_END,
 * Float zoom), {@link #CB_THUMB_RATIO} (Float), {@link #CB_FIND_RESULT} (index, count; -1,-1 when reset),
 * {@link #CB_SHOW_SELECT_MENU} (Rect in the view, String selected text), {@link #CB_HIDE_SELECT_MENU},
 * {@link #CB_ENTER_SELECT_MODE}, {@link #CB_EXIT_SELECT_MODE}.</li>
 * </ul>
 */
public class PDFReader {
    public static final int CB_ERROR_CODE = 400;
    public static final int CB_CONTAIN_OUTLINE = 401;
    public static final int CB_CAN_DISPLAY = 402;
    public static final int CB_PAGE_TOAST = 403;
    public static final int CB_SCROLL = 404;
    public static final int CB_SCROLL_INFO = 405;
    public static final int CB_SINGLE_TAP = 406;
    public static final int CB_SCALE = 407;
    public static final int CB_THUMB_RATIO = 408;
    public static final int CB_FIND_RESULT = 409;
    public static final int CB_SHOW_SELECT_MENU = 410;
    public static final int CB_HIDE_SELECT_MENU = 411;
    public static final int CB_ENTER_SELECT_MODE = 412;
    public static final int CB_EXIT_SELECT_MODE = 413;
    public static final int SCROLL_BEGIN = 0, SCROLL = 1, SCROLL_END = 2;
    public static final int SCALE_BEGIN = 0, SCALE_END = 1;
    private static final String TAG = "PDFReader";

    public interface ReaderListener {
        void callbackAction(int actionType, Object args, Object result);
    }

    Activity myActivity;
    volatile boolean openBookComplete;
    boolean isNightMode;
    boolean mSetGotoPosition;
    int mGotoPosition;
    int mPageCount;
    PdfCodec mCodec;
    PdfPage[] mPageArray;
    BaseWidget myMainView;
    ReaderListener myListener;
    String mTitle;
    String mTempPath;
    ArrayList mOutlineData;
    final AtomicBoolean forceQuit = new AtomicBoolean(false);
    final AtomicBoolean mStopGetOutline = new AtomicBoolean(false);
    final AtomicBoolean mStopGetContent = new AtomicBoolean(false);
    final ExecutorService mWorker = Executors.newSingleThreadExecutor();

    /** continuous: one vertical scroll with search (PdfReaderWidget); else one page per screen (PDFPageView). */
    public PDFReader(Activity activity, boolean continuous) {
        myActivity = activity;
        mCodec = new PdfCodec();
        myMainView = continuous ? new PdfReaderWidget(this, mCodec) : new PDFPageView(this, mCodec);
        mCodec.mHostView = myMainView;
    }

    public void setListener(ReaderListener listener) {
        myListener = listener;
    }

    public View getView() {
        return myMainView;
    }

    /** Opens the file on the reader's worker; tempPath is the folder text export writes to. */
    public void openFile(String path, String tempPath) {
        mTempPath = tempPath;
        forceQuit.set(false);
        mWorker.execute(new OpenFileTask(this, path));
    }

    public int getPageCnt() {
        return mPageCount;
    }

    public int getCurrentPage() {
        return myMainView.getCurrentPage();
    }

    /** Before the document is laid out the page is kept and applied when it is. */
    public void goToPage(int page) {
        if (openBookComplete) {
            myMainView.goToPage(page);
        } else {
            mGotoPosition = page;
            mSetGotoPosition = true;
        }
    }

    public void setNightMode(boolean night) {
        isNightMode = night;
        if (mPageArray != null) {
            for (PdfPage page : mPageArray) {
                if (page != null) page.release();
            }
        }
        myMainView.postInvalidate();
    }

    public void saveState(Bundle state) {
        myMainView.saveState(state);
    }

    /** Reads the outline on its own thread: 205 or 206. */
    public Thread getOutline() {
        mStopGetOutline.set(false);
        Thread t = new OutlineThread(this, "PDFOutline");
        t.start();
        return t;
    }

    /** Writes the text to tempPath/title.txt on its own thread: 201 or 202. */
    public Thread exportText() {
        mStopGetContent.set(false);
        Thread t = new TextExportThread(this);
        t.start();
        return t;
    }

    /** Renders page pageNumber into a width x height bitmap: 302. */
    public void renderPage(int pageNumber, int width, int height) {
        RenderPageTask task = new RenderPageTask(this, mCodec, width, height, pageNumber);
        new RenderCallbackTask(this, task, task).execute();
    }

    /** Continuous view only: finds needle in every page, then CB_FIND_RESULT (0 or -1, count). */
    public void search(String needle) {
        if (myMainView instanceof PdfReaderWidget) ((PdfReaderWidget) myMainView).search(needle);
    }

    public void nextSearchHit() {
        if (myMainView instanceof PdfReaderWidget) {
            PdfReaderWidget w = (PdfReaderWidget) myMainView;
            w.nextSearchHit();
            if (w.searchCount > 0) setFindResult(w.searchIndex, w.searchCount);
        }
    }

    public void previousSearchHit() {
        if (myMainView instanceof PdfReaderWidget) {
            PdfReaderWidget w = (PdfReaderWidget) myMainView;
            w.previousSearchHit();
            if (w.searchCount > 0) setFindResult(w.searchIndex, w.searchCount);
        }
    }

    public void cancelSearch() {
        if (myMainView instanceof PdfReaderWidget) ((PdfReaderWidget) myMainView).cancelSearch();
    }

    /** Stops the running jobs, drops the pages and frees the document. */
    public void close() {
        forceQuit.set(true);
        mStopGetOutline.set(true);
        mStopGetContent.set(true);
        myMainView.clear();
        mWorker.execute(new ReleaseCodecTask(this));
        mWorker.shutdown();
    }

    private void callback(int action, Object args, Object result) {
        ReaderListener listener = myListener;
        if (listener != null) listener.callbackAction(action, args, result);
    }

    void onScrollBegin(float fraction) {
        callback(CB_SCROLL, SCROLL_BEGIN, fraction);
    }

    void onScroll(float fraction) {
        callback(CB_SCROLL, SCROLL, fraction);
    }

    void onScrollEnd(float fraction) {
        callback(CB_SCROLL, SCROLL_END, fraction);
    }

    void onScrollInfo(Bundle info) {
        callback(CB_SCROLL_INFO, info, null);
    }

    void onSingleTap(int x, int y) {
        callback(CB_SINGLE_TAP, x, y);
    }

    void onScaleBegin(float zoom) {
        callback(CB_SCALE, SCALE_BEGIN, zoom);
    }

    void onScaleEnd(float zoom) {
        callback(CB_SCALE, SCALE_END, zoom);
    }

    void notifyCanDisplay() {
        callback(CB_CAN_DISPLAY, null, null);
    }

    void notifyScrollThumbRatio(float ratio) {
        callback(CB_THUMB_RATIO, ratio, null);
    }

    void notifyContainOutline(boolean contains) {
        callback(CB_CONTAIN_OUTLINE, contains, null);
    }

    void notifyErrorCode(int code, String msg, boolean report) {
        Bundle info = new Bundle();
        info.putString("msg", msg);
        info.putBoolean("report", report);
        callback(CB_ERROR_CODE, code, info);
    }

    void reportErr(int code, String msg) {
        Log.e(TAG, code + ": " + msg);
    }

    void reportException(Throwable t) {
        Log.e(TAG, "reader error", t);
    }

    /** Stops the page renders still running: their size is out of date after a relayout. */
    void cancelRenderQueue() {
        PdfPage[] pages = mPageArray;
        if (pages == null) return;
        for (PdfPage page : pages) {
            if (page != null && page.getState() == PageState.LOADING) page.release();
        }
    }

    void setPageToast(int page, int count) {
        callback(CB_PAGE_TOAST, page, count);
    }

    void setFindResult(int index, int count) {
        callback(CB_FIND_RESULT, index, count);
    }

    void showSelectMenu(Rect bounds, String text) {
        callback(CB_SHOW_SELECT_MENU, bounds, text);
    }

    void hideSelectMenu() {
        callback(CB_HIDE_SELECT_MENU, null, null);
    }

    void enterSelectMode() {
        callback(CB_ENTER_SELECT_MODE, null, null);
    }

    void exitSelectMode() {
        callback(CB_EXIT_SELECT_MODE, null, null);
    }

    /** The first bytes of the file as text ("%PDF-1.7" for a PDF), or "" when unreadable. */
    String getPDFHeader(String path) {
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(path)) {
            int n = in.read(head);
            return n > 0 ? new String(head, 0, n, "ISO-8859-1") : "";
        } catch (Throwable t) {
            return "";
        }
    }

    Object invokeMethod(ClassLoader loader, Object target, String className, String method, Class[] types,
                        Object... args) throws Exception {
        return Class.forName(className, true, loader).getMethod(method, types).invoke(target, args);
    }
}
