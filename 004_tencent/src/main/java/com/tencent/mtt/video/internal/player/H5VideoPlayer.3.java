package com.tencent.mtt.video.internal.player;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.controller.vr.VideoVRController;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.IPluginPrepareListener;
import com.tencent.mtt.video.internal.media.MediaPlayerImpl;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.player.ui.WonderVideoView;
import com.tencent.mtt.video.internal.stat.VideoLiveStatData;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.vr.interfaces.IPlayer;
import com.tencent.mtt.video.internal.wc.PreloadStat;
import com.tencent.tbs.common.stat.TBSStatManager;
import com.tencent.tbs.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.tbs.video.browser.export.player.ILocalFileLister;
import com.tencent.tbs.video.browser.export.player.IPlayConfirmController;
import com.tencent.tbs.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.tbs.video.export.FeatureSupport;
import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.IMTTVideoPlayer;
import com.tencent.tbs.video.export.IPlayerEnvListener;
import com.tencent.tbs.video.export.IX5VideoPlayer;
import com.tencent.tbs.video.export.PlayerEnv;

import java.io.IOException;
import java.util.List;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer, IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener, IMediaPlayerInter.OnVideoSizeChangedListener, IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl,
OnPlayConfirmListener, IPluginPrepareListener, IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener, IHWDecodeAvailableListenter, IMediaPlayerInter.ITvkAdvListener, IMediaPlayerInter.IOnCacheStatusInfoListener, IMediaPlayerInter.OnTimedTextListener{
	H5VideoInfo mVideoInfo;
	private PreloadStat mPreloadStat = null;
	boolean mShowAcceleratedToast = false;
    private int mVarIndex = -1;
	private int mCurrentBufferPercentage;
    private Object mWakeLockUser = new Object();
    protected int mSaveSeekTime = -1;
    boolean mIsCompletioned = false;
    public H5VideoEpisoder mEpisoder = null;
    FeatureSupport mFeatureSupport = null;
    int mSniffVideoID = -1;
    public List<String> mSniffVideoUrlSegs;
    public String mSniffReferUrl;
    int mRequestType = 1;
    protected boolean mShouldRetry = false;
    int m2G3GPauseState = 0;
    IPlayConfirmController iPlayerConfirmController = null;
    boolean mIsShowDlgToConfirm = true;
    int mWebCorePlayerStatus = -1;
    int mErrorCodeBeforeSwitchSys = 0;
    boolean mNotTryUseSystemPlayer = false;
    private boolean mStartFromRetry = false;
    private boolean mIsCurrentFakeFullscreenMode;
    private boolean mIsCachedFile = false;
    int mTiggerPlayMode = 0;
    private int mPlayerState = 0;
    boolean mIsDestroyed = false;
    ILocalFileLister iLocalFileLister = null;
    IVideoScreenControl iScreenModeControl = null;
    private SubtitleController mSubttileController = null;
    private Throwable mPluginLoadException;
    private int mVideoFrameMode = 2;
    public boolean mVideoViewCreate = false;
    int mPausedType = 0;
    private long mDataDisplayStartTime = 0;
    private int mSoStatus = -8888;
    private List<IPlayer.IPlayerCallback> mPlayerCallbacks = null;
    private VideoVRController mVideoVRController = null;
    private PlayerEnv mPlayerEnv;
    VideoStatData mVideoStatData;
    VideoLiveStatData mVideoLiveStatData;
    public H5VideoMediaController mMediaController;
    Handler mHandler;

	/**
	 * Preloaded data is used only for the wonder player with a preload record, and never for a
	 * live stream. Video type 1 needs more than 512 KiB (524288 bytes) and type 0 more than 1530
	 * KiB (1566720 bytes); any other type gives false.
	 */
	private boolean isUseCacheFile() {
			boolean isUseCacheFile = false;
			long preloadSize;
	        if (mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER && mPreloadStat != null) {
	            preloadSize = mPreloadStat.getPreloadSize();
			
	            if (mPreloadStat.getVideoType() == 1) {
	                if(preloadSize > 512 * 1024){
	                    isUseCacheFile = true;
	                }else{
	                    isUseCacheFile = false;
	                }
	            }else if(mPreloadStat.getVideoType() == 0){
	                if(preloadSize > 1530 * 1024){
	                    isUseCacheFile = true;
	                }else{
	                    isUseCacheFile = false;
	                }
	            }
	        }
	        // A live stream overrides any preload size.
	        isUseCacheFile = isUseCacheFile && !isLiveStreaming();
	        return isUseCacheFile;
	    }
    
    public int reset2G3GPauseState(){
        // Always returns 0.
        return m2G3GPauseState = 0;
    }

    public boolean isPlayInterrupted(){
    	return m2G3GPauseState == 2;
    }
    
    /**
     * Marks playback finished, then plays in order of preference: the next sniffed URL segment,
     * the next episode, else reports completion to the proxy.
     */
    @Override
	public void onCompletion(IMediaPlayerInter mp) {
    	LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::onCompletion(MediaPlayer)");
        mIsCompletioned = true;
        TBSStatManager.getInstance().userBehaviorStatistics("ADNP7");
        if (getScreenMode() == 104) {
            TBSStatManager.getInstance().userBehaviorStatistics("ADNT82");
        }    	
    	mPlayerState = 6;
    	mPausedType = 100;
    	mVideoStatData.putJavaLog("PlayerState", mPlayerState);
    	
        updateControlView();
        releaseWakeLock();          
        boolean isPlaySegsUrl = false;
        if (mSniffVideoUrlSegs != null) {
        	// indexOf finds the first equal entry. A URL missing from the list, or the last
        	// segment, falls through to the episode logic.
        	int index = mSniffVideoUrlSegs.indexOf(mVideoUrl);
        	if (index >= 0 && index + 1 < mSniffVideoUrlSegs.size()) {
				String videoUrl = mSniffVideoUrlSegs.get(index + 1);
				if (!TextUtils.isEmpty(videoUrl) && !TextUtils.equals(mVideoUrl, videoUrl)) {
					// Screen mode 0 is replaced by 102 so the next segment keeps a concrete mode.
					int mode = (iScreenModeControl.getScreenMode() == 0) ? 
							102 : iScreenModeControl.getScreenMode();
					doPlayVideoUrl(videoUrl, null, mode);
					isPlaySegsUrl = true;
				}
			}
        }
        if (!isPlaySegsUrl) {
        	if (playNextEpisode(false)) {
        		if(mCurProxy.getProxyType() == 1){
        			notifyProxyPause(1);
       			}
    		} else {
                mCurProxy.onCompletion();
                mWebCorePlayerStatus = 1;
                
                if (mSubttileController != null) {
                	mSubttileController.setPause();
                }
    		}
        }
        mMediaController.onCompletion(getWebUrl());
        for (IPlayer.IPlayerCallback cb : mPlayerCallbacks) {
			cb.onCompletion();
        }
    }
	public void releaseWakeLock() {
		VideoManager.getInstance().getWakeLockManager().releaseWakeLock(mWakeLockUser, getActivity());
	}
	public boolean playNextEpisode() {
		return playNextEpisode(true);
	}
	/**
	 * Never advances in screen mode 101. The episoder's next episode wins over the local file
	 * lister.
	 */
	boolean playNextEpisode(boolean userAction) {
		if(iScreenModeControl.getScreenMode() != 101 && hasNextEpisode()){
			H5VideoEpisodeInfo nextEpisodeInfo = mEpisoder.getNextEpisode();
			if(nextEpisodeInfo != null){
				playEpisode(nextEpisodeInfo, false);
				return true;
			}else if(iLocalFileLister != null && (iLocalFileLister.fetchNextLocalInfo() || userAction)){
				H5VideoInfo videoInfo = iLocalFileLister.getNextVideoInfo();
				if(videoInfo != null){
					// The next local file inherits the current screen mode.
					videoInfo.mScreenMode = iScreenModeControl.getScreenMode();
					play(videoInfo, 1);
					return true;
				}
			}
		}
		return false;
	}
	
	private void statErrorCode(IMediaPlayerInter mp, int what, int extra, Throwable e) {
		int errCode = what;
        // After falling back to the system player, the error from before the switch is reported,
        // with the plugin load failure as the cause when one was kept.
        if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER && mErrorCodeBeforeSwitchSys != 0) {
    		errCode = mErrorCodeBeforeSwitchSys;
    		if (mPluginLoadException != null) {
				e = mPluginLoadException;
			}
    	}
        String jumpUrl = "";
        int httpStatus = 0;
        if (mp != null && mp instanceof WonderPlayer) {
        	WonderPlayer wp = (WonderPlayer) mp;
        	httpStatus = wp.getHttpStatus();
        	jumpUrl = wp.getJumpUrl(null);
        	
        	String connException = "";
        	// An HTTP status of -1 is reported as 0.
        	if (httpStatus == -1 ){
        		httpStatus = 0;
        	}
    		if (e != null) {
    			connException = CommonUtils.getErrorDes(e);
    		}  else {
    			connException = wp.getConnException();
    		}
    		mVideoStatData.putJavaLog("javaLog", connException);
        } else {
        	if (e != null) {
        		mVideoStatData.putJavaLog("javaLog", CommonUtils.getErrorDes(e));
        	}
        }
        mVideoStatData.statOnError(this, mp, errCode, httpStatus, jumpUrl);
       	mVideoLiveStatData.iPlayerErrorCode = errCode;
	}
	
	@Override
	public boolean onError(IMediaPlayerInter mp, int what, int extra,
			Throwable e) {		
		LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::onError(" + mp + ") what=" + what + ";extra=" + extra);
        super.onError(mp, what, extra, e);
        
        // No stats for a player already released (state -1).
        if (mCurrentState != -1) {
        	statErrorCode(mp, what, extra, e);
        }
        releaseWhenError(what);
        if (!CpuInfoUtils.isSupportedCPU() && mPlayerType != IMediaPlayer.PlayerType.QVOD_PLAYER) {
        	VideoManager.getInstance().getVideoHost().onVideoCanNotSupport(mVideoUrl);
        }
        mVideoLiveStatData.onError();

        return true;
    }
	public void releaseWhenError(int errorCode) {
		LogUtils.d("H5VideoPlayer", "releaseWhenError = " + errorCode);
        // With proxy type 1, web core is paused only if it was in status 2.
        if(mCurProxy.getProxyType() == 1){			
        	if(mWebCorePlayerStatus == 2){
           		dispatchPause(4);
        	}
		}

        stopPlay(true);
        // Leaves the player retryable, which also stops isCrossingPlayerPending() from reporting a
        // pending cross.
        mShouldRetry = true;
        sendErrorToUI(202, errorCode);           
	}
	@Override
	public void sendErrorToUI(int layOutId, int error) {
		mPlayerState = 8;
		updateControlView(); 
		mVideoStatData.putJavaLog("PlayerState", mPlayerState);
        // Message 126 carries the layout id as arg1 and the error code as arg2.
        mHandler.sendMessage(Message.obtain(mHandler, 126, layOutId, error));       		
	}
	
	@Override
	public boolean isCrossingPlayerPending() {
        // Once played, or with a retry pending, a cross is never pending.
        return isPlayedState() || mShouldRetry ? false : isCrossedWonderPlayerFromSdk();
    }
	
    public boolean isCrossedWonderPlayerFromSdk() {
        // A cache file position of 0 or more marks a player crossed from the SDK.
        return mVideoInfo != null && mVideoInfo.mCacheFilePos >= 0 ? true : false;
    }

    @Override
    public boolean isCrossedFromSdk() {
        return mVideoInfo != null && mVideoInfo.mExtraData.containsKey("isCrossed") ? mVideoInfo.mExtraData.getBoolean("isCrossed") : false;
    }
    
    public boolean isCrossedFromTBS() {
        return mVideoInfo != null && mVideoInfo.mExtraData.containsKey("isTBS") ? mVideoInfo.mExtraData.getBoolean("isTBS") : false;
    }
    
    public static boolean canNotRetry(int what) {
    	boolean canNotRetry = false;
		 if (what == -10202 
				 || what == -10205 
				 || what == -10206
				 || what == -10110
				 || what == -21058) {
            canNotRetry = true;
        }
        return canNotRetry;
	}
    
    @Override
	public boolean isAppBackground() {
		return mPlayerEnv.isAppBackground();
	}
    public void destroyView() {
    	if (mVideoView != null) {
    		// The next window token is set before detaching from the window manager. The view is
    		// destroyed only after that.
    		mVideoView.setNextWindowToken(true);
    	}
        detachFromWm();
        if (mVideoView != null) {
    	    mVideoView.destroy();
        }
    	mVideoView = null;
        mMediaController.destory();
        if (mVideoVRController != null) {
        	mVideoVRController.destory();
        }
    }
    private boolean isAlertDialogShowing() {
		return iPlayerConfirmController != null && iPlayerConfirmController.isAlertDialogShowing();
	}
    private void checkCanShowDialog(){
        // Suppresses a second confirmation dialog while one is already showing.
        mIsShowDlgToConfirm = true;
        if(isAlertDialogShowing()){
            mIsShowDlgToConfirm = false;
        }       
    }
    /**
     * Runs only with a non-empty URL or a client-provided player. Synchronized so two play
     * requests don't interleave their field updates.
     */
    private synchronized void playInternal(String cacheUrl) {
        if (mVideoInfo != null && (!TextUtils.isEmpty(mVideoInfo.mVideoUrl) || mClientSelfProvidePlayer)) {
            LogUtils.d("H5VideoPlayer", "important time, playInternal");
            
            // 先保存cacheUrl
            mCachedFile = cacheUrl;
            // A cached file is treated as fully buffered.
            mIsCachedFile = mCachedFile == null ? false : true;  
            
            if (mIsCachedFile) {
            	mCurrentBufferPercentage = 100;
            }
            
            initParams(mVideoInfo);
            
            mIsCompletioned = false;

            decidePlayerType();

            LogUtils.d("H5VideoPlayer", "J H5VideoIsolateView::play(String, String),url:" + mVideoInfo.mVideoUrl);
            // The sniff ID is fetched once (while still below 0), only for remote URLs and when
            // feature bit 32 is supported.
            if (!isLocalOrCachedFile(mVideoInfo.mVideoUrl) && mSniffVideoID < 0 && mFeatureSupport.support(32L)) {
                mSniffVideoID = mCurProxy.getSniffVideoID();
                mSniffReferUrl = mCurProxy.getSniffVideoRefer();
            }
            if(mVideoInfo.mUA != null){
            	mUserAgent = mVideoInfo.mUA;
            }
            LogUtils.d("H5VideoPlayer", "H5videoPlayer set videoUrl = " + mVideoInfo.mVideoUrl);
            mSaveSeekTime = findRealPosition(mVideoInfo);

            // A play not started by the user only switches to mode 101 and pauses web core. Actual
            // playback waits.
            if (!isUserActionPlay()) {
                switchScreen(101);
                pauseWebCore();
            } else {
                mVideoUrl = mVideoInfo.mVideoUrl;
                mShowAcceleratedToast = true;
                String preloadUrl = getPreloadUrl();
                // A preload started for a different URL is rolled back before this one starts.
                if (!TextUtils.isEmpty(preloadUrl) &&
                		!TextUtils.equals(preloadUrl, mVideoUrl)) {
                	rollbackPreDownload(preloadUrl);
                }
                generateHeaders(mVideoInfo);            	       	
            	startPlay();
            }
        }
    }

    private void decidePlayerType() {
        // Scheme checks are case-insensitive. rtsp: and content: go to the system player only when
        // their feature bits are supported, and an unsupported CPU always forces it.
        if (mFeatureSupport.support(4096L)
        		&& mVideoInfo.mVideoUrl.toLowerCase().startsWith("rtsp:")){
        	mPlayerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;
		}else if(mFeatureSupport.support(8192L)
        		&& mVideoInfo.mVideoUrl.toLowerCase().startsWith("content:")){
        	mPlayerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;    	        	
        	}else if(!CpuInfoUtils.isSupportedCPU()){
        		mPlayerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;    	        	
        	}else{
        		mPlayerType = IMediaPlayer.PlayerType.WONDER_PLAYER;
        	}
        // Resetting the request type to 1 lets prepareSoIfNeed() prepare the wonder player
        // libraries.
        mRequestType = 1;
    }
    
    private void prepareSoIfNeed() {
        if (mRequestType == 1 && mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
        	doPrepareSo();
        }
    }
    private void doPrepareSo(){
    	boolean loadSoLocal = false;
        // Libraries load locally for local or cached files when on a mobile network or offline,
        // but not when the play came from a retry.
        if (isLocalOrCachedFile(mVideoUrl) && (isMobileNetWork() || !VideoNetworkStatus.getInstance().isNetworkConnected())&& !mStartFromRetry) {
        	loadSoLocal = true;
        }
        getWonderPlayerSoSession().prepareSoSessionIfNeed(this, loadSoLocal);
    }
    
	public void acquireWakeLock() {
		LogUtils.d("H5VideoPlayer", "acquireWakeLock mIsDestroyed = " + mIsDestroyed);
		// No wake lock after destroy. The same mWakeLockUser token is used for acquire and
		// release.
		if(!mIsDestroyed){
		VideoManager.getInstance().getWakeLockManager().acquireWakeLock(mWakeLockUser, getActivity());
		}
	}

    protected void initViews() {
    	// The view is created once and reused across plays.
    	if (mVideoView == null) {
    		mVideoView = new WonderVideoView(VideoManager.getInstance().getApplicationContext(), this);
    		mMediaController.onVideoViewCreate();
    		mVideoViewCreate = true;
		}
    	// Frame mode and poster changes apply only before the view starts attaching to the tree.
    	if (!mVideoView.isStartAttachToTree()) {
			mVideoView.setFrameMode(mVideoFrameMode);
		}

        if(!mVideoView.isStartAttachToTree() && isCrossedWonderPlayerFromSdk()){
            mVideoView.hidePoster();
            mVideoView.setBackgroundColor(0);
        }
    }
    public boolean isUserActionPlay() {
        // Any proxy type other than 1 counts as a user action. With type 1, only trigger mode 2
        // does.
        return mCurProxy.getProxyType() != 1 || mTiggerPlayMode == 2;
    }
    private void detachFromWm(){
    	iScreenModeControl.detachFromWm();
    }
    public void release(boolean force) {
    	release(force, true);    	
    }
    public void release(boolean force, boolean notifyProxyReleaseTexture) {
        releaseWakeLock();
        LogUtils.d("H5VideoPlayer", "release releaseWakeLock" + mVideoUrl );
    	if (iPlayerConfirmController != null) {
    		iPlayerConfirmController.dismiss();
    	}
		if (mPlayer != null) {
			doPause();		
			mSurfaceManager.releaseSurface();
			// Full teardown runs once per player: it sets mCurrentState to -1, so a later forced
			// release takes the lighter branch instead.
			if (force && mCurrentState != -1) {
				mMediaController.updateSpeedPlayText("", false);
				// The position is saved before reset() so a later replay can seek back to it.
				mSaveSeekTime = getCurrentPosition();
				mEpisoder.saveLastPlayInfoIfNeed();
				mVideoStatData.mPlayTime = getCurrentPosition();
				mVideoStatData.mVideoId = getVideoID();
				mCurrentState = -1;
				
				if (mSubttileController != null) {
					mSubttileController.showTextSubtitle("");
					mSubttileController.hideSubtitleView();
					mSubttileController.releaseNativeSubSource();
					mSubttileController = null;
				}
				if (isWonderPlayer()) {
					mVideoStatData.mDownloadSize = mPlayer.getDownloadedSize();
					mVideoStatData.mDownloadTime = mPlayer.getDownloadCostTime();
					mVideoStatData.mHttpStatus = mPlayer.getHttpStatus();	
					if (TextUtils.isEmpty(mVideoStatData.mCodingFormat)) {
						mVideoStatData.mCodingFormat = mPlayer.getData(2);
					}
				} else {
					mVideoStatData.putProfileLog("pluginStatus", ""+mSoStatus);
				}
				if (mPlayer instanceof MediaPlayerImpl) {
					// For MediaPlayerImpl this overwrites the play time stored above.
					mVideoStatData.mPlayTime = ((MediaPlayerImpl) mPlayer).getPlayTime();
				}
				// The last decimal digit of the error result carries the proxy type
				mVideoStatData.mErrorResult = ((mVideoStatData.mErrorResult/10) * 10 + mCurProxy.getProxyType());
				
				mPlayer.reset();
				mPlayer = null;
				mIsShowDlgToConfirm = true;
				reset2G3GPauseState();
				mNotTryUseSystemPlayer = false;
				LogUtils.d("H5VideoPlayer", "H5VideoPlayer release() has released player");
				mShouldRetry = true;
				stopPreloadVideo();
				mPreloadStat = null;
			} else {
				mPlayer.setDisplay(null);
                LogUtils.d("H5VideoPlayer", "H5VideoPlayer::pause(3)");

                if (mSubttileController != null) {
                	mSubttileController.setPause();
                	mSubttileController.hideSubtitleView();
                	mSubttileController.setAdjustSubtitleSizeFlag();
                }
			}

			mSurfaceManager.releaseSurface();
			mIsOnSurfaceAvailable = false;
		}
	}


    @Override
	public View getInlinePanel() {
		return mIsCurrentFakeFullscreenMode ? null : mMediaController.getInlinePanel();//设置全屏模式不回调获取Layout
	}

	@Override
	public FrameLayout getFakeFullScreenPanel() {
		FrameLayout panel = mMediaController.getFakeFullScreenPanel();
		setNotchView(panel, 104);
		return panel;
	}
	
	/**
	 * Audio focus is always abandoned. The player is paused only when playing with a surface, but
	 * the controller and callbacks are notified either way.
	 */
	public void doPause() {
		VideoManager.getInstance().reqeustAbandonAudioFocus();

    	if(isPlaying() && mIsOnSurfaceAvailable){
	        LogUtils.d("H5VideoPlayer", "H5VideoPlayer::pause(20)");	        
	        mPlayer.pause();
    	}
      	mMediaController.onPause();
        for (IPlayer.IPlayerCallback cb : mPlayerCallbacks) {
			cb.onPause();
        }
    }
	public boolean isReleased() {
		return mCurrentState == -1;
	}
	
    @Override
    public void prepareDataAndDisplayMode() throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException {
        // Listeners are registered before the base prepare so events raised during preparation
        // reach this object.
        mDataDisplayStartTime = SystemClock.elapsedRealtime();
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnUpdateSurfaceListener(this);
        mPlayer.setPlayerListener(this);
        mPlayer.setOnTimedTextListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnDepInfoListener(this);
        super.prepareDataAndDisplayMode();
    }

    @Override
    public void prepareDataCommon() throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException {
    	LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::prepareDataCommon()");
        if (mPlayer != null) {
            try {
            	super.prepareDataCommon();
                mVideoStatData.mSourceUrl = mVideoUrl;
                mVideoLiveStatData.sVideoUrl = mVideoUrl;
            } finally {
                // The variant index is reset even when the base prepare throws.
                mVarIndex = -1;
            }
        }
    }
}
