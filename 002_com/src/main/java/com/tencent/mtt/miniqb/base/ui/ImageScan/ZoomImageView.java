/*
 * Draws its drawable through one matrix that starts at the fitted position and then changes only
 * by relative steps: pinches and double taps go through zoomBy, drags translate directly, and both
 * end in keepInside. mScale tracks the zoom relative to the fit, so fit resets it to 1 whenever
 * the bitmap or the size changes. Both detectors see every touch, and the ImageView's own handling
 * runs only when neither of them used the event.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture of the image viewer that fits the screen and can be zoomed (pinch, double tap up to
 * 3x and back) and moved while zoomed; a single tap tells the holder.
 */
public class ZoomImageView extends ImageView {
    /**
     * Limits are relative to the fitted size, which is scale 1.
     */
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private IImageEventHolder mHolder;
    /**
     * Zoom relative to the fitted size, kept in 1..MAX_SCALE by zoomBy; 1.01 is used below as the
     * tolerance for not zoomed.
     */
    private float mScale = 1f;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mHolder != null) {
                    mHolder.onImageClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed in, goes back to 1; otherwise goes to 2. The factor is the target
                // over the current scale; for example, 2.4 gives 1/2.4.
                zoomBy((mScale > 1.01f ? 1f : DOUBLE_TAP_SCALE) / mScale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mScale > 1.01f) {
                    // Scroll distances are the old position minus the new one, so the matrix moves
                    // by their negation; when not zoomed, drags are left unhandled.
                    mMatrix.postTranslate(-dx, -dy);
                    keepInside();
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setImageEventHolder(IImageEventHolder holder) {
        mHolder = holder;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Before layout the size is 0 and fit returns early; onSizeChanged runs it again once the
        // size is known.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Shows the whole picture centred. */
    private void fit() {
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float dw = getDrawable().getIntrinsicWidth();
        float dh = getDrawable().getIntrinsicHeight();
        // For example, a 2000x1000 bitmap in a 1000x1600 view gets scale min(0.5, 1.6) = 0.5, and
        // the 1000x500 picture moves down by 550.
        float fitScale = Math.min(getWidth() / dw, getHeight() / dh);
        mMatrix.reset();
        mMatrix.postScale(fitScale, fitScale);
        mMatrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
        mScale = 1f;
        setImageMatrix(mMatrix);
    }

    private void zoomBy(float factor, float fx, float fy) {
        // Clamps the result and recomputes the factor actually applied: at 2.5, a pinch of 1.5
        // targets 3.75, is held to 3, and only 1.2 is applied, about the gesture focus.
        float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        factor = target / mScale;
        mScale = target;
        mMatrix.postScale(factor, factor, fx, fy);
        keepInside();
    }

    /** No gap between the picture and the view's edges where the picture is larger than the view. */
    private void keepInside() {
        if (getDrawable() == null) {
            return;
        }
        RectF r = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        mMatrix.mapRect(r);
        float dx = 0;
        float dy = 0;
        // When the picture is smaller than the view on an axis, it is centred on that axis; when
        // larger, the edge that left the view's edge is pulled back to it.
        if (r.width() <= getWidth()) {
            dx = (getWidth() - r.width()) / 2 - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < getWidth()) {
            dx = getWidth() - r.right;
        }
        if (r.height() <= getHeight()) {
            dy = (getHeight() - r.height()) / 2 - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < getHeight()) {
            dy = getHeight() - r.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        setImageMatrix(mMatrix);
    }

    /** A pull down closes the viewer only while the picture is not zoomed. */
    public boolean canExitWillPullDown() {
        return mScale <= 1.01f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }
}
