package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import com.tencent.common.plugin.exports.QBPluginItemInfo;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.IPluginPrepareListener;
import com.tencent.mtt.video.internal.media.MediaPlayerImpl;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.VideoGestureDispatcher;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.stat.VideoLiveStatData;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;
import com.tencent.mtt.video.internal.wc.PreloadManager;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.tbs.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.tbs.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;
import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.IMTTVideoPlayer;
import com.tencent.tbs.video.export.IPlayerEnvListener;
import com.tencent.tbs.video.export.IX5VideoPlayer;
import com.tencent.tbs.video.export.PlayerEnv;
import java.util.HashMap;
import java.util.List;

public class H5VideoPlayer extends VideoPlayerBase
        implements IMTTVideoPlayer, IX5VideoPlayer, IMediaPlayerInter.OnBufferingUpdateListener,
        IMediaPlayerInter.PlayerListener, IMediaPlayerInter.OnVideoSizeChangedListener,
        IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl, OnPlayConfirmListener, IPluginPrepareListener,
        IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener, IHWDecodeAvailableListenter,
        IMediaPlayerInter.ITvkAdvListener, IMediaPlayerInter.IOnCacheStatusInfoListener,
        IMediaPlayerInter.OnTimedTextListener {
    private boolean mHasBuffered;
    public boolean mIsActive;
    private boolean mIsMiniQb;
    private boolean mIsProxySeeked;
    boolean mPlayStarted;
    private Throwable mPluginLoadException;
    public List<String> mSniffVideoUrlSegs;
    protected int mSaveSeekTime = -1;
    int mNetType = 0;
    int mWebCorePlayerStatus = -1;
    boolean mNotTryUseSystemPlayer = false;
    private boolean mStartFromRetry = false;
    private boolean mDataDirNoSpace = false;
    boolean mIsDestroyed = false;
    IVideoScreenControl iScreenModeControl = null;
    H5VideoInfo mVideoInfo;

    HashMap<String, Integer> mClarityCaches = null;

    int mPausedType = 0;
    private boolean mIsScreenLocked = false;


    private int mDefaultFullScreenMode = 105;
    private long mStartStatTime = -1L;
    private int mSoStatus = -8888;
    private PlayerEnv mPlayerEnv;
    private H5VideoSurfaceCreator mH5SurfaceCreator;
    VideoStatData mVideoStatData;
    VideoLiveStatData mVideoLiveStatData;
    Handler mHandler;

    public String getExtraInfo() {
        String sError = "";
        sError += "startplaytime=" + mStartStatTime + ";";
        sError += "wdpplayertype=" + mPlayerType + ";";
        // Stagefright is checked before MediaCodec and wins when both apply. For example, a known
        // software decode gives "startplaytime=-1;wdpplayertype=…;decodetype=sw;".
        if (mDecodeType != null && mDecodeType != IMediaPlayer.DecodeType.UNKNOW) {
            String strDecodeType = "sw";
            if (mDecodeType.isStageFright()) {
                strDecodeType = "sf";
            } else if (mDecodeType.h264IsMC() || mDecodeType.h265IsMC()) {
                strDecodeType = "mc";
            }
            sError += "decodetype=" + strDecodeType + ";";
        }
        return sError;
    }

    public boolean isSwitchFullScreenPending() {
        return iScreenModeControl.isSwitchFullScreenPending();
    }

    public boolean isMobileNetWork() {
        return VideoNetworkStatus.getInstance().isMobileNetWork();
    }

    boolean isThrdCall() {
        return mPlayerEnv.getPlayerEnvType() == 2;
    }

    @Override
    public ViewGroup getViewContainer() {
        ViewGroup viewGroup = null;
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }

        Window window = activity.getWindow();
        View contentView = null;
        // A lookup exception is swallowed and leaves no container. The decor view is used only
        // when the content view is null.
        try {
            contentView = window.findViewById(android.R.id.content);
            if (contentView == null) {
                contentView = window.getDecorView();
            }
        } catch (Exception e) {
        }
        if (contentView instanceof ViewGroup) {
            viewGroup = (ViewGroup) contentView;
        }
        // env types 1 and 3 give no container when running in mini QB
        if (mPlayerEnv.getPlayerEnvType() == 1
                || mPlayerEnv.getPlayerEnvType() == 3) {
            if (mIsMiniQb) {
                return null;
            }
            return viewGroup;
        }
        return viewGroup;
    }

    @Override
    public Activity getActivity() {
        Context curContext = null;
        // The proxy context is preferred in SDK mode, then the env context. Null is returned when
        // neither is an Activity.
        if (isSdkMode()) {
            curContext = mCurProxy.getContext();
        }
        if (!(curContext instanceof Activity)) {
            curContext = mPlayerEnv.getContext();
        }
        Activity activity = null;
        if (curContext instanceof Activity) {
            activity = (Activity) curContext;
        }
        LogUtils.d("H5VideoPlayer", "curActivty = " + activity);
        return activity;
    }

    public boolean isVideoViewInActivityWm() {
        return iScreenModeControl.isVideoViewInActivityWm();
    }

    public void setGestrueDispatcher(VideoGestureDispatcher dispatcher) {
        iScreenModeControl.setGestrueDispatcher(dispatcher);
    }

    public void addView(View v, ViewGroup.LayoutParams lp) {
        // Does nothing until the video view exists.
        if (mVideoView != null) {
            mVideoView.addView(v, lp);
        }
    }

    public void addViewToFakeFullscreenPanel(View view, ViewGroup.LayoutParams lst, View.OnKeyListener keyListener) {
        // The key listener is set on the panel before the view is added.
        getFakeFullScreenPanel().setOnKeyListener(keyListener);
        getFakeFullScreenPanel().addView(view, lst);
    }

    public void removeView(View v) {
        if (mVideoView != null) {
            mVideoView.removeView(v);
        }
    }

    @Override
    public boolean isSegsUrl() {
        // True only for a list of two or more segments that contains the current URL. A
        // single-segment list gives false.
        if (mSniffVideoUrlSegs != null) {
            if (mSniffVideoUrlSegs.size() > 1) {
                if (mSniffVideoUrlSegs.indexOf(mVideoUrl) > -1) {
                    return true;
                }
            }
        }
        return false;
    }

    public IVideoWebViewProxy getVideoWebViewProxy() {
        return mCurProxy.getH5VideoWebViewProxy();
    }

    public String getVideoSiteName(String host) {
        String siteName = null;
        // Matching is by lower-cased substring and the first match wins. An empty or unmatched
        // host gives null.
        if (!TextUtils.isEmpty(host)) {
            host = host.toLowerCase();
            if (host.indexOf(".tudou.com") != -1) {
                siteName = VideoResources.getString("video_site_name_tudou");
            } else if (host.indexOf("v.qq.com") != -1) {
                siteName = VideoResources.getString("video_site_name_qq");
            } else if (host.indexOf(".letv.com") != -1) {
                siteName = VideoResources.getString("video_site_name_letv");
            } else if (host.indexOf(".sohu.com") != -1) {
                siteName = VideoResources.getString("video_site_name_sohu");
            } else if (host.indexOf(".youku.com") != -1) {
                siteName = VideoResources.getString("video_site_name_youku");
            } else if (host.indexOf(".iqiyi.com") != -1) {
                siteName = VideoResources.getString("video_site_name_iqiyi");
            } else if (host.indexOf(".ku6.com") != -1) {
                siteName = VideoResources.getString("video_site_name_ku6");
            } else if (host.indexOf(".56.com") != -1) {
                siteName = VideoResources.getString("video_site_name_56");
            } else if (host.indexOf(".fun.tv") != -1) {
                siteName = VideoResources.getString("video_site_name_fun");
            } else if (host.indexOf(".pptv.com") != -1) {
                siteName = VideoResources.getString("video_site_name_pptv");
            } else if (host.indexOf(".pps.tv") != -1) {
                siteName = VideoResources.getString("video_site_name_pps");
            } else if (host.indexOf("video.sina.cn") != -1) {
                siteName = VideoResources.getString("video_site_name_sina");
            }
        }
        return siteName;
    }

    public int getNetType() {
        return mNetType;
    }

    /**
     * Holds at most one page. A new webUrl clears the cache, while a repeat webUrl keeps its first
     * clarity and ignores the new value.
     */
    public void cacheClarity(int clarity, String webUrl) {
        if (mClarityCaches == null) {
            mClarityCaches = new HashMap<String, Integer>();
        }
        if (!mClarityCaches.containsKey(webUrl)) {
            mClarityCaches.clear();
            mClarityCaches.put(webUrl, clarity);
        }
    }

    public int getHDClarityCnt() {
        int clarityCount = 0;
        // Returns 0 unless the cached entry belongs to the current page's web URL.
        if (mClarityCaches != null && mVideoInfo != null) {
            Integer obj = mClarityCaches.get(mVideoInfo.mWebUrl);
            if (obj != null) {
                clarityCount = obj.intValue();
            }
        }
        return clarityCount;
    }

    public void reloadUrlInCurWebView(String url) {
        mCurProxy.loadUrl(url, null);
    }

    public String getCpInfo() {
        return null;
    }

    public boolean hasCpInfo() {
        return !TextUtils.isEmpty(getCpInfo());
    }

    public boolean videoCpCan(int feature) {
        Bundle data = new Bundle();
        data.putString("cp_info", getCpInfo());
        return false;
    }

    /**
     * 准备释放系统播放器
     */
    public void releaseWhenHardwareModeAndHwDecode() {
        // Applies only to stagefright decoding in hardware mode. The surface is released before
        // onSurfaceDestroyed so the player sees it as already gone.
        if (mDecodeType != null && mDecodeType.isStageFright()) {
            if (isCurrentHardwareMode()) {
                LogUtils.d("H5VideoPlayer", "resumeWhenHardwareMode, now is HardWareMode");
                // destroy surface
                mSurfaceManager.releaseSurface();
                onSurfaceDestroyed();
            }
        }
    }

    public void resumeWhenHardwareModeAndHwDecode() {
        if (isCurrentHardwareMode()) {
            // Creates only when the current surface is invalid, so repeated resumes don't request
            // a second one. Unlike release, the decode type is not checked here.
            if (!mSurfaceManager.isSurfaceValid()) {
                LogUtils.d("H5VideoPlayer", "resumeWhenHardwareMode, now is HardWareMode");
                mSurfaceManager.requestCreateSurface(mDecodeType, false, isVRMode());
            }
        }
    }

    public Object invokeWebViewClientMiscCallBackMethod(String method, Bundle args) {
        return mCurProxy.invokeWebViewClientMiscCallBackMethod(method, args);
    }

    public void onSurfaceChanged(int width, int height) {
    }

    /**
     * Must list the same modes as the static isFullScreen below.
     */
    public boolean isFullScreen() {
        return getScreenMode() == 102
                || getScreenMode() == 104
                || getScreenMode() == 105;
    }

    public static boolean isFullScreen(int screenMode) {
        return screenMode == 102
                || screenMode == 105
                || screenMode == 104;
    }

    /**
     * 获取默认全屏模式
     */
    public int getDefaultFullscreenMode() {
        int toWhichScreen = getFullScreenModeByVideoSize();
        // Returning -1 means the video size gave no answer, and the fallback is
        // mDefaultFullScreenMode (105).
        if (toWhichScreen == -1) {
            toWhichScreen = mDefaultFullScreenMode;
        }
        return toWhichScreen;
    }

    public void setScreenLockStatus(boolean isLocked) {
        // Acts only on a change. The lock flag is stored in every screen mode, but rotation is
        // requested only in modes 105 and 102.
        if (mIsScreenLocked != isLocked) {
            if (getScreenMode() == 105
                    || getScreenMode() == 102) {
                if (isLocked) {
                    // Width greater than height means the device is held sideways. Without an
                    // activity the rotation defaults to ROTATION_90, which requests 6.
                    if (DeviceUtils.getWidth(mPlayerEnv.getContext()) > DeviceUtils.getHeight(mPlayerEnv.getContext())) {
                        // 手机横置
                        int clockWise = Surface.ROTATION_90;
                        if (getActivity() != null) {
                            clockWise = getActivity().getWindowManager().getDefaultDisplay().getRotation();
                        }
                        if (Surface.ROTATION_270 == clockWise) {
                            requestRotate(getPlayerId(), 5);
                        } else {
                            requestRotate(getPlayerId(), 6);
                        }
                    } else {
                        // 手机竖置
                        requestRotate(getPlayerId(), 3);
                    }
                } else {
                    // Unlocking requests 4 from mode 105 and 2 from mode 102.
                    if (getScreenMode() == 105) {
                        requestRotate(getPlayerId(), 4);
                    } else if (getScreenMode() == 102) {
                        requestRotate(getPlayerId(), 2);
                    }
                }
            }
            mIsScreenLocked = isLocked;
        }
    }

    public void onPause(Activity act) {
        if (!mIsDestroyed) {
            onActivityPause(act);
        }
    }

    public void onResume(Activity act) {
        if (!mIsDestroyed) {
            onActivityResume(act, true);
        }
    }

    /**
     * Exits play on destroy only for env types 5 and 6 while in full screen.
     */
    public void onDestroy(Activity act) {
        if (!mIsDestroyed && (mPlayerEnv.getPlayerEnvType() == 5
                || mPlayerEnv.getPlayerEnvType() == 6) && isFullScreen()) {
            doExitPlay(false);
        }

    }

    public void onAudioFocusLost() {
        // The paused type is raised to at least 2 and never lowered, so a pause with a higher type
        // keeps its value.
        if (mPausedType < 2) {
            mPausedType = 2;
        }
        dispatchPause(2);
    }

    public void onSurfaceTextureCreated(Object surface) {
        mH5SurfaceCreator.onSurfaceTextureCreated(surface);
    }

    public void onAudioFocusGain() {
        // Resumes only when the activity is active, the surface is available, the state is 2, and
        // the paused type is at most 2. A pause with a higher type is not undone by regaining
        // focus.
        if (VideoManager.getInstance().isActivityActived() && mIsOnSurfaceAvailable) {
            if (mCurrentState == 2 && mIsActive && !mIsDestroyed
                    && mPausedType <= 2) {
                // In the background, play resumes only in screen mode 103. Every other mode stays
                // paused.
                if (mPlayerEnv.isAppBackground() && getScreenMode() != 103) {

                } else {
                    dispatchPlay(2);
                }
            }
        }
    }

    @Override
    public int getVideoWidth() {
        return mPlayer != null ? mPlayer.getVideoWidth() : 0;
    }


    @Override
    public void onReqEpisodesCompleted() {
    }

    @Override
    public int getVideoHeight() {
        return mPlayer != null ? mPlayer.getVideoHeight() : 0;
    }

    public void stopPreloadVideo() {
        // The URL is read once on the calling thread. The stop itself runs on the async executor.
        final String preloadUrl = getPreloadUrl();
        if (!TextUtils.isEmpty(preloadUrl)) {
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                @Override
                public void run() {
                    PreloadManager.getInstance().stopPreloadVideo(preloadUrl);
                }
            });
        }
    }

    private float mLeftVolume = 1.0f, mRightVolume = 1.0f;

    public void setVolume(float leftVolume, float rightVolume) {
        // The mute flag in this log reflects the previous left volume, since the new one is
        // assigned afterwards.
        LogUtils.d("H5VideoPlayer", "setVolume leftVolume = " + leftVolume + ",rightVolume:" + rightVolume + " mPlayer: "
                + mPlayer + " Mute: " + (this.mLeftVolume <= 0.0f) + " getScreenMode " + getScreenMode());
        this.mLeftVolume = leftVolume;
        this.mRightVolume = rightVolume;
        reloadVolume();
    }

    /**
     * The caller's volume applies only in modes 101 and 107. Other modes play at 1,1, and the
     * stored values are kept, so they return on switching back.
     */
    public void reloadVolume() {
        if (mPlayer != null) {
            if (getScreenMode() == 101
                    || getScreenMode() == 107) {
                mPlayer.setVideoVolume(mLeftVolume, mRightVolume);
            } else {
                mPlayer.setVideoVolume(1, 1);
            }
        }
    }

    public boolean supportOpt() {
        if (mPlayerEnv.getPlayerEnvType() == 5 || mClientSelfProvidePlayer) {
            return false;
        }
        return true;
    }

    @Override
    public void onHwDecodeAvailable() {
        LogUtils.d("H5VideoPlayer", "onHwDecodeAvailable");
        // Nothing is sent unless a 211 is already queued. The queued copy is removed and replaced
        // by an immediate one, so a delayed show runs now and runs only once.
        if (mHandler.hasMessages(211)) {
            LogUtils.d("H5VideoPlayer", "onHwDecodeAvailable has SHOWVIDEOVIEW msg");
            mHandler.removeMessages(211);
            mHandler.sendEmptyMessage(211);
        }
    }

    public void setExtraAbilityHolder(IVideoExtraAbilityControllerHolder holder) {
    }

    @Override
    public void onPluginDownloadProgress(String localId, int total, int progress) {
        if (mPlayStarted) {
            LogUtils.d("H5VideoPlayer", "PlayerSession, onDownloadProgress  progress = " + progress + "%");
            Message msg = mHandler.obtainMessage(110);
            msg.arg1 = progress;
            msg.sendToTarget();
        }
    }

    @Override
    public void onPluginDownloadStart(String localId, int size) {
        if (mPlayStarted) {
            LogUtils.d("H5VideoPlayer", "PlayerSession, onDownloadStart  totalSize = " + size);
            Message msg = mHandler.obtainMessage(109);
            msg.arg1 = size;
            msg.sendToTarget();
        }
    }

    @Override
    public void onPluginPrepareFinished(String localId, QBPluginItemInfo info, int status, int loadState,
                                        Throwable throwable) {
        LogUtils.d("H5VideoPlayer", "PlayerSession, onPrepareFinished status = " + status + " errorCode = " + loadState);
        // The listener is removed before anything else, so each registration gets exactly one
        // finish callback.
        WonderPlayerSoSession.getInstance(mAppContext).removeListener(this);
        mPluginLoadException = throwable;
        mStartFromRetry = false;
        // Only the first loadState is logged. A later retry that finishes again does not overwrite
        // it.
        if (!mVideoStatData.hasJavaLog("downloadSoError")) {
            mVideoStatData.putJavaLog("downloadSoError", loadState);
        }
        // Success stores 0 and failure stores loadState rather than status, so mSoStatus holds the
        // plugin's own code after a failed load.
        mSoStatus = status == 0 ? status : loadState;
        // Cancels the message posted one second after onPluginPrepareStart, so 111 is only
        // delivered when preparing takes longer than that delay.
        mHandler.removeMessages(111);
        // Stats and state fields above are updated even when play has not started. Only the
        // handler messages depend on mPlayStarted.
        if (mPlayStarted) {
            if (status == 0) {
                mNotTryUseSystemPlayer = false;
                mDataDirNoSpace = false;
                showVideoInMsg();
            } else {
                // On failure, loadState 3014 is the only value that sets mDataDirNoSpace. A
                // successful load clears it again.
                if (loadState == 3014) {
                    mDataDirNoSpace = true;
                }
                // The failure is passed on as message 213, with arg1 fixed at 201 and the plugin's
                // loadState in arg2.
                Message msg = mHandler.obtainMessage(213);
                msg.arg1 = 201;
                msg.arg2 = loadState;
                mHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onPluginPrepareStart(String localId) {
        if (mPlayStarted) {
            LogUtils.d("H5VideoPlayer", "PlayerSession, onPrepareStart ");
            Message msg = mHandler.obtainMessage(111);
            // Delivered after 1000 ms unless onPluginPrepareFinished removes it first.
            mHandler.sendMessageDelayed(msg, 1 * 1000);
        }
    }

    public int getPortraitFullScreenMode() {
        // Fake full screen gives 107, and otherwise 104.
        return mIsCurrentFakeFullscreenMode ? 107 : 104;
    }

    private void doOnPrepared(IMediaPlayerInter mp) {
        // The base class handles prepare first, so the stats and seek below see its state.
        super.onPrepared(mp);

        mHasBuffered = true;

        int width = mp.getVideoWidth();
        int height = mp.getVideoHeight();
        IMediaPlayer.DecodeType decodeType = IMediaPlayer.DecodeType.UNKNOW;
        // Without a player the stats receive UNKNOW as the decode type.
        if (mPlayer != null) {
            decodeType = mPlayer.getCurPlayerDecodeType();
        }
        mVideoStatData.statOnPrepared(this, mp, width, height, decodeType);
        mVideoLiveStatData.statOnPrepared(this, mp, width, height, decodeType);
        LogUtils.d("H5VideoPlayer", "onPrepared seekTo mSaveSeekTime=" + mSaveSeekTime + ";mIsProxySeeked="
                + mIsProxySeeked);
        // The default of -1 and a value of 0 both skip the restore. A proxy-driven seek goes
        // through seek, and any other seek uses seekTo without the extra flag.
        if (mSaveSeekTime > 0) {
            if (mIsProxySeeked) {
                seek(mSaveSeekTime);
            } else {
                LogUtils.d("H5VideoPlayer", "onPrepared seekTo mSaveSeekTime=" + mSaveSeekTime);
                seekTo(mSaveSeekTime, false);
            }
        }

        statIp();
        if (mIsOnSurfaceAvailable) {
            // Inline mode 101 pauses when the page may not play. A non-zero web core status also
            // pauses, and only status 0 starts playback.
            if (getScreenMode() == 101 && !canPagePlay()) {
                pause(false, true);
            } else if (mWebCorePlayerStatus != 0) {
                pause(false, true);
            } else {
                start();
            }
            // Runs even after start(), so a prepare that completes while the activity is inactive
            // ends paused.
            if (!VideoManager.getInstance().isActivityActived()) {
                dispatchPause(2);
            }

            if (isLiveStreaming()) {
                // Posted through the handler with no delay, so it runs after this method returns.
                mHandler.sendEmptyMessageDelayed(119, 0);
            }
        } else {
            LogUtils.d("H5VideoPlayer", "H5VideoPlayer::onPrepared(), mReleased = true, return");
        }
    }


    /**
     * Zero and the listed codes are not errors. Every other value, positive ones included, counts
     * as an error.
     */
    public static boolean isErrorCode(int code) {
        return (code != -21022)
                && (code != -21023)
                && !(code == -21035)
                && !(code == -21036)
                && (code != 0)
                && (code != -21044);
    }

    public static boolean isErrorCodeNeedNotifyCore(int code) {
        if (isErrorCode(code)) {
            if (code == -20999) {
                return false;
            }
            // Only codes of -20400 and below reach the core, and -20999 is excluded. For example,
            // -21000 gives true, while -20399 and -21022 give false.
            if (code < -20399) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onMediaPlayerCreated() {
        statWdpInfo();
    }

    @Override
    public void onCacheStatusInfo(int time, String cachedFileName, Bundle info) {
        // The time argument is checked as an error code. It is raised through onError only before
        // playback has reached a played state, and is dropped afterwards.
        if (isErrorCodeNeedNotifyCore(time)) {
            if (isPlayedState()){

            }else {
                super.onError(null, time, 0, null);
            }
            return;
        }
    }

    @Override
    public void onDepInfo(IMediaPlayerInter mp, String info) {
        statTitle(mVideoStatData);
        mVideoStatData.putJavaLog("wdpdecoder", info);
    }

    @Override
    public void requestCreateSurface() {
        if (mDecodeType != null) {
            mSurfaceManager.requestCreateSurface(mDecodeType, false, isVRMode());
        }
    }

    public boolean isVideoPortraitMode() {
        // Everything except 102 counts as portrait, including the default 105.
        return getDefaultFullscreenMode() != 102;
    }

    public String getSnapshotVideoUrl() {
        LogUtils.d("share", "H5VideoPlayer.getSnapshotVideoUrl isWonderPlayer() = " + isWonderPlayer());
        String snapShotUrl = null;
        if (isWonderPlayer()) {
            // Assumes that when isWonderPlayer() is true, mPlayer is a MediaPlayerImpl wrapping a
            // WonderPlayer. Otherwise the casts throw.
            WonderPlayer player = (WonderPlayer) ((MediaPlayerImpl) mPlayer).getMediaPlayer();
            snapShotUrl = player.getCurrentVideoFrameUrl();
            LogUtils.d("H5VideoPlayer", "getSnapshotVideoUrl:" + snapShotUrl);
        }
        return snapShotUrl;
    }

    public String getData(int Id) {
        return mPlayer != null ? mPlayer.getData(Id) : "";
    }

    private boolean mIsCurrentFakeFullscreenMode;

    public boolean isDefaultportrait() {
        return mIsDefaultportrait;
    }

    private boolean mIsDefaultportrait = false;

    public ILiteWndGestureEventHandler getLiteWndGestureEventHandler() {
        return iScreenModeControl.getLiteWndGestureEventHandler();
    }

    public VideoSurfaceCreatorBase getNatvieSurfaceCreator() {
        // Views are initialised first so mVideoView exists before it is read.
        initViews();
        return mVideoView.getNativeSuraceCreator();
    }

    private VideoWindowManager mRenderWindowMgr;

    public View getRenderWindowView() {
        return mRenderWindowMgr.getRenderWindowView();
    }
}
