/*
 * Gets the same three GL callbacks as GLSurfaceView.Renderer, plus a call when the view leaves its
 * window.
 */
package com.tencent.mtt.video.internal.vr.interfaces;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hears the window surface come and go.
 */
public interface IWindowSurfaceListener {
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);

    void onDetachedFromWindow();
}
