package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.media.ICallBackForReleaseUI;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.IPluginPrepareListener;
import com.tencent.mtt.video.internal.media.ITVKCreatePlayerRequester;
import com.tencent.mtt.video.internal.media.MSEMediaPlayer;
import com.tencent.mtt.video.internal.media.MediaPlayerSelector;
import com.tencent.mtt.video.internal.media.QBTVKPlayerFactory;
import com.tencent.mtt.video.internal.media.VideoMainDexPluginSession;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.stat.VideoLiveStatData;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.DomainUtils;
import com.tencent.mtt.video.internal.wc.PreloadManager;
import com.tencent.tbs.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.tbs.video.browser.export.player.IPlayConfirmController;
import com.tencent.tbs.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.tbs.video.export.FeatureSupport;
import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.IMSEMediaPlayer;
import com.tencent.tbs.video.export.IMTTVideoPlayer;
import com.tencent.tbs.video.export.IPlayerEnvListener;
import com.tencent.tbs.video.export.IX5VideoPlayer;
import com.tencent.tbs.video.export.PlayerEnv;

public class H5VideoPlayer extends VideoPlayerBase
        implements IMTTVideoPlayer,
        IX5VideoPlayer,
        IMediaPlayerInter.OnBufferingUpdateListener,
		IMediaPlayerInter.PlayerListener,
        IMediaPlayerInter.OnVideoSizeChangedListener,
        IMediaPlayerInter.OnUpdateSurfaceListener,
        IPlayerControl,
        OnPlayConfirmListener,
        IPluginPrepareListener,
        IPlayerEnvListener,
        IMediaPlayerInter.OnDepInfoListener,
        IHWDecodeAvailableListenter,
        IMediaPlayerInter.ITvkAdvListener,
        IMediaPlayerInter.IOnCacheStatusInfoListener,
		IMediaPlayerInter.OnTimedTextListener {
    public String mEpisodeUrl = null;
    String mVideoTitle = "";
    protected int mSaveSeekTime = -1;
    public H5VideoEpisoder mEpisoder = null;
    FeatureSupport mFeatureSupport = null;
    /**
     * 0 = unchecked, 1 = not in the list, 2 = in the list; see isDownloadBlackSite.
     */
    private byte mUrlInBlackList = 0;
    int m2G3GPauseState = 0;
    IPlayConfirmController iPlayerConfirmController = null;
    boolean mIsShowDlgToConfirm = true;
    private int mPlayerState = 0;
    String mVideoFrom;
    H5VideoInfo mVideoInfo;
    public boolean mIsActive;
    boolean mPlayStarted;
    private boolean mShowDlgFailedWhenTriggerPlay;

    boolean mIsDestroyed = false;
    IVideoScreenControl iScreenModeControl = null;
    public int mCurrentClassifyId = -1;
    public Long mCurrentLiveID = -1L;
    /**
     * -8888 is the starting value, and preload prepares the so only while the status still holds
     * it.
     */
    private int mSoStatus = -8888;
    private PlayerEnv mPlayerEnv;
    VideoStatData mVideoStatData;
    VideoLiveStatData mVideoLiveStatData;
    public H5VideoMediaController mMediaController;
    Handler mHandler;
    private boolean mIsCreatingTvkPlayer;
    private String mNextVideoUrl;
    private Object mCreatePlayerReqToken;

    @Override
	public void generateVideoTitleAndFrom()
	{
		if(mVideoUrl == null)
			return;
		
		if(FileUtils.isLocalFile(mVideoUrl)){
			mVideoTitle = FileUtils.getFileName(mVideoUrl);
		}
		else{
            // A web title that is itself an http or https URL is treated as no title.
            String curTitle = mVideoInfo != null ? mVideoInfo.mWebTitle : "";
            if (curTitle != null && (curTitle.startsWith("http://") || curTitle.startsWith("https://")))
                curTitle = "";
            H5VideoEpisodeInfo episodeInfo = mEpisoder.getEpisodeInfo();
            String hostAsTitle = null;
            String urlAsTitle = null;
            // Without episode info, a live name wins over the web title. With episode info, the
            // web title wins over the live name.
            if (episodeInfo == null) {
                //episodeInfo == null 表示不是合集
                if (mCurrentClassifyId != -1 && mCurrentLiveID != -1)
                    mVideoTitle = H5VideoDataManager.getInstance().getLiveName(mCurrentClassifyId, mCurrentLiveID);
                else if (!TextUtils.isEmpty(curTitle))
                    mVideoTitle = curTitle;
                else {
                    // A host is used only when showing hosts is allowed; the web page URL is
                    // preferred over the video URL.
                    if (!TextUtils.isEmpty(mWebUrl)) {
                        if (!VideoSettingManager.getInstance().isDisableShowHostWhenNoTitle()) {
                            hostAsTitle = UrlUtils.getHost(mWebUrl);
                            mVideoTitle = hostAsTitle;
                        }
                    } else if (!TextUtils.isEmpty(mVideoUrl)) {
                        if (!VideoSettingManager.getInstance().isDisableShowHostWhenNoTitle()) {
                            urlAsTitle = UrlUtils.getHost(mVideoUrl);
                            mVideoTitle = urlAsTitle;
                        }
                    }

                    if (TextUtils.isEmpty(mVideoTitle))
                        mVideoTitle = VideoResources.getString("video_no_title");
                }

                // Titles are cut to at most 50 characters.
                if (!TextUtils.isEmpty(mVideoTitle)) {
                    if (mVideoTitle.length() > 50) {
                        mVideoTitle = mVideoTitle.substring(0, 50);
                    }
                }
                fillVideoFromByWebUrl();
                // Only hostAsTitle and urlAsTitle set in this branch can match; in the episode
                // branch both stay null, so nothing is cleared there.
                cleanTitleIfNeed(hostAsTitle, urlAsTitle);
            } else {
                //episodeInfo 非空表示是合集
                if (!TextUtils.isEmpty(curTitle))
                    mVideoTitle = curTitle;
                else if (mCurrentClassifyId != -1 && mCurrentLiveID != -1)
                    mVideoTitle = H5VideoDataManager.getInstance().getLiveName(mCurrentClassifyId, mCurrentLiveID);
                else {
                    if (!TextUtils.isEmpty(episodeInfo.mTitle)) {
                        mVideoTitle = episodeInfo.mTitle;
                        mVideoFrom = episodeInfo.mVideoFrom;
                        fillVideoFromByWebUrl();
                        cleanTitleIfNeed(hostAsTitle, urlAsTitle);
                        return;
                    } else if (!TextUtils.isEmpty(episodeInfo.mDramaName)) {
                        if (episodeInfo.hasEpisodes()) {
                            mVideoTitle = episodeInfo.mDramaName + " " + VideoResources.getString("video_title_episode_no_prefix") + episodeInfo.mSubId
                                    + VideoResources.getString("video_title_episode_no_surfix");
                        } else {
                            mVideoTitle = episodeInfo.mDramaName;
                        }

                        mVideoFrom = episodeInfo.mVideoFrom;
                    } else {
                        mVideoTitle = VideoResources.getString("video_no_title");
                    }
                }

                if (!TextUtils.isEmpty(mVideoTitle)) {
                    if (mVideoTitle.length() > 50) {
                        mVideoTitle = mVideoTitle.substring(0, 50);
                    }
                }
                fillVideoFromByWebUrl();
                cleanTitleIfNeed(hostAsTitle, urlAsTitle);
            }
		}
	}

    private void cleanTitleIfNeed(String hostAsTitle,String urlAsTitle){
        /**
         * 在微信内置x5里，标题若只是url的host，将这显示去掉
         */
        if (CommonUtils.isWeinXinButNotToolsProcess() && !TextUtils.isEmpty(mVideoTitle) &&
                (TextUtils.equals(mVideoTitle, hostAsTitle) || TextUtils.equals(mVideoTitle, urlAsTitle))){
            mVideoTitle = "";
        }
    }

    public void fillVideoFromByWebUrl() {
        LogUtils.d("H5VideoPlayer", "getVideoFromByWebUrl mWebUrl = " + mWebUrl);
        // An existing source is never overwritten.
        if (TextUtils.isEmpty(mVideoFrom)) {
            if (!TextUtils.isEmpty(mWebUrl) && !mWebUrl.startsWith("qb://home"))
            {
                if (!VideoSettingManager.getInstance().isDisableShowHostWhenNoTitle()) {
                    mVideoFrom = UrlUtils.getHost(mWebUrl);
                    String tVideoFrom = getVideoSiteName(mVideoFrom);//固定域名，则用固定名
                    if (!TextUtils.isEmpty(tVideoFrom)) {
                        mVideoFrom = tVideoFrom;
                    }
                }
               
            } else {
                mVideoFrom = VideoResources.getString("video_unknown");
            }

        }
    }
    

    void doPlayVideoUrl(String url, String mUA,int showModeAfterPlay) {     
        if (!TextUtils.isEmpty(url)) {
            LogUtils.d("H5VideoPlayer", "hasNewData mVideoUrl= " + url);

            // Only proxy type 2 with known video info plays the new URL; otherwise the call does
            // nothing.
            if (mCurProxy.getProxyType() == 2) {
                if (mVideoInfo != null) {
                    H5VideoInfo pInfo = H5VideoInfo.copy(mVideoInfo);
                    pInfo.mScreenMode = showModeAfterPlay;
                    pInfo.mVideoUrl = url;
                    pInfo.mUA = mUA;
                    mCurProxy.setVideoInfo(pInfo);
                    play(pInfo, 1);
                }
            }

        }
    }
    

    public void onScreenChange(boolean isLandscape, boolean isMultWndShow) {
        // While the activity is locked to a landscape orientation, no screen switch is made here.
        Activity activity = getActivity();
        if (activity != null) {
            int orientation = activity.getRequestedOrientation();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                return;
        }

        if (isLandscape) {
            // Fullscreen is entered only from mode 101, with the player and proxy both active and
            // visible, and never in multi-window.
            if (iScreenModeControl.getScreenMode() == 101
                    && mIsActive
                    && mCurProxy.isActive()
                    && !isMultWndShow) {
                if (mCurProxy.isVisible()){
                    switchScreen(getDefaultFullscreenMode());
                }
            }

        }

    }

    public void onConfirationChanged(int confiration) {
        if (isFullScreen()) {
            mPlayerEnv.resumePlayerRotateStatus();
        }
        iScreenModeControl.revertLiteWndIfNeed();
        mMediaController.onConfirationChanged(confiration);
    }

    public String getPlayerId() {
        return toString();
    }

    public void createPlayer() {
        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::init()");
        IMediaPlayerInter player = null;
        // A fresh token on every call makes any earlier, still pending creation request stale, so
        // doPlayerCreated ignores its result.
        mCreatePlayerReqToken = new Object();
		if (mClientSelfProvidePlayer) {
			player = new MSEMediaPlayer((IMSEMediaPlayer)mCurProxy.invokeWebViewClientMiscCallBackMethod("getPlayer", null));
            doPlayerCreated(player, null, mCreatePlayerReqToken, 0, -22004);
		} else if (isTVKVideo(mVideoUrl)) {
            updateControlViewDelayed(1000);
            // The types and the token are captured now, so the request keeps the values from call
            // time even if the fields change before the factory answers.
            final IMediaPlayer.PlayerType playerType = mPlayerType;
            final IMediaPlayer.DecodeType decodeType = mDecodeType;
            final Object createPlayerReqToken = mCreatePlayerReqToken;
            mIsCreatingTvkPlayer = true;
            QBTVKPlayerFactory.getInstance().reqCreatePlayer(new ITVKCreatePlayerRequester() {
                @Override
                public void onTVKPlayerCreated(Object obj, Throwable t, int responseCode, int errCode) {
                    IMediaPlayerInter player = null;
                    if (obj != null && obj instanceof IMediaPlayerInter) {
                        player = (IMediaPlayerInter) obj;
                    }
                    doPlayerCreated(player, t, createPlayerReqToken, responseCode, -22004);
                }

                @Override
                public IMediaPlayer.DecodeType getArgs1() {
                    return decodeType;
                }

                @Override
                public IMediaPlayer.PlayerType getArgs2() {
                    return playerType;
                }

                @Override
                public ICallBackForReleaseUI getArgs3() {
                    return H5VideoPlayer.this;
                }
            });
		} else {			
            Throwable t = null;
			try{
                player = MediaPlayerSelector.createPlayer(mAppContext,
						mDecodeType,
						mPlayerType,
						0,
						0,
						mWebUrl,
                        this);
            }catch (Throwable e){
                t = e;
            }
            doPlayerCreated(player, t, mCreatePlayerReqToken, 0, -22004);
		}
    }

    /**
     * Null or empty URLs are never TVK videos; only the "h5tenvideo" prefix counts.
     */
    public boolean isTVKVideo(String mVideoUrl) {
		if (!TextUtils.isEmpty(mVideoUrl)
				&& mVideoUrl.startsWith("h5tenvideo")) {
			return true;
		}
		return false;
	}

    /**
     * Results can arrive late from the asynchronous TVK path, so this drops any that come after
     * destroy or that carry a token other than the latest one from createPlayer; a stale player
     * never replaces mPlayer.
     */
    private void doPlayerCreated(IMediaPlayerInter player, Throwable t, Object creatPlayerReqToken, int responseCode, int errorType) {
        if (mIsDestroyed) {
            return;
        }
        if(creatPlayerReqToken != mCreatePlayerReqToken){
            return;
        }
        if (player == null) {
            onError(null, -22004, 1, t);
        } else {
            mPlayer = player;
            mCurrentState = 0;
            if (isTVKVideo(mVideoUrl)) {
                mPlayer.setTvkAdvViewContainer(mMediaController.getTvkAdvViewContainer());
                Bundle bundle = new Bundle();
                bundle.putBoolean("advOn",
                        VideoSettingManager.getInstance().getCloudSwitch("VIDEO_TVK_ADV", 0)==1);
                mPlayer.misCallMothed(
                        202,
                        bundle);

                // The next URL is handed over only when it is also a TVK URL; a null or empty next
                // URL is skipped by isTVKVideo.
                if (isTVKVideo(mNextVideoUrl)) {
                    Bundle nextBundle = new Bundle();
                    nextBundle.putString("url", mNextVideoUrl);
                    mPlayer.misCallMothed(
                            201,
                            nextBundle);
                }
            }
            mIsCreatingTvkPlayer = false;
            reloadVolume();
            mCurrentState = 0;
            statWdpInfo();
            try {
                // If preparation throws, the error is reported as -22005 and mPlayerState does not
                // advance to 2.
                prepareDataAndDisplayMode();
            } catch (Exception e) {
                onError(null, -22005, 1, e);
                e.printStackTrace();
                return;
            }
            mPlayerState = 2;
            updateControlViewDelayed(1000);
            mVideoStatData.putJavaLog("PlayerState", 2);
        }
    }

    private void statWdpInfo() {
        IMediaPlayer.DecodeType dt = IMediaPlayer.DecodeType.UNKNOW;
        if (isWonderPlayer()) {
            dt = mPlayer.getCurPlayerDecodeType();
            if (!mVideoStatData.hasJavaLog("wdpversion")) {
                mVideoStatData.putJavaLog("wdpversion", WonderPlayer.getVersion());
            }
        }
        if (mPlayer != null) {
            mVideoStatData.statInfo(mPlayer, dt);
        }
    }

    void initMediaPlayer() {
        LogUtils.d("taoyong", "initMideaPlayer");
        // The saved seek position is resolved before createPlayer, because the synchronous
        // creation paths reach prepareDataAndDisplayMode within that call.
        statDeviceInfo();

        m2G3GPauseState = 0;
        getLastPlayInfoIfNeed();
        createPlayer();
    }

    private void statDeviceInfo() {
        if (!mVideoStatData.hasJavaLog("cpuversion")) {
            mVideoStatData.putJavaLog("cpuversion",
                    CpuInfoUtils.getCPUType());
        }
        if (!mVideoStatData.hasJavaLog("RON")) {
            mVideoStatData.putJavaLog("RON", DeviceUtils.getSysVersion());
        }
        mVideoLiveStatData.sBuildDisplay = DeviceUtils.getSysVersion();
    }

    private void setEpisodeUrl(H5VideoInfo info) {
        // For mFromWhere 2 the video URL identifies the episode, otherwise the web URL; a null
        // result falls back to the video URL.
        if (info.mFromWhere == 2) {
            mEpisodeUrl = info.mVideoUrl;
        } else {
            mEpisodeUrl = info.mWebUrl;
        }
        if (mEpisodeUrl == null) {
            mEpisodeUrl = info.mVideoUrl;
        }
    }

    private void getLastPlayInfoIfNeed() {
        LogUtils.d("H5VideoPlayer", "getLastPlayTimeIfNeed mSaveSeekTime =" + mSaveSeekTime);
        // A positive saved position is kept as is; lookup happens only when none is set.
        if (mSaveSeekTime > 0) {
            return;
        }
        setEpisodeUrl(mVideoInfo);
        if (!isTVKVideo(mVideoUrl)) {
            H5VideoEpisodeInfo episodeInfo = mEpisoder.getLastPlayInfoIfNeed();
            if (episodeInfo != null) {
                // A changed video restarts from 0 instead of the stored played time. TVK videos
                // never get a stored position here.
                if (isVideoChanged()) {
                    mSaveSeekTime = 0;
                } else {
                    mSaveSeekTime = episodeInfo.mPlayedTime;
                }
            }
        }
        LogUtils.d("H5VideoPlayer", "getLastPlayTime mSaveSeekTime:" + mSaveSeekTime);
    }

    void doTriggerPlayCanceled() {
        mIsShowDlgToConfirm = true;
		pauseWebCore();
    }
    

    void updateControlViewDelayed(long delayMillis) {
        // arg1 carries mPlayerState at send time, not at delivery.
        mHandler.sendMessageDelayed(Message.obtain(mHandler,
                134, mPlayerState, -1), delayMillis);
    }

    @Override
    public void updateControlView() {
        mHandler.sendMessage(Message.obtain(mHandler,
                124, mPlayerState, -1));
    }

    public void updateUIState(int state) {
        if (mPlayStarted && state == 2)
			acquireWakeLock();
        mMediaController.updateUIState(state);
    }

    public void updateVRMode() {
        mMediaController.updateVRState();
    }

    private void showPlayConfirmMttDlg() {
        if (!mIsActive)
            return;

        // Any dialog on screen is dismissed first, so only one confirmation shows at a time.
        if (iPlayerConfirmController != null)
            iPlayerConfirmController.dismiss();
        if (iPlayerConfirmController != null){
            Activity activity = getActivity();
            if (activity != null){
                mShowDlgFailedWhenTriggerPlay = false;
                iPlayerConfirmController.showConfirmDlg(3, "", activity);
            }else {
                // Without an activity the dialog cannot show; the flag records this so the prompt
                // can be retried.
                mShowDlgFailedWhenTriggerPlay = true;
            }
        }
    }
    
    private void showContinuePlayConfirmMttDlg() {
        // A 2G/3G dialog already on screen is left alone.
        if (iPlayerConfirmController != null && iPlayerConfirmController.isShowing(2))
            return;

        // While an earlier mobile-network confirmation is still valid, playback resumes without
        // asking again.
        if (!VideoManager.getInstance().is2g3gConfirmExpired()) {
            mIsShowDlgToConfirm = false;
            resumeDownload(true);
            reset2G3GPauseState();
            dispatchPlay(1);
        } else {
            if (iPlayerConfirmController != null)
                iPlayerConfirmController.showConfirmDlg(2, "", getActivity());
        }
        
    }

    void showSoConfirmMttDlg(String versionTag) {
        double dlSize = 1.63d;
        String dlSizeStr;
        // The plugin size is in bytes, converted to MiB: 2097152 gives 2.0. When the size is 0 or
        // less, the default 1.63 is shown. The string is not rounded, so 1709000 bytes shows as
        // about 1.6298.
        int size = WonderPlayerSoSession.getInstance(mAppContext).getPluginSize();
        if(size > 0){  
            dlSize = size/1048576.0d;
        }  
        dlSizeStr = ""+ dlSize;
        if (iPlayerConfirmController != null)
            iPlayerConfirmController.showConfirmDlg(1, dlSizeStr, getActivity());
    }

    public void refreshCtrl() {
        // Posted to the handler so the invalidate runs on its thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoView != null && iScreenModeControl.isVideoViewInWm()) {
                    mVideoView.invalidate();
                }
            }
        });
    }

    public boolean canShare() {
        boolean ret = true;
		if (FileUtils.isLocalFile(mVideoUrl) || DomainUtils.isDisableShareSite(mWebUrl) || mClientSelfProvidePlayer)
            ret = false;

        // Sharing also needs feature bit 4; any excluded case returns false without checking it.
        ret = ret ? mFeatureSupport.support(4L) : false;
        return ret;
    }

    public boolean shouldDownloadDisable() {
        // Download stays disabled until mCurrentState reaches 2.
        return mCurrentState < 2;
    }

    public boolean isDownloadBlackSite() {
        // Cached tri-state: 0 means not yet checked, 1 means not listed, 2 means listed, so the
        // lookup runs at most once per player.
        if (mUrlInBlackList == 0) {
            mUrlInBlackList = isUrlInBackList(mWebUrl) ? (byte) 2
                    : (byte) 1;
        }

        return mUrlInBlackList == 2;
    }

    protected boolean isUrlInBackList(String url) {
        return isSdkMode() ? DomainUtils.isDownloadDisabled(url) :
                VideoManager.getInstance().getVideoHost().isUrlInBackList(url, mVideoUrl);
    }

	public int getRate()
	{
		// -1 means no player exists yet.
		return mPlayer != null ? mPlayer.getCurrentSpeed() : -1;
	}

	public long getFileSize()
	{
		return mPlayer != null ? mPlayer.getFileSize() : -1;
	}

    public void preload(H5VideoInfo info) {
        if (info != null)
            Log.i("videopreload", "H5VideoPlayer::preload() url = " + info.mVideoUrl + ", position= " + info.mPostion);
        // The main dex preload on Wi-Fi happens before the URL checks, so it runs even for URLs
        // that are not preloaded.
        if (VideoNetworkStatus.getInstance().isWifiMode()) {
            VideoMainDexPluginSession.getInstance(mAppContext).preLoadMainDex();
        }
        // The "http" prefix check is case-insensitive and also accepts https.
        if (info == null || info.mVideoUrl == null 
                || !info.mVideoUrl.toLowerCase().startsWith("http")
                || VideoManager.getInstance().isMttproxyActive()
                || !VideoSettingManager.getInstance().isVideoPreloadOpen())
            return;
        
        if (VideoNetworkStatus.getInstance().isWifiMode()
                && VideoManager.getInstance().getVideoHost().isEnableLoadImage()) {
            LogUtils.d("H5VideoPlayer", "H5VideoPlayer::preload() url = " + info.mVideoUrl + ", position= " + info.mPostion);
            // The URL already being preloaded is not requested twice.
            if (info.mVideoUrl.equals(getPreloadUrl()))
                return;

            // This changes the caller's info object.
            if (mCurProxy.getProxyType() == 1)
                info.mFromWhere = 1;

            doPreload(info);
        }
        
        // Player type and so preparation happen even off Wi-Fi, once the URL checks pass.
        decidePlayerType();
        if (mSoStatus == -8888) {
            prepareSoIfNeed();
        }
    }

    void rollbackPreDownload(final String preLoadUrl) {
        // Null or empty URLs are ignored. The stop runs on the async executor, not on the caller's
        // thread.
        if (TextUtils.isEmpty(preLoadUrl))
            return;

        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            @Override
            public void run() {
                PreloadManager.getInstance().stopPreloadVideo(preLoadUrl);
            }
        });

    }
}
