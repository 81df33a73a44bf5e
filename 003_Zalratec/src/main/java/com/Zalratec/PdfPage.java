package com.Zalratec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.artifex.mupdf.fitz.Cookie;

/**
 * One page of the document as a view lays it out: size in points, scale to pixels, its place in the view's
 * content (origin/offset) and its rendered bitmap, drawn off the UI thread through the codec.
 * The page-flip view also stores the free space around the page: setPageWidth gives the horizontal gap
 * (getPageGap), setPageHeight the vertical space (getMargin is half of it).
 */
public class PdfPage {
    /** Longest side of a rendered page bitmap, in pixels. */
    private static final int MAX_BITMAP_SIDE = 2048;
    private static final Paint BITMAP_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);
    private static final Paint BLANK_PAINT = new Paint();
    private static final Paint NIGHT_BLANK_PAINT = new Paint();

    static {
        BLANK_PAINT.setColor(Color.WHITE);
        NIGHT_BLANK_PAINT.setColor(Color.BLACK);
    }

    final PdfCodec mCodec;
    private int mPageNumber;
    private RectF mSize;
    private float mScale = 1.0f;
    private int mWidth, mHeight;
    private final Point mOffset = new Point();
    private int mGap, mSpace;
    private volatile PageState mState = PageState.NONE;
    private Bitmap mBitmap;
    private boolean mNightMode;
    private Loader mLoader;
    private PageDisplayList mDisplayList;

    PdfPage(PdfCodec codec) {
        mCodec = codec;
    }

    public void setPageNumber(int number) {
        mPageNumber = number;
        mSize = null;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    private RectF size() {
        if (mSize == null) mSize = mCodec.getPageBounds(mPageNumber);
        return mSize;
    }

    /** Reads the page size for a view of w x h with margin m; the scale is set by layout. */
    public void fit(int w, int h, int m) {
        size();
    }

    public void setLayout(int w, int h, int m) {
        fit(w, h, m);
    }

    /**
     * Scales the page for a view of w x h with margin m on each side: mode 1 fits the whole page, mode 2 fits its
     * width; zoom multiplies. A view with no size yet gives one pixel per point.
     */
    public void layout(int mode, int w, int h, int m, float zoom) {
        RectF s = size();
        float base = 1.0f;
        if (w > 2 * m && h > 2 * m) {
            base = (w - 2 * m) / s.width();
            if (mode == 1) base = Math.min(base, (h - 2 * m) / s.height());
        }
        mScale = base * zoom;
        mWidth = Math.round(s.width() * mScale);
        mHeight = Math.round(s.height() * mScale);
    }

    public void applyLayout(int mode, int w, int h, int m, float zoom) {
        layout(mode, w, h, m, zoom);
    }

    public float getScale() {
        return mScale;
    }

    public int getPageWidth() {
        return mWidth;
    }

    public int getPageHeight() {
        return mHeight;
    }

    public void setPageWidth(int gap) {
        mGap = gap;
    }

    public void setPageHeight(int space) {
        mSpace = space;
    }

    public int getPageGap() {
        return mGap;
    }

    public int getMargin() {
        return mSpace / 2;
    }

    public void setOffset(Point p) {
        mOffset.set(p.x, p.y);
    }

    public void setOrigin(Point p) {
        setOffset(p);
    }

    public Point getOffset() {
        return new Point(mOffset);
    }

    public Point getOrigin() {
        return getOffset();
    }

    public int getPageX() {
        return mOffset.x;
    }

    public int getPageY() {
        return mOffset.y;
    }

    public int getLeft() {
        return mOffset.x;
    }

    public int getTop() {
        return mOffset.y;
    }

    public int getRight() {
        return mOffset.x + mWidth;
    }

    public int getBottom() {
        return mOffset.y + mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** A new Rect each call: callers intersect it in place. */
    public Rect getBounds() {
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    public PageState getState() {
        return mState;
    }

    public boolean isRendered() {
        return mState == PageState.READY && mBitmap != null;
    }

    public void setNightMode(boolean night) {
        mNightMode = night;
    }

    /** Draws the rendered page into its bounds, or a blank page while none is ready; true once drawn. */
    public boolean draw(Canvas canvas, Rect clip, Object unused) {
        Bitmap bitmap = mBitmap;
        if (mState == PageState.READY && bitmap != null) {
            canvas.drawBitmap(bitmap, null, getBounds(), BITMAP_PAINT);
            return true;
        }
        canvas.drawRect(getBounds(), mNightMode ? NIGHT_BLANK_PAINT : BLANK_PAINT);
        return false;
    }

    public Loader getLoader() {
        mLoader = new Loader(this);
        return mLoader;
    }

    public Loader getLoadTask() {
        return getLoader();
    }

    /** The codec's page, kept until release. */
    public PageDisplayList getDisplayList() {
        if (mDisplayList == null) mDisplayList = mCodec.loadDisplayList(mPageNumber);
        return mDisplayList;
    }

    /** Stops a running render and drops the bitmap. */
    public void release() {
        if (mLoader != null) mLoader.cancel();
        mLoader = null;
        mBitmap = null;
        mDisplayList = null;
        mState = PageState.NONE;
    }

    /** Renders the page at its laid-out size (at most MAX_BITMAP_SIDE) and hands the bitmap to the page. */
    static class Loader extends BackgroundTask {
        final PdfPage page;

        Loader(PdfPage page) {
            super(new Render(page));
            this.page = page;
        }

        public void loadWords() {
            execute();
        }

        @Override
        public void onPreExecute() {
            page.mState = PageState.LOADING;
            ((Render) taskHost).nightMode = page.mNightMode;
        }

        @Override
        public void onPostExecute(Object result) {
            if (page.mLoader != this) return;
            Bitmap bitmap = ((Render) taskHost).bitmap;
            page.mBitmap = bitmap;
            page.mState = bitmap != null ? PageState.READY : PageState.NONE;
            if (page.mCodec.mHostView != null) page.mCodec.mHostView.invalidate();
        }
    }

    static class Render extends RenderTask2 {
        final PdfPage page;
        final int width, height;

        Render(PdfPage page) {
            super(page.mCodec);
            this.page = page;
            float shrink = Math.min(1.0f, (float) MAX_BITMAP_SIDE / Math.max(1, Math.max(page.mWidth, page.mHeight)));
            width = Math.max(1, Math.round(page.mWidth * shrink));
            height = Math.max(1, Math.round(page.mHeight * shrink));
        }

        @Override
        public Object renderBitmap(Cookie cookie, Object[] params) {
            PdfCodec codec = page.mCodec;
            codec.beginAccess();
            codec.lock();
            try {
                PageDisplayList list = codec.loadDisplayList(page.mPageNumber);
                if (list == null || cookie.isCanceled()) return null;
                Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                codec.drawPage(b, list, width, height, 0, 0, cookie, nightMode ? 1 : 0);
                codec.releaseDisplayList(list);
                if (!cookie.isCanceled()) bitmap = b;
            } finally {
                codec.unlock();
                codec.endAccess();
            }
            return null;
        }
    }
}
