package com.tencent.mtt.video.internal.player.ui.base;

import android.graphics.SurfaceTexture;

/**
 * The surface texture a texture view renders; it may be detached from its GL context when the view
 * moves to another window.
 */
public class VideoSurfaceTexture extends SurfaceTexture {
    public VideoSurfaceTexture(int texName) {
        super(texName);
    }

    public void doDetachFromGLContext() {
        try {
            detachFromGLContext();
        } catch (RuntimeException e) {
            // not attached to a GL context
        }
    }
}
