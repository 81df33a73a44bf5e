/*
 * Lets a menu view ask its container to show or hide it, and reads the container's height.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.view.View;

public interface IMenuContainer {	
	public void reqShowMenu(View menu);
	public void reqHideMenu(View menu);
	public int getContainerHeight();
}
