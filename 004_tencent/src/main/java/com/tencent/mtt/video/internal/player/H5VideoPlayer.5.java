package com.tencent.mtt.video.internal.player;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.internal.engine.RotateManager;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.IPluginPrepareListener;
import com.tencent.mtt.video.internal.media.MediaPlayerImpl;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.stat.VideoLiveStatData;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.vr.interfaces.IPlayer;
import com.tencent.mtt.video.internal.wc.PreloadStat;
import com.tencent.tbs.common.stat.TBSStatManager;
import com.tencent.tbs.video.browser.export.player.ILocalFileLister;
import com.tencent.tbs.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.tbs.video.export.FeatureSupport;
import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.IMTTVideoPlayer;
import com.tencent.tbs.video.export.IPlayerEnvListener;
import com.tencent.tbs.video.export.IX5VideoPlayer;
import com.tencent.tbs.video.export.PlayerEnv;
import com.tencent.tbs.video.export.VideoProxyDefault;
import java.util.List;

public class H5VideoPlayer extends VideoPlayerBase
	implements IMTTVideoPlayer, IX5VideoPlayer, IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener, IMediaPlayerInter.OnVideoSizeChangedListener,
			   IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl, OnPlayConfirmListener, IPluginPrepareListener, IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener,
			   IHWDecodeAvailableListenter, IMediaPlayerInter.ITvkAdvListener, IMediaPlayerInter.IOnCacheStatusInfoListener, IMediaPlayerInter.OnTimedTextListener {
	private int mCurrentBufferPercentage;
	private boolean mHasBuffered;
	public boolean mIsActive;
	private boolean mIsRestoreViewWhenCrossPlayer;
	private boolean mMayDucAudioFocus;
	private boolean mNetWorkChanged;
	boolean mPlayStarted;
	Runnable mShowHintToPlayNextEpisode;
	H5VideoInfo mVideoInfo;
	private PreloadStat mPreloadStat = null;
	WonderPlayerSoSession mWonderPlayerSession = null;
	boolean mIsCompletioned = false;
	public H5VideoEpisoder mEpisoder = null;
	FeatureSupport mFeatureSupport = null;
	int mSniffVideoID = -1;
	int mRequestType = 1;
	private boolean mRequestActvieAgain = true;
	private int mVideoType = 99;
	protected boolean mShouldRetry = false;
	int mWebCorePlayerStatus = -1;
	boolean mNotTryUseSystemPlayer = false;
	private boolean mStartFromRetry = false;
	private boolean mDataDirNoSpace = false;
	private boolean mIsRealStatDone = false;
	public boolean mPlayerBuffering = false;
	private int mPlayerState = 0;
	ILocalFileLister iLocalFileLister = null;
	IVideoScreenControl iScreenModeControl = null;
	public boolean mShouldShowPlayBtnIfNeeded = false;
	private SubtitleController mSubttileController = null;
	int mPausedType = 0;
	private int mDefaultFullScreenMode = 105;
	private long mStartStatTime = -1L;
	private long mPrepareStartTime = 0L;
	private List<IPlayer.IPlayerCallback> mPlayerCallbacks = null;
	private float mCurrentPlaySpeed = 1.0F;
	private PlayerEnv mPlayerEnv;
	VideoStatData mVideoStatData;
	VideoLiveStatData mVideoLiveStatData;
	public H5VideoMediaController mMediaController;
	Handler mHandler;

	private class GetIpThread extends Thread {
		String mReqIpUrl = null;

		public GetIpThread(String ipUrl) {
			super("videoGetIpThread");
			mReqIpUrl = ipUrl;
			setPriority(Thread.MIN_PRIORITY);
		}

		public void run() {
			String ip = UrlUtils.getDomainIp(mReqIpUrl);
			LogUtils.d("H5VideoPlayer", "ip = " + ip);
			Message msg = mHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("key_get_ip_url", mReqIpUrl);
			bundle.putString("key_url_ip", ip);
			msg.setData(bundle);
			msg.what = 300;
			mHandler.sendMessage(msg);
		}
	}

	public void retryPlay(boolean needReset) {
		mStartFromRetry = false;
		// Cleared first so a flag from an earlier retry never carries over. It is set only for the
		// system player, or the wonder player with mNotTryUseSystemPlayer set, playing a local or
		// cached file on a supported CPU over mobile network, or whenever the data directory has
		// no space.
		if (((mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER
				|| (mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER && mNotTryUseSystemPlayer))
				&& CpuInfoUtils.isSupportedCPU() && isLocalOrCachedFile(mVideoUrl) && isMobileNetWork())
				|| mDataDirNoSpace) {
			mStartFromRetry = true;
		}
		mIsRealStatDone = false;
		if (needReset) {
			reset();
		}
		// When the episoder does not request the episode again, playback is handed back to the
		// proxy instead.
		if (!mEpisoder.retryReqEpisode()) {
			notifyProxyPlay(1);
		}
	}

	boolean shouldAskWhenMobileNetwork() {
		return mFeatureSupport.support(1024L);
	}

	public void startPlay() {
		if (mPreloadStat == null && !isLocalVideo()) {
			doPreload(mVideoInfo);
		}
		mVideoLiveStatData.onStartPlay();
		mStartStatTime = System.currentTimeMillis();
		mShouldRetry = false;
		// Makes the first start() after startPlay skip one requestActive call. start() turns the
		// flag back on, so every later start requests it again.
		mRequestActvieAgain = false;
		mVideoStatData.putJavaLog("PlayerState", 12);
		if (!mCurProxy.isInPrefetchPage() && isUserActionPlay()) {
			VideoManager.getInstance().requestActive(this);
		}
		if (mWonderPlayerSession == null) {
			mWonderPlayerSession = WonderPlayerSoSession.getInstance(mAppContext);
		}
		int screenMode = mVideoInfo.mScreenMode;
		int defaultFullscreenMode = VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode();
		// An explicit "defaultFullScreenMode" extra wins. Without it, the current screen mode is
		// kept when it is already full screen, otherwise the host default is used.
		mDefaultFullScreenMode = mVideoInfo.mExtraData.getInt("defaultFullScreenMode",
				isFullScreen(screenMode) ? screenMode : defaultFullscreenMode);
		if (!mCurProxy.isInPrefetchPage()) {
			switchScreen(screenMode);
		}
		// The so session is prepared unless the client provides its own player, or the request
		// type is 1 with the system player. In those cases the video is shown directly.
		if (!mClientSelfProvidePlayer && (mRequestType != 1 || mPlayerType != IMediaPlayer.PlayerType.SYSTEM_PLAYER)) {
			mWonderPlayerSession.prepareSoSessionIfNeed(this, false);
		}
		else {
			showVideoInMsg();
		}
	}

	private void showVideoInMsg() {
		Message message = mHandler.obtainMessage(211);
		// while the hardware decoder is being reset, wait for it before showing the video
		if (MediaPlayerImpl.isResetingHw()) {
			MediaPlayerImpl.registHwDecodeAvailableListener(this);
			// Fallback: message 211 still goes out after 3 s even if the hardware decoder never
			// reports itself available.
			mHandler.sendMessageDelayed(message, 3000L);
		}
		else {
			mHandler.sendMessage(message);
		}
	}

	protected void pauseWebCore() {
		dispatchPauseWebCore();
		mPlayerState = 0;
		mVideoStatData.putJavaLog("PlayerState", 0);
		mShouldShowPlayBtnIfNeeded = true;
		mPlayStarted = false;
		updateControlView();
	}

	protected void dispatchPauseWebCore() {
		LogUtils.d("H5VideoPlayer", "dispatchPauseWebCore");
		if (mCurrentState < 2) {
			mCurProxy.dispatchSeek(1, getDuration());
		}
		notifyProxyPause(1);
	}

	public void showVideo(IMediaPlayer.DecodeType decodeType, boolean detroyOldSurface) {
		LogUtils.d("H5VideoPlayer",
				String.format("H5VideoPlayer.showVideo decodeType = %s, destroyOldSurface = %s", decodeType,
						Boolean.valueOf(detroyOldSurface)));
		mVideoStatData.putJavaLog("PlayerState", 14);
		// The video is being shown now, so a later decoder-available callback must not reach this
		// player.
		MediaPlayerImpl.unRegistHwDecodeAvailableListener(this);
		// A null decode type keeps the current decode type and surface.
		if (decodeType != null) {
			mDecodeType = decodeType;
			mSurfaceManager.requestCreateSurface(decodeType, detroyOldSurface, isVRMode());
		}
	}

	void startStat() {
		if (!isCrossedFromSdk()) {
			mVideoStatData.mSourceUrl = mVideoUrl;
			mVideoStatData.mIsActive = true;
			mVideoStatData.statStartTime(mStartStatTime);
			// Only recorded once a prepare start time was taken. It must come from
			// elapsedRealtime, the same clock used here.
			if (mPrepareStartTime > 0L) {
				long soTime = SystemClock.elapsedRealtime() - mPrepareStartTime;
				mVideoStatData.putProfileLog("pds", String.valueOf(soTime));
			}
			mVideoStatData.mSourcePageUrl = getWebUrl();
			mVideoStatData.mIp = VideoManager.getInstance().getVideoHost().getLocalIp();
			// The first matching source wins, so environment types 6 and 5 override SDK,
			// third-party, sniffed and local-file origins. Anything left over is 3.
			if (mPlayerEnv.getPlayerEnvType() == 6) {
				mVideoStatData.mFrom = 6;
			}
			else if (mPlayerEnv.getPlayerEnvType() == 5) {
				mVideoStatData.mFrom = 5;
			}
			else if (isSdkMode()) {
				mVideoStatData.mFrom = 4;
			}
			else if (isThrdCall()) {
				mVideoStatData.mFrom = 2;
			}
			else if (mSniffVideoID != -1) {
				mVideoStatData.mFrom = 0;
			}
			else if (FileUtils.isLocalFile(mVideoUrl)) {
				mVideoStatData.mFrom = 1;
			}
			else {
				mVideoStatData.mFrom = 3;
			}
			mVideoStatData.statNetWorkType();
			mVideoLiveStatData.sWebUrl = mWebUrl;
			mVideoLiveStatData.lStartTime = mStartStatTime;
			mVideoLiveStatData.setNetWorkType();
			// No IP lookup for local files. The lookup runs on its own thread because resolving a
			// domain blocks, and the result comes back to mHandler as message 300.
			if (mVideoStatData.mFrom != 1) {
				try {
					Thread getIpThread = new GetIpThread(getReqIpUrl());
					getIpThread.start();
				} catch (Throwable e) {
					// the ip is only used for statistics
				}
			}
		}
	}

	private void statIp() {
		// Only looks up the IP when none is known yet, and never for TVK or local videos.
		if (!isTVKVideo(mVideoUrl) && mVideoStatData.mFrom != 1 && TextUtils.isEmpty(mVideoStatData.mIp)) {
			final String reqIpUrl = getReqIpUrl();
			if (!isLocalVideo()) {
				VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
					@Override
					public void run() {
						String ip = UrlUtils.getDomainIp(reqIpUrl);
						// Falls back to the device's local IP when the domain cannot be resolved.
						if (TextUtils.isEmpty(ip)) {
							ip = VideoManager.getInstance().getVideoHost().getLocalIp();
						}
						LogUtils.d("H5VideoPlayer", "ip = " + ip);
						Message msg = mHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("key_get_ip_url", reqIpUrl);
						bundle.putString("key_url_ip", ip);
						msg.setData(bundle);
						msg.what = 300;
						mHandler.sendMessage(msg);
					}
				});
			}
		}
	}

	String getReqIpUrl() {
		if (mPlayer == null) {
			return mVideoUrl;
		}
		// Prefers the player's jump URL when it has one, since that host is the one actually
		// contacted.
		return TextUtils.isEmpty(mPlayer.getJumpUrl(null)) ? mVideoUrl : mPlayer.getJumpUrl(null);
	}

	private void start() {
		LogUtils.d("H5VideoPlayer", "start()");
		if (mPlayer != null && isUserActionPlay()) {
			//如果surface已经失效，则重新申请surface
			if (!mIsOnSurfaceAvailable) {
				if (isCurrentHardwareMode()) {
					LogUtils.d("H5VideoPlayer", "resumeWhenHardwareMode, now is HardWareMode");
					mSurfaceManager.requestCreateSurface(mDecodeType, false, isVRMode());
				}

				// When the web core status is 0, playback is only marked as state 3 and activation
				// is requested. The player itself is not started here.
				if (mWebCorePlayerStatus == 0)
				{
					mPlayerState = 3;
					mVideoStatData.putJavaLog("PlayerState", 3);
					VideoManager.getInstance().requestActive(this);
				}
			}
			else {
				LogUtils.d("H5VideoPlayer", "h5videoplayer start this: " + this +  " mCurProxy.isInPrefetchPage() " +  (mCurProxy.isInPrefetchPage()) );
				// A player on a prefetch page must not play, so it is paused instead.
				if (mCurProxy.isInPrefetchPage()) {
					dispatchPause(1);
				}
				else {
					// Starts only once the player is prepared (state 2) and not already playing.
					if (mCurrentState == 2 && !isPlaying()) {
						if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
							// The system player may stop here to ask the user before playing over
							// mobile network.
							if (pauseWithAskWhenMobielNet(true)) {
								return;
							}
						}

						if (isMobileNetBlocked()) {
							seekTo(getCurrentPosition(), false);
						}

						mPlayer.setOnVideoStartShowingListener(this);
						if (mRequestActvieAgain) {
							VideoManager.getInstance().requestActive(this);
						}
						else {
							mRequestActvieAgain = true;
						}

						doStart();

						LogUtils.d("H5VideoPlayer", "start acquireWakeLock");

						mVideoStatData.putJavaLog("PlayerState", 3);
						if (isWonderPlayer()) {
							// With no known video size yet, the controls are refreshed for the
							// wonder player.
							if (mPlayer.getVideoHeight() == 0 || mPlayer.getVideoWidth() == 0) {
								updateControlView();
							}
						}
						mIsCompletioned = false;
						mPlayerBuffering = false;
					}

					// The next-episode hint is scheduled on every start, also when already
					// playing.
					if (hasNextEpisode()) {
						showHintToPlayNextEpisode();
					}
				}
			}
		}
	}

	protected void doStart() {
		VideoManager.getInstance().requestAudioFocus(mMayDucAudioFocus);
		resumeDownload(false);
		if (mPlayer != null) {
			// The chosen speed is reapplied before each start, only when speed play is supported.
			if (isSupportSpeedPlayInternal()) {
				mPlayer.setPlaySpeed(mCurrentPlaySpeed);
			}
			mPlayer.start();
		}
		mCurProxy.onPlayed();
		mPausedType = 0;

		LogUtils.d("H5VideoPlayer", "mPlayer.start : isPlaying=" + isPlaying());
		acquireWakeLock();
		if (isFullScreen()) {
			LogUtils.d("H5VideoPlayer", "doStart requestFullscreen");
			requestFullScreenIfNeed();
			mPlayerEnv.resumePlayerRotateStatus();
		}

		if (mSubttileController != null) {
			mSubttileController.setPlay();
		}

		mMediaController.onStart();
		mVideoStatData.recordRealStartTime();
		mVideoLiveStatData.onStart();
		for (IPlayer.IPlayerCallback cb: mPlayerCallbacks) {
			cb.onStart();
		}
	}

	public void requestFullScreenIfNeed() {
		if (!isStandardFullScreen()) {
			RotateManager.getInstance().requestFullscreen(getPlayerId(), mPlayerEnv);
		}
	}

	/*---------------------------视频播放到尾部提示下一集---------------------------*/
	private void cancelPlayNextEpisodeHintIfNeed() {
		if (mShowHintToPlayNextEpisode != null) {
			mHandler.removeCallbacks(mShowHintToPlayNextEpisode);
		}
	}

	private void showHintToPlayNextEpisode() {
        // Cancels any pending hint so only one check is ever queued.
        cancelPlayNextEpisodeHintIfNeed();
        if ((iLocalFileLister == null || iLocalFileLister.fetchNextLocalInfo())
                && isPlaying()) {
            // Created once and reused so that removeCallbacks can find the same instance.
            if (mShowHintToPlayNextEpisode == null) {
                mShowHintToPlayNextEpisode = new Runnable() {
                    @Override
                    public void run() {
                        if (isPlaying()) {
                            // Shows the hint inside the last 10 s, e.g. duration 600000 ms and
                            // position above 590000 ms, except in screen mode 101. Until then it
                            // checks again every 5 s. It stops once playback stops, and after
                            // showing the hint it is not rescheduled.
                            if (getDuration() - 10000 < getCurrentPosition() && iScreenModeControl.getScreenMode() != 101) {
                                if (iLocalFileLister != null && iLocalFileLister.fetchNextLocalInfo()) {
                                    H5VideoInfo info = iLocalFileLister.getNextVideoInfo();
                                    if (info != null) {
                                        mMediaController.makeText(VideoResources.getString("video_hint_to_play_next_local_video") + " " + info.mWebTitle);
                                    }
                                } else {
                                    mMediaController.makeText(VideoResources.getString("video_hint_to_play_next_video"));
                                }
                            } else {
                                mHandler.postDelayed(mShowHintToPlayNextEpisode, 5000);
                            }
                        }
                    }

                };
            }
            mHandler.post(mShowHintToPlayNextEpisode);
        }
    }

	/*---------------------------OnBufferingUpdateListener接口---------------------------*/
	@Override
	public void onBufferingUpdate(IMediaPlayerInter mp, int percent) {
        LogUtils.d("H5VideoPlayer", "onBufferingUpdate :" + percent);
	    mHasBuffered = true;
		if (mNetWorkChanged) {
			mNetWorkChanged = false;
		}

		// Progress is shown only off mobile network and for 1 to 100 percent.
		if (!isMobileNetWork() && percent > 0 && percent <= 100) {
			mMediaController.showBufferingProgress(percent);
		}

        // Both 0 and 100 percent report Loaded; only values in between report Loading.
        if (percent > 0 && percent < 100) {
            mCurProxy.onNetworkStateChanged(VideoProxyDefault.NetworkState.Loading);
        }
        else {
            mCurProxy.onNetworkStateChanged(VideoProxyDefault.NetworkState.Loaded);
        }
	    mCurProxy.onBufferingUpdate(percent);
	    mCurrentBufferPercentage = percent;
	}

	private void pause(boolean isStopDownload, boolean pausedByUser) {
		LogUtils.d("H5VideoPlayer", "H5VideoPlayer::pause() pausedByUser = " + pausedByUser);
		cancelPlayNextEpisodeHintIfNeed();
		// Checked before doPause, because isPlaying no longer holds afterwards.
		if (isPlaying()) {
			mVideoLiveStatData.onPause();
		}

		if (mPlayer != null && mCurrentState == 2) {
			if (mSubttileController != null) {
				mSubttileController.setPause();
			}

			doPause();

			// Downloading stops when asked, when the player is inactive, or when streaming a
			// remote file over mobile network.
			if (isStopDownload || !mIsActive || (isMobileNetWork() && !isLocalOrCachedFile(mVideoUrl))) {
				pauseDownload(false);
			}

			LogUtils.d("H5VideoPlayer", "pause releaseWakeLock,mUserPauseAction:" + pausedByUser);
			// Only a user pause records state 4 and paused type 100. Other pauses leave the
			// previous values.
			if (pausedByUser) {
				mPlayerState = 4;
				mVideoStatData.putJavaLog("PlayerState", 4);
				mPausedType = 100;
			}

			updateControlView();
		}

		// These run even when the player was not prepared, so listeners always hear about the
		// pause.
		mCurProxy.onPaused();
		releaseWakeLock();
		mMediaController.onPause();
		restoreViewWhenCrossPlayer();
		mVideoStatData.recordRealPlayTime();
		for (IPlayer.IPlayerCallback cb: mPlayerCallbacks) {
			cb.onPause();
		}
	}

	public void restoreViewWhenCrossPlayer() {
		// Restores the view only once per player, the first time after crossing from the SDK.
		if (!mIsRestoreViewWhenCrossPlayer && isCrossedWonderPlayerFromSdk()) {
			mIsRestoreViewWhenCrossPlayer = true;
			updateControlView();
			iScreenModeControl.restoreViewAfterChangeWnd();
		}
	}

	@Override
	public void onSurfaceDestroyed() {
		doOnSurfaceDestroyed(true);
	}

	private void doOnSurfaceDestroyed(boolean notifyProxyReleaseTexture) {
		LogUtils.d("H5VideoPlayer", "onSurfaceDestroyed");
		boolean forceRelease = true;
		// The system player is always force-released. Other players are force-released only when
		// not prepared (state 2 keeps them).
		if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
			release(true, notifyProxyReleaseTexture);
		}
		else {
			forceRelease = (mCurrentState == 2) ? false : true;
			release(forceRelease, notifyProxyReleaseTexture);
		}
	}

	public int getVideoType() {
		if (mPlayer == null) {
			return mVideoType;
		}

		// Only a prepared player is queried. Otherwise the last known type is returned, which
		// starts as 99.
		if (mCurrentState == 2) {
			// The mpegts check comes first, so such streams count as M3U8 even if also live.
			if ("mpegts".equalsIgnoreCase(mPlayer.getData(1))) {
                mVideoType = IMediaPlayer.VideoType.M3U8.value();
            }
			else if (mPlayer.isLiveStreaming()) {
                mVideoType = IMediaPlayer.VideoType.M3U8LIVE.value();
            }
            else {
                mVideoType = IMediaPlayer.VideoType.MP4.value();
            }
		}
		return mVideoType;
	}

	@Override
	public void onSeekComplete(IMediaPlayerInter mp) {
	    super.onSeekComplete(mp);
		restoreViewWhenCrossPlayer();
		mMediaController.onSeekComplete(mp);

		try {
			if (mSubttileController != null) {
				mSubttileController.seekReset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (IPlayer.IPlayerCallback cb: mPlayerCallbacks) {
			cb.onSeekCompleted();
		}
	}

	@Override
	public void onHaveVideoData(IMediaPlayerInter arg0) {
		LogUtils.d("H5VideoPlayer", "onHaveVideoData() called with: arg0 = [" + arg0 + "]");
		mMediaController.onHaveVideoData();
		// Video data arrived, so the timer started in onNoVideoData is cancelled.
		cancelNoDataTimerInstance();

		mCurProxy.onInfo(752, 0);
		mCurProxy.invokeWebViewClientMiscCallBackMethod("onHaveVideoData", null);
	}

	@Override
	public void onNoVideoData(IMediaPlayerInter arg0) {
		mMediaController.updateUIState(mPlayerState);
		mMediaController.onNoVideoData(isLocalOrCachedFile(mVideoUrl));
		if (isMobileNetWork()) {
			TBSStatManager.getInstance().userBehaviorStatistics("ADNT71");
		}
		// Started here and cancelled by onHaveVideoData when data arrives within 5000 ms.
		firedNoDataTimerInstance(5000);
		mCurProxy.onInfo(751, 0);
		mCurProxy.invokeWebViewClientMiscCallBackMethod("onNoVideoData", null);
	}

	public void dispatchTouchEvent(MotionEvent ev) {
		mCurProxy.dispatchTouchEvent(ev);
	}

}
