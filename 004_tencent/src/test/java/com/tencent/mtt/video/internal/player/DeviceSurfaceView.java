/*
 * Makes a Robolectric SurfaceView behave as on a device. Each view keeps one holder whose Surface
 * is built on first use. On attach, every registered callback gets surfaceCreated and then
 * surfaceChanged, but only when the main looper next runs its tasks.
 */
package com.tencent.mtt.video.internal.player;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * The device's part for a SurfaceView: once the view is attached to a window it gets a surface
 * (a real android.view.Surface over a texture) and its holder's callbacks hear it, as on a phone.
 */
@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {
    /**
     * Robolectric injects the view being shadowed; its size is passed to surfaceChanged.
     */
    @RealObject
    SurfaceView realView;

    private final DeviceHolder holder = new DeviceHolder();

    static class DeviceHolder extends FakeSurfaceHolder {
        private Surface surface;

        @Override
        public Surface getSurface() {
            // The Surface is built on the first request and reused, so every caller gets the same
            // one.
            if (surface == null) surface = new Surface(new SurfaceTexture(0));
            return surface;
        }
    }

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        // Posting rather than calling directly means the callbacks run only when a test idles the
        // main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Loops over a copy, so a callback may add or remove callbacks without disturbing
                // the loop.
                for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                    cb.surfaceCreated(holder);
                    // Math.max keeps the size at least 1×1 when the view has not been laid out, so
                    // a width of 0 is reported as 1.
                    cb.surfaceChanged(holder, PixelFormat.RGBA_8888, Math.max(1, realView.getWidth()), Math.max(1, realView.getHeight()));
                }
            }
        });
    }
}
