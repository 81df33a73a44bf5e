/*
 * Holds one lazily created FrameLayout for ad views and attaches it to a panel given through
 * setPanelView. Actions 2 and 3 insert the container at index 0 of the panel, behind its other
 * children. Action 1 opens the bundle's "advUrl" through the video host. onPrepared and onReset
 * detach it. onTvkAdvEvent with 2 or 3 needs the container created first, and onPrepared needs the
 * panel set.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tencent.mtt.video.internal.engine.VideoManager;

public class TVKAdvController {
	FrameLayout mTvkAdvContainer = null;

	public FrameLayout getTvkAdvViewContainer(Context ctx) {
		if (mTvkAdvContainer == null) {
			mTvkAdvContainer = new FrameLayout(ctx);
		}
		return mTvkAdvContainer;
	}
	private FrameLayout mParentView;
	public void setPanelView(FrameLayout panel) {
		mParentView = panel;
	}
	public void onTvkAdvEvent(int action, Bundle value) {
		switch (action) {
		case 2:
		case 3:
			// The parent check keeps repeated 2 or 3 events from adding the same container twice.
			if (mTvkAdvContainer.getParent() == null && mParentView != null) {
				mParentView.addView(mTvkAdvContainer, 0);
			}
			break;
		case 1:
			// The value is read only for action 1; an empty or missing URL does nothing.
			String advUrl = value.getString("advUrl");
			if (!TextUtils.isEmpty(advUrl)) {
				VideoManager.getInstance().getVideoHost().openUrl(advUrl, true);
			}
			break;
		}
	}
	
	public void onPrepared() {
		// Unlike onReset, this dereferences mParentView without a null check.
		mParentView.removeView(mTvkAdvContainer);
	}
	
	public void onReset() {
		if (mTvkAdvContainer != null) {
			// Clears the ad views but keeps the container, so a later event can reattach it.
			mTvkAdvContainer.removeAllViews();
		}
		if (mParentView != null) {
			mParentView.removeView(mTvkAdvContainer);
		}
	}
}
