/*
 * Plays a GIF, or shows a fallback bitmap, inside a custom view. A stream or byte array goes to a
 * GifDecoder, which calls parseOk as frames become ready. With more than one frame, a DrawThread
 * steps through the frames, stores the current bitmap and posts invalidate messages to a handler
 * built on the view's constructing thread; a single frame is redrawn once. onMeasure scales the
 * image to fit and centres it, and onDraw paints the current bitmap through the shared source and
 * destination rects. Clicks, and the moment the last frame shows after decoding finished, are
 * reported to an IImageEventHolder.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class AnimateView extends View implements GifAction, View.OnClickListener {
    private static final String TAG = "AnimateView";
    /**
     * While true, DrawThread stops advancing and sleeps in 50 ms steps.
     */
    private boolean mPaused = false;
    /**
     * Loop flag of DrawThread; destroy clears it to end the loop.
     */
    private boolean mIsRun = false;
    private Bitmap mDefaultImage = null;
    private GifDecoder gifDecoder = null;
    /**
     * Bitmap onDraw paints; DrawThread writes it on each frame, and onDraw fills it from the
     * decoder when it is still empty.
     */
    private Bitmap mCurrentImage = null;
    private int mleft = 0;
    private int mtop = 0;
    /**
     * Fit factor from onMeasure; can be above 1, so small images are enlarged.
     */
    private float mScale = 1;
    private Rect mSrcRect = new Rect();
    private Rect mDstRect = new Rect();
    private DrawThread mDrawThread = null;
    /**
     * Set once parseOk reports frame index -1.
     */
    private boolean mDecoderFinish = false;
    private IImageEventHolder mImageEventHolder = null;
    /**
     * Set when onUserHandle returns true, so the holder is not asked again.
     */
    private boolean mHasPostStatus = false;

    //消息
    private static final int MSG_REQUEST_LAYOUT = 1;
    private static final int MSG_REQUEST_INVALIDATE = 2;
    private Handler redrawHandler = new myHandler(this);

    /**
     * 消息处理
     */
    private static class myHandler extends Handler {
        /**
         * The weak reference lets the view be collected while messages are still queued; messages
         * for a collected view are dropped.
         */
        private final WeakReference<AnimateView> mAnimateView;

        public myHandler(AnimateView view) {
            mAnimateView = new WeakReference<AnimateView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AnimateView imageView = mAnimateView.get();
            if (imageView != null) {
                switch (msg.what) {
                    case MSG_REQUEST_LAYOUT:
                        imageView.requestLayout();
                        break;
                    case MSG_REQUEST_INVALIDATE:
                        try {
                            GifFrame frame = null;
                            if (imageView.gifDecoder != null) {
                                frame = imageView.gifDecoder.getCurrentFrame();
                            }
                            // Fires only once the decoder's current frame has no following frame,
                            // decoding has finished and a holder exists.
                            if (!imageView.mHasPostStatus && frame != null && frame.nextFrame == null && imageView.mDecoderFinish
                                    && imageView.mImageEventHolder != null) {
                                if (imageView.mImageEventHolder.onUserHandle(imageView)) {
                                    imageView.mHasPostStatus = true;
                                }
                            }
                        } catch (Throwable e) {
                        }
                        // Runs even if the check above throws, so the frame is still redrawn.
                        imageView.invalidate();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public void setImageEventHolder(IImageEventHolder holder) {
        mImageEventHolder = holder;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
    }

    /**
     * Any earlier decoder is freed first; the posted layout request lets onMeasure read the new
     * decoder's size.
     */
    public void setSourceStream(InputStream is) {
        reset();
        gifDecoder = new GifDecoder(is, this);
        gifDecoder.start();
        Log.d(TAG, "setSourceStream");
        if (redrawHandler != null) {
            Message msg = redrawHandler.obtainMessage(MSG_REQUEST_LAYOUT);
            redrawHandler.sendMessage(msg);
        }
        invalidate();
    }

    public void setSourceData(byte[] data) {
        reset();
        Log.d(TAG, "setSourceData 1");
        gifDecoder = new GifDecoder(data, this);
        gifDecoder.start();
        if (redrawHandler != null) {
            Message msg = redrawHandler.obtainMessage(MSG_REQUEST_LAYOUT);
            redrawHandler.sendMessage(msg);
        }
        invalidate();
    }

    public void setDefaultImage(Bitmap bmp) {
        mDefaultImage = bmp;
    }

    public void pause(boolean bPause) {
        mPaused = bPause;
    }

    public boolean isPaused() {
        return mPaused;
    }

    /**
     * Waits at most 100 ms for the draw thread before freeing the decoder.
     */
    public void destroy() {
        mIsRun = false;
        try {
            if (mDrawThread != null)
                mDrawThread.join(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        reset();
    }

    /**
     * With no decoder and no current bitmap, onDraw falls back to the default image.
     */
    private void reset() {
        if (gifDecoder != null) {
            gifDecoder.free();
            gifDecoder = null;
        }
        mCurrentImage = null;
    }

    @SuppressLint("DrawAllocation")
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pleft = getPaddingLeft();
        int pright = getPaddingRight();
        int ptop = getPaddingTop();
        int pbottom = getPaddingBottom();
        int maxWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int MaxHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int originw = 0;
        int originh = 0;
        if (gifDecoder == null) {
            originw = mDefaultImage != null ? mDefaultImage.getWidth() : 0;
            originh = mDefaultImage != null ? mDefaultImage.getHeight() : 0;
        } else {
            originw = gifDecoder.width;
            originh = gifDecoder.height;
            // Uses the default image size while the decoder still reports a zero dimension.
            if ((originw == 0 || originh == 0) && mDefaultImage != null) {
                originw = mDefaultImage.getWidth();
                originh = mDefaultImage.getHeight();
            }
        }
        int w = originw + pleft + pright;
        int h = originh + ptop + pbottom;
        w = Math.max(w, getSuggestedMinimumWidth());
        h = Math.max(h, getSuggestedMinimumHeight());
        // Padding is added before scaling, so it scales with the image; the smaller factor keeps
        // the aspect ratio and fits both axes.
        float scalex = (float) maxWidthSize / w;
        float scaley = (float) MaxHeightSize / h;
        mScale = Math.min(scalex, scaley);
        w = (int) (w * mScale);
        h = (int) (h * mScale);
        int widthSize = resolveSize(w, widthMeasureSpec);
        int heightSize = resolveSize(h, heightMeasureSpec);
        mleft = (widthSize - w) / 2;
        mtop = (heightSize - h) / 2;
        mSrcRect.set(0, 0, originw, originh);
        mDstRect.set(mleft, mtop, mleft + w, mtop + h);
        Log.d(TAG, "originw:" + originw + " w:" + w);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gifDecoder == null) {
            if (mDefaultImage != null) {
                Log.d(TAG, "show default image");
                DrawImage(canvas, mDefaultImage);
            }
        } else {
            // Filled from the decoder only when nothing is held yet; afterwards DrawThread
            // supplies frames.
            if (mCurrentImage == null) {
                mCurrentImage = gifDecoder.getImage();
            }
            if (mCurrentImage == null) {
                if (mDefaultImage != null) {
                    Log.d(TAG, "show default image");
                    DrawImage(canvas, mDefaultImage);
                }
            } else {
                Log.d(TAG, "show current image");
                DrawImage(canvas, mCurrentImage);
            }
        }
    }

    public Bitmap getCurrentImage() {
        return mCurrentImage;
    }

    private void DrawImage(Canvas canvas, Bitmap image) {
        // Restoring to the count taken before save undoes exactly this save.
        int saveCount = canvas.getSaveCount();
        canvas.save();
        canvas.drawBitmap(image, mSrcRect, mDstRect, null);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Called through GifAction; a false status is ignored and index -1 marks the end of decoding.
     */
    public void parseOk(boolean parseStatus, int frameIndex) {
        if (parseStatus) {
            Log.d(TAG, "parseOK frameIndex:" + frameIndex);
            if (frameIndex == -1) {
                mDecoderFinish = true;
            }
            // Frame 1 with a source rect that differs from the decoder size means measuring ran
            // before the size was known, so another layout is requested.
            GifDecoder decoder = gifDecoder;
            if (frameIndex == 1 && decoder != null && redrawHandler != null
                    && (mSrcRect.width() != decoder.width || mSrcRect.height() != decoder.height)) {
                Message msg = redrawHandler.obtainMessage(MSG_REQUEST_LAYOUT);
                redrawHandler.sendMessage(msg);
            }
            // Starts at most one draw thread; a single-frame image is only redrawn once, through
            // the handler.
            if (gifDecoder != null && mDrawThread == null) {
                if (gifDecoder.getFrameCount() > 1) {
                    mDrawThread = new DrawThread();
                    mDrawThread.start();
                } else {
                    reDraw();
                }
            }
        }
    }

    private void reDraw() {
        if (redrawHandler != null) {
            Message msg = redrawHandler.obtainMessage(MSG_REQUEST_INVALIDATE);
            redrawHandler.sendMessage(msg);
        }
    }

    /**
     * Walks frames until mIsRun is cleared or the decoder is gone.
     */
    private class DrawThread extends Thread {

        @Override
        public void run() {
            if (gifDecoder == null) {
                return;
            }
            mIsRun = true;
            while (mIsRun) {
                if (mPaused) {
                    SystemClock.sleep(50);
                    continue;
                }
                GifFrame frame = null;
                if (gifDecoder != null) {
                    frame = gifDecoder.next();
                } else {
                    break;
                }
                // A null frame means the next one is not ready; polls every 10 ms.
                if (frame == null) {
                    SystemClock.sleep(10);
                    continue;
                }
                mCurrentImage = frame.image;
                // Delays below 50 ms are raised: 20 becomes 50, 100 stays 100.
                long sp = Math.max(frame.delay, 50);
                if (redrawHandler == null) {
                    break;
                }
                // Dropping pending invalidates keeps at most one queued however fast frames
                // arrive.
                redrawHandler.removeMessages(MSG_REQUEST_INVALIDATE);
                Message msg = redrawHandler.obtainMessage(MSG_REQUEST_INVALIDATE);
                redrawHandler.sendMessage(msg);
                SystemClock.sleep(sp);
            }
            // Clearing this lets a later parseOk start a new thread.
            mDrawThread = null;
        }
    }


    public AnimateView(Context context) {
        this(context, null);
    }

    public AnimateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The view is its own click listener, so taps reach the holder.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mImageEventHolder != null) {
            Log.d(TAG, "onclick");
            mImageEventHolder.onImageClick();
        }
    }
}
