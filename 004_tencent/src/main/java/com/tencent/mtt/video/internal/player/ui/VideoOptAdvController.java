/*
 * Base class for overlay recommendation controllers, holding the media controller and an optional
 * VideoProductOperationDialog. When a dialog is dismissed or destroyed here, gesture seeking is
 * re-enabled and the stop-recommend flag is reset. destroyDialog also destroys the dialog's web
 * view proxy if the dialog is not showing, then drops the reference. The notify methods call
 * window.onDialogShow or window.onDialogDestroy in the dialog's page, passing a JSON object that
 * holds advType. Subclasses supply the ability type, URL, download click and navigation.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Bundle;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.player.ui.floatelement.VideoProductOperationDialog;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务浮层推荐类的基类
 */
abstract public class VideoOptAdvController {
	protected H5VideoMediaController mMediaControllerInstance = null;
	protected VideoProductOperationDialog mDialog = null;
	
	/**
	 * Set by destory; the pause controller's handler checks it to drop late messages.
	 */
	protected boolean mIsDestroyed = false;
	
	protected long mStartShowTime = -1;
	
	public VideoOptAdvController(H5VideoMediaController mediaControllerInstance)
	{
		mMediaControllerInstance = mediaControllerInstance;
	}

	public void dismissDialog()
	{
		// Acts only on a showing dialog and keeps the object, unlike destroyDialog.
		if (mDialog != null && mDialog.isShowing()) 
		{
			mDialog.dismiss();
			mMediaControllerInstance.resetStopRecommandFlag();
			mMediaControllerInstance.setGestureChangePlayPositionEnable(true);
		}
	}
	
	public void destory()
	{
		mIsDestroyed = true;
		destroyDialog();
	}
	
	protected void destroyDialog()
	{
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			} else {
				IVideoWebViewProxy webviewProxy = mDialog.getWebViewProxy();
				if (webviewProxy != null) {
					webviewProxy.destroy();
					LogUtils.d(""+String.valueOf(getClass()),",XXXWebViewProxy, destroy webviewProxy = "+webviewProxy);
					
				}
			}
			
			mMediaControllerInstance.setGestureChangePlayPositionEnable(true);
			mMediaControllerInstance.resetStopRecommandFlag();
			// With the reference cleared, dismissDialog, getWebViewProxy and both notify methods
			// do nothing until a new dialog is assigned.
			mDialog = null;
		}
	}
	
	public void onCancel()
	{
		dismissDialog();
	}
	
	public void onKeyBack()
	{
		dismissDialog();
	}
	
	public IVideoWebViewProxy getWebViewProxy()
	{
		if (mDialog != null) {
			return mDialog.getWebViewProxy();
		}
		return null;
	}
	
	public void notifyWebViewDialogShow(String advType) 
	{
		if (mDialog != null && mDialog.getWebViewProxy() != null) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("advType", advType);
				// Example: advType "PLAYER_PAUSE_DOWNLOAD" gives
				// javascript:window.onDialogShow({"advType":"PLAYER_PAUSE_DOWNLOAD"});
				String cbWindowUrl = "javascript:window.onDialogShow(" + jsonObj.toString() + ");";
				mDialog.getWebViewProxy().loadUrl(cbWindowUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void notifyWebViewDialogDestroy(String advType) 
	{
		if (mDialog != null && mDialog.getWebViewProxy() != null) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("advType", advType);
				String cbWindowUrl = "javascript:window.onDialogDestroy(" + jsonObj.toString() + ");";
				mDialog.getWebViewProxy().loadUrl(cbWindowUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	abstract public int getAbilityType();
	abstract public String getUrl();
	abstract public void onWebDownloadClick();
	abstract public void openNewUrl(String url, int openType, Bundle extraData);
}
