/*
 * Exposes a render view host's modes, active state and window token, and refreshes its controls.
 */
package com.tencent.mtt.video.internal.player.ui;

public interface IVideoRenderViewHost {	
	public boolean isPageMode();
	public boolean isLiteWndMode();
	public boolean isFullScreen();
	public boolean isActive();
	public void refreshCtrl();
	public String getWindowTokenString();
}
