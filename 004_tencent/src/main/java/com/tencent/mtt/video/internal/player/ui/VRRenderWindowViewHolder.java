/*
 * Hosts an OpenGL ES 2.0 GLSurfaceView that acts as its own renderer and forwards every surface,
 * frame and detach callback to a single IWindowSurfaceListener, always with null GL arguments. The
 * listener and the last surface size are shared between the caller's thread and the GL thread
 * under mLitenerSyncObj. The size is recorded even when no listener is set. A listener installed
 * after the surface exists is therefore sent a created-then-changed replay before it receives live
 * frames. Attaching inserts the view into the given parent and detaching removes it; the hide and
 * show calls do nothing.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.widget.FrameLayout;

import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VRRenderWindowViewHolder implements IVideoRenderWindowViewHolder {

    private static final String TAG = "VRRenderWindowView";

    /**
     * Created in the constructor and never replaced, so every attach and detach moves this one
     * view.
     */
    private VRVideoView mVRSurfaceView = null;
    private IWindowSurfaceListener mWindowSurfaceListener;
    /**
     * Guards mWindowSurfaceListener, mWidth and mHeight, which the renderer callbacks use on the
     * GL thread.
     */
    private Object mLitenerSyncObj = new Object();
    private int mHeight = 0;
    private int mWidth = 0;
    /**
     * When true, detaching from the window skips both the listener call and GLSurfaceView's own
     * detach handling.
     */
    private boolean mPreventFromSurfaceDestroy = false;

    public VRRenderWindowViewHolder(Context context)
    {
        mVRSurfaceView = new VRVideoView(context);
    }

    @Override
    public void setWindowSurfaceListener(IWindowSurfaceListener listener)
    {
        synchronized (mLitenerSyncObj) {
            // Replays only when the first listener is set and a size was already recorded. mWidth
            // stays 0 until onSurfaceChanged has run, so a fresh holder replays
            // nothing. GL arguments are null here, as in the live callbacks.
            if (listener != null && mWindowSurfaceListener == null && mWidth > 0) {
                listener.onSurfaceCreated(null, null);
                listener.onSurfaceChanged(null, mWidth, mHeight);
            }
            mWindowSurfaceListener = listener;
        }
    }

    @Override
    public void requestAttachRenderWindowView(FrameLayout parentView, FrameLayout.LayoutParams lp)
    {
        // Adding at index 0 puts the view beneath the parent's other children. The passed lp is
        // not used, and the view always fills the parent. If the view already has any parent, only
        // its layout params are reset and it is not moved.
        if (mVRSurfaceView.getParent() == null) {
            parentView.addView(mVRSurfaceView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        else {
            mVRSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private IWindowSurfaceListener getWindowSurfaceListener()
    {
        synchronized (mLitenerSyncObj) {
            return mWindowSurfaceListener;
        }
    }

    @Override
    public void requestDettachRenderWindowView(FrameLayout parentView)
    {
        parentView.removeView(mVRSurfaceView);
    }

    @Override
    public void hideRenderWindowView(int visiablity)
    {
    }

    @Override
    public void showRenderWindowView()
    {
    }

    @Override
    public void setPreventFromSurfaceDestroy(boolean isPrevent)
    {
        mPreventFromSurfaceDestroy = isPrevent;
    }

    class VRVideoView extends GLSurfaceView implements GLSurfaceView.Renderer
    {
        public VRVideoView(Context context)
        {
            super(context);

            // GLSurfaceView requires the client version to be set before setRenderer, which also
            // starts the render thread.
            setEGLContextClientVersion(2);
            setRenderer(this);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            IWindowSurfaceListener listener = getWindowSurfaceListener();
            if (listener != null)
            {
                listener.onSurfaceCreated(null, null);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height)
        {
            IWindowSurfaceListener listener;
            synchronized (mLitenerSyncObj) {
                // The size is always kept, so setWindowSurfaceListener can
                // replay it later.
                mWidth = width;
                mHeight = height;
                // The size is written and the listener read in one locked block. A listener set
                // concurrently either gets the new size in its replay or is captured here for the
                // live call. The listener is called outside the lock, so its work does not block
                // setWindowSurfaceListener.
                listener = mWindowSurfaceListener;
            }
            if (listener != null) {
                listener.onSurfaceChanged(null, width, height);
            }
        }

        @Override
        public void onDrawFrame(GL10 gl)
        {
            IWindowSurfaceListener listener = getWindowSurfaceListener();
            if (listener != null)
            {
                listener.onDrawFrame(null);
            }
        }

        @Override
        protected void onDetachedFromWindow() {
            // With prevention on, super.onDetachedFromWindow is skipped too, so GLSurfaceView does
            // not run its detach teardown, which would stop its render thread.
            if (!mPreventFromSurfaceDestroy) {
                IWindowSurfaceListener listener = getWindowSurfaceListener();
                if (listener != null) {
                    listener.onDetachedFromWindow();
                }
                super.onDetachedFromWindow();
            }
        }
    }
}
