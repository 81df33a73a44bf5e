/*
 * Shows the camera preview inside the view and decodes frames on one background thread. The camera
 * opens only once the host has resumed and the surface exists, whichever comes last. It closes on
 * pause, stop or surface loss. The decoding flag lets only one frame be in flight at a time; it is
 * cleared only on an empty result, so decoding stops after the first success, whose results are
 * posted to the main thread.
 */
package com.tencent.tmf.scan.impl.ui;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.tencent.qbar.QBar;
import com.tencent.tmf.scan.api.IPreviewRectProvider;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The camera scan view: shows the back camera's preview and decodes its frames (one at a time, inside the host's
 * preview rectangle when it gives one) until a code is found, which goes to the scan callback on the main thread.
 * The host drives it with onCreate/onResume/onPause/onStop/onDestroy.
 */
@SuppressWarnings("deprecation")
public class ScanCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface ScanCallback {
        void onScanSuccess(List<QBar.QBarResult> qBarResults);
    }

    protected ScanCamera scanCamera = new ScanCamera();
    protected IPreviewRectProvider mPreViewProvider;
    private ScanCallback scanCallback;
    private SurfaceView surfaceView;
    private boolean surfaceReady;
    private boolean resumed;
    /**
     * True while a frame is being decoded, and left true after a success.
     */
    private final AtomicBoolean decoding = new AtomicBoolean();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService decoder;

    public ScanCodeView(Context context) {
        super(context);
    }

    public ScanCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScanCallBack(ScanCallback callback) {
        scanCallback = callback;
    }

    /**
     * Must run before onResume and the surface callbacks, which use surfaceView. Index 0 puts the
     * preview beneath any other children.
     */
    public void onCreate() {
        surfaceView = new SurfaceView(getContext());
        addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
        decoder = Executors.newSingleThreadExecutor();
    }

    public void onResume() {
        resumed = true;
        if (surfaceReady) {
            // The surface already exists, so the camera opens now; otherwise surfaceCreated opens
            // it.
            scanCamera.open(surfaceView.getHolder(), this);
        }
    }

    public void onPause() {
        resumed = false;
        // close does nothing when the camera is already closed, so onStop and onDestroy may repeat
        // it.
        scanCamera.close();
    }

    public void onStop() {
        scanCamera.close();
    }

    public void onDestroy() {
        scanCamera.close();
        if (decoder != null) {
            decoder.shutdownNow();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (resumed) {
            scanCamera.open(holder, this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        scanCamera.close();
    }

    /** A preview frame (NV21: its first width*height bytes are the gray image). */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final Camera.Size size = scanCamera.getPreviewSize();
        // compareAndSet claims the single decode slot; frames arriving while it is taken are
        // dropped, not queued.
        if (data == null || size == null || decoder == null || !decoding.compareAndSet(false, true)) {
            return;
        }
        // The rectangle is read for each frame on the callback thread, so a changed preview
        // rectangle applies to the next frame.
        final Rect area = mPreViewProvider == null ? null : mPreViewProvider.getPreviewRect();
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final List<QBar.QBarResult> results = new QBar().scanGray(data, size.width, size.height, area);
                if (results.isEmpty()) {
                    // Nothing found, so this frees the slot and a later frame is tried.
                    decoding.set(false);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread when the post runs, so a callback set or
                        // cleared meanwhile is honoured.
                        if (scanCallback != null) {
                            scanCallback.onScanSuccess(results);
                        }
                    }
                });
            }
        });
    }
}
