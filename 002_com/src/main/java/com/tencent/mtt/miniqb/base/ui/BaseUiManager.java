/*
 * Holds process-wide references to the host activity, the root and web view frames, the mid-page
 * view and the download dialog, so classes such as FloatViewManager can reach them through one
 * lazily created singleton. It also forwards night-mode and full-screen changes to the mid-page
 * view.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.download.business.DownloadView;

public class BaseUiManager {
	FrameLayout mRootView;
	Activity mHostActivity;
	MidPageView mMidpageView;
	FrameLayout mWebViewFrame;

	private static BaseUiManager mInstance;
	private BaseUiManager() {
	}

	public static void releaseMemory() {
		mInstance = null;
	}

	public static BaseUiManager getInstance() {
		if (mInstance == null) {
			mInstance = new BaseUiManager();
		}
		return mInstance;
	}

	/**
	 * Stores the context only when it is an Activity; any other context is logged and ignored,
	 * leaving the previous host unchanged.
	 */
	public void setHostActivity(Context activity) {
		if (activity instanceof Activity) {
			Log.i("hostui", "BaseUiManager setHostActivity ok: " + activity);
			mHostActivity = (Activity) activity;
		} else {
			Log.e("hostui", "BaseUiManager setHostActivity error: " + activity);
		}
	}

	public void clearHostActivity() {
		mHostActivity = null;
	}

	public Activity getHostActivity() {
		return mHostActivity;
	}

	public void setWebViewFrame(FrameLayout webViewFrame) {
		this.mWebViewFrame = webViewFrame;
	}

	public FrameLayout getWebViewFrame() {
		return mWebViewFrame;
	}

	public void setMidpageView(MidPageView midpageView) {
		this.mMidpageView = midpageView;
	}

	public MidPageView getMidpageView() {
		return mMidpageView;
	}

	public FrameLayout getRootView() {
		return mRootView;
	}
	
	public void setRootView(FrameLayout rootView) {
		mRootView = rootView;
	}

	Dialog mDownloadDialog = null;
	DownloadView mDownloadView = null;
	public void setDownloadDialog(Dialog dialog, DownloadView downloadView) {
		mDownloadDialog = dialog;
		mDownloadView = downloadView;
	}

	public Dialog getDownloadDialog() {
		return mDownloadDialog;
	}

	/**
	 * True only while a download dialog has been set and is showing.
	 */
	public boolean isOtherDialogShow() {
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Defaults to day mode when no mid-page view has been set.
	 */
	public boolean isDayMode() {
		return getMidpageView() != null ? getMidpageView().isDayMode() : true;
	}

	/**
	 * Needs a mid-page view to be set; the download view, if any, is redrawn so it picks up the
	 * new mode.
	 */
	public void switchNightMode() {
		getMidpageView().switchNightMode();
		if (mDownloadView != null) {
			mDownloadView.postInvalidate();
		}
	}

	public static int getToolBarHeight() {
		return TESResources.getDimensionPixelSize("x5_midpage_toolbar_height");
	}

	/**
	 * Re-applies the mid-page view's current full-screen state rather than toggling it.
	 */
	public void refreshFullScreenMode() {
		if (mMidpageView != null) {
			if (mMidpageView.isFullScreen()) {
				mMidpageView.enterFullScreen();
			} else {
				mMidpageView.exitFullScreen();
			}
		}
	}
}
