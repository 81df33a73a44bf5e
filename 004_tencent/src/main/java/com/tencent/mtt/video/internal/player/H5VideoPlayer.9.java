package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.RotateManager;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.IPluginPrepareListener;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.wc.PreloadManager;
import com.tencent.mtt.video.internal.wc.PreloadStat;
import com.tencent.tbs.common.stat.TBSStatManager;
import com.tencent.tbs.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.tbs.video.browser.export.player.ILocalFileLister;
import com.tencent.tbs.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.tbs.video.export.FeatureSupport;
import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.IMTTVideoPlayer;
import com.tencent.tbs.video.export.IPlayerEnvListener;
import com.tencent.tbs.video.export.IX5VideoPlayer;
import com.tencent.tbs.video.export.PlayerEnv;
import com.tencent.tbs.video.export.VideoProxyDefault;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer,
        IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener,
        IMediaPlayerInter.OnVideoSizeChangedListener, IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl,
        OnPlayConfirmListener, IPluginPrepareListener, IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener,
        IHWDecodeAvailableListenter, IMediaPlayerInter.ITvkAdvListener, IMediaPlayerInter.IOnCacheStatusInfoListener,
        IMediaPlayerInter.OnTimedTextListener {

    H5VideoInfo mVideoInfo;
    public boolean mIsActive;
    public H5VideoEpisoder mEpisoder;

    FeatureSupport mFeatureSupport;

    private String mLastVideoUrl = null;

    private boolean mIsCachedFile = false;

    boolean mIsCompletioned = false;

    ILocalFileLister iLocalFileLister = null;

    IVideoScreenControl iScreenModeControl;

    private int mVideoFrameMode = 2;

    Handler mHandler;
    private boolean mHasStatFullScreen = false;

    private boolean mX5VideoOrientationAttrLandscape = false;
    private boolean mX5VideoOrientationAttrPortrait = false;

    private FrameLayout mRootLayout = null;

    private PlayerEnv mPlayerEnv;

    public H5VideoMediaController mMediaController;

    /**
     * Only non-TVK videos are preloaded. The work runs on the async executor and does nothing
     * unless on Wi-Fi at run time.
     */
    private void doPreload(final H5VideoInfo info) {
        if (!isTVKVideo(mVideoUrl)) {
            final String preLoadUrl = getPreloadUrl();
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {

                @Override
                public void run() {
                    if (Apn.isWifiMode()) {
                        if (preLoadUrl != null) {
                            // The earlier preload URL is stopped before a new preload starts.
                            PreloadManager.getInstance().stopPreloadVideo(preLoadUrl);
                        }

                        // mHeaders must be filled before preloadVideo reads it.
                        generateHeaders(info);
                        final PreloadStat preloadStat = PreloadManager.getInstance().preloadVideo(info.mVideoUrl, mHeaders);
                        // The result is handed back through mHandler, so mPreloadStat is written
                        // on the handler's thread, not the executor's.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mPreloadStat = preloadStat;
                            }
                        });
                    }
                }
            });
        }

    }

    private void cancelNoDataTimerInstance() {
        LogUtils.d("H5VideoPlayer", "MSG_SHOW_NO_DATA_TIPS cancelNoDataTimerInstance");
        mHandler.removeMessages(133);
    }

    /**
     * Has no effect unless the player is in a played state. Cancelling first leaves at most one
     * message 133 pending, so each call restarts the delay.
     */
    private void firedNoDataTimerInstance(int delayed) {
        if (isPlayedState()) {
            cancelNoDataTimerInstance();
            LogUtils.d("H5VideoPlayer", "MSG_SHOW_NO_DATA_TIPS sendEmptyMessageDelayed");
            mHandler.sendEmptyMessageDelayed(133, delayed);
        }
    }

    /**
     * Only proxy type 1 counts. A null last URL means nothing was played yet and is not a change,
     * unlike isVideoUrlChanged, where null against a non-null URL is a change.
     */
    private boolean isVideoChanged() {
        return mCurProxy.getProxyType() == 1 && mLastVideoUrl != null
                && !TextUtils.equals(mLastVideoUrl, mVideoUrl);
    }

    public boolean isVideoUrlChanged() {
        return !TextUtils.equals(mLastVideoUrl, mVideoUrl);
    }

    private PreloadStat mPreloadStat = null;

    public boolean handlePluginTag(String url, String mimeType, boolean isClick, String outHTML) {
        return false;
    }

    /**
     * Order: switch the screen, send 113 at once and 114 after 200 ms, then request the episode
     * and hold the wake lock.
     */
    public void playVideoId(String videoId, int iSrc, int subId) {
        switchScreen(VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode());
        mHandler.obtainMessage(113).sendToTarget();
        mHandler.sendEmptyMessageDelayed(114, 200);
        mEpisoder.requestEpisodeWhenPlayId(videoId, iSrc, subId);
        acquireWakeLock();

    }

    public void sendMessage(int msgInt, Object obj) {
        // Messages are dropped while there is no handler.
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(msgInt, obj));
        }
    }

    public boolean isPlayerInMyVideo() {
        // Proxy type 1 never counts as in My Video, whatever the decor view.
        if (mCurProxy.getProxyType() == 1) {
            return false;
        } else {
            return VideoManager.getInstance().getVideoHost().isPlayerInMyVideo(iScreenModeControl.getVideoDecorView());
        }
    }

    public void hidePlayer() {
        if (mVideoView != null) {
            mVideoView.setVisibility(View.INVISIBLE);
            mVideoView.hideSurfaceView();
        }
    }

    public void showPlayer() {
        if (mVideoView != null) {
            mVideoView.setVisibility(View.VISIBLE);
            mVideoView.showRenderWindowView();
        }
    }

    /**
     * A cached file counts as local whatever its URL.
     */
    boolean isLocalOrCachedFile(String url) {
        return mIsCachedFile || FileUtils.isLocalFile(url);
    }

    @Override
    public void sniffFailedAndJumpWebPage(String url) {
        stopPlay(true);
        mMediaController.showSniffFaillTips(url);
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = 117;
            msg.obj = url;
            // Message 117 with the URL is handled 2000 ms after the sniff-failure tips appear.
            // Nothing is sent if there is no handler.
            mHandler.sendMessageDelayed(msg, 2 * 1000);
        }
    }

    public boolean hasNextEpisode() {
        // A local file list takes precedence over the episode feature flag. Without either, there
        // is never a next episode.
        if (iLocalFileLister != null && iLocalFileLister.isLocalFile()) {
            return iLocalFileLister.getNextVideoInfo() != null;
        } else if (mFeatureSupport.support(8L)) {
            // Only offer the next episode for videos at least 90 seconds long
            return mEpisoder.getNextEpisode() != null && getDuration() >= 90000;
        }
        return false;
    }

    /**
     * The proxy is told the network is idle only when a player exists.
     */
    public void pauseDownload(boolean networkchanged) {
        if (mPlayer != null) {
            mPlayer.pauseCacheTask(networkchanged);
            mCurProxy.onNetworkStateChanged(VideoProxyDefault.NetworkState.Idle);
        }
    }

    public void resumeDownload(boolean ignorNetworkChanged) {
        // Live streams and non-Wonder players never resume caching.
        if (!isLiveStreaming() && isWonderPlayer()) {
            mPlayer.resumeCacheTask(ignorNetworkChanged);
        }
    }

    /**
     * Only values 1 to 4 are applied. Anything else, or a missing view, leaves mVideoFrameMode
     * unchanged, starting at 2. Each stat key pairs with a fixed value: 1 with N390_3, 2 with
     * N390_0, 3 with N390_1, 4 with N390_2.
     */
    public void setVideoShowingRatio(int showingRatio) {
        if (mVideoView != null) {
            switch (showingRatio) {
                case 1:
                    mVideoFrameMode = showingRatio;
                    mVideoView.updateVideoFrameMode(showingRatio);
                    TBSStatManager.getInstance().userBehaviorStatistics("N390_3");
                    break;

                case 2:
                    mVideoFrameMode = showingRatio;
                    mVideoView.updateVideoFrameMode(showingRatio);
                    TBSStatManager.getInstance().userBehaviorStatistics("N390_0");
                    break;

                case 3:
                    mVideoFrameMode = showingRatio;
                    mVideoView.updateVideoFrameMode(showingRatio);
                    TBSStatManager.getInstance().userBehaviorStatistics("N390_1");
                    break;
                case 4:
                    mVideoFrameMode = showingRatio;
                    mVideoView.updateVideoFrameMode(showingRatio);
                    TBSStatManager.getInstance().userBehaviorStatistics("N390_2");
                    break;
            }
        }
    }

    /**
     * 隐藏系统导航栏
     *
     * @param decorView
     */
    public void hideVideoSystemNavigationBar(View decorView) {
        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY needs API 19, so older versions keep their system bars.
        if (DeviceUtils.getSdkVersion() >= 19 && decorView != null) {
            int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (DeviceUtils.getSdkVersion() >= 19) {
                newVis |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            setVideoUiVisibility(decorView, newVis);
        }

    }

    /**
     * 当退出全屏的时候，需要清除沉浸模式
     *
     * @param decorView
     */
    public void clearVideoSystemVisibilityIfNeeded(View decorView) {
        if (DeviceUtils.getSdkVersion() >= 19 && decorView != null) {
            int oldVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            int newVis = decorView.getSystemUiVisibility();
            // Resets only when one of the full-screen flags is set. Setting SYSTEM_UI_FLAG_VISIBLE
            // then clears every flag on the decor view, not just these.
            if ((newVis & oldVis) != 0) {
                setVideoUiVisibility(decorView, View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    private void setVideoUiVisibility(View decorView, int visibility) {
        if (decorView != null) {
            try {
                decorView.setSystemUiVisibility(visibility);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestFullScreen(String pageUrl) {
        requestFullScreenIfNeed();
    }

    public void requestRotate(String host, int orientation) {
        // Standard full screen never goes through RotateManager here, for either rotating or
        // restoring.
        if (!isStandardFullScreen()) {
            RotateManager.getInstance().requestRotate(getPlayerId(), orientation, mPlayerEnv);
        }
    }

    public void restoreRotate(String host) {
        if (!isStandardFullScreen()) {
            RotateManager.getInstance().exitLandRotate(getPlayerId(), mPlayerEnv);
        }
    }

    public void onChaseVideoChanged(String videoId) {
        Message msg = mHandler.obtainMessage(125);
        msg.obj = videoId;
        mHandler.sendMessage(msg);
    }

    @Override
    public int videoCountOnThePage() {
        return mCurProxy.videoCountOnThePage();
    }

    @Override
    public H5VideoInfo getVideoInfo() {
        return mVideoInfo;
    }


    @Override
    public String getWebUrl() {
        return mWebUrl;
    }

    @Override
    public String getVideoUrl() {
        return mVideoUrl;
    }

    public String getRealVideoUrl() {
        String result = mVideoUrl;
        // A non-empty backupUrl in the extra data overrides mVideoUrl. A null or empty one keeps
        // it.
        if (mVideoInfo != null && mVideoInfo.mExtraData != null) {
            String backupUrl = mVideoInfo.mExtraData.getString("backupUrl");
            if (!TextUtils.isEmpty(backupUrl)) {
                result = backupUrl;
            }
        }

        return result;
    }

    @Override
    public boolean isCompletioned() {
        return mIsCompletioned;
    }

    public H5VideoEpisodeInfo getLocalFileToEpisodeInfo() {
        if (iLocalFileLister != null) {
            return iLocalFileLister.getLocalFileToEpisodeInfo();
        } else {
            return null;
        }
    }

    public void updateSystemNavigationBar(View decorView) {
        if (isFullScreen()) {
            // Mode 104 hides only the status bar and leaves the navigation bar. Other full-screen
            // modes use the shared helper, and leaving full screen clears the flags.
            if (getScreenMode() == 104) {
                if (DeviceUtils.getSdkVersion() >= 19 && decorView != null) {
                    int newVis = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN;
                    setVideoUiVisibility(decorView, newVis);
                }
            } else {
                CommonUtils.hideVideoSystemNavigationBar(decorView);
            }

        } else {
            CommonUtils.clearVideoSystemVisibilityIfNeeded(decorView);
        }

    }

    @Override
    public void onScreenModeChanged(int beforechange, int newMode) {
        // A destroyed player ignores screen mode changes entirely, including the system bar
        // update.
        if (!isDestroyed()) {
            updateSystemNavigationBar(getRenderWindowView());

            // Each full-screen target maps to a fixed rotation request: 102 to 2, 104 to 3 and 105
            // to 4, while 107 picks one from the orientation attributes. Leaving for 101 or 103
            // restores the rotation before the screen.
            if (beforechange == 102) {
                if (newMode == 102) {
                } else if (newMode == 104) {
                    requestRotate(getPlayerId(), 3);
                } else if (newMode == 105) {
                    requestRotate(getPlayerId(), 4);
                } else if (newMode == 101) {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                } else if (newMode == 103) {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                } else if (newMode == 107) {
                    requestRotateForFakeFullScreen();
                } else {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                }

            }

            else if (beforechange == 104) {
                if (newMode == 102) {
                    requestRotate(getPlayerId(), 2);
                } else if (newMode == 104) {
                } else if (newMode == 105) {
                    requestRotate(getPlayerId(), 4);
                } else if (newMode == 101) {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                } else if (newMode == 103) {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                } else if (newMode == 107) {
                    requestRotateForFakeFullScreen();
                } else {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                }
            }

            // Unlike the other beforechange checks, this one starts a new if chain, so its final
            // else branch also runs when the mode was 102 or 104.
            if (beforechange == 105) {
                if (newMode == 102) {
                    requestRotate(getPlayerId(), 2);
                } else if (newMode == 104) {
                    requestRotate(getPlayerId(), 3);
                } else if (newMode == 105) {
                } else if (newMode == 101) {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                } else if (newMode == 103) {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                } else if (newMode == 107) {
                    requestRotateForFakeFullScreen();
                } else {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                }
            } else if (beforechange == 101) {
                // Entering full screen from 101 requests full screen before rotating, and
                // re-requests activation only if this player was already active. The move to 105
                // only rotates.
                if (newMode == 102) {
                    requestFullScreen(getPlayerId());
                    requestRotate(getPlayerId(), 2);
                    if (mIsActive) {
                        VideoManager.getInstance().requestActive(this);
                    }
                } else if (newMode == 104) {
                    requestFullScreen(getPlayerId());
                    requestRotate(getPlayerId(), 3);
                    if (mIsActive) {
                        VideoManager.getInstance().requestActive(this);
                    }
                } else if (newMode == 105) {
                    requestRotate(getPlayerId(), 4);
                } else if (newMode == 107) {
                    requestFullScreen(getPlayerId());
                    requestRotateForFakeFullScreen();
                }
            } else if (beforechange == 103) {
                if (newMode == 102) {
                    requestFullScreen(getPlayerId());
                    requestRotate(getPlayerId(), 2);
                    if (mIsActive) {
                        VideoManager.getInstance().requestActive(this);
                    }
                } else if (newMode == 104) {
                    requestFullScreen(getPlayerId());
                    requestRotate(getPlayerId(), 3);
                    if (mIsActive) {
                        VideoManager.getInstance().requestActive(this);
                    }
                } else if (newMode == 105) {
                    requestFullScreen(getPlayerId());
                    requestRotate(getPlayerId(), 4);
                    if (mIsActive) {
                        VideoManager.getInstance().requestActive(this);
                    }
                } else if (newMode == 107) {
                    requestFullScreen(getPlayerId());
                    requestRotateForFakeFullScreen();
                }
            } else if (beforechange == 107) {
                if (newMode == 101 || newMode == 103) {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                } else if (newMode == 102) {
                    requestRotate(getPlayerId(), 2);
                } else if (newMode == 104) {
                    requestRotate(getPlayerId(), 3);
                } else if (newMode == 105) {
                    requestRotate(getPlayerId(), 4);
                }
            } else {
                if (newMode == 102) {
                    requestFullScreen(getPlayerId());
                    requestRotate(getPlayerId(), 2);
                    if (mIsActive) {
                        VideoManager.getInstance().requestActive(this);
                    }
                } else if (newMode == 104) {
                    requestFullScreen(getPlayerId());
                    requestRotate(getPlayerId(), 3);
                    if (mIsActive) {
                        VideoManager.getInstance().requestActive(this);
                    }
                } else if (newMode == 105) {
                    requestFullScreen(getPlayerId());
                    requestRotate(getPlayerId(), 4);
                    if (mIsActive) {
                        VideoManager.getInstance().requestActive(this);
                    }
                } else if (newMode == 107) {
                    requestFullScreen(getPlayerId());
                    requestRotateForFakeFullScreen();
                }
            }

            if (mCurProxy != null) {
                mCurProxy.setScreenMode(getScreenMode());
            }

            // In night mode the two full-screen modes 102 and 104 dim the window to 10%
            // brightness.
            if (getScreenMode() == 102 || getScreenMode() == 104) {
                Activity curActivity = getActivity();
                if (curActivity != null && VideoManager.getInstance().getVideoHost().isNightMode()) {
                    RotateManager.setWindowBrightness(curActivity.getWindow(), 0.1f);
                }
            }

            // Counts only the crossing from a non-full-screen mode into full screen, and
            // statFullScreenEntered(boolean) reports it once per player.
            if (!isFullScreen(beforechange) && isFullScreen(newMode)){
                statFullScreenEntered(newMode == 102);
            }

            if (beforechange == 101 && isSupportHardwareMode() && isFullScreen(newMode)) {
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT34");
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT131" + CommonUtils.convertScreenMode(newMode));
            }


            if (!isSupportHardwareMode() && isFullScreen(newMode)) {
                if (!canPagePlay()) {
                    TBSStatManager.getInstance().userBehaviorStatistics("ADNT133" + CommonUtils.convertScreenMode(newMode));
                } else {
                    TBSStatManager.getInstance().userBehaviorStatistics("ADNT134" + CommonUtils.convertScreenMode(newMode));
                }
            }

            if (beforechange == 103 && isFullScreen(newMode)) {
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT35");
            }
            // Without a known video size the full-screen stat is not sent. The pending flag is set
            // instead, and only statFullScreenEntered(int) clears it.
            if (isFullScreen(newMode)) {
                if (isVideoSizeAvilable()) {
                    statFullScreenEntered(newMode);
                } else {
                    mIsFullScreenStatPending = true;
                }
            }

            if (mRootLayout != null) {
                View playerView = mRootLayout.getChildAt(0);
                if (playerView != null) {
                    // Mode 104 puts the left and right margins on the top and bottom. Every other
                    // mode pads the sides.
                    if (newMode == 104) {
                        playerView.setPadding(0, getMarginLeft(), 0, getMarginRight());
                    } else {
                        playerView.setPadding(getMarginLeft(), 0, getMarginRight(), 0);
                    }
                }
            }

            // The controller hears of the change only after rotation, proxy mode, stats and
            // padding are done. The volume is reloaded last.
            mMediaController.onScreenModeChanged(beforechange, newMode);

            reloadVolume();


        }
    }

    private void statFullScreenEntered(int newScreenMode) {
        TBSStatManager.getInstance().userBehaviorStatistics("ADNT130" + CommonUtils.convertScreenMode(newScreenMode));
        mIsFullScreenStatPending = false;
    }

    private boolean mIsFullScreenStatPending;

    /**
     * Rules: both attributes give 7, portrait only gives 3, landscape only gives 2. With neither
     * attribute, a VR core gives 7, otherwise the default 3 stays.
     */
    private void requestRotateForFakeFullScreen() {
        int orientation = 3;
        if (mX5VideoOrientationAttrPortrait && mX5VideoOrientationAttrLandscape) {
            orientation = 7;
        } else if (mX5VideoOrientationAttrPortrait && !mX5VideoOrientationAttrLandscape) {
            orientation = 3;
        } else if (!mX5VideoOrientationAttrPortrait && mX5VideoOrientationAttrLandscape) {
            orientation = 2;
        } else if (isX5CoreVR()) {
            orientation = 7;
        }

        LogUtils.d("H5VideoPlayer", "H5VideoPlayer.requestRotateForFakeFullScreen orientation = " + orientation
                + ", mX5VideoOrientationAttrPortrait = " + mX5VideoOrientationAttrPortrait
                + ", mX5VideoOrientationAttrLandscape = " + mX5VideoOrientationAttrLandscape);
        requestRotate(getPlayerId(), orientation);
    }

    private void statFullScreenEntered(boolean isStartFullScreen) {
        if (mHasStatFullScreen == false) {
            mHasStatFullScreen = true;
            TBSStatManager.getInstance().userBehaviorStatistics("ADNT16_" + (isStartFullScreen ? 1 : 2));
        }
    }

    @Override
    public boolean reqMoveTaskFg() {
        return mPlayerEnv.reqMoveTaskForeground();
    }

    @Override
    public int getProxyType() {
        return mCurProxy.getProxyType();
    }

    @Override
    public void onSurfaceDetroy(boolean fromScreenSwitch) {
    }

    private boolean isSurfaceDestroyFromSwithing;

    @Override
    public void onScreenModeChangeBefore(int beforeMode, int toMode) {
        // Any switch except from mode 0 marks a later surface destruction as coming from
        // switching.
        if(beforeMode != 0){
            isSurfaceDestroyFromSwithing = true;
        }
        mPlayerEnv.onPlayScreenModeChangeBefore(beforeMode, toMode);
    }

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    @Override
    public boolean beginSwtichScreen(int toMode) {
        // Switching from mode 103 to full screen needs the host's permission first
        if (isFullScreen(toMode) && getScreenMode() == 103) {
            if (!VideoManager.getInstance().getVideoHost().checkCanSwitchScreen()) {
                return false;
            }
        }

        // The host hears about full screen only after permission is granted. All other transitions
        // are always allowed.
        if (isFullScreen(toMode) && getScreenMode() == 103) {
            VideoManager.getInstance().getVideoHost().onPlayerFullScreen();
        }

        return true;
    }

    public boolean isVideoViewInWm(){
        return iScreenModeControl.isVideoViewInWm();
    }
}
