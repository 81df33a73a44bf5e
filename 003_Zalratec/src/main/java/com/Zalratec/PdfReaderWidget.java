/*
 * Shows a PDF as one vertical column of pages that scrolls and zooms. It loads page bitmaps near
 * the visible area and releases those far away. It also handles touch: dragging, flinging, a pull
 * band above the first page, two-handle text selection and stepping through search hits. setPages
 * and setZoom stack the pages from top to bottom. Touch and computeScroll change the scroll
 * position; pageAt maps it to a page index, and updatePageLoading starts or releases page loads.
 * onDraw paints the pages that intersect the view, then search rectangles and the selection. Most
 * entry points do nothing until reader.openBookComplete is true, and the pages array must be set
 * before any method that indexes it.
 */
package com.Zalratec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.MainThread;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import com.artifex.mupdf.TextWord;
import com.artifex.mupdf.fitz.StructuredText;

import java.util.ArrayList;
import java.util.List;

public class PdfReaderWidget extends BaseWidget {
    private static String TAG = "ZLAndroidWidget";
    private static String COPY_SELECT_ACTION = "COPYSELECT";
    private PdfPage[] pages;
    private int viewHeight = 0;
    private int viewWidth = 0;
    /**
     * True while the view is in zoomed display; onDraw then scales the canvas by zoom / baseZoom,
     * and page release and current-page tracking are skipped.
     */
    boolean zoomed = false;
    float zoomStep = 50;

    float scale = 1.0f;
    float zoom = 1.0f;
    float baseZoom = 1.0f;
    private int pageGap = 10;    // 页面间距
    /**
     * These start at pageGap and are rescaled by the zoom each time setZoom runs.
     */
    private int verticalGap = pageGap;
    private int horizontalGap = pageGap;
    /**
     * Reused on every onDraw to hold the visible area in unscaled content coordinates.
     */
    private Rect visibleRect = new Rect();
    private ReaderMode mode = ReaderMode.Viewing;
    boolean selectable = true;
    private SelectionHelper overlay = null;
    private Rect tempRect = null;
    private String selectedText = null;
    private SelectionHandle startHandle = null, endHandle = null;
    private SelectionHandle activeHandle = null;
    private PointF selectionStart = null;
    private PointF selectionEnd = null;
    public Bitmap handleImage = null;
    private RectF selectionRect = null;
    /**
     * Index of the page that text selection and all page/screen coordinate conversions refer to;
     * -1 means none, and getPageSafe then returns null.
     */
    int selectionPage = -1;
    /**
     * Stays -1 until setCurrentPage runs; getCurrentPage reports 0 in that case.
     */
    int currentPage = -1;
    /**
     * Height of the band above the first page that scrolling may enter: scrollY can go as low as
     * -overscroll.
     */
    int overscroll = 0;
    private int bottomOverscroll = 0;
    /**
     * Last pull offset sent to the reader, kept within [-overscroll, 0].
     */
    float clampedScrollY = 0;
    /**
     * Vertical movement summed since beginDrag; it is added to dragBaseOffset to get the pull
     * offset.
     */
    int dragDelta = 0;
    float dragBaseOffset = 0;
    TextWord[][] textWords;
    /**
     * Scroller Y of the previous computeScroll frame, so each frame can report only its own
     * change.
     */
    float flingY = 0;
    /**
     * Number of extra pages kept loaded on each side of the visible range.
     */
    private int preloadRange = 2;
    boolean canDisplayNotified = false;
    private boolean scrolling = false;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    boolean dragging = false;
    private int lastTouchY;
    private int lastTouchX;
    private int downX;
    private int downY;
    /**
     * Posted 100 ms after a finger goes down, and removed again when the touch turns into a scroll
     * or a second finger lands.
     */
    private Runnable pendingLongPress = new LongPressRunnable(this);
    private boolean multiTouch = false;
    /**
     * True when the current touch may still count as a tap: set on down only if no fling was
     * running, cleared once the finger moves past the touch slop.
     */
    private boolean singleTapPending = false;
    /**
     * searchIndex is a global index over all hits, counted across pages in page order.
     */
    int searchIndex = 0;
    int searchCount = 0;
    private int searchPage = 0;
    private RectF searchHitRect = new RectF();
    /**
     * One list of hit rectangles per page, in page coordinates, or null for no search.
     */
    List[] searchResults = null;
    AsyncTask searchTask = null;
    private BackgroundTask renderTask;

    PDFReader reader;
    CancelToken mCodec;
    Scroller scroller;
    private int touchSlop;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector.OnScaleGestureListener scaleListener;
    private GestureDetector.SimpleOnGestureListener gestureListener;
    private VelocityTracker velocityTracker;

    public PdfReaderWidget(PDFReader reader, CancelToken cancelToken) {
        super(reader.myActivity);
        this.reader = reader;
        this.mCodec = cancelToken;
        // Both detectors are created before init so that every touch event can be passed to them
        // from the first event on.
        scaleListener = new ScaleListener(this);
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        gestureListener = new GestureHandler(this);
        gestureDetector = new GestureDetector(getContext(), gestureListener);

        init();
    }

    /**
     * 加载页文本信息
     */
    protected TextWord[][] loadTextWords() {
        TextWord[][] textWords2 = null;
        try {
            // The codec is entered and locked before the page is read; finally releases it in
            // reverse order, so a failure still unlocks it.
            mCodec.beginAccess();
            mCodec.lock();
            // Reads the page at selectionPage, so that index must be set before the call.
            PageDisplayList displayList = pages[selectionPage].getDisplayList();
            StructuredText text;
            if(displayList.page != null) {
                text = displayList.page.toStructuredText();
            }else{
                text = null;
            }
            ArrayList newlines = new ArrayList();
            for(StructuredText.TextBlock block: text.getBlocks()) {
                for(StructuredText.TextLine line: block.lines) {
                    ArrayList words = new ArrayList();
                    TextWord wordText = new TextWord();
                    // every non-space character becomes its own word
                    for(StructuredText.TextChar character: line.chars) {
                        if(character.c != ' ') {
                            wordText.add(character);
                            words.add(wordText);
                            wordText = new TextWord();
                        }
                    }

                    if(wordText.text.length() > 0) {
                        words.add(wordText);
                    }

                    if(words.size() > 0) {
                        newlines.add(words.toArray(new TextWord[words.size()]));
                    }
                }
            }

            textWords2 = (TextWord[][]) newlines.toArray(new TextWord[newlines.size()][]);
        } catch (Throwable e) {
            textWords2 = null;
        } finally {
            mCodec.unlock();
            mCodec.endAccess();
        }
        return textWords2;
    }

    public void updateSelectionRect(float startX, float startY, float endX, float endY) {
        // Only the y values decide the order. Start (100,300) with end (50,200) is swapped to
        // RectF(50,200,100,300). Start (30,100) with end (10,200) is kept as RectF(30,100,10,200),
        // so left can exceed right.
        if(startY <= endY) {
            this.selectionRect = new RectF(startX, startY, endX, endY);
        } else {
            this.selectionRect = new RectF(endX, endY, startX, startY);
        }

        // A render job starts only when none is pending; cancelRenderTask clears renderTask, so
        // the next call starts a fresh one.
        if(this.renderTask == null) {
            PageRenderJob job = new PageRenderJob(this, mCodec);
            this.renderTask = new RenderTask(this, job);
            this.renderTask.execute(new Void[0]);
        }

        // postInvalidate also works off the UI thread; the next onDraw recomputes the selected
        // text from the new rectangle.
        this.postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void init() {
        // 创建选择指示器
        if (overlay == null) {
            overlay = new SelectionHelper();
        }
        startHandle = new SelectionHandle();
        endHandle = new SelectionHandle();

        tempRect = new Rect();

        scroller = new Scroller(getContext());
        // Without a context, fixed values are used for the touch slop and the fling velocity
        // limits.
        if (getContext() != null) {
            final ViewConfiguration configuration = ViewConfiguration
                    .get(getContext());
            touchSlop = configuration.getScaledTouchSlop();
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        } else {
            touchSlop = 10;
            minFlingVelocity = 0;
            maxFlingVelocity = 20;
        }
    }

    public final void smoothScrollBy(int dx, int dy) {
        // Any running fling is stopped first; the move then happens at once through scrollBy, with
        // no animation.
        if (!scroller.isFinished())
            scroller.abortAnimation();
        scrollBy(dx, dy);
    }

    @Override
    public void setViewSize(int w, int h) {
        viewWidth = w;
        this.viewHeight = h;
        // The helper that draws selection and search overlays is told the new view size too.
        if(this.overlay != null) {
            this.overlay.setViewSize(this.viewWidth, this.viewHeight);
        }
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    public void setTopOverscroll(int px) {
        overscroll = px;
    }

    @Override
    public void setBottomOverscroll(int px) {
        bottomOverscroll = px;
    }

    @Override
    protected void onViewChanged(int w, int h) {
        setViewSize(w, h);

        // Pages are laid out again only once the book is open, because refresh reads the pages
        // array.
        if (reader.openBookComplete) {
            refresh();
            pageAt(getScrollY());
            invalidate();
        }
    }

    /**
     * 根据位置坐标获取页码
     */
    final int pageAt(int pos) {
        // Each page's hit band reaches half a vertical gap above and below it, so a position in a
        // gap belongs to the nearer page. With gap 10 and a page spanning 500–900, positions 495
        // to 904 map to it. If a page is missing the result is -2; if the book is not open it is
        // -1.
        int bottom = 0;
        if (reader.openBookComplete) {
            for (int i = 0; i < reader.getPageCnt(); i++) {
                PdfPage page = getPageSafe(i);
                if (page == null) {
                    return -2;
                }
                if (pos >= page.getTop() - verticalGap / 2 && pos < page.getBottom() + verticalGap / 2) {
                    return i;
                } else {
                    bottom = page.getBottom() + verticalGap / 2;
                }
            }
            // At or past the last page's lower edge the last page is returned. Anything else, such as
            // the top overscroll band, maps to 0.
            return pos >= bottom ? reader.getPageCnt() - 1 : 0;
        }
        return -1;
    }

    public int getContentHeight() {
        // Content height is the last page's bottom plus the bottom overscroll; it is -1 while no
        // pages are set.
        int last = reader.getPageCnt() - 1;
        PdfPage page = getPageSafe(last);
        return page == null ? -1 : page.getBottom() + bottomOverscroll;
    }

    @Override
    public void computeScroll() {
        if (!reader.openBookComplete) return;

        // computeScrollOffset is true only while a fling animation is running; each frame then
        // follows it or clamps it.
        if (scroller.computeScrollOffset()) {
            float dy;
            int currY;
            int or = overscroll;
            // Inside the band from -overscroll to the last page's bottom minus the view height,
            // the fling is followed as is. Outside it, the fling is stopped and the position is
            // clamped.
            if (scroller.getCurrY() >= -or && scroller.getCurrY() + getViewHeight() <= pages[reader.getPageCnt() - 1].getBottom()) {
                currY = scroller.getCurrY();
                dy = currY - flingY;
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
            } else {
                scroller.abortAnimation();
                // When the content is shorter than the view and the fling went downward, the top
                // limit becomes 0 instead of -overscroll. Content 800 and view 1000 with currY 50
                // give cs -200, limit -200, clamped 0. With overscroll 100, normal content and
                // currY -300, the result is max(-300, -100) = -100.
                if (getViewHeight() > getContentHeight() && scroller.getCurrY() > 0) {
                    or = 0;
                }
                int cs = getContentHeight() - getViewHeight();
                int limit = Math.min(scroller.getCurrY(), cs);
                int clampedScroll = Math.max(limit, -or);
                currY = clampedScroll;
                dy = clampedScroll - flingY;
                scrollTo(scroller.getCurrX(), clampedScroll);
            }
            invalidate();
            // dy is measured from flingY, the previous frame, so the pull offset grows only by
            // this frame's movement.
            reportScrollInfo(scroller.getCurrX(), dy);
            reader.onScroll(getScrollFraction());
            flingY = currY;
        } else {
            // With no animation running, onScrollEnd is reported on every computeScroll call.
            reader.onScrollEnd(getScrollFraction());
        }
        if (!this.zoomed) {
            // The page is read at a probe point that moves from the top of the view to its bottom
            // as the scroll fraction goes from 0 to 1. For scrollY 1000, view 800 and fraction
            // 0.5, the probe is at 1400.
            setCurrentPage(this.pageAt((int) ((float)this.getScrollY() + (float)this.getViewHeight() * this.getScrollFraction())));
            this.updatePageLoading();
        }

        // Called on every frame; finishDrag acts only after both the finger and the scroller have
        // stopped.
        this.finishDrag();
    }

    private void updatePageLoading() {
        int scrollY = getScrollY();
        int viewHeight = getViewHeight();
        int contentHeight = getContentHeight();
        int y2 = Math.min(scrollY + viewHeight, contentHeight);
        /**
         * the pages visible from scrollY to y2, plus preloadRange pages on each side, will be loaded.
         */
        int firstPage = pageAt(scrollY);
        int lastPage = pageAt(y2);

        // Pages are loaded or released only when the scroller is idle or slower than 500 px/s, so
        // a fast fling does not start loads for pages it will pass.
        if (scroller.isFinished()
                || !(scroller.getCurrVelocity() > 500)) {
            for (int i = 0; i < reader.getPageCnt(); ++i) {
                PdfPage page = pages[i];
                if (page == null) {
                    continue;
                }
                // With pages 4–5 visible and preloadRange 2, pages 2 to 7 are kept. Others are
                // released, but only when not zoomed and only if they left the NONE state.
                if (i < firstPage - preloadRange || i > lastPage + preloadRange) {
                    if (!this.zoomed && page.getState() != PageState.NONE) {
                        page.release();
                    }
                } else if (page.getState() == PageState.NONE) {
                    // Night mode is set before the load task starts, so the bitmap renders in the
                    // current mode.
                    page.setNightMode(reader.isNightMode);
                    page.getLoadTask().execute(new Void[0]);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!reader.openBookComplete) return;
        // The reader is told once, on the first draw after the book is open.
        if (!canDisplayNotified) {
            canDisplayNotified = true;
            reader.notifyCanDisplay();
        }

        float drawScale = 1.0f;
        if (zoomed) {
            drawScale = zoom / baseZoom;
            canvas.scale(drawScale, drawScale);    //滑屏时缩放图片(比例和放大比例一致)
        }

        for (int i = 0; i < reader.getPageCnt(); i++) {
            PdfPage page = pages[i];

            // The visible area is converted to unscaled content coordinates by dividing by
            // drawScale. Scroll (0,1000), size 1080×1920 and scale 2 give (0,500,540,1460).
            visibleRect.set((int) (getScrollX() / drawScale), (int) (getScrollY() / drawScale),
                    (int) ((getScrollX() + getWidth()) / drawScale),
                    (int) ((getScrollY() + getHeight()) / drawScale)
            );

            if (page != null && page.getBounds().intersect(visibleRect)) {
                int saveCount = canvas.save();
                Rect tileRect = null;
                // Each page is clipped to its visible part only when not zoomed; when zoomed,
                // tileRect stays null and the page draws without a clip.
                if (!zoomed) {
                    tileRect = new Rect();
                    tileRect.setIntersect(visibleRect, page.getBounds());
                    canvas.clipRect(tileRect);    //图片分片放大
                }
                page.draw(canvas, tileRect, null);  // draw tile bitmap
                // Hit rectangles are drawn only for pages that have results and a finished render.
                if (searchResults != null && searchResults[i] != null
                        && page.isRendered()) {
                    float pageScale = page.getScale();
                    overlay.setPageTransform(pageScale, page.getLeft(), page.getTop());
                    int current = -1;
                    // The highlighted hit is found by subtracting the start of this page's global
                    // range. With 3 hits on page 0 and 2 on page 1, searchIndex 4 on page 1 gives
                    // range (3,5) and current 1.
                    if (this.searchPage == i) {
                        Pair indexRange = getSearchRange(i);
                        if (indexRange != null && this.searchIndex >= ((Integer) indexRange.first) && this.searchIndex < ((Integer) indexRange.second)) {
                            current = this.searchIndex - ((Integer) indexRange.first);
                        }
                    }

                    overlay.drawSearchHits(canvas, searchResults[i], current);
                }
                canvas.restoreToCount(saveCount);
            }
        }

        // The selection is drawn only when both a selection rectangle and the text of the
        // selection page are loaded.
        if (this.selectionRect != null && this.textWords != null) {
            PdfPage page = getPageSafe(this.selectionPage);
            if (page != null) {
                this.overlay.setPageTransform(page.getScale(), 0, page.getTop());
                // Cleared on each draw, so the text always matches the latest rectangle and stays
                // empty when drawSelection finds nothing.
                this.selectedText = "";
                if (this.overlay.drawSelection(canvas, this.textWords, this.selectionRect)) {
                    this.setMode(ReaderMode.Selecting);
                    PointF startTextPos = this.overlay.getFirstPoint();
                    PointF endTextPos = this.overlay.getLastPoint();
                    this.selectionStart = this.overlay.getStartPoint();
                    this.selectionEnd = this.overlay.getLastPoint();
                    this.selectedText = this.overlay.getSelectedText();
                    float sx;
                    float sy;
                    // The handle under the finger stays on the moving end of the selection. If the
                    // dragged start handle has crossed the end handle, so the end handle now sits
                    // on the first text point, the two handles swap ends. The mirror case applies
                    // when the end handle is dragged.
                    if (this.activeHandle != null) {
                        if (this.activeHandle.equals(this.startHandle)) {
                            if (this.endHandle.hitPage(startTextPos.x, startTextPos.y)) {
                                this.endHandle.setPage(startTextPos.x, startTextPos.y);
                                sx = this.pageToScreenX(startTextPos.x);
                                sy = this.pageToScreenY(startTextPos.y);
                                this.endHandle.setScreen(sx, sy);
                                this.startHandle.setPage(endTextPos.x, endTextPos.y);
                                sx = this.pageToScreenX(endTextPos.x);
                                sy = this.pageToScreenY(endTextPos.y);
                                this.startHandle.setScreen(sx, sy);
                            } else {
                                this.startHandle.setPage(startTextPos.x, startTextPos.y);
                                sx = this.pageToScreenX(startTextPos.x);
                                sy = this.pageToScreenY(startTextPos.y);
                                this.startHandle.setScreen(sx, sy);
                                this.endHandle.setPage(endTextPos.x, endTextPos.y);
                                sx = this.pageToScreenX(endTextPos.x);
                                sy = this.pageToScreenY(endTextPos.y);
                                this.endHandle.setScreen(sx, sy);
                            }
                        } else if (this.startHandle.hitPage(startTextPos.x, startTextPos.y)) {
                            this.startHandle.setPage(startTextPos.x, startTextPos.y);
                            sx = this.pageToScreenX(startTextPos.x);
                            sy = this.pageToScreenY(startTextPos.y);
                            this.startHandle.setScreen(sx, sy);
                            this.endHandle.setPage(endTextPos.x, endTextPos.y);
                            sx = this.pageToScreenX(endTextPos.x);
                            sy = this.pageToScreenY(endTextPos.y);
                            this.endHandle.setScreen(sx, sy);
                        } else {
                            this.endHandle.setPage(startTextPos.x, startTextPos.y);
                            sx = this.pageToScreenX(startTextPos.x);
                            sy = this.pageToScreenY(startTextPos.y);
                            this.endHandle.setScreen(sx, sy);
                            this.startHandle.setPage(endTextPos.x, endTextPos.y);
                            sx = this.pageToScreenX(endTextPos.x);
                            sy = this.pageToScreenY(endTextPos.y);
                            this.startHandle.setScreen(sx, sy);
                        }
                    } else {
                        //没有激活的控制点
                        this.startHandle.setPage(startTextPos.x, startTextPos.y);
                        sx = this.pageToScreenX(startTextPos.x);
                        sy = this.pageToScreenY(startTextPos.y);
                        this.startHandle.setScreen(sx, sy);
                        this.endHandle.setPage(endTextPos.x, endTextPos.y);
                        sx = this.pageToScreenX(endTextPos.x);
                        sy = this.pageToScreenY(endTextPos.y);
                        this.endHandle.setScreen(sx, sy);
                    }

                    this.drawSelectionHandles(canvas);
                }
            }
        }
        // The base class draws last, on top of the pages and overlays.
        super.onDraw(canvas);
    }

    @Override
    public void clear() {
        // Each page is released before the array is dropped; later lookups through getPageSafe
        // then return null.
        if (pages != null) {
            for (int i = 0; i < reader.getPageCnt(); i++) {
                pages[i].release();
            }
        }
        // The tracker is recycled and cleared here; obtainVelocityTracker creates a new one on the
        // next touch.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        pages = null;
        scroller.abortAnimation();
        scroller.forceFinished(true);
    }

    @Override
    public void setPages(PdfPage[] pages) {
        // A new page set always starts unzoomed at zoom 1.
        this.zoomed = false;
        this.zoom = 1.0f;
        try {
            this.pages = pages;

            //页码布局
            for (int i = 0; i < reader.getPageCnt(); i++) {
                // Each page is first sized for the view with half the page gap as margin; setZoom
                // then scales the pages and stacks them.
                this.pages[i].setLayout(getViewWidth(), getViewHeight(), this.pageGap / 2);
            }
            setZoom(this.zoom);
            // The thumb ratio is the visible share of the content, view height divided by content
            // height.
            reader.notifyScrollThumbRatio((float) getViewHeight() / (getContentHeight()));
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }

        // The rest of the layout is posted to the UI thread through LayoutRunnable.
        reader.myActivity.runOnUiThread(new LayoutRunnable(this));
    }

    /**
     * 重新布局 更新页面布局实现页面缩放或重设页面大小
     */
    public void setZoom(float newZoom) {
        // Gaps scale with the zoom: pageGap 10 at zoom 1.5 gives 15.
        this.horizontalGap = (int) (pageGap * newZoom);
        this.verticalGap = (int) (pageGap * newZoom);

        // _vGap is the fixed left origin, half the horizontal gap; _hGap is the running top. With
        // gaps 10 and page heights 1000, the tops are 5, 1015 and 2025.
        int _vGap = this.horizontalGap / 2;
        int _hGap = this.verticalGap / 2;
        for (int i = 0; i < reader.getPageCnt(); i++) {
            PdfPage page = pages[i];
            page.applyLayout(2, this.getViewWidth(), this.getViewHeight(), this.pageGap / 2, newZoom);
            page.setOrigin(new Point(_vGap, _hGap));
            _hGap += (page.getHeight() + verticalGap);
        }
    }

    public void refresh() {
        // Pending renders are cancelled because the layout they were made for is about to change.
        reader.cancelRenderQueue();
        int currentPage = this.pageAt(this.getScrollY());
        if (currentPage >= 0 && currentPage < this.reader.getPageCnt()) {
            PdfPage pageInfo = this.pages[currentPage];
            // The position is kept as fractions of the current page. A page at 2000 with height
            // 1000 and scrollY 2250 gives 0.25; after a relayout to top 4000 and height 2000, the
            // scroll goes to 4500.
            float scaleY = (float) (this.getScrollY() - pageInfo.getTop()) / pageInfo.getHeight();
            float scaleX = (float) this.getScrollX() / pageInfo.getWidth();
            this.setZoom(this.zoom);
            this.reader.notifyScrollThumbRatio((float) this.getViewHeight() / (float) this.getContentHeight());
            int hval = (int) (pageInfo.getWidth() * scaleX);
            float pageTop = (float) pageInfo.getTop();
            float offsetInPage = pageInfo.getHeight() * scaleY;
            int vVal = Math.min((int) (pageTop + offsetInPage), this.getContentHeight() - this.getViewHeight());

            // The final y is clamped to [-overscroll, max(content - view, 0)], and the lower bound
            // wins when the two cross.
            int lower = -this.overscroll;
            int upper = Math.max(this.getContentHeight() - this.getViewHeight(), 0);
            if (vVal <= upper) {
                upper = vVal;
            }

            this.scrollTo(hval, upper >= lower ? upper : lower);
        }
    }

    private void obtainVelocityTracker() {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
    }

    public boolean fling(int velocityX, int velocityY) {
        // A fling starts only when not zoomed and the vertical speed is at least 550. The vertical
        // range is left unbounded because computeScroll clamps each frame.
        if (!zoomed && Math.abs(velocityY) >= 550) {
            int right = Math.max((int) (getViewWidth() * zoom) - viewWidth, 0);
            scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, right, Integer.MIN_VALUE, Integer.MAX_VALUE);
            // flingY starts at the fling's start, so the first frame reports only the distance
            // moved since then.
            flingY = scroller.getStartY();

            this.invalidate();
        }
        return false;
    }

    final float getScrollFraction() {
        // The scroll fraction is 0 when the content fits in the view. For content 5000, view 1000
        // and scrollY 2000, it is 2000/4000 = 0.5.
        int max = Math.max(0, getContentHeight() - getViewHeight());
        return max == 0 ? 0 : (float) getScrollY() / max;
    }

    /**
     * @param x      pixel
     * @param y      pixel
     * @param smooth smooth scrolling
     */
    public boolean moveScroll(float x, float y, boolean smooth) {
        // onScroll receives the fraction from before this move.
        reader.onScroll(getScrollFraction());
        int sx = getScrollX();
        int sy = getScrollY();
        int right = Math.max((int) (viewWidth * zoom) - viewWidth, 0);
        // The deltas are clamped so the scroll stays within [0, right] horizontally and
        // [-overscroll, bottom] vertically. With scrollY -80, overscroll 100 and y -50, y becomes
        // -20.
        int top = -overscroll;
        int bottom = Math.max((int) (getContentHeight() * zoom - getViewHeight()), 0);
        if (sx + x < 0) x = 0 - sx;
        if (sx + x > right) x = right - sx;
        if (sy + y > bottom) y = bottom - sy;
        if (sy + y < top) y = top - sy;

        if (smooth) {
            smoothScrollBy((int) x, (int) y);
        } else {
            scrollBy((int) x, (int) y);
        }
        reportScrollInfo((int) x, (int) y);
        return false;
    }

    void beginDrag() {
        // The pull offset of a new drag starts from the last clamped offset, not from 0.
        dragDelta = 0;
        dragBaseOffset = clampedScrollY;
        dragging = true;
    }

    void reportScrollInfo(float dx, float dy) {
        // Only a drag is reported. dragDelta is an int, so the compound += truncates each float
        // dy. Base 0, overscroll 100 and delta -130 give offset -100.
        if (dragging) {
            dragDelta += dy;
            float offset = Math.min(Math.max(dragBaseOffset + dragDelta, -overscroll), 0);

            Bundle data = new Bundle();
            data.putFloat("touch_x", dx);
            data.putFloat("touch_y", offset);
            data.putFloat("touch_ratio", getScrollFraction());
            reader.onScrollInfo(data);
            clampedScrollY = offset;
        }
    }

    void clampOffset() {
        // Forces the stored offset back into [-overscroll, 0].
        if (clampedScrollY >= 0) {
            clampedScrollY = 0;
        }
        if (clampedScrollY <= -overscroll) {
            clampedScrollY = -overscroll;
        }
    }

    void finishDrag() {
        // Settles the pull offset only after the finger has stopped scrolling and any fling has
        // finished.
        if (!dragging) return;
        boolean scrollEnd = scroller.isFinished();
        // overscroll / 2 is integer division; with overscroll 100, h is 50.
        float h = overscroll / 2;
        if (!scrolling && scrollEnd) {
            int scrollPos = getScrollY();
            float off;
            // With overscroll 100 and base 0: delta 70 gives off 70, delta -70 gives off -70, and
            // delta 30 gives off -30.
            if (Math.abs(dragDelta) > h) {
                if (dragDelta > 0) {
                    off = Math.abs(dragBaseOffset + Math.min(dragDelta, overscroll));
                } else if (dragDelta < 0) {
                    off = dragBaseOffset + Math.max(dragDelta, -overscroll);
                } else {
                    off = 0;
                }
            } else {
                off = dragBaseOffset - Math.max(Math.min(dragDelta, overscroll), -overscroll);
            }
            // Inside the pull band, strictly between -overscroll and 0, the view is moved by off;
            // otherwise only the offset is reported.
            if (scrollPos < 0 && scrollPos > -overscroll) {
                this.moveScroll(0, off, false);
            } else {
                reportScrollInfo(0, off);
            }
            dragging = false;
            clampOffset();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!reader.openBookComplete) {
            return false;
        }
        // Both gesture detectors and the base class see every event before the switch handles it.
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        super.onTouchEvent(ev);
        int action = ev.getAction();
        obtainVelocityTracker();
        velocityTracker.addMovement(ev);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) (ev.getX());
                downY = (int) (ev.getY());
                activePointerId = ev.getPointerId(0);
                multiTouch = false;
                if (isSelecting()) {
                    hideSelectMenu();
                    // Handle hit tests use content coordinates: the view position plus the scroll.
                    if (this.startHandle.hitScreen(downX + getScrollX(), downY + getScrollY()))   //起始点或终点选择器被选择
                    {
                        activeHandle = startHandle;
                    } else if (this.endHandle.hitScreen(downX + getScrollX(), downY + getScrollY())) {
                        activeHandle = endHandle;
                    } else {
                        activeHandle = null;
                    }
                } else {
                    // A touch that stops a running fling does not count as a tap.
                    singleTapPending = scroller.isFinished();
                    postDelayed(pendingLongPress, 100);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 双指触控关闭长按事件
                removeCallbacks(pendingLongPress);
                multiTouch = true;
                break;
            case MotionEvent.ACTION_MOVE: {
                // Move events are ignored once the tracked pointer is gone or a second finger has
                // landed.
                int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    break;
                }
                if (multiTouch) {
                    break;
                }
                final int y = (int) ev.getY(pointerIndex);
                final int x = (int) ev.getX(pointerIndex);

                if (isSelecting() && activeHandle != null) {
                    int ex1 = x + this.getScrollX();
                    // The finger point is raised by 50 px, converted to page coordinates, and used
                    // for the dragged end; the other handle keeps its page position.
                    int ey1 = y + this.getScrollY() - 50;
                    if(this.activeHandle.equals(this.startHandle)) {
                        this.updateSelectionRect(this.screenToPageX((float)ex1), this.screenToPageY((float)ey1), this.endHandle.getPageX(), this.endHandle.getPageY());
                    } else {
                        this.updateSelectionRect(this.startHandle.getPageX(), this.startHandle.getPageY(), this.screenToPageX((float)ex1), this.screenToPageY((float)ey1));
                    }
                    break;
                }

                // The slop test uses the first pointer's raw position against the down point.
                if (Math.abs(ev.getX() - downX) >= touchSlop || Math.abs(ev.getY() - downY) >= touchSlop) {
                    singleTapPending = false;
                }

                int deltaX = downX - x;
                int deltaY = downY - y;
                // Once movement passes the slop, a drag starts. The parent may no longer
                // intercept, the long press is cancelled, and lastTouch is set to the current
                // point so the first step is 0.
                if (!scrolling && (Math.abs(deltaY) > touchSlop || Math.abs(deltaX) > touchSlop)) {
                    final ViewParent parent = getParent();
                    if (parent != null)
                        parent.requestDisallowInterceptTouchEvent(true);
                    removeCallbacks(pendingLongPress);
                    scrolling = true;
                    beginDrag();
                    lastTouchY = y;
                    lastTouchX = x;
                }

                // The step is measured from the previous event and is positive when the finger
                // moves up, which scrolls the content down.
                deltaY = lastTouchY - y;
                deltaX = lastTouchX - x;
                lastTouchY = y;
                lastTouchX = x;
                if (scrolling) {
                    reader.onScrollBegin(getScrollFraction());
                    moveScroll(deltaX, deltaY, false);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (isSelecting()) {
                    // In selection mode, lifting the finger shows the menu for the selected text,
                    // or leaves selection mode when nothing is selected.
                    if (selectedText.length() > 0) {
                        showSelectMenu(this.selectedText);
                    } else {
                        exitSelectMode();
                    }

                    if(this.scrolling) {
                        this.scrolling = false;
                    }

                    this.postInvalidate();
                } else if (scrolling) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is computed in pixels per 2000 ms and capped at maxFlingVelocity.
                    velocityTracker
                            .computeCurrentVelocity(2000, maxFlingVelocity);

                    int initialVelocity = 0;
                    if (Build.VERSION.SDK_INT > 7) {
                        initialVelocity = (int) velocityTracker
                                .getYVelocity(activePointerId);
                    } else {
                        initialVelocity = (int) velocityTracker.getYVelocity();
                    }

                    int xVelocity = 0;
                    if (Build.VERSION.SDK_INT > 7) {
                        xVelocity = (int) velocityTracker
                                .getXVelocity(activePointerId);
                    } else {
                        xVelocity = (int) velocityTracker.getXVelocity();
                    }

                    if (Math.abs(initialVelocity) > minFlingVelocity) {
                        cancelRenderTask();
                        if (isSelecting()) {
                            exitSelectMode();
                        }
                        // The velocities are negated because finger motion is opposite to scroll
                        // motion.
                        fling(-xVelocity, -initialVelocity);
                    } else {
                        reader.onScrollEnd(getScrollFraction());
                    }
                    activePointerId = -1;
                    scrolling = false;
                } else if (!multiTouch && singleTapPending) {
                    reader.onSingleTap(downX, downY);
                }
                if (velocityTracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                finishDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                 removeCallbacks(pendingLongPress);
                 scrolling = false;
                break;
        }
        // Once the book is open, every event is consumed.
        return true;
    }

    @Override
    public void saveState(Bundle outState) {
        if (!reader.openBookComplete) {
            outState.putInt("Position", 0);
        } else {
            float fraction = getScrollFraction();
        /* page saved by pos*10000 */
            int pos = (int) (fraction * 10000);
            outState.putInt("Position", pos);
        }
    }

    @Override
    public boolean isAtTop() {
        // The view is at the top only at exactly -overscroll, the top of the pull band.
        return this.getScrollY() == -overscroll;
    }

    @Override
    public void goToPage(int page) {
        if (!reader.openBookComplete) return;

        try {
            cancelRenderTask();
            if (isSelecting()) {
                exitSelectMode();
            }
            setCurrentPage(page);

            // The target is the page top minus half a gap and minus the overscroll band, then
            // clamped. A page at 1015 with gap 10 and overscroll 100 targets 910.
            int top = pages[currentPage].getTop() - verticalGap / 2 - overscroll;
            int lower = -overscroll;
            int upper = Math.max(getContentHeight() - getViewHeight(), 0);
            if (top > upper)
                top = upper;

            scrollTo(0, top >= lower ? top : lower);
            postInvalidate();
        } catch (ArrayIndexOutOfBoundsException e) {
            reader.reportException(e);
        }

    }

    @Override
    public void onRepaintRequested(boolean restart) {
        postInvalidate();
    }

    @Override
    public int getCurrentPage() {
        return currentPage < 0 ? 0 : currentPage;
    }

    public void setMode(ReaderMode mode) {
        this.mode = mode;
    }

    @Override
    public void exitSelectMode() {
        // The rectangle and text are cleared, so onDraw stops drawing the selection and its
        // handles.
        this.selectionRect = null;
        this.selectedText = "";
        setMode(ReaderMode.Viewing);
        reader.hideSelectMenu();
        postInvalidate();
    }

    /**
     * 取消后台渲染任务
     */
    public void cancelRenderTask() {
        if (renderTask != null) {
            renderTask.cancel();
            renderTask = null;
        }
        // The text words are dropped too, so no selection is drawn until the text is loaded again.
        this.textWords = null;
    }

    public boolean isSelecting() {
        return mode == ReaderMode.Selecting;
    }

    public void showSelectMenu(String text) {
        Rect rc = new Rect();
        if (selectionStart != null && selectionEnd != null) {
            // The endpoints are converted from page coordinates to content coordinates, then to
            // view coordinates by subtracting the scroll. The rectangle stays empty if either
            // endpoint is unknown.
            rc.top = (int) (pageToScreenY(this.selectionStart.y) - getScrollY());
            rc.left = (int) pageToScreenX(this.selectionStart.x) - getScrollX();
            rc.bottom = (int) (pageToScreenY(this.selectionEnd.y) - getScrollY());
            rc.right = (int) pageToScreenX(this.selectionEnd.x) - getScrollX();
        }
        reader.showSelectMenu(rc, text);
    }

    public void hideSelectMenu() {
        reader.hideSelectMenu();
    }

    public boolean isSelectable() {
        return selectable;
    }

    private void drawSelectionHandles(Canvas canvas) {
        if (mode == ReaderMode.Selecting) {
            this.startHandle.draw(canvas);
            this.endHandle.draw(canvas);
        }
    }

    @Override
    public void setHandleImage(Bitmap handleImg) {
        this.handleImage = handleImg;
        // The handles are created in init, so this only guards against a call before them.
        if (startHandle != null && endHandle != null) {
            this.startHandle.setImage(this.handleImage);
            this.endHandle.setImage(this.handleImage);
        }
    }

    final float screenToPageX(float screenX) {
        // The screen/page conversions use content coordinates (callers add the scroll) and are
        // inverses of each other. With scale 2 and top 1015, screenY 1415 gives page 200, and
        // pageToScreenY(200) gives 1415. Each returns 0 when selectionPage is invalid.
        PdfPage page = getPageSafe(selectionPage);
        if (page == null)
            return 0;
        return (screenX - page.getLeft()) / page.getScale();
    }

    float screenToPageY(float screenY) {
        PdfPage page = getPageSafe(selectionPage);
        if (page == null)
            return 0;
        return (screenY - page.getTop()) / page.getScale();
    }

    private float pageToScreenX(float pageX) {
        PdfPage page = getPageSafe(selectionPage);
        if (page == null)
            return 0;
        return pageX * page.getScale() + page.getLeft();
    }

    private float pageToScreenY(float pageY) {
        PdfPage page = getPageSafe(selectionPage);
        if (page == null)
            return 0;
        return pageY * page.getScale() + page.getTop();
    }

    /**
     * Returns null for a negative or too-large index, or before pages are set, instead of throwing.
     */
    private PdfPage getPageSafe(int page) {
        PdfPage pageRet = null;
        try {
            pageRet = pages[page];
        } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {

        }
        return pageRet;
    }

    @MainThread
    public void setCurrentPage(int pageno) {
        int old = currentPage;
        // The page is clamped to [0, count - 1], so -1 becomes 0, and the toast shows only when
        // the page actually changes.
        if (pageno <= 0) {
            currentPage = 0;
        } else if (pageno >= reader.getPageCnt()) {
            currentPage = reader.getPageCnt() - 1;
        } else {
            currentPage = pageno;
        }
        if(old != currentPage) {
            reader.setPageToast(currentPage, reader.getPageCnt());
        }
    }

    public void search(String needle) {
        // Any earlier search is cancelled first; the new one runs on BackgroundTask's executor.
        if (mCodec.getPageCount() > 0) {
            cancelSearch();
            searchTask = new SearchTask(this, needle);
            searchTask.executeOnExecutor(BackgroundTask.getExecutor(),new Void[0]);
        }
    }

    void cancelSearch() {
        // Reports -1/-1 as the result and drops the stored hits, so onDraw stops highlighting.
        reader.setFindResult(-1, -1);
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        searchResults = null;
        invalidate();
    }

    private Pair getSearchRange(int page) {
        if (page >= searchResults.length) {
            return null;
        }
        // Returns [start, end) of this page's hits in the global order by summing the sizes of
        // earlier pages' lists.
        int start = 0;
        for (int i = 0; i < page; i++) {
            start += searchResults[i].size();
        }
        int end = start + searchResults[page].size();
        return Pair.create(start, end);
    }

    private int findSearchHit(int index, RectF result) {
        if (searchResults == null) {
            return -1;
        }
        // Walks the pages in order and skips null lists. It copies the hit, in page coordinates,
        // into result and returns its page index; it returns -1 with no search and
        // searchResults.length when the index is past all hits. Sizes [3, null, 2] and index 4
        // give page 2, entry 1.
        int offset = 0;
        for (int i = 0; i < searchResults.length; i++) {
            if (searchResults[i] == null) {
                continue;
            }
            int oldOffset = offset;
            offset += searchResults[i].size();
            if (offset > index && oldOffset <= index) {
                result.set((RectF) searchResults[i].get(index - oldOffset));
                return i;
            }
        }
        return searchResults.length;
    }

    public void previousSearchHit() {
        if (searchCount > 0) {
            // Stepping back from 0 wraps to the last hit.
            searchIndex--;
            if (searchIndex < 0) {
                searchIndex = searchCount - 1;
            }
            this.searchPage = this.findSearchHit(this.searchIndex, this.searchHitRect);
            PdfPage pageInfo = this.pages[this.searchPage];
            float scaleOnPage = pageInfo.getScale();
            Point offset = pageInfo.getOrigin();
            // The hit is converted to content coordinates: scaled by the page scale, then shifted
            // by the page origin.
            this.searchHitRect.left *= scaleOnPage;
            this.searchHitRect.top *= scaleOnPage;
            this.searchHitRect.right *= scaleOnPage;
            this.searchHitRect.bottom *= scaleOnPage;
            this.searchHitRect.offset((float) offset.x, (float) offset.y);
            RectF rect = new RectF(0.0F, 0.0F, (float) this.getViewWidth(), (float) this.getViewHeight());
            rect.offset((float) this.getScrollX(), (float) this.getScrollY());
            if (!rect.contains(this.searchHitRect)) {
                // If the hit is not fully visible, its bottom-right is moved to the point at 80%
                // of the view. With view 1000 at scroll 0 and hit bottom 1500, dy = 1500 - 800 =
                // 700.
                float dx = this.searchHitRect.right - (rect.right - rect.width() * 0.2F);
                float dy = this.searchHitRect.bottom - (rect.bottom - rect.height() * 0.2F);
                this.moveScroll(dx, dy, false);
            }

            this.invalidate();
        }
    }

    public void nextSearchHit() {
        if (searchCount > 0) {
            searchIndex++;
            // Stepping past the last hit wraps to 0.
            if (searchIndex >= searchCount) {
                searchIndex = 0;
            }

            this.scrollToSearchHit();
            this.invalidate();
        }
    }

    final void scrollToSearchHit() {
        this.searchPage = this.findSearchHit(this.searchIndex, this.searchHitRect);
        PdfPage pageInfo = this.pages[this.searchPage];
        float scaleOnPage = pageInfo.getScale();
        Point offset = pageInfo.getOrigin();
        this.searchHitRect.left *= scaleOnPage;
        this.searchHitRect.top *= scaleOnPage;
        this.searchHitRect.right *= scaleOnPage;
        this.searchHitRect.bottom *= scaleOnPage;
        this.searchHitRect.offset((float) offset.x, (float) offset.y);
        RectF rect = new RectF(0.0F, 0.0F, (float) this.getViewWidth(), (float) this.getViewHeight());
        rect.offset((float) this.getScrollX(), (float) this.getScrollY());
        if (!rect.contains(this.searchHitRect)) {
            // If the hit is not fully visible, its top-left is moved to the point at 20% of the
            // view. With scroll 1000, view 1000 and hit top 3000, dy = 3000 - 1200 = 1800.
            float dx = this.searchHitRect.left - (rect.left + rect.width() * 0.2F);
            float dy = this.searchHitRect.top - (rect.top + rect.height() * 0.2F);
            this.moveScroll(dx, dy, false);
        }
    }
}
