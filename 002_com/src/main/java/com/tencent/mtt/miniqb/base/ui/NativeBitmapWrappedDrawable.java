/*
 * Draws a wrapped Drawable through a cached bitmap snapshot instead of drawing the source
 * directly. The snapshot is rendered once at the source's intrinsic size into a bitmap from
 * MidPageFrameParent.BitmapPool. That happens either lazily on the first draw or eagerly through
 * doCacheNow, and each draw scales it into the current bounds. Bounds, alpha and intrinsic size
 * are forwarded to the source. release hands the bitmap back to the pool and clears the source,
 * and may be called only once.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;

public class NativeBitmapWrappedDrawable extends Drawable implements
        ReleaseableDrawable {
    private static final String TAG = "NativeBitmapWrappedDrawable";
    private Drawable mSource;
    private Bitmap mNativeBitmap;
    /**
     * Set by release and read by isDestroyed; volatile so another thread sees the flag without
     * locking.
     */
    private volatile boolean mDestroyed = false;

    public NativeBitmapWrappedDrawable(Drawable source) {
        mSource = source;
    }

    public NativeBitmapWrappedDrawable(Drawable source, int bgColor) {
        super();
        mSource = source;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mSource.setBounds(bounds);
    }

    public int getIntrinsicWidth() {
        return mSource.getIntrinsicWidth();
    }

    public int getIntrinsicHeight() {
        return mSource.getIntrinsicHeight();
    }

    /**
     * Renders only when both intrinsic sizes are positive, so a source reporting -1 or 0 leaves
     * mNativeBitmap null. It also resets the source bounds to the intrinsic size, replacing those
     * set by onBoundsChange.
     */
    public void generateBitmapNowWithIntrinisicSize() {

        int width = getIntrinsicWidth();
        int height = getIntrinsicHeight();
        if (width > 0 && height > 0) {

            try {
                // An allocation failure is swallowed and leaves the bitmap null, so draw simply
                // paints nothing.
                mNativeBitmap = MidPageFrameParent.BitmapPool.obtain(width, height);
            } catch (OutOfMemoryError ex) {
                mNativeBitmap = null;
            }
            if (mNativeBitmap != null) {
                Canvas emptyCanvas = new Canvas(mNativeBitmap);
                mSource.setBounds(0, 0, getIntrinsicWidth(),
                        getIntrinsicHeight());
                mSource.draw(emptyCanvas);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Empty bounds are treated as a caller error rather than a no-op.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            throw new IllegalArgumentException(
                    "WebViewDrawable's size can't be negative or zero");
        }

        Log.d(TAG, "draw frame");
        if (mNativeBitmap == null) {
            Log.d(TAG, "draw frame,generateBitmapNowWithIntrinisicSize");
            generateBitmapNowWithIntrinisicSize();
        }

        Log.d(TAG, "draw frame,draw mNativeBitmap");
        if (mNativeBitmap != null) {
            // A null source rect scales the whole snapshot into bounds: a 100x50 snapshot drawn
            // into 200x100 bounds is stretched twice in each direction.
            canvas.drawBitmap(mNativeBitmap, null, bounds, null);
        }
    }


    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
        // Draw uses the bitmap with no Paint, so the alpha only shows in snapshots rendered after
        // this call.
        mSource.setAlpha(alpha);
    }

    public Bitmap getBitmap() {
        return mNativeBitmap;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public void release() {
        // A second release throws instead of recycling the pooled bitmap twice.
        if (mDestroyed) {
            throw new IllegalStateException("Instance " + this + " has already been destroyed before");
        }
        if (mNativeBitmap != null) {
            MidPageFrameParent.BitmapPool.recycle(mNativeBitmap);
            mNativeBitmap = null;
        }
        mSource = null;
        mDestroyed = true;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public void doCacheNow() {
        if (mNativeBitmap == null) {
            // Only these two source types are cached eagerly; any other source waits for its first
            // draw.
            if (mSource instanceof PictureDrawable || mSource instanceof X5HistoryDrawable) {
                generateBitmapNowWithIntrinisicSize();
            }
        }
    }
}
