/*
 * Receives surface lifecycle events: creation, failed creation, destruction and size changes.
 */
package com.tencent.mtt.video.internal.player.ui;

public interface IVideoRenderViewListener {
	void onSurfaceCreateFailed();
    void onSurfaceCreated();
    void onSurfaceDestroyed();
    void onSurfaceChanged(int width, int height);
}
