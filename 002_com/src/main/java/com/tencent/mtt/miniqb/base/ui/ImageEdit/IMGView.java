/*
 * Holds one bitmap and draws it through a view matrix that updateMatrix rebuilds before every draw
 * and touch, so drawing and touch mapping agree; touches are turned into image pixels by its
 * inverse. drawContent is shared by onDraw and saveBitmap, so the screen and the saved bitmap show
 * the same strokes. The crop has a kept pair (mClip, mRotate) and a pending pair that the crop
 * touches, doRotate and resetClip change. setMode copies kept into pending on entering CROP,
 * doClip copies pending back, and cancelClip simply leaves. Text notes are child views that report
 * showing and removal back through the Callback methods, and setImageBitmap resets every edit.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.TextNotes.IMGTextNotesTextView;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.TextNotes.IMGTextNotesView;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGCropOpCallback;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGGraffitiCallback;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGTextNotes;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGTextNotesOpCallback;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGTextNotesPortrait;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.utils.IMGMode;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.utils.IMGText;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's canvas: shows the image (its kept crop, turned by its kept rotation) fitted to the
 * view, and takes the edits of the current mode: doodle strokes in the pen colour, mosaic strokes,
 * a crop frame that is dragged by its corners (kept on doClip, dropped on cancelClip), and text
 * notes as child views. Strokes and the crop are held in image pixels, so saveBitmap renders the
 * edits at the image's own size.
 */
public class IMGView extends FrameLayout implements IMGTextNotesPortrait.Callback {
    /**
     * Side of a mosaic block in image pixels, used as a divisor of the image size in mosaicImage.
     */
    private static final int MOSAIC_BLOCK = 16;
    /**
     * Stroke widths are fixed in dp on screen and converted to image pixels when a stroke starts.
     */
    private static final float PEN_WIDTH_DP = 6;
    private static final float MOSAIC_WIDTH_DP = 24;

    /**
     * One stroke, with its path and width both in image pixels, so it scales with the picture;
     * mosaic strokes also carry the pen colour but are painted with the mosaic shader instead.
     */
    private static class Stroke {
        final Path path = new Path();
        final int color;
        final float width;

        Stroke(int color, float width) {
            this.color = color;
            this.width = width;
        }
    }

    private Bitmap mImage;
    /**
     * Pixelated copy of mImage, made lazily by mosaicImage and dropped whenever the image changes.
     */
    private Bitmap mMosaicImage;
    private IMGMode mMode = IMGMode.NONE;
    private final List<Stroke> mDoodles = new ArrayList<Stroke>();
    private final List<Stroke> mMosaics = new ArrayList<Stroke>();
    /**
     * The stroke of the gesture in progress; it is already in its list so it shows while dragging,
     * and is null between gestures.
     */
    private Stroke mCurrent;
    /**
     * Kept crop in image pixels; empty only when there is no image.
     */
    private final RectF mClip = new RectF();
    private final RectF mPendingClip = new RectF();
    /**
     * Rotations in degrees, always 0, 90, 180 or 270: they start at 0, and only doRotate changes
     * the pending one, by 90 modulo 360, which doClip then copies.
     */
    private int mRotate;
    private int mPendingRotate;
    private int mPenColor = 0xFFFD1B10;
    /**
     * Image-to-view matrix and its inverse, shared by drawing and touch handling; both are stale
     * until updateMatrix runs for the crop and rotation currently on screen.
     */
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dragged crop corner: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, -1 for none;
     * even indices move the left edge and indices below 2 the top edge.
     */
    private int mCropCorner = -1;
    private IMGTextNotesOpCallback mTextNotesOpCallback;
    private IMGGraffitiCallback mGraffitiCallback;
    private IMGCropOpCallback mCropOpCallback;

    public IMGView(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default, and the image is drawn there.
        setWillNotDraw(false);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        // Frame line two dp wide, converted to pixels by the screen density.
        mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImage = bitmap;
        // Edits belong to the old image, so the mosaic cache, strokes and rotations are dropped
        // and the crop becomes the whole new image.
        mMosaicImage = null;
        mDoodles.clear();
        mMosaics.clear();
        mRotate = mPendingRotate = 0;
        if (bitmap != null) {
            mClip.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            mClip.setEmpty();
        }
        mPendingClip.set(mClip);
        invalidate();
    }

    public void setIMGTextNotesOpCallback(IMGTextNotesOpCallback callback) {
        mTextNotesOpCallback = callback;
    }

    public void setIMGGraffitiCallback(IMGGraffitiCallback callback) {
        mGraffitiCallback = callback;
    }

    public void setIMGCropOpCallback(IMGCropOpCallback callback) {
        mCropOpCallback = callback;
    }

    public void setPenColor(int color) {
        mPenColor = color;
    }

    public IMGMode getMode() {
        return mMode;
    }

    /** Entering CROP starts a pending crop from the kept one. */
    public void setMode(IMGMode mode) {
        // Only on entering CROP from another mode; calling setMode(CROP) again keeps the pending
        // edits.
        if (mode == IMGMode.CROP && mMode != IMGMode.CROP) {
            mPendingClip.set(mClip);
            mPendingRotate = mRotate;
        }
        mMode = mode;
        invalidate();
    }

    public void undoGraffiti() {
        if (!mDoodles.isEmpty()) {
            mDoodles.remove(mDoodles.size() - 1);
            invalidate();
        }
    }

    public void undoMosaic() {
        if (!mMosaics.isEmpty()) {
            mMosaics.remove(mMosaics.size() - 1);
            invalidate();
        }
    }

    /** Turns the pending crop a quarter clockwise. */
    public void doRotate() {
        // For example, 270 wraps to 0.
        mPendingRotate = (mPendingRotate + 90) % 360;
        invalidate();
    }

    /** The pending crop back to the whole image, unturned. */
    public void resetClip() {
        if (mImage != null) {
            mPendingClip.set(0, 0, mImage.getWidth(), mImage.getHeight());
        }
        mPendingRotate = 0;
        invalidate();
    }

    /** Keeps the pending crop and rotation and leaves CROP. */
    public void doClip() {
        // setMode(NONE) also redraws with the new crop.
        mClip.set(mPendingClip);
        mRotate = mPendingRotate;
        setMode(IMGMode.NONE);
    }

    public void cancelClip() {
        // The kept crop and rotation stay as they were; the pending pair is overwritten the next
        // time CROP is entered.
        setMode(IMGMode.NONE);
    }

    /** Adds a note with the text in the middle of the view; empty text adds nothing. */
    public void addTextNoteText(IMGText text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        // The note gets the edit callback, and this view is registered as its holder before it is
        // added centred, so it can report showing and removal back here.
        IMGTextNotesTextView note = new IMGTextNotesTextView(getContext());
        note.setEditCallback(mTextNotesOpCallback);
        note.registerCallback(this);
        addView(note, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        note.setText(text);
        note.show();
    }

    @Override
    public <V extends View & IMGTextNotes> void onShowing(V note) {
        // Only one note shows at a time: every other IMGTextNotesView child is dismissed before
        // this one is brought to the front.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != note && child instanceof IMGTextNotesView) {
                ((IMGTextNotesView) child).dismiss();
            }
        }
        note.bringToFront();
    }

    @Override
    public <V extends View & IMGTextNotes> void onDismiss(V note) {
        invalidate();
    }

    @Override
    public <V extends View & IMGTextNotes> boolean onRemove(V note) {
        // Unregisters first so the removed note no longer reports to this view; returning true
        // tells the note it was taken away.
        note.unregisterCallback(this);
        removeView(note);
        return true;
    }

    /** Image-to-view matrix: src turned by rotate and fitted into the middle of the view. */
    private void updateMatrix(RectF src, int rotate) {
        // On a quarter turn the source's width and height swap, so the fit uses the turned size.
        float w = src.width();
        float h = src.height();
        if (rotate % 180 != 0) {
            float t = w;
            w = h;
            h = t;
        }
        // Falls back to 1 while the view or the source is empty; the scale is therefore always
        // positive and the matrix stays invertible.
        float scale = w > 0 && h > 0 && getWidth() > 0 && getHeight() > 0
                ? Math.min(getWidth() / w, getHeight() / h) : 1f;
        // Steps apply in order: source centre to origin, turn about it, scale, then move to the
        // view centre. For example, a 400x300 source turned 90 in a 600x800 view uses 300x400,
        // scale min(2, 2) = 2, and fills the view.
        mMatrix.reset();
        mMatrix.postTranslate(-src.centerX(), -src.centerY());
        mMatrix.postRotate(rotate);
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        mMatrix.invert(mInverse);
    }

    private boolean cropping() {
        return mMode == IMGMode.CROP;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mImage == null) {
            return;
        }
        // While cropping, the whole image is shown with the pending rotation so the frame can be
        // dragged back out; otherwise only the kept crop, with the kept rotation, fills the view.
        RectF src = cropping() ? new RectF(0, 0, mImage.getWidth(), mImage.getHeight()) : mClip;
        updateMatrix(src, cropping() ? mPendingRotate : mRotate);
        // The kept crop in view pixels; turns by multiples of 90 keep it an exact rectangle for
        // the clip.
        RectF shown = new RectF(mClip);
        mMatrix.mapRect(shown);
        canvas.save();
        if (!cropping()) {
            canvas.clipRect(shown);
        }
        // After this concat, drawContent works in image pixels.
        canvas.concat(mMatrix);
        drawContent(canvas);
        canvas.restore();
        if (cropping()) {
            // The pending frame in view pixels; the area outside it is filled with the overlay
            // colour, and the frame is outlined on top.
            RectF frame = new RectF(mPendingClip);
            mMatrix.mapRect(frame);
            canvas.save();
            canvas.clipOutRect(frame);
            canvas.drawColor(0x99000000);
            canvas.restore();
            canvas.drawRect(frame, mFramePaint);
        }
    }

    /** The image with its mosaic and doodle strokes, in image coordinates. */
    private void drawContent(Canvas canvas) {
        canvas.drawBitmap(mImage, 0, 0, mPaint);
        // Mosaic strokes are drawn before doodles, so doodles lie above them.
        if (!mMosaics.isEmpty()) {
            Paint paint = strokePaint(Color.BLACK, 0);
            // The shader samples the pixelated copy at image coordinates, so a stroke reveals the
            // blocks lying under it; the paint colour only supplies an opaque alpha.
            paint.setShader(new BitmapShader(mosaicImage(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            for (Stroke s : mMosaics) {
                paint.setStrokeWidth(s.width);
                canvas.drawPath(s.path, paint);
            }
        }
        for (Stroke s : mDoodles) {
            // A new paint for each doodle carries that doodle's own colour and width.
            canvas.drawPath(s.path, strokePaint(s.color, s.width));
        }
    }

    private Paint strokePaint(int color, float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
    }

    /** The image in blocks of MOSAIC_BLOCK pixels (each block one colour), made once. */
    private Bitmap mosaicImage() {
        if (mMosaicImage == null) {
            // For example, a 1000x600 image shrinks to 62x37 and is blown back up without
            // filtering, so each small pixel becomes a block of about 16 image pixels; the max
            // keeps images smaller than a block at least 1x1.
            int w = Math.max(1, mImage.getWidth() / MOSAIC_BLOCK);
            int h = Math.max(1, mImage.getHeight() / MOSAIC_BLOCK);
            Bitmap small = Bitmap.createScaledBitmap(mImage, w, h, false);
            mMosaicImage = Bitmap.createScaledBitmap(small, mImage.getWidth(), mImage.getHeight(), false);
        }
        return mMosaicImage;
    }

    private float[] toImage(MotionEvent event) {
        // Needs mInverse to match what is on screen, so callers run updateMatrix first.
        float[] pt = {event.getX(), event.getY()};
        mInverse.mapPoints(pt);
        return pt;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mImage == null) {
            return false;
        }
        if (mMode == IMGMode.GRAFFITI || mMode == IMGMode.MOSAIC) {
            return onStrokeTouch(event);
        }
        if (cropping()) {
            return onCropTouch(event);
        }
        // Outside the edit modes, a down that reaches this view dismisses every note; returning
        // false leaves the gesture unconsumed.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof IMGTextNotesView) {
                    ((IMGTextNotesView) child).dismiss();
                }
            }
        }
        return false;
    }

    private boolean onStrokeTouch(MotionEvent event) {
        // Rebuilt for the kept crop and rotation, the same matrix onDraw uses outside CROP, so the
        // point lands where the finger is on the picture.
        updateMatrix(mClip, mRotate);
        float[] pt = toImage(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean doodle = mMode == IMGMode.GRAFFITI;
                // The dp width becomes view pixels and is mapped into image pixels by the inverse.
                // For example, density 3 gives 18 view pixels, and at a view scale of 2 the stroke
                // is 9 image pixels wide, so it looks the same on screen at any image size.
                float dp = getResources().getDisplayMetrics().density * (doodle ? PEN_WIDTH_DP : MOSAIC_WIDTH_DP);
                mCurrent = new Stroke(mPenColor, mInverse.mapRadius(dp));
                mCurrent.path.moveTo(pt[0], pt[1]);
                (doodle ? mDoodles : mMosaics).add(mCurrent);
                if (mGraffitiCallback != null) {
                    mGraffitiCallback.startDraw();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move without a preceding down (mCurrent null) is ignored.
                if (mCurrent != null) {
                    mCurrent.path.lineTo(pt[0], pt[1]);
                    if (mGraffitiCallback != null) {
                        mGraffitiCallback.drawing();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrent != null) {
                    mCurrent.path.lineTo(pt[0], pt[1]);
                    mCurrent = null;
                    if (mGraffitiCallback != null) {
                        mGraffitiCallback.endDraw();
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /** Drags the pending crop corner nearest to the touch (in image pixels), keeping a tenth of the image at least. */
    private boolean onCropTouch(MotionEvent event) {
        // Same matrix as onDraw uses in CROP: the whole image turned by the pending rotation.
        updateMatrix(new RectF(0, 0, mImage.getWidth(), mImage.getHeight()), mPendingRotate);
        float[] pt = toImage(event);
        // Clamped to the image so the frame never leaves it.
        float x = Math.max(0, Math.min(pt[0], mImage.getWidth()));
        float y = Math.max(0, Math.min(pt[1], mImage.getHeight()));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float[][] corners = {{mPendingClip.left, mPendingClip.top}, {mPendingClip.right, mPendingClip.top},
                    {mPendingClip.left, mPendingClip.bottom}, {mPendingClip.right, mPendingClip.bottom}};
            // Picks the nearest corner by distance in image pixels; on a tie the earlier index
            // wins because the test is strict.
            double best = Double.MAX_VALUE;
            for (int i = 0; i < corners.length; i++) {
                double d = Math.hypot(corners[i][0] - x, corners[i][1] - y);
                if (d < best) {
                    best = d;
                    mCropCorner = i;
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mCropCorner >= 0) {
            // For example, a 1000-pixel-wide image keeps the frame at least 100 wide: dragging
            // corner 0 to x = 750 with right at 800 gives left = min(750, 700) = 700.
            float minW = mImage.getWidth() / 10f;
            float minH = mImage.getHeight() / 10f;
            if (mCropCorner % 2 == 0) {
                mPendingClip.left = Math.min(x, mPendingClip.right - minW);
            } else {
                mPendingClip.right = Math.max(x, mPendingClip.left + minW);
            }
            if (mCropCorner < 2) {
                mPendingClip.top = Math.min(y, mPendingClip.bottom - minH);
            } else {
                mPendingClip.bottom = Math.max(y, mPendingClip.top + minH);
            }
            if (mCropOpCallback != null) {
                mCropOpCallback.onCrop();
            }
            invalidate();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Ends the drag; later moves do nothing until the next down.
            mCropCorner = -1;
        }
        return true;
    }

    /**
     * The edited image at its own pixel size: the kept crop, turned by the kept rotation, with
     * mosaic, doodles and text notes. Null without an image.
     */
    public Bitmap saveBitmap() {
        // An empty crop also gives null.
        if (mImage == null || mClip.isEmpty()) {
            return null;
        }
        // Output is the crop size in image pixels, swapped for quarter turns: a 400x300 crop
        // turned 90 gives a 300x400 bitmap.
        int outW = Math.round(mClip.width());
        int outH = Math.round(mClip.height());
        if (mRotate % 180 != 0) {
            int t = outW;
            outW = outH;
            outH = t;
        }
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Like updateMatrix but without scaling (crop centre to origin, turn, then to the output
        // centre), so one image pixel is one output pixel.
        Matrix toOut = new Matrix();
        toOut.postTranslate(-mClip.centerX(), -mClip.centerY());
        toOut.postRotate(mRotate);
        toOut.postTranslate(outW / 2f, outH / 2f);
        canvas.save();
        canvas.concat(toOut);
        drawContent(canvas);
        // Notes live in view coordinates. The inverse of the on-screen matrix for the kept crop
        // maps them into image pixels, so they land where they were seen. This overwrites mMatrix,
        // which onDraw rebuilds anyway.
        updateMatrix(mClip, mRotate);
        canvas.concat(mInverse);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof IMGTextNotesView) {
                IMGTextNotesView note = (IMGTextNotesView) child;
                canvas.save();
                // Each note's position, and its rotation and scale about its own centre, are
                // replayed before it draws itself.
                canvas.translate(note.getX(), note.getY());
                canvas.rotate(note.getRotation(), note.getWidth() / 2f, note.getHeight() / 2f);
                canvas.scale(note.getScale(), note.getScale(), note.getWidth() / 2f, note.getHeight() / 2f);
                note.onDrawTextnotes(canvas);
                canvas.restore();
            }
        }
        canvas.restore();
        return out;
    }
}
