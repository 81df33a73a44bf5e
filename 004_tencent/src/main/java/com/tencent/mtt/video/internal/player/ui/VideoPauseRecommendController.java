/*
 * Shows a pause recommendation dialog in fullscreen when the user pauses, with an optional preload
 * step. triggerCheck posts a message that loads the recommendation request in a hidden preload
 * proxy. When that page asks for a video-scheme URL, the preload is marked finished, the proxy is
 * destroyed 500 ms later, and the dialog is loaded. onPauseClicked loads the dialog directly. When
 * the dialog's page asks for its own video-scheme URL, the advert is marked loaded and showDialog
 * checks the show conditions. Handler work runs on the main looper and is dropped after destory.
 * Play, deactivation, panel hiding and most screen-mode changes tear the dialog down again.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewClient;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;

public class VideoPauseRecommendController extends VideoOptAdvController implements View.OnClickListener, DialogListener
{
	public static final String TAG = "VideoPauseRecommendController";

	private static final int MSG_PRELOAD_PAUSE_ADV = 1;
	private static final int MSG_SHOW_ADV = 2;
	protected static final int MSG_LOAD_PAUSE_ADV = 3;

	private H5VideoProductOperationController mOptController;
	/**
	 * Set through setShouldPauseBeShown; while false, preloading, loading on pause and showing do
	 * nothing.
	 */
	private boolean mShouldPauseBeShown;
	/**
	 * Set when the dialog's page signals in shouldOverrideUrlLoading and cleared by every
	 * resetPauseDlg, so each new dialog must signal again before it can show.
	 */
	private boolean mPauseAdvLoaded;
	private int mPauseShowTimes;
	/**
	 * Example: after setShowTimes(2), two shows raise this to 2, and shouldShowDialog then stays
	 * false until resetParams zeroes it. With the default limit of 0 nothing is shown.
	 */
	private int mPauseShowedCnt = 0;
	private IVideoWebViewProxy mPreloadProxy = null;
	private Handler mHandler;
	/**
	 * Set once the preload page has asked for a video-scheme URL; blocks another preload until
	 * resetParams.
	 */
	private boolean mIsPreLoadFinished;//是否已经预加载完毕
	private boolean mIsActive = false;
	/**
	 * Updated only by onScreenModeChanged; appended to stat keys through convertScreenMode.
	 */
	private int mScreenMode;// 当前屏幕幕模式
	
	public VideoPauseRecommendController(H5VideoMediaController mediaControllerInstance, Context context, H5VideoProductOperationController h5VideoProductOperationController)
	{
		super(mediaControllerInstance);
		mOptController = h5VideoProductOperationController;
		mHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Messages handled after destory are dropped, including the load message posted by
				// the preload client.
				if (mIsDestroyed) return;
				switch (msg.what) {
				case MSG_PRELOAD_PAUSE_ADV: // 开始预加载暂停推荐
					startPreloadPauseAdv();
					break;
				case MSG_SHOW_ADV: // 显示暂停推荐
					showDialog();
					break;
				case MSG_LOAD_PAUSE_ADV: // 加载暂停推荐
					// If loading throws, the exception is ignored and mDialog stays null from the
					// resetPauseDlg call inside.
					try 
					{
						loadPauseFromPreload();
					} 
					catch (Exception e) 
					{
					}
					break;
				}
			}
		};

	}
	
	@Override
	public void onActive()
	{
		mIsActive = true;
		
	}
	
	@Override
	public void onDeactive()
	{
		mIsActive = false;
		// The dialog is torn down only if it is currently showing.
		if (mDialog != null && mDialog.isShowing()) 
		{
			resetPauseDlg();
		}
	}
	
	public void onPanelHide()
	{
		resetPauseDlg();
	}

	private void startPreloadPauseAdv()
	{
		// Preloads at most once per reset: skipped when disabled, while a proxy is alive, or after
		// finishing.
		if (!mShouldPauseBeShown || mPreloadProxy != null || mIsPreLoadFinished)
		{
			LogUtils.d(TAG,"preloadIsStartOrFinish" + mIsPreLoadFinished);
			return;
		}
		String webUrl = mMediaControllerInstance.getWebUrl();
		String requestUrl = mOptController.getReqUrl("PLAYER_PAUSE_DOWNLOAD", webUrl, true);

		// PreLoadWebViewClient is attached, so the page's video-scheme request is what ends the
		// preload.
		mPreloadProxy = mOptController.getWebViewProxy(false, new PreLoadWebViewClient(), this);
		LogUtils.d(""+String.valueOf(getClass()),",XXXWebViewProxy, new mPreloadProxy = "+mPreloadProxy);
		if (mPreloadProxy != null)
		{
			mPreloadProxy.loadUrl(requestUrl);
		}
	}
	
	protected void showDialog()
	{
		// Checked again here because the message is handled later on the main looper, and playback
		// may have resumed in the meantime.
		if (shouldShowDialog() && !mMediaControllerInstance.isPlaying() && !mIsDestroyed)
		{
			mDialog.show();
			LogUtils.printCostTime("PauseDialog","showDialog","showDialog");
			Log.d("DialogCostTime", "PauseDialog showDialog");
			mMediaControllerInstance.stopAutoHide();
			mDialog.updateDialogSize();
			// Counted only after the dialog has actually been shown.
			mPauseShowedCnt++;
			notifyWebViewDialogShow("PLAYER_PAUSE_DOWNLOAD");
			if (mMediaControllerInstance.isSdkMode())
			{
				TBSStatManager.getInstance().userBehaviorStatistics("ABNP1");
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT137"+CommonUtils.convertScreenMode(mScreenMode));
			} 
			else
			{
				TBSStatManager.getInstance().userBehaviorStatistics("ABHP1");
			}
		}

	}


	private boolean shouldShowDialog()
	{
		// All six conditions must hold; for example, a loaded advert outside fullscreen is neither
		// shown nor counted.
		return mShouldPauseBeShown 
				&& mPauseAdvLoaded 
				&& mPauseShowedCnt < mPauseShowTimes 
				&& mDialog != null 
				&& mMediaControllerInstance.isFullscreen()
				&& mIsActive;
	}

	/**
	 * Registers this object as dialog listener, drops any old dialog and preload, then loads a new
	 * dialog whose page must report loaded again.
	 */
	void loadPauseAdv()
	{
		mOptController.addDialogListener(this);
		resetPauseDlg();
		mDialog = mOptController.loadProductOpDialog(mMediaControllerInstance.getWebUrl(),mMediaControllerInstance.getVideoUrl(), "PLAYER_PAUSE_DOWNLOAD", this, this);
		TBSStatManager.getInstance().userBehaviorStatistics("ADNT195"+CommonUtils.convertScreenMode(mMediaControllerInstance.getPlayerScreenMode()));
	}

	
	/**
	 * Reached after a finished preload; unlike loadPauseAdv it neither registers the listener nor
	 * records the stat.
	 */
	void loadPauseFromPreload()
	{
		resetPauseDlg();
		mDialog = mOptController.loadProductOpDialog(mMediaControllerInstance.getWebUrl(),mMediaControllerInstance.getVideoUrl(), "PLAYER_PAUSE_DOWNLOAD", this, this);
	}

	public void onPauseClicked()
	{
		if (mShouldPauseBeShown)
		{
			loadPauseAdv();
		}
	}
	
	/**
	 * 开始播放点击
	 */
	public void onPlayClicked()
	{
		resetPauseDlg();
	}

	public void resetParams()
	{
		mShouldPauseBeShown = false;
		mPauseShowTimes = 0;
		mPauseShowedCnt = 0;
		mIsPreLoadFinished = false;
		mHandler.removeMessages(MSG_PRELOAD_PAUSE_ADV);
		resetPauseDlg();
	}

	public void setShouldPauseBeShown(boolean shouldPauseBeShown)
	{
		mShouldPauseBeShown = shouldPauseBeShown;
	}

	public void setShowTimes(int pauseShowTimes)
	{
		mPauseShowTimes = pauseShowTimes;
	}

	@Override
	public void onClick(View v)
	{
		// Only a click on the view with id 12 closes the dialog and records the close stat.
		if (v.getId() == 12)
		{
			resetPauseDlg();
			if (mMediaControllerInstance.isSdkMode()) 
			{
				TBSStatManager.getInstance().userBehaviorStatistics("ABNP2");
			} 
			else
			{
				TBSStatManager.getInstance().userBehaviorStatistics("ABHP2");
			}
		}

	}
	
	public void setPauseAdvLoaded(boolean pauseAdvLoaded)
	{
		mPauseAdvLoaded = pauseAdvLoaded;
	}
	
	public void showPauseAdv()
	{
		// Removing a pending show message first turns repeated calls into a single show attempt.
		mHandler.removeMessages(MSG_SHOW_ADV);
		mHandler.sendEmptyMessage(MSG_SHOW_ADV);
	}
	
	public void triggerCheck()
	{
		if (mShouldPauseBeShown)
		{
			// Same collapsing for the preload message.
			mHandler.removeMessages(MSG_PRELOAD_PAUSE_ADV);
			mHandler.sendEmptyMessage(MSG_PRELOAD_PAUSE_ADV);					
		}
	}
	
	@Override
	public void dismissDialog()
	{
		// Destroys the dialog instead of hiding it, and also the preload proxy; mPauseAdvLoaded is
		// left as it is.
		destroyDialog();
		destroyPreLoadProxy();
		
	}
	

	public void onReceivedError(String failingUrl)
	{
		// Errors for video-scheme URLs are ignored; other failures swap the loading view for the
		// error view.
		if (mDialog != null && !H5VideoProductOperationController.isVideoScheme(failingUrl))
		{
			mDialog.setLoadingContainerVisible(View.GONE);
			mDialog.setErrorContainerVisible(View.VISIBLE);
		}
	}
	
	@Override
	public String getUrl()
	{
		return mOptController.getUrl();
	}
	
	@Override
	public void onWebDownloadClick()
	{
		TBSStatManager.getInstance().userBehaviorStatistics("ABNP3");
		TBSStatManager.getInstance().userBehaviorStatistics("ADNT138"+CommonUtils.convertScreenMode(mScreenMode));
		LogUtils.d("Bubble","BuryingPoint: ADNT138"+CommonUtils.convertScreenMode(mScreenMode));
		resetPauseDlg();
		
	}
	
	
	private void resetPauseDlg()
	{
		// Clears the dialog, then the preload proxy, then the loaded flag, so showDialog cannot
		// run until a new dialog signals.
		destroyDialog();
		destroyPreLoadProxy();
		mPauseAdvLoaded = false;
	}
	
	@Override
	public void openNewUrl(String url, int openType, Bundle extraData)
	{
		//推荐页面返回首页不统计
		if (!"http://video-home.example".equalsIgnoreCase(url))
		{
			// Skipped for the recommendation home URL only; the navigation below still happens.
			statUb();
		}
		mOptController.openNewUrl(url, openType, extraData,getAbilityType());
	}

	private void statUb() {
		if (mMediaControllerInstance.isSdkMode()) 
		{
			TBSStatManager.getInstance().userBehaviorStatistics("ABNP3");
			TBSStatManager.getInstance().userBehaviorStatistics("ADNT138"+CommonUtils.convertScreenMode(mScreenMode));
			LogUtils.d("Bubble","BuryingPoint: ADNT138"+CommonUtils.convertScreenMode(mScreenMode));
		}
		else 
		{
			TBSStatManager.getInstance().userBehaviorStatistics("ABHP3");
		}
	}

	private class PreLoadWebViewClient  implements IVideoWebViewClient
	{

		@Override
		public void onPageStarted(String url, Bitmap favicon)
		{
			
		}

		@Override
		public void onPageFinished(String url)
		{
			
		}

		@Override
		public boolean shouldOverrideUrlLoading(IVideoWebViewProxy view, String url)
		{
			if (H5VideoProductOperationController.isVideoScheme(url))
			{
				LogUtils.d(TAG, "pre shouldOverrideUrlLoading url 2 " + url);
				// The proxy is destroyed 500 ms later rather than inside its own callback, and the
				// flag below keeps startPreloadPauseAdv from restarting it.
				mHandler.postDelayed(new Runnable()//延迟销毁预加载
				{
					@Override
					public void run()
					{
						destroyPreLoadProxy();
					}
				}, 500);
				mIsPreLoadFinished = true;
				mHandler.sendEmptyMessage(MSG_LOAD_PAUSE_ADV);
				// Reports the video-scheme URL as handled by this client.
				return true;
			}
			else 
			{
				return false;
			}
			
		}

		@Override
		public boolean onOverScroll(int dx, int dy, int scrollX, int scrollY,
				final int scrollRangeX, final int scrollRangeY, int maxOverScrollX,
				final int maxOverScrollY, boolean isTouchEvent) 
		{
			return true;
		}

		@Override
		public void onReceivedError(int errorCode, String description,
				String failingUrl) 
		{
			
		}
		
	}
	
	public void shouldOverrideUrlLoading(IVideoWebViewProxy view, String url) 
	{
		// Reacts only to the dialog's own proxy; the preload proxy is handled by
		// PreLoadWebViewClient.
		if (mDialog != null && view == mDialog.getWebViewProxy())
		{
			setPauseAdvLoaded(true);
			LogUtils.printCostTime("PauseDialog","shouldOverrideUrlLoading","shouldOverrideUrlLoading");
			Log.d("DialogCostTime", "PauseDialog shouldOverrideUrlLoading");
			showDialog();
		}
	}
	
	public void onScreenModeChanged(int oldScreenMode, int newSceenMode)
	{
		mScreenMode = newSceenMode;
		// Example: fullscreen to fullscreen keeps the dialog, while fullscreen to a non-fullscreen
		// mode, or the reverse, resets it.
		if (!(H5VideoPlayer.isFullScreen(oldScreenMode) && H5VideoPlayer.isFullScreen(newSceenMode)))//如果不是全屏情况下切换
		{
			resetPauseDlg();
		}
	}
	
	@Override
	public int getAbilityType() 
	{
		return 5;
	}

	public void onStart() 
	{
		resetPauseDlg();
	}
	
	public void onConfirationChanged(int newConfig)
	{
		// A configuration change in fullscreen destroys both the dialog and the preload through
		// dismissDialog.
		if (mDialog != null && mMediaControllerInstance.isFullscreen())
		{
			dismissDialog();
		}
	}
	
	@Override
	public void destory() 
	{
		// super marks the controller destroyed and destroys the dialog; the preload proxy and
		// listener registration are released after that.
		super.destory();
		destroyPreLoadProxy();
		mOptController.removeDialogListener(this);
	}
	
	private void destroyPreLoadProxy()
	{
		if (mPreloadProxy != null) {
			mPreloadProxy.destroy();
			LogUtils.d(""+String.valueOf(getClass()), "XXXWebViewProxy, destroy mPreloadProxy = "+mPreloadProxy);
			mPreloadProxy = null;
		}
	}
}
