/*
 * Shows a full-panel more-live-video web view over the player when the player is in screen mode
 * 107 and the current video counts as live, and dismisses it in any other mode. Both
 * onScreenModeChanged and onVideoStartShowing lead into hideOrShowMoreLiveWebViewIfNeeded. That
 * method builds the view from a request URL and a web view proxy taken from the product operation
 * controller, then adds it to the media controller's fake-fullscreen panel. Once built, the view
 * is not built again until destory clears the field. Over-scroll from the underlying web view
 * reaches the view only in mode 107.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.tbs.common.baseinfo.DomainListDataProvider;
import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;

//直播流推荐
public class VideoLiveAdvController extends VideoOptAdvController implements View.OnClickListener
{
	private static final String TAG = "VideoLiveAdvController";
	private Context mContext;
	private MoreLiveVideoView mMoreLiveVideoView;
	private IVideoWebViewProxy mWebViewProxy;
	private H5VideoProductOperationController mH5VideoProductOperationController;
	/**
	 * Set by onVideoStartShowing and never cleared here, so a negative duration counts as live
	 * only after the video has started showing.
	 */
	private boolean mVideoStartShowing;//视频已开始显示

	public VideoLiveAdvController(H5VideoMediaController mediaControllerInstance, Context context,
			H5VideoProductOperationController h5VideoProductOperationController) {
		super(mediaControllerInstance);
		LogUtils.d(TAG, "VideoLiveAdvController.VideoLiveAdvController");
		mH5VideoProductOperationController = h5VideoProductOperationController;
		mContext = context;

	}
	
	@Override
	public void onClick(View v)
	{
		//do nothing
	}
	@Override
	public String getUrl()
	{
		return null;
	}
	@Override
	public void onWebDownloadClick()
	{
		
	}
	@Override
	public void openNewUrl(String url, int openType, Bundle extraData)
	{
		// With no operation controller the navigation is skipped, but playback is still paused
		// below.
		if (mH5VideoProductOperationController != null)
		{
			mH5VideoProductOperationController.openNewUrl(url, openType, extraData,getAbilityType());
		}
		// Pauses the player whether or not navigation happened.
		mMediaControllerInstance.dispatchPause(2);
		
	}
	@Override
	public int getAbilityType()
	{
		// Passed along with each navigation to the operation controller's openNewUrl.
		return 20;
	}
	@Override
	public void destory()
	{
		mIsDestroyed = true;
		if (mMoreLiveVideoView != null)
		{
			mMoreLiveVideoView.destroy();
		}
		// Clearing the field lets a later hideOrShowMoreLiveWebViewIfNeeded build a fresh view.
		mMoreLiveVideoView = null;
	}
	@Override
	public void dismissDialog()
	{
		LogUtils.d(TAG, "VideoLiveAdvController.onVideoStartShowing");
		if (mMoreLiveVideoView != null)
		{
			// The view is dismissed but the field keeps it, so a later check in mode 107 will not
			// create a second one.
			mMoreLiveVideoView.dismiss(true);
		}
		
	}
	public void onScreenModeChanged(int oldScreenMode, int newSceenMode)
	{
		hideOrShowMoreLiveWebViewIfNeeded();
	}
	
	public void onWebViewOverScroll(int dx, int dy, int scrollX, int scrollY, 
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean b)
	{
		int screenMode = mMediaControllerInstance.getPlayerScreenMode();
		// Forwards only in screen mode 107, the mode in which the view is shown.
		if (mMoreLiveVideoView != null && screenMode == 107)
		{
			mMoreLiveVideoView.onOverScrollFromUnderWebView(dx, dy, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, b);
		}
		
	}
	public void onVideoStartShowing()
	{
		LogUtils.d(TAG, "VideoLiveAdvController.onVideoStartShowing");
		mVideoStartShowing = true;
		hideOrShowMoreLiveWebViewIfNeeded();
	}
	
	
	private void hideOrShowMoreLiveWebViewIfNeeded()
	{
		// Example: isLiveStreaming is false and getDuration returns -1. If onVideoStartShowing has
		// already run, isLiveStream becomes true. Before that it stays false and no view is built.
		int screenMode = mMediaControllerInstance.getPlayerScreenMode();
		boolean isLiveStream  = false;
		if (mMediaControllerInstance.isLiveStreaming())//实时流
		{
			isLiveStream  = true;
		}
		else if (mMediaControllerInstance.getDuration() < 0 && mVideoStartShowing)//不显示时长
		{
			isLiveStream = true;	
		}

		LogUtils.d(TAG,"VideoLiveAdvController.hideOrShowMoreLiveWebViewIfNeeded screenMode= " + screenMode+", isLiveStream = "+isLiveStream);
		// Outside mode 107 an existing view is dismissed but kept, so returning to 107 does not
		// rebuild it.
		if (screenMode != 107)
		{
			if (mMoreLiveVideoView != null)
			{
				mMoreLiveVideoView.dismiss(false);
			}
		}
		else
		{
			String weburl = mMediaControllerInstance.getWebUrl();
			// If the page URL matches domain list 218, the view is banned for this page.
			boolean banMoreLiveQPlay = DomainListDataProvider.getVideoInstance().isUrlInDomainList(TbsBaseModuleShell.REQ_SRC_TBS_VIDEO, 218, weburl);
			// A non-null field means a view was already added, so repeated screen-mode changes do
			// not stack panels.
			if ( mMoreLiveVideoView == null && !banMoreLiveQPlay && isLiveStream)//没有显示，并且没有被禁，并且是直播流的情况下，才显示
			{
				String requestUrl = mH5VideoProductOperationController.getReqUrl("PLAYER_MORE_LIVE_VIDEO",weburl,false);
				LogUtils.d(TAG, "VideoLiveAdvController.onScreenModeChanged requestUrl = "+requestUrl);
				mWebViewProxy  = mH5VideoProductOperationController.getWebViewProxy(true, null, this);
				mMoreLiveVideoView = new MoreLiveVideoView(mContext, mWebViewProxy, requestUrl);
				mMediaControllerInstance.addViewToFakeFullscreenPanel(mMoreLiveVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),mMoreLiveVideoView);
			}
		}
		
	}

}
