/*
 * Two no-argument callbacks, one for becoming active and one for becoming inactive.
 */
package com.tencent.mtt.video.internal.player.ui;

public interface DialogListener {
	public void onActive();
	public void onDeactive();
}
