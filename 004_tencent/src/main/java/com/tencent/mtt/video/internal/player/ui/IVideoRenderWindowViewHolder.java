/*
 * Attaches, detaches, shows and hides a render window view in a parent FrameLayout, can hold off
 * surface destruction, and forwards surface events to an IWindowSurfaceListener.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.widget.FrameLayout;

import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;

public interface IVideoRenderWindowViewHolder {
	void requestDettachRenderWindowView(FrameLayout parent);
	void requestAttachRenderWindowView(FrameLayout parent, FrameLayout.LayoutParams layoutParams);
	void setPreventFromSurfaceDestroy(boolean prevent);
	void hideRenderWindowView(int state);
	void showRenderWindowView();
	void setWindowSurfaceListener(IWindowSurfaceListener listener);
}
