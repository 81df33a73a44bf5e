package com.tencent.mtt.video.internal.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.controller.vr.VideoVRController;
import com.tencent.mtt.video.internal.engine.RotateManager;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.IPluginPrepareListener;
import com.tencent.mtt.video.internal.media.MediaPlayerImpl;
import com.tencent.mtt.video.internal.media.QBTVKPlayerFactory;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.stat.VideoLiveStatData;
import com.tencent.mtt.video.internal.stat.VideoStatData;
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
import java.io.UnsupportedEncodingException;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer,
        IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener,
        IMediaPlayerInter.OnVideoSizeChangedListener, IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl,
        OnPlayConfirmListener, IPluginPrepareListener, IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener,
        IHWDecodeAvailableListenter, IMediaPlayerInter.ITvkAdvListener, IMediaPlayerInter.IOnCacheStatusInfoListener,
        IMediaPlayerInter.OnTimedTextListener {
    boolean mPlayStarted;
    private int mCurrentBufferPercentage;
    private boolean mHasBuffered;
    private boolean mHasDownloadClicked;
    H5VideoInfo mVideoInfo;
    private boolean mIsRestoreViewWhenCrossPlayer;
    private boolean mHasAutoRatote;
    private PreloadStat mPreloadStat = null;
    boolean mShowAcceleratedToast = false;
    public String mEpisodeUrl = null;
    String mVideoTitle = "";
    WonderPlayerSoSession mWonderPlayerSession = null;
    protected int mSaveSeekTime = -1;
    boolean mIsCompletioned = false;
    public H5VideoEpisoder mEpisoder = null;
    FeatureSupport mFeatureSupport = null;
    int mRequestType = 1;
    private boolean mSeekByUser;
    int mWebCorePlayerStatus = -1;

    public boolean mVideoIsSwitchingHD = false;
    private String mLastVideoUrl = null;
    private boolean mDataDirNoSpace = false;
    private long mFirstPlayTime = 0;
    int mTiggerPlayMode = 0;
    public boolean mPlayerBuffering = false;
    private int mPlayerState = 0;
    boolean mIsDestroyed = false;
    ILocalFileLister iLocalFileLister = null;
    IVideoScreenControl iScreenModeControl = null;
    private boolean mIsCanPagePlay = true;
    Handler mHandler;
    private long mPrepareStartTime = 0;
    private long mDataDisplayStartTime = 0;
    private long mSniffStartTime = 0;
    private boolean mHasStatFullScreen = false;
    private boolean mCanViewUseHardware = false;
    private VideoVRController mVideoVRController = null;
    private PlayerEnv mPlayerEnv;
    VideoStatData mVideoStatData;
    VideoLiveStatData mVideoLiveStatData;
    public H5VideoMediaController mMediaController;
    private boolean mIsCreatingTvkPlayer;
    private boolean mIsCurrentFakeFullscreenMode;
    private Object mCreatePlayerReqToken;
    private boolean mIsFullScreenStatPending;
    private String mNextVideoUrl;

    @Override
    public void onPrepared(IMediaPlayerInter mp) {
        LogUtils.d("H5VideoPlayer", "important time onPrepared,mRequestType=" + mRequestType);
        doOnPrepared(mp);
        if (isWonderPlayer()) {
            mMediaController.notifyCanShowSpeedPlayBtn(isSupportSpeedPlay());
            updateControlView();
            // isWonderPlayer() is taken to mean mPlayer is a MediaPlayerImpl wrapping a
            // WonderPlayer; both casts rely on that.
            String jumpUrl = ((WonderPlayer) ((MediaPlayerImpl) mPlayer).getMediaPlayer()).getJumpUrl(null);
            // The player's own jump URL wins; the preload stat is only a fallback when the player
            // reports none.
            if (TextUtils.isEmpty(jumpUrl) && mPreloadStat != null) {
                jumpUrl = mPreloadStat.getJumpUrl();
            }
            // The web view is told about a URL change only when one of the two sources gave a
            // non-empty URL.
            if (!TextUtils.isEmpty(jumpUrl)) {
                Bundle bundle = new Bundle();
                bundle.putString("jumpUrl", jumpUrl);
                LogUtils.d("H5VideoPlayer", "urlChanged :" + jumpUrl);
                invokeWebViewClientMiscCallBackMethod("urlChanged", bundle);
            }
        }
    }

    /**
     * Sets the same flag ratoteScreenAuto() checks, so the automatic rotation is skipped for the
     * rest of this video.
     */
    public void cancelAutoRatote() {
        mHasAutoRatote = true;
    }

    /**
     * Runs at most once per video: the flag is set even when not in full screen, so entering full
     * screen later does not rotate again until reset() clears it.
     */
    private void ratoteScreenAuto() {
        if (!mHasAutoRatote) {
            mHasAutoRatote = true;
            if (isFullScreen()) {
                int toWhichScreen = getFullScreenModeByVideoSize();
                if (toWhichScreen != -1 && toWhichScreen != getScreenMode()) {
                    switchScreen(toWhichScreen);
                }
            }
        }
    }

    /**
     * VR always maps to 102. Otherwise -1 unless in SDK mode with known, non-square dimensions,
     * e.g. 1920x1080 gives 102, 720x1280 gives the portrait mode, 1080x1080 stays -1.
     */
    private int getFullScreenModeByVideoSize() {
        int i;
        if (isVRMode()) {
            i = 102;
        } else {
            i = -1;
            if (isSdkMode() && mVideoWidth > 0 && mVideoHeight > 0) {
                if (mVideoWidth > mVideoHeight) {
                    i = 102;
                }
                if (mVideoWidth < mVideoHeight) {
                    i = getPortraitFullScreenMode();
                }
            }
        }
        return i;
    }

    /**
     * Only a pass-through to start(), with no extra checks of its own.
     */
    private void reqStart() {
        start();
    }

    @Override
    public boolean onInfo(IMediaPlayerInter mp, int what, int extra) {
        super.onInfo(mp, what, extra);
        LogUtils.d("H5VideoPlayer", "J H5VideoIsolateView::onInfo()");
        mCurProxy.onInfo(what, extra);
        // This is an else-if chain, so the final branch only runs for codes other than 701, 702,
        // 810 and, for non-system players, 790.
        if (what == 701) {
            mPlayerBuffering = true;
        } else if (what == 702) {
            mPlayerBuffering = false;
        } else if (mPlayerType != IMediaPlayer.PlayerType.SYSTEM_PLAYER && what == 790) {
            mMediaController.updateVideoLoadingPercent(extra);
        } else if (what == 810) {
            pauseWithAskWhenMobielNet(true);
        } else if (getScreenMode() == 101 && !canPagePlay()) {
            dispatchPause(1);
        }
        // Always returns false whatever the code.
        return false;
    }

    /**
     * Returns null for anything that is not a MediaPlayerImpl.
     */
    public static IMediaPlayerInter getMediaPlayer(IMediaPlayerInter mp) {
        if (mp instanceof MediaPlayerImpl) {
            MediaPlayerImpl mpImpl = (MediaPlayerImpl) mp;
            return mpImpl.getMediaPlayer();
        }
        return null;
    }

    /**
     * iScreenModeControl must be set; it is dereferenced before any check.
     */
    public void restoreScreen() {
        LogUtils.d("H5VideoPlayer",
                "J H5videoPlayer::restoreScreen(): mScreenControl.getScreenMode()=" + iScreenModeControl.getScreenMode());
        if (!isStandardFullScreen()) {
            (RotateManager.getInstance()).exitFullScreen(getPlayerId(), mPlayerEnv);
        }
        detectScreen(true);
        mMediaController.unRegisterScreen();
    }

    public void detectScreen(boolean reset) {

    }

    /**
     * Ignored once destroy() has run. Views are created before switching so the private overload
     * has a view to move.
     */
    public void switchScreen(int toWhichScreen) {
        if (!mIsDestroyed) {
            initViews();
            switchScreen(toWhichScreen, false);
        }
    }

    private void switchScreen(int toWhichScreen, boolean isSwitchfullScreenPending) {
        // In VR mode only 101, 102, 104 and 105 are accepted; 104 and 105 collapse to 102.
        if (isVRMode()) {
            if (toWhichScreen != 101 && toWhichScreen != 102
                    && toWhichScreen != 104 && toWhichScreen != 105) {
                return;
            }
            if (toWhichScreen == 104 || toWhichScreen == 105) {
                toWhichScreen = 102;
            }
        }
        int fromMode = iScreenModeControl.getScreenMode();
        boolean floatAndPage;
        if (fromMode == 101 && toWhichScreen == 106 || fromMode == 106
                && toWhichScreen == 101) {
            floatAndPage = true;
        } else {
            floatAndPage = (isPageToFullScreenDecorView(fromMode, toWhichScreen) || isFullScreenDecorViewToPage(fromMode, toWhichScreen));
        }
        // keep the surface alive while the view moves between containers
        if (floatAndPage || isVRMode()) {
            mVideoView.setPreventFromSurfaceDestroy(true);
        }

        mVideoView.setIsSwitchingScreen(true);
        // Lite-window bounds are pushed before the switch so the control uses them if the target
        // needs them.
        if (mVideoInfo != null) {
            iScreenModeControl.initLiteWndParams(mVideoInfo.mLiteWndPosX, mVideoInfo.mLiteWndPosY,
                    mVideoInfo.mLiteWndWidth, mVideoInfo.mLiteWndHeight);
        }
        if (toWhichScreen != 102 && toWhichScreen != 105) {
            mMediaController.unRegisterScreen();
        } else {
            mMediaController.registerScreen();
        }
        iScreenModeControl.switchScreen(toWhichScreen, isSwitchfullScreenPending);
        if (floatAndPage || isVRMode()) {
            mVideoView.setPreventFromSurfaceDestroy(false);
        }

        mVideoView.setIsSwitchingScreen(false);


        // The mode is read back rather than using toWhichScreen, since the control may land
        // elsewhere; VR is told only on an actual change.
        int targetMode = iScreenModeControl.getScreenMode();
        if (mVideoVRController != null && targetMode != fromMode) {
            mVideoVRController.onScreenModeChanged(targetMode);
        }
    }

    /**
     * True when moving from 106, or from 101 without hardware mode, into full screen while a view
     * container exists.
     */
    private boolean isPageToFullScreenDecorView(int fromMode, int toMode) {
        return (fromMode == 106 ||
                (fromMode == 101 && !isSupportHardwareMode()))
                && isFullScreen(toMode)
                && getViewContainer() != null;
    }

    private boolean isFullScreenDecorViewToPage(int fromMode, int toMode) {
        return (toMode == 106 ||
                (toMode == 101 && !isSupportHardwareMode()))
                && iScreenModeControl.isVideoViewInActivityDecorView();
    }

    public boolean canAddFavorite() {
        return mFeatureSupport.support(2L);
    }

    public void dispatchPlay(int actionFrom) {
        LogUtils.d("H5VideoPlayer",
                "mIsWebCorePlayerPlaying =" + mWebCorePlayerStatus + ",mCurrentState = " + mCurrentState);
        notifyProxyPlay(actionFrom);
        mMediaController.onPlay();
    }

    /**
     * The player is paused only if it is playing, and the second argument is true only for
     * actionFrom == 1; the proxy is told about the pause either way.
     */
    public void dispatchPause(int actionFrom) {
        boolean z = true;
        LogUtils.d("H5VideoPlayer", "dispatchPause,isUserAction = " + actionFrom);
        mWebCorePlayerStatus = 3;
        if (isPlaying()) {
            if (actionFrom != 1) {
                z = false;
            }
            pause(false, z);
        }
        notifyProxyPause(actionFrom);
    }

    /**
     * Status 3 is recorded before the proxy is told, as notifyProxyPlay() does with 2.
     */
    public void notifyProxyPause(int actionFrom) {
        mWebCorePlayerStatus = 3;
        mCurProxy.dispatchPause(actionFrom);
    }

    public void notifyProxyPlay(int actionFrom) {
        mWebCorePlayerStatus = 2;
        mCurProxy.dispatchPlay(actionFrom);
    }

    @Override
    public int getDuration() {
        int duration;
        // -1 means unknown: the duration is only read in state 2.
        if (mCurrentState == 2 && mPlayer != null) {
            LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::getDuration() = " + mPlayer.getDuration());
            duration = mPlayer.getDuration();
        } else {
            duration = -1;
        }
        return duration;
    }

    public String[] getValidAudioTrackTitles() {
        if (mPlayer != null) {
            Object[] validAudioTrackTitlesWrap = mPlayer.getValidAudioTrackTitlesWrap();
            // Any non-String[] result is reported as null.
            if (validAudioTrackTitlesWrap instanceof String[]) {
                return (String[]) (String[]) validAudioTrackTitlesWrap;
            }
        }
        return null;
    }

    public int getCurAudioTrackIdx() {
        return mPlayer != null ? mPlayer.getCurAudioTrackIdxWrap() : -1;
    }

    public boolean setAudioTrack(int index) {
        return mPlayer != null ? mPlayer.setAudioTrack(index) : false;
    }

    @Override
    public int getCurrentPosition() {
        int currentPosition = 0;
        // In state 2 a player exception is swallowed and 0 returned. Otherwise a positive saved
        // seek time stands in; -1 means none.
        if (mCurrentState == 2 && mPlayer != null) {
            try {
                currentPosition = mPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mSaveSeekTime > 0) {
            currentPosition = mSaveSeekTime;
        }
        return currentPosition;
    }

    /**
     * The player is not sought here; the proxy gets the target and getDuration(), which is -1
     * outside state 2.
     */
    public void seekTo(int pos, boolean isUserAction) {
        LogUtils.d("H5VideoPlayer", "H5VideoPlayer::seekTo()  pos = " + pos);
        mSeekByUser = isUserAction;
        mCurProxy.dispatchSeek(pos, getDuration());
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        if (mCurrentState == 2 && mPlayer != null) {
            isPlaying = mPlayer.isPlaying();
        }
        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::isPlaying = " + isPlaying);
        return isPlaying;
    }

    void reset() {
        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::reset() thread = " + Thread.currentThread());
        // resetPlayer() has to run before mVideoUrl and the other fields are cleared, since saving
        // the stats reads mVideoUrl and the timers.
        resetPlayer();
        cancelNoDataTimerInstance();
        mDecodeType = null;
        mHasBuffered = false;
        mCurrentBufferPercentage = 0;
        mIsHardwareMode = false;
        mIsCanPagePlay = true;
        mIsCompletioned = false;
        mIsOnSurfaceAvailable = false;
        // The outgoing URL is kept before mVideoUrl is cleared.
        mLastVideoUrl = mVideoUrl;
        mVideoUrl = null;
        mVideoInfo = null;
        mWebUrl = null;
        mVideoIsSwitchingHD = false;
        mTiggerPlayMode = 0;
        mEpisoder.reset();
        mIsRestoreViewWhenCrossPlayer = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mHasAutoRatote = false;
        mSaveSeekTime = -1;
        mShowAcceleratedToast = false;
        mPrepareStartTime = 0;
        mDataDisplayStartTime = 0;
        mSniffStartTime = 0;
        if (iLocalFileLister != null) {
            iLocalFileLister.reset();
        }
        iScreenModeControl.reset();
        mHasStatFullScreen = false;
        mIsCurrentFakeFullscreenMode = false;
        mCreatePlayerReqToken = null;
        mIsCreatingTvkPlayer = false;
        mNextVideoUrl = null;
        // The old live-stat object was already reset inside resetPlayer(); a fresh one replaces it
        // for the next video.
        mVideoLiveStatData = new VideoLiveStatData(mAppContext, this);
        mCanViewUseHardware = false;
        mIsFullScreenStatPending = false;
    }

    protected void resetPlayer() {
        mVideoLiveStatData.onReset();
        stopPlay(true);
        mMediaController.onReset();
        mPlayStarted = false;
        mPlayerState = -1;
        mVideoStatData.putJavaLog("PlayerState", -1);
        updateControlView();
        // Stats are saved after playback stops and before listeners and the cache are cleared.
        saveVideoStatData();
        MediaPlayerImpl.unRegistHwDecodeAvailableListener(this);
        VideoManager.getInstance().getWonderCacheManager().clear();
        if (mVideoVRController != null) {
            mVideoVRController.reset();
        }
        mSurfaceManager.reset();
    }

    public void saveVideoStatData() {
        // Nothing is saved while inactive. Without feature 16 the record is saved bare, without
        // profile or device details.
        if (mVideoStatData.mIsActive) {
            if (mFeatureSupport.support(16L)) {
                // A non-zero error code means video never showed; the timers are logged as "no"
                // values and zeroed, so each is reported once.
                if (mVideoStatData.mPlayerErrorCode != 0) {
                    if (mDataDisplayStartTime > 0) {
                        long pddTime = SystemClock.elapsedRealtime() - mDataDisplayStartTime;
                        mVideoStatData.putProfileLog("nopdd", String.valueOf(pddTime));
                        mDataDisplayStartTime = 0;
                    }
                    if (mSniffStartTime > 0) {
                        long sniffTime = SystemClock.elapsedRealtime() - mSniffStartTime;
                        mVideoStatData.putProfileLog("nosnifftime", String.valueOf(sniffTime));
                        mSniffStartTime = 0;
                    }
                }
                statDeviceInfo();
                IMediaPlayer.DecodeType dt = WonderPlayerSoSession.getInstance(mAppContext).getVideoDecodeTypeSetting();
                mVideoStatData.putProfileLog("PlayerMode", "" + getPlayerMode());
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT70_" + getPlayerMode());
                mVideoStatData.putJavaLog("decodeTypein", dt.getExtravalue());
                if (isTVKVideo(mVideoUrl)) {
                    mVideoStatData.putProfileLog("tvkVersion", QBTVKPlayerFactory.getInstance().getCurrentVersion());
                }
                mVideoStatData.putJavaLog("videoVersion",
                        VideoSettingManager.getInstance().getCurrentVideoVersion());
                // Cleared after logging so a click is counted in one record only.
                if (mHasDownloadClicked) {
                    mVideoStatData.putProfileLog("downloadClick", "1");
                    mHasDownloadClicked = false;
                }
                statTitle(mVideoStatData);
                mVideoStatData.doRealTimeStat(mFirstPlayTime);
            }
            mVideoStatData.save();
        }
    }

    private void statTitle(VideoStatData videoStatData) {
        generateVideoTitleAndFrom();
        String title = mVideoTitle;
        if (!TextUtils.isEmpty(title)) {
            // '|' and spaces are stripped, e.g. "My | Clip" becomes "MyClip"; a title that becomes
            // empty is not stored.
            title = title.replace("|", "").replaceAll(" ", "");
            if (!TextUtils.isEmpty(title)) {
                try {
                    videoStatData.mTitle = title.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Falls back to the platform default charset.
                    videoStatData.mTitle = title.getBytes();
                }
            }
        }
    }

    /**
     * Checks run in priority order: fake full screen 2, hardware 1, page play not allowed 3, else
     * 4.
     */
    public int getPlayerMode() {
        int playerMode;
        if (mIsCurrentFakeFullscreenMode) {
            playerMode = 2;
        } else if (mIsHardwareMode) {
            playerMode = 1;
        } else if (!canPagePlay()) {
            playerMode = 3;
        } else {
            playerMode = 4;
        }

        LogUtils.d("H5VideoPlayer", "getPlayerMode :" + playerMode);
        return playerMode;
    }

    private void destroy() {
        LogUtils.d("H5VideoPlayer", "destroy() " + mVideoUrl);
        mDataDirNoSpace = false;
        // Episodes are requested with the live state before the player is reset, while
        // isLiveStreaming() can still ask the player.
        mEpisoder.setIsLiving(isLiveStreaming());
        mEpisoder.requestEpisodesIfNeed(mEpisodeUrl);

        // Set early so any switchScreen() call made during teardown is ignored.
        mIsDestroyed = true;

        if ((mCurProxy.getProxyType() == 3) && (mWebCorePlayerStatus == 0)) {
            pauseWebCore();
        }

        if (mWonderPlayerSession != null) {
            mWonderPlayerSession.stopDownloadPlugin(this, false);
        }
        // Pending handler messages are removed before the reset so none run against a torn-down
        // player.
        mHandler.removeMessages(111);
        mHandler.removeMessages(211);
        mHandler.removeMessages(109);
        mHandler.removeMessages(110);
        resetPlayer();

        destroyView();

        restoreRotate(getPlayerId());
        restoreScreen();
        VideoManager.getInstance().destroyVideoPlayer(this);
        // The proxy is detached last, after everything that might call into it.
        mCurProxy.setVideoPlayer(null);
        this.destroyTestView(true);
    }

    public int getBufferPercentage() {
        // A local or cached file that has not reported progress counts as fully buffered; the 100
        // then sticks until reset().
        if (mCurrentBufferPercentage == 0 && isLocalOrCachedFile(mVideoUrl)) {
            mCurrentBufferPercentage = 100;
        }
        return mCurrentBufferPercentage;
    }

    @Override
    public boolean isLiveStreaming() {
        return mPlayer != null && mPlayer.isLiveStreaming();
    }

    @Override
    public void onVideoStartShowing(IMediaPlayerInter mp) {
        super.onVideoStartShowing(mp);
        LogUtils.d("H5VideoPlayer",
                "important time H5VideoPlayer::onVideoStartShowing()  isCrossingPlayerPending =" + isCrossingPlayerPending());
        mCurProxy.onVideoStartShowing();
        mVideoLiveStatData.onVideoStartShowing();
        mVideoIsSwitchingHD = false;
        mPlayerState = 3;
        updateControlView();
        LogUtils.d("H5VideoPlayer", "getCurrentPosition1 = " + getCurrentPosition());
        // One-shot: the flag is cleared before posting. After 200 ms the toast appears only if
        // playback is still under 1000 ms in.
        if (mShowAcceleratedToast && isUseCacheFile()) {
            mShowAcceleratedToast = false;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    LogUtils.d("H5VideoPlayer", "getCurrentPosition2 = " + getCurrentPosition());
                    if (getCurrentPosition() < 1000) {
                        mMediaController.makeText(VideoResources.getString("video_download_reduce_all_time"));
                    }
                }
            }, 200);
        }
        mEpisoder.requestEpisodesIfNeed(mEpisodeUrl);
        mEpisoder.updateLivingIfNeed(isLiveStreaming());

        iScreenModeControl.updateLiteWindowIfNeed();

        mVideoStatData.statConnectTime();
        // Clearing the error code makes a later saveVideoStatData() skip the "no"-timer branch;
        // the success timer is logged here as "ypdd" instead.
        mVideoStatData.mPlayerErrorCode = 0;
        if (mDataDisplayStartTime > 0) {
            long pddTime = SystemClock.elapsedRealtime() - mDataDisplayStartTime;
            mVideoStatData.putProfileLog("ypdd", String.valueOf(pddTime));
            mDataDisplayStartTime = 0;
        }
        // -1 means not yet set, so the connect time is taken once per video.
        if (mVideoStatData.mDataFlowTime == -1 && mPlayer != null) {
            mVideoStatData.mDataFlowTime = mPlayer.getConnTime();
        }
        acquireWakeLock();
        mMediaController.onVideoStartShowing();
        mMediaController.onVideoStartShowing();
        if (isFullScreen()) {
            statFullScreenEntered(mMediaController.isLandScapeMode());
        }
        if (mVideoVRController != null) {
            mVideoVRController.onVideoStartShowing();
        }
    }

}
