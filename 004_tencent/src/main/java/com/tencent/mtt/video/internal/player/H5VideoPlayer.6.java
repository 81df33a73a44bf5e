package com.tencent.mtt.video.internal.player;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.IPluginPrepareListener;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.mtt.video.internal.vr.interfaces.IPlayer;
import com.tencent.mtt.video.internal.wc.WonderCacheManager;
import com.tencent.tbs.common.stat.TBSStatManager;
import com.tencent.tbs.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.tbs.video.browser.export.db.VideoDbUtils;
import com.tencent.tbs.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.tbs.video.export.FeatureSupport;
import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.IMTTVideoPlayer;
import com.tencent.tbs.video.export.IPlayerEnvListener;
import com.tencent.tbs.video.export.IX5VideoPlayer;
import com.tencent.tbs.video.export.PlayerEnv;
import java.util.List;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer,
		IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener,
		IMediaPlayerInter.OnVideoSizeChangedListener, IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl,
		OnPlayConfirmListener, IPluginPrepareListener, IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener,
		IHWDecodeAvailableListenter, IMediaPlayerInter.ITvkAdvListener, IMediaPlayerInter.IOnCacheStatusInfoListener,
		IMediaPlayerInter.OnTimedTextListener
{

	Handler mHandler;
	public boolean mIsActive;
	public H5VideoMediaController mMediaController;

	boolean mPlayStarted;

	private PlayerEnv mPlayerEnv;
	H5VideoInfo mVideoInfo;


	private boolean mIsProxySeeked;

	FeatureSupport mFeatureSupport = null;

	int mSniffVideoID = -1;
	protected boolean mShouldRetry = false;

	int m2G3GPauseState = 0;
	public int mActivityState = 1;
	int mWebCorePlayerStatus = -1;

	private long mFirstPlayTime = 0;


	private boolean mHasAutoRatote;

	private boolean mIsFullScreenStatPending;
	private boolean mIsCachedFile = false;
	int mTiggerPlayMode = 0;
	private int mPlayerState = 0;
	boolean mIsDestroyed = false;
	boolean mIsWebViewActive = true;

	IVideoScreenControl iScreenModeControl = null;


	public boolean mShouldShowPlayBtnIfNeeded = false;

	private boolean mIsCanPagePlay = true;
	private boolean mIsDefaultportrait = false;
	private boolean mIsCurrentFakeFullscreenMode;
	private boolean mCanViewUseHardware = false;
	private boolean mWebViewIsSurfaceView;
	private List<IPlayer.IPlayerCallback> mPlayerCallbacks = null;


	@Override
	public void onVideoSizeChanged(IMediaPlayerInter mp, int width, int height) {

		boolean isFirstSizedChanged = false;
		// Auto rotation runs once per distinct size, so the flag is cleared only when the size
		// actually changes.
		if (mVideoWidth != width || mVideoHeight != height) {
			mHasAutoRatote = false;
		}
		// Taken before the new size is stored, so it tells whether any size was known before this
		// call.
		isFirstSizedChanged = !isVideoSizeAvilable();
		mVideoWidth = width;
		mVideoHeight = height;
		ratoteScreenAuto(mp, width, height, isFirstSizedChanged);
		mCurProxy.onVideoSizeChanged(width, height);
		for (IPlayer.IPlayerCallback cb : mPlayerCallbacks) {
			cb.onVideoSizeChanged(width, height);
		}
	}

	private boolean isVideoSizeAvilable() {
		return !(mVideoWidth == 0 || mVideoHeight == 0);
	}

	/**
	 * Returns 102 when wider than tall, 104 when taller than wide, and -1 for square or unknown
	 * sizes. setVideoSize runs first so the view gets the aspect ratio before any switch.
	 */
	private int getFullScreenModeByVideoSize(IMediaPlayerInter mp, int width, int height) {
		int toWhichScreen = -1;
		setVideoSize(mp, width, height);
		if (toWhichScreen == -1 && mVideoWidth > 0 && mVideoHeight > 0) {
			if (mVideoWidth > mVideoHeight) {
				toWhichScreen = 102;
			}
			if (mVideoWidth < mVideoHeight) {
				toWhichScreen = 104;
			}
		}
		return toWhichScreen;
	}

	private void setVideoSize(IMediaPlayerInter mp, int width, int height) {
		if (mVideoView != null && mp != null && isWonderPlayer()) {
			int sar_x = 0;
			int sar_y = 0;
			// sample aspect ratio as "x:y"
			String sarString = mp.getData(7);
			// The string is parsed as "x:y", e.g. "16:11" gives 16 and 11. Without a colon both
			// stay 0. If only the second part fails to parse, x is kept and y stays 0.
			int colonIdx = sarString.indexOf(":");
			if (colonIdx != -1) {
				String numText = sarString.substring(0, colonIdx);
				String denText = sarString.substring(colonIdx + 1);
				try {
					sar_x = Integer.parseInt(numText);
					sar_y = Integer.parseInt(denText);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mVideoView.setVideoSize(width, height, sar_x, sar_y);
		}
	}

	/**
	 * Switches screen only while already fullscreen and only when the requested mode is 102. After
	 * a switch the pending stat is cleared, so it is not recorded here.
	 */
	private void ratoteScreenAuto(IMediaPlayerInter mp, int width, int height, boolean isFirstSizeChanged) {
		if (!mHasAutoRatote) {

			mHasAutoRatote = true;
			if (isFullScreen()) {
				setVideoSize(mp, width, height);
				if (mVideoInfo != null && mVideoInfo.mScreenMode == 102) {
					int toWhichScreen = getFullScreenModeByVideoSize(mp, width, height);
					if (toWhichScreen != -1 && toWhichScreen != getScreenMode()) {
						switchScreen(toWhichScreen);
						mIsFullScreenStatPending = false;
					}
				}
			}
			if (mIsFullScreenStatPending) {
				statFullScreenEntered(getScreenMode());

			}
		}

	}

	/**
	 * Falls back to mSniffVideoID, which defaults to -1, when there is no episode info or the
	 * database id is 0.
	 */
	public int getVideoID() {
		H5VideoEpisodeInfo info = getEpisodeInfo();
		int videoId = 0;
		if (info != null) {
			videoId = (int) VideoDbUtils.getVideoId(info.mDramaId);
		}
		if (videoId == 0) {
			videoId = mSniffVideoID;
		}
		return videoId;
	}


	/**
	 * Page play needs the flag set, and then either the proxy allowing it or a visible type 1
	 * proxy showing a live stream.
	 */
	public boolean canPagePlay() {
		LogUtils.d("H5VideoPlayer", "canPagePlay set" + mIsCanPagePlay);
		if (mIsCanPagePlay) {
			boolean proxyPagePlay = mCurProxy.canPagePlay();

			LogUtils.d("H5VideoPlayer", "canPagePlay proxy" + proxyPagePlay);
			if (proxyPagePlay) {
				return true;
			}

			if (mCurProxy.getProxyType() == 1) {
				if (mCurProxy.isVisible() && isLiveStreaming()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isLocalVideo() {
		return !TextUtils.isEmpty(mVideoUrl) && isLocalOrCachedFile(mVideoUrl.trim());
	}

	/**
	 * In debug environments this always returns true. Because && binds tighter than ||, a local
	 * file blocks download only when the web url is empty or equals the video url.
	 */
	public boolean canDownloadVideo() {
		if (!isDebugEnv()) {
			if (!mFeatureSupport.support(1L)
					|| TextUtils.isEmpty(mVideoUrl)
					|| FileUtils.isLocalFile(mVideoUrl.trim())
					&& (TextUtils.equals(mVideoUrl, mWebUrl) || TextUtils.isEmpty(mWebUrl))
					|| mVideoUrl.toLowerCase().startsWith("rtsp://")
					|| mVideoUrl.toLowerCase().startsWith("rtmp://")
					|| mVideoUrl.toLowerCase().startsWith("mms://")
					|| mVideoUrl.toLowerCase().startsWith("mmsh://")
					|| mVideoUrl.toLowerCase().startsWith("mmst://")
					|| isTVKVideo(mVideoUrl)) {
				return false;
			}
			// In SDK mode, M3U8 and guide-to-download sites are refused only when blacklisted. Any
			// other video also needs the QB app installed. Outside SDK mode the result falls
			// through to true.
			if (isSdkMode()) {
				if (getVideoType() == IMediaPlayer.VideoType.M3U8.value()) {
					if (isDownloadBlackSite()) {
						return false;
					}
				} else if (suportGuidetoDownloadQb()) {
					if (isDownloadBlackSite()) {
						return false;
					}
				} else {
					if (PackageUtils.isQbAppInstalled(mAppContext) && !isDownloadBlackSite()) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return true;
	}

	public boolean isLiteWndDialogVideo() {
		return (mPlayerEnv.getPlayerEnvType() == 7);

	}

	public void deActivePlayer() {
		mIsActive = false;
		if (mVideoView != null) {
			mVideoView.hideSurfaceView();
		}
	}

	/**
	 * Proxies other than type 1 that cannot page play are destroyed. The others are paused and
	 * taken out of modes 103, 107 and fullscreen into 101.
	 */
	public void doExitPlay(boolean forceClose) {
		LogUtils.d("H5VideoPlayer", "doExitPlay " + mCurProxy.getProxyType());
		if (mCurProxy.getProxyType() != 1 && !mCurProxy.canPagePlay()) {

			destroy();
		} else {
			dispatchPause(1);
			if (mWebCorePlayerStatus != 0 && !mIsActive) {
				pause(true, true);
			}
			if (iScreenModeControl.getScreenMode() == 103 || isFullScreen()
					|| iScreenModeControl.getScreenMode() == 107) {
				switchScreen(101);
			}
			if (forceClose) {
				if (mVideoView != null) {
					mVideoView.setNextWindowToken(true);
				}
				release(true);
			}
		}
		activeReadPageIfNeed();
	}

	public void moveTaskBackground() {
		mPlayerEnv.reqMoveTaskBackground();
	}

	public void activeReadPageIfNeed() {

	}

	public View getVideoView() {
		return mVideoView;
	}

	public void pause(int actionFrom) {
		LogUtils.d("H5VideoPlayer", "pause() from proxy " + actionFrom);
		if (!mIsDestroyed) {
			mWebCorePlayerStatus = 1;
			// State 6 is recorded only when no 2G/3G pause state is set yet.
			if (mActivityState == 4 && m2G3GPauseState == 0) {
				m2G3GPauseState = 6;
			}
			// Only actions 1 and 3 pass true as the second pause flag.
			pause(false, actionFrom == 1
					|| actionFrom == 3);
		}
	}

	@Override
	public void play(final H5VideoInfo videoInfo, int actionFrom) {
		LogUtils.d("H5VideoPlayer", "important time, play(final H5VideoInfo videoInfo)  play from proxy ");
		LogUtils.d("H5VideoPlayer", "actionFrom " + actionFrom);
		if (mIsDestroyed || videoInfo == null) {
			return;
		}

		if (mFirstPlayTime == 0) {
			mFirstPlayTime = SystemClock.elapsedRealtime();
		}
		// This must run before the url checks below, so they see the stripped file path or the
		// media store path.
		resolveVideoInfoParams(videoInfo);

		if (videoInfo.mExtraData.getBoolean("disableToolsBar", false)
				|| "true".equalsIgnoreCase(videoInfo.mExtraData.getString("disableToolsBar"))) {
			mMediaController.setRemovePanelView();
		}

		if (mCurProxy.getProxyType() == 2
				&& (TextUtils.isEmpty(videoInfo.mVideoUrl) || videoInfo.mIsForceSniff)) {
			return;// 没有url,直接不处理
		}

		LogUtils.d("H5VideoPlayer", "H5VideoPlayer.play mWebCorePlayerStatus = "
				+ mWebCorePlayerStatus + ", getscreenMode = "
				+ getScreenMode() + " , canPagePlay() = " + canPagePlay());

		// A non-clicked play from action 3 for the url already held only pauses the web core and
		// returns.
		if (actionFrom == 3 && !videoInfo.mHasClicked && mVideoInfo != null
				&& TextUtils.equals(videoInfo.mVideoUrl, mVideoInfo.mVideoUrl)) {
			LogUtils.d("H5VideoPlayer", "pending webcoreplaying");
			dispatchPauseWebCore();
			return;
		}
		LogUtils.d("H5VideoPlayer", "OldplayVideoUrl " + (mVideoInfo != null ? mVideoInfo.mVideoUrl : ""));
		LogUtils.d("H5VideoPlayer", "playVideoUrl " + videoInfo.mVideoUrl);
		{
			mWebCorePlayerStatus = 0;
			LogUtils.d("H5VideoPlayer", "XXX,play from proxy,mPlayerState:" + mPlayerState);
			if (mCurProxy.isInPrefetchPage()) {
				LogUtils.d("H5VideoPlayer", "mCurProxy.isInPrefetchPage(), dispatchPause");
				dispatchPause(2);
			}
			else if (!mIsWebViewActive && iScreenModeControl.getScreenMode() != 103) {
				LogUtils.d("H5VideoPlayer", "mIsWebViewActive false, dispatchPause");
				dispatchPause(2);
			} else if (getProxyType() == 1 && isTVKVideo(videoInfo.mVideoUrl)) {
				dispatchPause(2);
			} else {
				if (videoInfo != null && !isCanAttachVideoToWebView()) {
					int curHdrScreenMode = iScreenModeControl.getScreenMode() != 0 ? iScreenModeControl
							.getScreenMode() : videoInfo.mScreenMode;
					if (curHdrScreenMode == 101) {
						LogUtils.d("H5VideoPlayer", "play, dispatchPause");
						dispatchPause(2);
						return;
					}
				}

				if (mVideoInfo != null
						&& !TextUtils.isEmpty(mVideoInfo.mVideoUrl)
						&& !TextUtils.isEmpty(videoInfo.mVideoUrl)
						&& !TextUtils.equals(videoInfo.mVideoUrl, mVideoInfo.mVideoUrl)) {
					// setting mPlayStarted now makes isFirstStartPlay false and makes
					// playVideoInfo return early. A further play call before the posted reset runs
					// therefore cannot start the new url directly.
					if (mPlayerEnv.getPlayerEnvType() == 1 && mCurProxy.getProxyType() == 2) {
						showPosterIfNeed();
						mPlayStarted = true;
						LogUtils.d("H5VideoPlayer", "post reset to play new videoUrl");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								reset();
								mCurProxy.setVideoInfo(videoInfo);
								playVideoInfo(videoInfo);
							}
						});
						return;
					} else {
						LogUtils.d("H5VideoPlayer", "reset to play new videoUrl");
						reset();
					}
				}


				if (mCurProxy.getProxyType() == 1) {
					if (!videoInfo.mHasClicked && !videoInfo.mAutoPlayVideo && actionFrom != 1) {
						mShouldShowPlayBtnIfNeeded = true;
					} else {
						mTiggerPlayMode = 2;
					}
				}


				// Auto-played videos ignore the requested screen mode and take the host default
				// fullscreen mode.
				if (videoInfo.mAutoPlayVideo) {
					videoInfo.mScreenMode = VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode();

				}

				// Only the extra data of the new info replaces the stored one, and the other
				// stored fields stay.
				if (mVideoInfo != null) {
					if (videoInfo != null) {
						mVideoInfo.mExtraData = videoInfo.mExtraData;
					}
				}

				// A first start plays the new info. A retry restarts with the new screen mode. A
				// prepared player (state 2) resumes only in the host setups listed, and otherwise
				// pauses.
				if (isFirstStartPlay()) {

					LogUtils.d("H5VideoPlayer", "play new videoUrl");
					playVideoInfo(videoInfo);

				} else if (mShouldRetry) {
					LogUtils.d("H5VideoPlayer", "mShouldRetry play");
					mVideoInfo.mScreenMode = videoInfo.mScreenMode;
					startPlay();
				} else if (mCurrentState == 2) {
					LogUtils.d("H5VideoPlayer", "STATE_PREPARED play");
					if (isSdkMode()
							|| iScreenModeControl.isVideoViewInWm()
							|| mCurProxy.getContext() == mPlayerEnv.getContext()
							|| mPlayerEnv.getPlayerEnvType() == 7) {
						switchScreen(videoInfo.mScreenMode);
						reset2G3GPauseState();
						if (!isAlertDialogShowing())// 等待alertDialog结束才开始
							reqStart();
						if (isAppBackground() && isFullScreen() && isThrdCall()) {
							reqMoveTaskFg();
						}
					} else {
						dispatchPause(2);
						return;
					}

				}
			}
		}

	}

	private boolean shouldSwitchScreenMode(int newScreenMode) {
		return isX5OrNative(getProxyType()) && newScreenMode != 100
				&& getScreenMode() != newScreenMode && isUserActionPlay();
	}

	public static boolean isX5OrNative(int proxy_type) {
		return proxy_type == 1 || proxy_type == 6;
	}

	public boolean isFirstStartPlay() {
		return !mPlayStarted && !isPlayedState();
	}

	public void resolveVideoInfoParams(H5VideoInfo videoInfo) {

		/* donnot support file:// protocol */
		if (videoInfo != null
				&& !TextUtils.isEmpty(videoInfo.mVideoUrl)
				&& videoInfo.mVideoUrl.startsWith("file://")) {
			videoInfo.mVideoUrl = videoInfo.mVideoUrl.substring(7);
		}

		if (videoInfo != null && !TextUtils.isEmpty(videoInfo.mVideoUrl)
				&& videoInfo.mVideoUrl.startsWith("content:"))
			videoInfo.mVideoUrl = getMideaStoreUrl(videoInfo.mVideoUrl);
		if (videoInfo != null && videoInfo.mScreenMode == 100) {
			videoInfo.mScreenMode = VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode();
		}

	}

	@Override
	public boolean isCurrentHardwareMode() {
		// Needs both the hardware flag and screen mode 101 or 107.
		return isSupportHardwareMode()
				&& (getScreenMode() == 101 || getScreenMode() == 107);
	}

	@Override
	public boolean isSupportHardwareMode() {
		return mIsHardwareMode;
	}

	public boolean isWebViewSurfaceViewMode() {
		return mWebViewIsSurfaceView;
	}

	/**
	 * Synchronized, and ignored once mPlayStarted is set, or when the client provides its own
	 * player and gives no url.
	 */
	public synchronized void playVideoInfo(H5VideoInfo videoInfo) {
		LogUtils.d("H5VideoPlayer", "XXX,playVideoInfo:" + mPlayStarted);
		if (videoInfo == null
				|| (videoInfo.mVideoUrl == null && videoInfo.mExtraData.getBoolean("selfProvdePlayer")) || mPlayStarted) {
			LogUtils.d("H5VideoPlayer", "playVideoInfo return");
			return;
		}
		String curVideoCacheDir = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
		// A recorded cache position under a different cache directory is moved into the current
		// one before playback.
		if (videoInfo.mCacheFilePos != -1 && !TextUtils.isEmpty(videoInfo.mVideoCachePath)
				&& !videoInfo.mVideoCachePath.equals(curVideoCacheDir)) {
			WonderCacheManager wcm = (WonderCacheManager) VideoManager.getInstance().getWonderCacheMgr();
			wcm.transferCache(videoInfo.mVideoUrl, videoInfo.mVideoCachePath, curVideoCacheDir, videoInfo.mCacheFilePos);
		}
		mVideoInfo = videoInfo;
		mIsCurrentFakeFullscreenMode = videoInfo.mExtraData.getBoolean("fakeFullScreen");
		mIsX5CoreVR = videoInfo.mExtraData.getBoolean("isVR");
		mIsHardwareMode = mVideoInfo.mExtraData.getBoolean("isHardwareAccelerated");
		mCanViewUseHardware = mVideoInfo.mExtraData.getBoolean("canUseHardware");
		mWebViewIsSurfaceView = mVideoInfo.mExtraData.getBoolean("webviewsurfaceviewmdoe");
		mClientSelfProvidePlayer = videoInfo.mExtraData.getBoolean("selfProvdePlayer");
		if (videoInfo.mScreenMode == 104) {
			mIsDefaultportrait = true;
		} else {
			mIsDefaultportrait = false;
		}
		// Hardware mode always allows page play. Otherwise the extra data decides, defaulting to
		// true.
		if (mIsHardwareMode) {
			mIsCanPagePlay = true;
		} else {
			mIsCanPagePlay = mVideoInfo.mExtraData.getBoolean("isCanPagePlay", true);
			TBSStatManager.getInstance().userBehaviorStatistics("ADNT36");
		}
		mPlayStarted = true;
		mIsCachedFile = false;
		playInternal(null);
	}

	/**
	 * Resolves a content url to its file path through the media store.
	 *
	 * @param url the content url
	 * @return the file path, or the given url if it cannot be resolved
	 */
	public String getMideaStoreUrl(String url) {
		// Any exception returns the url unchanged. An empty _data column also keeps it, and the
		// cursor is closed in every case.
		Cursor cursor = null;
		try {
			final String[] proj = {"_data"};
			Uri uri = Uri.parse(url);
			cursor = VideoManager.getInstance().getApplicationContext().getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String videoUrl = cursor.getString(cursor.getColumnIndex("_data"));
				if (!TextUtils.isEmpty(videoUrl))
					url = videoUrl;
			}

		} catch (Exception e) {
			return url;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return url;
	}

	void stopPlay(boolean forceRelease) {
		LogUtils.d("H5VideoPlayer", "stopPlay:" + forceRelease);
		release(forceRelease);
		if (mVideoView != null) {
			mVideoView.hideRenderWindowView();
			// Only a forced release also resets the view, and otherwise it is just hidden.
			if (forceRelease) {
				mVideoView.resetView();
			}
		}
	}

	/**
	 * Returns -1 when there is no position to seek to, i.e. null info or a position of 0 or less.
	 */
	public int findRealPosition(H5VideoInfo videoInfo) {
		int position = -1;
		int pos = (videoInfo != null) ? videoInfo.mPostion : 0;
		if (pos > 0) {
			position = pos;
			mIsProxySeeked = true;

		}
		return position;
	}

	@Override
	public int getScreenMode() {
		return iScreenModeControl.getScreenMode();
	}

	public void unmountProxy() {
		LogUtils.d("H5VideoPlayer", "unmountProxy");
		// A preload is kept for the wonder player or when the current active player plays the same
		// url, and otherwise is rolled back.
		String preloadUrl = getPreloadUrl();
		if (!TextUtils.isEmpty(preloadUrl)) {
			boolean shouldKeep = isWonderPlayer();
			if (!shouldKeep) {
				H5VideoPlayer currActivePlayer = VideoManager.getInstance().getCurrentPlayer();
				shouldKeep = (currActivePlayer != null) && preloadUrl.equals(currActivePlayer.getVideoUrl());
			}
			if (!shouldKeep) {
				rollbackPreDownload(preloadUrl);
			}
		}
		if (mCurProxy.getProxyType() == 3) {
			destroy();
		}
		// A type 1 proxy goes to the service player in SDK mode, or is switched while the view is
		// in the window manager. Otherwise it is destroyed.
		if (mCurProxy.getProxyType() == 1) {
			if (isSdkMode()) {
				switchToServicePlayer();
			} else if (iScreenModeControl.isVideoViewInWm()) {
				switchProxy();
			} else {

				destroy();
			}
		}
	}

	protected void switchProxy() {
		VideoManager.getInstance().getVideoHost().reqSwitchProxy(H5VideoPlayer.this, mVideoInfo);
	}

	@Override
	public boolean isCanAttachVideoToWebView() {
		return VideoManager.getInstance().getVideoHost().isCanAttachVideoToWebView(mCurProxy);
	}

}
