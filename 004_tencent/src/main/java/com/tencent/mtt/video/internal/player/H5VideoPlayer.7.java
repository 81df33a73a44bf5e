package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.video.internal.controller.vr.VideoVRController;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.IPluginPrepareListener;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.DomainUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.tbs.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.tbs.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.tbs.video.browser.export.db.VideoDbUtils;
import com.tencent.tbs.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.tbs.video.export.FeatureSupport;
import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.IMTTVideoPlayer;
import com.tencent.tbs.video.export.IPlayerEnvListener;
import com.tencent.tbs.video.export.IX5VideoPlayer;
import com.tencent.tbs.video.export.PlayerEnv;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer, IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener, IMediaPlayerInter.OnVideoSizeChangedListener, IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl, OnPlayConfirmListener, IPluginPrepareListener, IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener, IHWDecodeAvailableListenter, IMediaPlayerInter.ITvkAdvListener, IMediaPlayerInter.IOnCacheStatusInfoListener, IMediaPlayerInter.OnTimedTextListener {

    public boolean mIsActive;
    private boolean mIsMiniQb = false;
    private boolean mSeekByUser;
    private boolean mShowDlgFailedWhenTriggerPlay;
    String mVideoFrom;
    H5VideoInfo mVideoInfo;
    private int mVarIndex = -1;
    String mVideoTitle = "";
    protected int mSaveSeekTime = -1;
    public H5VideoEpisoder mEpisoder = null;
    FeatureSupport mFeatureSupport = null;
    int mSniffVideoID = -1;
    protected boolean mShouldRetry = false;
    int m2G3GPauseState = 0;
    public int mActivityState = 1;
    boolean mIsShowDlgToConfirm = true;
    int mWebCorePlayerStatus = -1;
    int mErrorCodeBeforeSwitchSys = 0;
    public int mCurrentHDClarity = 0;
    public boolean mVideoIsSwitchingHD = false;
    private int mPlayerState = 0;
    boolean mIsDestroyed = false;
    IVideoScreenControl iScreenModeControl = null;
    public int mCurrentClassifyId = -1;
    public Long mCurrentLiveID = -1L;
    public boolean mLivePlay = false;
    private int mVideoFrameMode = 2;
    int mPausedType = 0;
    private int mDefaultFullScreenMode = 105;
    private VideoVRController mVideoVRController = null;
    private PlayerEnv mPlayerEnv;
    VideoStatData mVideoStatData;
    public H5VideoMediaController mMediaController;
    Handler mHandler;

    public void seek(int pos) {
        LogUtils.d("H5VideoPlayer", "H5VideoPlayer::seek(): mCurrentState=" + mCurrentState + " ,pos=" + pos);
        // Destroyed players, negative positions and a missing player are ignored.
        if (!mIsDestroyed && pos >= 0 && mPlayer != null) {
            if (mCurrentState == 2) {
                // A download paused on a mobile network resumes only for a user seek while paused
                // on a remote file with no confirm dialog pending.
                if (isMobileNetWork() && !isLocalOrCachedFile(mVideoUrl) && m2G3GPauseState != 0 && !mIsShowDlgToConfirm && mSeekByUser && !isPlaying()) {
                    resumeDownload(false);
                    reset2G3GPauseState();
                }
                if (mIsOnSurfaceAvailable) {
                    mPlayer.seekTo(pos);
                } else {
                    mCurProxy.onSeekComplete(0);
                }
                if (mSeekByUser) {
                    // Cleared after one use so later seeks do not start playback.
                    mSeekByUser = false;
                    if (!isPlaying()) {
                        dispatchPlay(1);
                        // Proxy type 1 gets the same position again after play has been
                        // dispatched.
                        if (mCurProxy.getProxyType() == 1) {
                            LogUtils.d("H5VideoPlayer", "seek seekTo pos=" + pos);
                            seekTo(pos, false);
                        }
                    }
                }
            } else {
                // Not yet in state 2: the position is kept and applied later.
                mSaveSeekTime = pos;
            }
        }
    }

    public boolean isPlayedState() {
        // Player states 3, 4 and 6 all count as played.
        return (mPlayerState == 3 || mPlayerState == 6 || mPlayerState == 4);
    }

    public boolean supportLiteWnd() {
        // The debug environment enables the lite window whatever the other checks say.
        if (isDebugEnv()) {
            return true;
        }
        if (!mFeatureSupport.support(256L) || isStandardFullScreen() || DeviceUtils.isSmartisanOS() || isVRMode() || isMiniQb()) {
            return false;
        }
        boolean installedQb = PackageUtils.isQbAppInstalled(mAppContext);
        if (!installedQb && isSdkMode() && (getScreenMode() == 101) && DomainUtils.isWebUrlDisablePageLiteWndBtn(mWebUrl)) {
            return false;
        }
        // Env type 5 depends only on the app being installed.
        if (mPlayerEnv.getPlayerEnvType() == 5) {
            return installedQb;
        }
        if (isSdkMode() && !installedQb) {
            return suportGuidetoDownloadQb() && VideoSettingManager.getInstance().canLiteWndDownloadQb();
        }
        return true;
    }

    private boolean suportGuidetoDownloadQb() {
        return PackageUtils.isWeiXinHost(mAppContext) || PackageUtils.isQQHost();
    }

    public boolean isMiniQb() {
        return mIsMiniQb;
    }

    @Override
    public void onUpdateSurface(IMediaPlayer.PlayerType playerType, int decodeType, int errorCode, int windowVar) {
        mVideoStatData.putJavaLog("PlayerState", 15);
        mPlayerType = playerType;
        IMediaPlayer.DecodeType decode_type = IMediaPlayer.DecodeType.valueOf(decodeType);
        // The controller is reset before the new surface is shown.
        mMediaController.onReset();
        mVarIndex = windowVar;
        if (mVideoView != null) {
            showVideo(decode_type, true);
        }
        if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
            mErrorCodeBeforeSwitchSys = errorCode;
            // Keeps the last digit of the previous result and puts the error code in front of a
            // fixed 10, e.g. errorCode -3 with a previous result of 7 gives 3*100 + 10 + 7 = 317.
            mVideoStatData.mErrorResult = Math.abs(mErrorCodeBeforeSwitchSys) * 100 + 10 + (mVideoStatData.mErrorResult % 10);
        }
        mVideoStatData.statInfo(mPlayer, decode_type);
    }

    public void onActivityPause(Activity activity) {
        LogUtils.d("H5VideoPlayer", "onActivityPause");
        if (isVideoViewMountedActivtiy(activity)) {
            // Only on SDK versions below 14 and when screen mode is not 103.
            if (mPlayer != null && iScreenModeControl.getScreenMode() != 103 && (DeviceUtils.getSdkVersion() < 14)) {
                mPlayer.set_pause_when_back();
            }
            autoPauseIfNeed();
        }
        // Set even when the paused activity is not the one holding the video view.
        mActivityState = 4;
        if (mVideoVRController != null) {
            mVideoVRController.notifyActivityPause(activity);
        }
    }

    public void onCallRingPause() {
        if (!mIsDestroyed) {
            LogUtils.d("H5VideoPlayer", "onCallRingPause");
            doPause();
            dispatchPause(1);
            mVideoStatData.recordRealPlayTime();
        }
    }

    public void autoPauseIfNeed() {
        doAutoPause();
    }

    private void doAutoPause() {
        if (mPausedType < 1) {
            mPausedType = 1;
        }
        dispatchPause(2);
    }

    public void onActivityResume(Context context, boolean isActivityForground) {
        LogUtils.d("H5VideoPlayer", "onActivityResume");
        mActivityState = 3;
        if (null != context) {
            boolean full = false;
            if (mFeatureSupport.support(128L) && isActivityForground) {
                full = true;
            }
            // Screen mode 103 goes to full screen only with feature 128 and a foreground activity.
            if (iScreenModeControl.getScreenMode() == 103 && full) {
                iScreenModeControl.switchScreen(getDefaultFullscreenMode(), true);
            } else if (iScreenModeControl.isSwitchFullScreenPending()) {
                iScreenModeControl.switchScreen(getDefaultFullscreenMode(), true);
                // Marks the full screen as entered from background so a later back press moves the
                // task back.
                iScreenModeControl.setIsFullScreenFromBackground(true);
            }
            if (mShowDlgFailedWhenTriggerPlay) {
                showPlayConfirmMttDlg();
            }
        }
        // Redraw the video view shortly after resuming while it is shown in the window manager
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again when the runnable fires, 500 ms later, since the view may be gone.
                if (mVideoView != null && iScreenModeControl.isVideoViewInWm()) {
                    mVideoView.invalidate();
                }
            }
        }, 500);
        // A pending retry after the system player was released suppresses auto play.
        if ((isVideoViewMountedActivtiy((context == null ? mPlayerEnv.getContext() : context)) || iScreenModeControl.getScreenMode() == 103 || isSdkMode()) && !mShouldRetry) {
            resumeWhenHardwareModeAndHwDecode();
            autoPlayIfNeed();
        }
        if (isFullScreen()) {
            mPlayerEnv.resumePlayerRotateStatus();
        }
        if (mVideoVRController != null) {
            mVideoVRController.notifyActivityResume();
        }
    }

    boolean isVideoViewMountedActivtiy(Context context) {
        boolean videoViewMountedActivity = false;
        if (mCurProxy.getProxyType() == 1 && !iScreenModeControl.isVideoViewInWm()) {
            // Contexts are compared by identity.
            videoViewMountedActivity = (mCurProxy.getContext() == context);
        } else {
            videoViewMountedActivity = iScreenModeControl.isVideoViewInWm() ? isVideoActivity(context) : false;
        }
        return videoViewMountedActivity;
    }

    public void autoPlayIfNeed() {
        LogUtils.d("H5VideoPlayer", "autoPlayIfNeed =  mPlayerState = " + mPlayerState + ", mCurrentState = " + mCurrentState + ", mIsOnSurfaceAvailable = " + mIsOnSurfaceAvailable);

        // States 4 and 6 block auto play, as do a missing surface and a state other than 2.
        if (mIsOnSurfaceAvailable && (mCurrentState == 2) && (mPlayerState != 4) && (mPlayerState != 6)) {
            dispatchPlay(2);
        }
    }

    public boolean isVideoPlaying() {
        return isPlaying();
    }

    @Override
    public void releaseVideo(int playerType, boolean force) {
        // Saved before releasing so playback can resume from here.
        mSaveSeekTime = getCurrentPosition();
        LogUtils.d("H5VideoPlayer", "mSaveSeekTime = " + mSaveSeekTime);

        if (IMediaPlayer.PlayerType.SYSTEM_PLAYER.value() == playerType)  {
            stopPlay(force);
            // Marks a retry so resume and screen-on do not auto play.
            mShouldRetry = true;
        } else if(IMediaPlayer.PlayerType.WONDER_PLAYER.value() == playerType) {
            if (mVideoView != null) {
                mVideoView.setNextWindowToken(true);
            }
            release(force);
        } else if (-1 == playerType) {
            // Type -1 only resets the state and releases nothing.
            mCurrentState = 0;
        }
    }

    public boolean renderRelease() {
        if (mIsDestroyed) {}
        // Always false.
        return false;
    }

    public IMediaPlayer.PlayerType getPlayerType() {
        return mPlayer == null ? IMediaPlayer.PlayerType.UNKNOW : mPlayer.getPlayerType();
    }

    public void onScreenOff() {
        LogUtils.d("H5VideoPlayer", "onScreenOff");
        // The pause state becomes 5 only from 0, or from 6 while the activity is paused.
        if ((mActivityState == 4 && m2G3GPauseState == 6) || (m2G3GPauseState == 0)) {
            m2G3GPauseState = 5;
        }

        iScreenModeControl.restoreViewAfterChangeWnd();

        if (mIsOnSurfaceAvailable && mCurrentState == 2) {
            dispatchPause(2);
        }
    }

    public void onScreenOn() {
        LogUtils.d("H5VideoPlayer", "onScreenOn");
        // 如果全局界面不处于前台
        if (mPlayerEnv.isAppBackground() && !mShouldRetry) {
            resumeWhenHardwareModeAndHwDecode();
            autoPlayIfNeed();
        }
        // A client-provided player auto plays whether or not the app is in background.
        if (mClientSelfProvidePlayer) {
            autoPlayIfNeed();
        }
    }

    public void makeText(String text) {
        if (mIsActive) {
            mMediaController.makeText(text);
        }
    }

    public void onBackPressed() {
        if (!mIsDestroyed) {
            mVideoStatData.putJavaLog("PlayerState", 11);
            doExitPlay(false);

            if (!mPlayerEnv.handleBackPress()) {
                moveTaskBgIfFromBackGround();
            }
        }
    }

    protected void moveTaskBgIfFromBackGround() {
        if (iScreenModeControl.isFullScreenFromBackground()) {
            moveTaskBackground();
            iScreenModeControl.setIsFullScreenFromBackground(false);
        }
    }

    public void activePlayer() {
        boolean isActive = mIsActive;
        mIsActive = true;
        // The render window is shown only on the inactive-to-active transition; message 130 is
        // sent on every call.
        if (mVideoView != null && (!isActive)) {
            mVideoView.showRenderWindowView();
        }
        mHandler.sendEmptyMessage(130);
    }

    public void onApplicationStop() {
        iScreenModeControl.putLiteWndToRightSize();
    }

    @Override
    public void playEpisode(final H5VideoEpisodeInfo episodeInfo, boolean fromDlna) {
        fillParams(episodeInfo, fromDlna);
        // Proxy type 1 hands the episode to the host; otherwise reset and play are posted so the
        // poster shows first.
        if (mCurProxy.getProxyType() == 1) {
            mEpisoder.saveLastPlayInfoIfNeed();
            VideoManager.getInstance().getVideoHost().switchMttProxy(episodeInfo);
        } else {
            showPosterIfNeed();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    reset();
                    playEpisode(episodeInfo);
                }
            });
        }
    }

    public void showPosterIfNeed() {
        if (mVideoView != null && getViewContainer() == null) {
            mVideoView.showPoster();
        }
    }

    protected void fillParams(H5VideoEpisodeInfo baseEpisoder, boolean fromDlna) {
        int seekTo = baseEpisoder.mPlayedTime;
        if (fromDlna && seekTo > 0) {
            baseEpisoder.mPlayedTime = seekTo;
        }

        // Created when missing so the keys below are always written; initParams reads them back.
        if (baseEpisoder.mExtraData == null) {
            baseEpisoder.mExtraData = new Bundle();
        }
        baseEpisoder.mExtraData.putInt("sniffId", mSniffVideoID);
        baseEpisoder.mExtraData.putInt("hasProxy", mVideoStatData.mHasProxy);
        // Screen mode 0 is replaced by the default full-screen mode.
        baseEpisoder.mExtraData.putInt("screenMode", (iScreenModeControl.getScreenMode() == 0) ? getDefaultFullscreenMode() : iScreenModeControl.getScreenMode());
        baseEpisoder.mExtraData.putInt("frameMode", mVideoFrameMode);
    }

    public void playEpisode(H5VideoEpisodeInfo baseEpisoder) {
        // An empty web url reports error 206 and plays nothing.
        if (baseEpisoder == null || TextUtils.isEmpty(baseEpisoder.mWebUrl)) {
            LogUtils.d("H5VideoPlayer", "playEpisode null return!");
            mMediaController.makeText(VideoResources.getString("video_error_adress"));
            sendErrorToUI(206, 0);
            return;
        }

        if (!TextUtils.isEmpty(baseEpisoder.mWebUrl)) {
            mWebCorePlayerStatus = 0;
            int screenMode = initParams(baseEpisoder);
            mVideoInfo = VideoManager.initH5VideoFromEpisodeInfo(baseEpisoder, null);
            mEpisoder.setEpisode(baseEpisoder);
            String videoUrl = baseEpisoder.mWebUrl;
            // 0: play the video url, 1: open the web url
            int openWeb = 0;
            if (baseEpisoder.mDramaType == 1 || baseEpisoder.mDramaType == 2) {
                openWeb = 1;
            }

            final H5VideoVisitInfo videoInfo = VideoManager.getInstance().getDataManager().getVideoVisitInfo(baseEpisoder.mVideoId);
            if (videoInfo != null) {
                mCurrentHDClarity = videoInfo.mDramaHD;
                if (openWeb != 0 && !TextUtils.isEmpty(baseEpisoder.mVideoUrl)) {
                    boolean hasPrefix = false;
                    int clarity = 0;
                    // A url like "clarity2abc" yields clarity 2 from the single character after
                    // the 7-letter prefix.
                    if (baseEpisoder.mVideoUrl.startsWith("clarity")) {
                        hasPrefix = true;
                        int s = "clarity".length();
                        CharSequence c = baseEpisoder.mVideoUrl.subSequence(s, s + 1);
                        if (c != null) {
                            clarity = StringUtils.parseInt(c.toString(), 0);
                        }
                    }

                    LogUtils.d("H5VideoPlayer", "mCurrentHDClarity = " + mCurrentHDClarity + ",clarityOfVideoUrl = " + clarity);
                    // 43200000 ms is 12 hours; the stored clarity is reused only for a visit
                    // within that window whose clarity matches the url prefix.
                    if (((System.currentTimeMillis() - videoInfo.mVisitTime) < 43200000L) && (mCurrentHDClarity == clarity)) {
                        if (hasPrefix) {
                            // Drops the prefix and its one digit, so "clarity2abc" becomes "abc".
                            baseEpisoder.mVideoUrl = baseEpisoder.mVideoUrl.substring("clarity".length() + 1);
                        }
                        openWeb = 0;
                    }
                }
            }

            if (openWeb == 0) {
                videoUrl = baseEpisoder.mVideoUrl;
            }

            switch (openWeb) {
            case 1:
                //go to web; do nothing
                break;

            case 0:
            default:
                doPlayVideoUrl(videoUrl, null, screenMode);
                break;
            }
            // The wake lock is taken on both branches, even when nothing is played here.
            acquireWakeLock();
        } else if (StringUtils.parseLong(baseEpisoder.mVideoId, 0L) <= 0L || VideoDbUtils.getSrcFromDramaId(baseEpisoder.mDramaId) <= 0) {
            LogUtils.d("H5VideoPlayer", "playEpisode null return!");
            mMediaController.makeText(VideoResources.getString("video_error_adress"));
            sendErrorToUI(206, 0);
            return;
        } else {
            playVideoId(baseEpisoder.mVideoId, VideoDbUtils.getSrcFromDramaId(baseEpisoder.mDramaId), baseEpisoder.mSubId);
        }
    }

    @Override
    public int getCurrentHDClarity() {
        return mCurrentHDClarity;
    }

    private int initParams(H5VideoEpisodeInfo episodeInfo) {

        int screenMode = 0;
        if (episodeInfo != null && episodeInfo.mExtraData != null) {
            int hostDefaultFullscreenMode = VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode();
            // Missing keys fall back to the host default; getInt without a default returns 0.
            screenMode = episodeInfo.mExtraData.getInt("screenMode", hostDefaultFullscreenMode);
            if (isFullScreen(screenMode)) {
                // A full-screen mode from the extras becomes the default full-screen fallback.
                hostDefaultFullscreenMode = screenMode;
            }
            mDefaultFullScreenMode = episodeInfo.mExtraData.getInt("defaultFullscreenMode", hostDefaultFullscreenMode);
            mSniffVideoID = episodeInfo.mExtraData.getInt("sniffId");
            mVideoStatData.mHasProxy = episodeInfo.mExtraData.getInt("hasProxy");
            mVideoIsSwitchingHD = episodeInfo.mExtraData.getBoolean("switchHD", false);
            final int frameMode = episodeInfo.mExtraData.getInt("frameMode");

            // Only frame modes 1 to 4 are taken; anything else keeps the current value.
            if (frameMode >= 1 && frameMode <= 4) {
                mVideoFrameMode = frameMode;
            }
            if (mVideoFrameMode == 0) {
                mVideoFrameMode = 2;
            }
            if (mVideoView != null) {
                mVideoView.setFrameMode(mVideoFrameMode);
            }
        }

        // Still 0 when there are no extras or the extras held 0.
        if (screenMode == 0) {
            screenMode = VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode();
        }
        return screenMode;
    }

    public void playLive(final H5VideoInfo videoInfo) {
        if (mCurProxy.getProxyType() == 1) {
            // Proxy type 1 hands the live video to the host with the current screen mode.
            videoInfo.mScreenMode = getScreenMode();
            videoInfo.mExtraData.putInt("defaultFullScreenMode", mDefaultFullScreenMode);
            VideoManager.getInstance().getVideoHost().play(videoInfo);
        } else {
            // Set before the post so it is already true when the runnable runs.
            mLivePlay = true;
            showPosterIfNeed();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    reset();
                    mCurrentClassifyId = videoInfo.mCurrentClassifyId;
                    mCurrentLiveID = videoInfo.mCurrentLiveID;
                    play(videoInfo, 1);
                }
            });
        }
    }

    public H5VideoEpisodeInfo getEpisodeInfo() {
        return mEpisoder.getEpisodeInfo();
    }

    public void setEpisodeInfo(H5VideoEpisodeInfo episodeInfo) {
        mEpisoder.setEpisode(episodeInfo);
    }

    public boolean hasEpisodes() {
        // Feature 8 gates episodes; without it the answer is false whatever the episode info
        // holds.
        if (!mFeatureSupport.support(8L)) {
            return false;
        }

        H5VideoEpisodeInfo episodeInfo = getEpisodeInfo();
        return (episodeInfo != null && episodeInfo.hasEpisodes()) ;
    }

    public boolean isShowEpisodesButton() {
        boolean show = false;
        if (mFeatureSupport.support(8L)) {
            H5VideoEpisodeInfo episodeInfo = getEpisodeInfo();
            show = episodeInfo != null && episodeInfo.hasEpisodes();
        }

        return show;
    }

    public String getVideoFromSp() {
        // Title and source are regenerated on every call.
        generateVideoTitleAndFrom();
        return mVideoFrom;
    }

    @Override
    public String getVideoTitle() {
        generateVideoTitleAndFrom();
        return mVideoTitle;
    }
}
