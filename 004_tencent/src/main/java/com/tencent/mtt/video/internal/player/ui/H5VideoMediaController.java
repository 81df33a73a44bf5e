/*
 * Connects an H5VideoPlayer to its on-screen control panel. The constructor builds a
 * VideoMediaControllerView and the helper controllers around it. Clicks, seek-bar drags, key
 * events, rotation changes and the panel's show, hide and lock callbacks are turned into player
 * calls, statistics events and toasts. Player changes arrive through updateUIState and
 * onScreenModeChanged, which rewrite fields of the shared mBtnStatus object for the current screen
 * mode and hand the whole object to the panel through onBtnStatusChanged. The ability controllers
 * exist only after setQbAbilityHolder, and many flows branch on isSdkMode(), where downloads,
 * speed play and lite-window switches first go through VideoQbExtendAbilityController.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evlabex.tencent.common.utils.GdiMeasureImpl;
import com.evlabex.tencent.common.utils.IntentUtils;
import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.download.QBDownloadButtonManager;
import com.tencent.mtt.video.internal.player.ui.base.VideoSeekBar;
import com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoClarityController;
import com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoMenuController;
import com.tencent.mtt.video.internal.player.ui.floatelement.VideoQbExtendAbilityController;
import com.tencent.mtt.video.internal.player.ui.floatelement.VideoTipsController;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerStatusBtn;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerView;
import com.tencent.mtt.video.internal.player.ui.splash.VideoSplashController;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.DomainUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.mtt.video.internal.utils.SmallWindowFeature;
import com.tencent.mtt.video.internal.utils.StatUtils;
import com.tencent.mtt.video.internal.utils.UIUtils;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.tbs.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.tbs.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.tbs.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.tbs.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.tbs.video.browser.export.player.ui.IMiUIFloatWndHinter;
import com.tencent.tbs.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.VideoProxyDefault;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Serves as the listener for panel clicks, seek-bar drags, panel-view and business callbacks, key
 * events and rotation changes. The constructor registers all of these on mPanelView, except
 * rotation, which initRotationDetectorIfNeed registers.
 */
public class H5VideoMediaController implements IH5VideoMediaControllerInter, View.OnClickListener,
        VideoSeekBar.OnSeekBarChangeListener, VideoMediaControllerView.IMediaControllerViewListener,
        View.OnKeyListener, RotationDetector.IOnRotationChangeListener, VideoMediaControllerView.IBusinessListener
{

    private static String TAG = "H5VideoMediaController";

    /**
     * Command codes accepted by can(int); a value outside these cases makes can return false.
     */
    public static final int CAN_FAVORITE = 3;
    public static final int CAN_COMMEND = 6;
    public static final int CAN_SCALE = 0;
    public static final int CAN_SHARE = 1;
    public static final int CAN_SUBTITLE = 2;
    public static final int CAN_DLNA = 5;

    /**
     * can(int) answers both VR commands with the same isVRMode() check.
     */
    public static final int CAN_SETTING_VR = 13;
    public static final int CAN_EXIT_VR = 14;

    /**
     * Speed codes mapped to rates in setCurrentPlaySpeed. The statistics key there uses the code
     * minus 30, so SPEED_PLAY_1_5 (33) is logged with suffix "_3". SPEED_PLAY_CURRENT has no case
     * there and falls back to rate 1.0f.
     */
    public static final int SPEED_PLAY_0_5 = 31;
    public static final int SPEED_PLAY_DEFAULT = 32;
    public static final int SPEED_PLAY_1_5 = 33;
    public static final int SPEED_PLAY_2 = 34;
    public static final int SPEED_PLAY_CURRENT = 35;
    public static final int SPEED_PLAY_1_2_5 = 36;

    public static final int TIME_AUTO_HIDE_DELAY = 3000;
    /**
     * Name of the private preferences file and the boolean key read by
     * isVideoDownloadShareBtnEnable.
     */
    private static final String SP_FEATURE_CONFIG_SETTINGS = "feature_config_settings";
    private static final String SP_VIDEO_DOWNLOAD_SHARE_BTN_ENABLE = "video_download_share_btn_enable";

    /**
     * The main control panel. It is created in the constructor, added to the player in
     * onVideoViewCreate, and taken off again by removePanelView once setRemovePanelView has been
     * called.
     */
    public VideoMediaControllerView mPanelView;
    /**
     * Created lazily by getInlinePanel and getFakeFullScreenPanel and null until then, so
     * updateUIState, getWidth and onPageVideoSizeChanged check them before use.
     */
    private VideoInlinePanel mInlinePanel;
    private VideoSameFullScreenPanel mFakeFullScreenPanel;
    private H5VideoPlayer mPlayerController;
    private H5VideoSystemStatusController mSystemStatusController;
    private H5VideoProgressBarController mProgressController;
    private H5VideoClarityController mClarityController;
    private H5VideoMenuController mMenuController;
    private H5VideoProductOperationController mProductOpController;
    private VideoAutoHideShowController mAutoHideShowController;
    private VideoGestureDispatcher mGestureDispatcher;
    private VideoSplashController mSplashController;
    private TVKAdvController mTvkAdvController;
    private VideoTipsController mTipsController;
    private VideoPopAdvController mVideoPopAdvController = null;
    /**
     * Created by openAPP on the first not-installed request, reused on later ones through
     * registerDownload, and dropped again when a URL opens directly.
     */
    private VideoMediaPauseRecommendDownloadController mVideoMediaPauseRecommendDownloadController = null;

    private Context mAppContext;
    /**
     * One mutable status object shared by every update*Btn method and by setControllerBtnStatus.
     * Changing a field does nothing visible until mPanelView.onBtnStatusChanged(mBtnStatus) is
     * called again.
     */
    private VideoMediaControllerStatusBtn mBtnStatus = new VideoMediaControllerStatusBtn();
    /**
     * Set only by setRemovePanelView and read by removePanelView, which runs from
     * onVideoViewCreate and onScreenModeChanged.
     */
    boolean mRemovePanelView = false;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. updateCurTimeUI passes it on so
     * the floating time tip shows only during a drag.
     */
    protected boolean mDragging;
    /**
     * Last seek-bar progress, in thousandths of the duration (doSeekTo divides by 1000).
     * mDragingProgressOri is the value saved when the current drag began.
     */
    private int mDragingProgress = 0;
    private int mDragingProgressOri = 0;
    final int mVerifyCode = -1;
    StringBuilder mTitleBuilder = new StringBuilder();
    private int mCurrentScreenMode = 100;

    /**
     * Field initializers, including the "= null" ones declared further down for the two
     * controllers assigned at the end, run before this body, so these assignments are not
     * overwritten. mPanelView is built first because several helper controllers take it as an
     * argument.
     */
    public H5VideoMediaController(Context context, H5VideoPlayer player) {
        super();
        mAppContext = context;
        mPlayerController = player;

        mPanelView = new VideoMediaControllerView(mAppContext);
        mPanelView.setItemOnClickListener(this);
        mPanelView.setSeekBarChangeListener(this);
        mPanelView.setMediaControllerViewListener(this);
        mPanelView.setBusinessListener(this);
        // The inline panel in getInlinePanel gets the same id.
        mPanelView.setId(53);
        mPanelView.setOnKeyListener(this);

        mAutoHideShowController = new VideoAutoHideShowController(this);
        // Panel touch dispatch goes to the auto-hide controller, which also owns the hide timer
        // used by showPanel and resetAutoHide.
        mPanelView.setOnDispatchTouchListener(mAutoHideShowController);

        mSystemStatusController = new H5VideoSystemStatusController(mPanelView);
        mProgressController = new H5VideoProgressBarController(this, mPlayerController, mPanelView);
        mClarityController = new H5VideoClarityController(context, this);
        mMenuController = new H5VideoMenuController(mAppContext, this);
        mProductOpController = new H5VideoProductOperationController(mAppContext, this);
        mSplashController = new VideoSplashController(mAppContext, this);
        mTvkAdvController = new TVKAdvController();
        mTvkAdvController.setPanelView(mPanelView);
        mTipsController = new VideoTipsController(this, context);
        mVideoPopAdvController = new VideoPopAdvController(this, context);

        mProductOpController.setPanelView(mPanelView);
        mVideoQbExtendAbilityController = new VideoQbExtendAbilityController(this, context);
        mVideoBottomDownloadViewController = new VideoBottomDownloadViewController(this, mPanelView);
    }

    /**
     * Returns the player's Activity, which can differ from the mAppContext passed to the
     * constructor.
     */
    @Override
    public Context getActivityContext() {
        return mPlayerController.getActivity();
    }

    private VideoQbExtendAbilityController mVideoQbExtendAbilityController = null;

    /**
     * Returns true when context is null or the key was never written, so the download button is
     * hidden only after an explicit false is stored. updateDownloadBtn applies this as its final
     * override.
     */
    public static boolean isVideoDownloadShareBtnEnable(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SP_FEATURE_CONFIG_SETTINGS, Context.MODE_PRIVATE);
            return sp.getBoolean(SP_VIDEO_DOWNLOAD_SHARE_BTN_ENABLE, true);
        }
        return true;
    }

    /**
     * Dispatches on the clicked view's id. The ids from 30 to 14 form one if-else chain and the
     * ids from 16 to 83 form a second chain, so every click is tested against both. Each id
     * appears once, so at most one branch runs. Most branches also record a statistics key, some
     * only in screen mode 104.
     */
    @Override
    public void onClick(View v) {
        if (30 == v.getId()) {
            // In SDK mode, a download click opens the product-operation download dialog with type
            // 17. Otherwise the cache controller handles the request and the bar is shown again.
            if (isSdkMode()) {
                requestDownloadDialog(17);
                TBSStatManager.getInstance().userBehaviorStatistics("N328");
                if (mPlayerController.getScreenMode() == 104)
                    TBSStatManager.getInstance().userBehaviorStatistics("ADNT76");
            }
            else {
                requestDonwload();
                mPanelView.showBar(true);
            }
        }
        else if (82 == v.getId()) {
            if (isSdkMode())
                requestDownloadDialog(17);
            else {
                requestDonwload();
                mPanelView.showBar(true);
            }
        }
        else if (62 == v.getId()) {
            // In SDK mode this id goes to requestSdkDownload with type 13, not to the dialog used
            // by ids 30 and 82.
            if (isSdkMode()) {
                requestSdkDownload(13);
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT59");
            }
            else {
                requestDonwload();
                mPanelView.showBar(true);
            }
        }
        else if (32 == v.getId()) {
            doExitPlay();
        }
        else if (34 == v.getId()) {
            doPlayBtnClick();
        }
        else if (0 == v.getId()) {
            // Ignored while playing, so this id can only start or resume playback.
            if (mPlayerController.isPlaying()) {
                return;
            }
            doPlayBtnClick();
        }
        else if (39 == v.getId()) {
            if (mPlayerController.hasNextEpisode()) {
                mPlayerController.playNextEpisode();
            }
        }
        else if (44 == v.getId()) {
            TBSStatManager.getInstance().userBehaviorStatistics("N340");
            mPlayerController.onBackPressed();
        }
        else if (46 == v.getId()) {
            doLiteOrFullScreen();
            TBSStatManager.getInstance().userBehaviorStatistics("N358");
        }
        else if (14 == v.getId()) {
            // Error handling for this id depends on the progress controller's error type. Type 6
            // reports the page URL and exits. Type 4 reports low storage. Type 10 resets and shows
            // the bar. Type 13 does nothing. Types 15 and 8 retry with a reset. Any other type
            // retries without a reset unless it is marked not retryable.
            if (mProgressController.getErrorType() == 6) {
                if (mErrorController != null) {
                    mErrorController.onNotFoundVideoUrl(mPlayerController.getWebUrl());
                }
                doExitPlay();
            }
            else if (mProgressController.getErrorType() == 4) {
                if (mErrorController != null) {
                    mErrorController.onSdcardNoSpace(false);
                }
            }
            else if (mProgressController.getErrorType() == 10) {
                onReset();
                mPanelView.showBar(true);
            }
            else if (mProgressController.getErrorType() != 13) {
                if (mProgressController.getErrorType() != 15
                        && mProgressController.getErrorType() != 8) {
                    if (!mProgressController.getCanNotRetry()) {
                        // Only error type 1 also restarts playback. For example, type 1 gives
                        // loading status 3, then retryPlay(false, true), which ends in
                        // startPlay().
                        boolean siff = mProgressController.getErrorType() == 1;
                        mProgressController.enterLoadingStatus(3);
                        retryPlay(false, siff);
                    }
                }
                else {
                    mProgressController.enterLoadingStatus(2);
                    retryPlay(true, false);
                }
            }
        }

        // Second chain: it starts a new if, so it is still evaluated after any branch of the first
        // chain.
        if (16 == v.getId()) {
            // A plain retry without a reset or restart, skipped when the error is marked not
            // retryable.
            if (!mProgressController.getCanNotRetry()) {
                mProgressController.enterLoadingStatus(3);
                retryPlay(false, false);
            }
        }
        else if (41 == v.getId()) {
            // Live content opens the live controller and anything else opens the episode
            // controller. The panel is hidden afterwards even when the chosen controller is null.
            if (isLiveStreaming() || mPlayerController.mLivePlay) {
                if (mLiveController != null) {
                    mLiveController.request(null);
                }
            }
            else {
                if (mEpisodeController != null) {
                    mEpisodeController.request(null);
                }
            }
            hidePanel();
        }
        else if (40 == v.getId()) {
            mClarityController.request(mPanelView.getCalarityBtnRect());
            TBSStatManager.getInstance().userBehaviorStatistics("N335");
        }
        else if (35 == v.getId()) {
            mMenuController.request(null);
            TBSStatManager.getInstance().userBehaviorStatistics("N344");
            TBSStatManager.getInstance().userBehaviorStatistics("ADNT88"
                    + CommonUtils.convertScreenMode(mPlayerController.getScreenMode()));
        }
        else if (33 == v.getId() || 81 == v.getId()) {
            doLiteOrFullScreen();
            TBSStatManager.getInstance().userBehaviorStatistics("N333");
            if (mPlayerController.getScreenMode() == 104) {
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT77");
            }
        }
        else if (47 == v.getId()) {
            if (mPlayerController.getScreenMode() == 101)
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT144_2");
            doSwitchInlineToLiteScreen();
        }
        else if (43 == v.getId()) {
            if (mDlnaController != null) {
                mDlnaController.request(mPanelView.getDLNABtnRect());
                TBSStatManager.getInstance().userBehaviorStatistics("N462");
            }
        }
        else if (55 == v.getId()) {
            if (mCacheVideoController != null) {
                mCacheVideoController.showDownloadController();
            }
        }
        else if (45 == v.getId() || 51 == v.getId()) {
            // The time around doFullScreenOrInline is logged so slow screen switches can be
            // measured.
            long time = System.currentTimeMillis();
            if (mPlayerController.getScreenMode() == 101) {
                TBSStatManager.getInstance().userBehaviorStatistics("N338");
            }
            else if (isFullscreen()) {
                TBSStatManager.getInstance().userBehaviorStatistics("N329");
            }
            doFullScreenOrInline();
            LogUtils.d(TAG, "swichToFullscreen:" + (System.currentTimeMillis() - time));
        }
        else if (49 == v.getId()) {
            doLiteOrFullScreen();
            TBSStatManager.getInstance().userBehaviorStatistics("N358");
        }
        else if (50 == v.getId()) {
            IntentUtils.startQQBrowser(mAppContext);
        }
        else if (59 == v.getId()) {
            doRotate();
            if (mPlayerController.getScreenMode() == 104)
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT79");
        }
        else if (63 == v.getId()) {
            doRotate();
            TBSStatManager.getInstance().userBehaviorStatistics("ADNT61");
        }
        else if (80 == v.getId()) {
            // Toggles the VR mode. Mode 2 becomes 1, and any other current mode, not only 1,
            // becomes 2.
            int curMode = mPlayerController.getCurrentVRMode();
            if (curMode == 2)
                mPlayerController.switchVRMode(1);
            else
                mPlayerController.switchVRMode(2);
        }
        else if (74 == v.getId()) {
            TBSStatManager.getInstance().userBehaviorStatistics("ADNT174"
                    + CommonUtils.convertScreenMode(getPlayerScreenMode()));
            LogUtils.d("Bubble", "BuryingPoint ADNT174");
            // When the browser app is installed, the current video opens in it with ability type
            // 17. Otherwise a download bundle with the same data starts a download and the panel
            // is hidden.
            if (PackageUtils.isQbAppInstalled(mAppContext)) {
                StatUtils.openUrlByQB(getVideoUrl(), mPlayerController.getData(1), mPlayerController.getVideoTitle(),
                        mAppContext, 17, getPlayerScreenMode());
            }
            else {
                Bundle data = QBDownloadButtonManager.generateDownloadData(getVideoUrl(),
                        mPlayerController.getData(1), mPlayerController.getVideoTitle(),
                        17, getPlayerScreenMode(), isMiniQb(),
                        getMiniQBSourcePosID(), getWebUrl());
                QBDownloadButtonManager.getInstance().startDownload(getActivityContext(), data);
                hidePanel();
            }
        }
        else if (75 == v.getId() || 76 == v.getId()) {
            TBSStatManager.getInstance().userBehaviorStatistics("AWTSP002");
            TBSStatManager.getInstance().userBehaviorStatistics("AWTSP004"
                    + CommonUtils.convertScreenMode(getPlayerScreenMode()));
            LogUtils.d("Bubble", "BuryingPoint AWTSP002");
            LogUtils.d("Bubble",
                    "BuryingPoint AWTSP004" + CommonUtils.convertScreenMode(getPlayerScreenMode()));
            // These ids carry a Bundle tag with "vid" (default 0) and "webUrl". Id 76 uses ability
            // type 20 and id 75 uses 19. The last argument to getFeedsOpenUrl is false when the
            // app is installed and true when a download is started instead. The recommendation
            // click is recorded in both cases, but nothing happens if the tag is not a Bundle.
            Object tag = v.getTag();
            if (tag instanceof Bundle) {
                Bundle bundle = (Bundle) tag;
                long vid = bundle.getLong("vid", 0L);
                String pageUrl = bundle.getString("webUrl");
                int abilityType = 19;
                if (v.getId() == 76) {
                    abilityType = 20;
                }
                boolean isQbInstalled = PackageUtils.isQbAppInstalled(mAppContext);
                if (isQbInstalled) {
                    String openUrl = StatUtils.getFeedsOpenUrl(vid, 202, pageUrl, pageUrl, false);
                    StatUtils.openUrlByQB(openUrl, "", "", mAppContext, abilityType,
                            getPlayerScreenMode());
                }
                else {
                    TBSStatManager.getInstance().userBehaviorStatistics("AWTSP006");
                    String openUrl = StatUtils.getFeedsOpenUrl(vid, 202, pageUrl, pageUrl, true);
                    Bundle data = QBDownloadButtonManager.generateDownloadData(openUrl, "", "",
                            abilityType, getPlayerScreenMode(),
                            isMiniQb(), getMiniQBSourcePosID(), getWebUrl());
                    QBDownloadButtonManager.getInstance().startDownload(getActivityContext(), data);
                    hidePanel();
                    LogUtils.d("Bubble", "BuryingPoint AWTSP006");
                }
                mProductOpController.recommendClick(vid);
            }
        }
        else if (77 == v.getId()) {
            mVideoBottomDownloadViewController.onBottomDownloadViewClicked();
        }
        else if (83 == v.getId()) {
            TBSStatManager.getInstance().userBehaviorStatistics("BZNT102"
                    + CommonUtils.convertScreenMode(mPlayerController.getScreenMode()));
            // Speed play from this button always passes type 21, so doSpeedPlay selects the old
            // bottom-download style.
            doSpeedPlay(21);
        }

    }

    private IH5VideoQbAbilityControllerHolder.IH5VideoErrorController mErrorController;

    /**
     * Outside SDK mode, or when the speed-play download setting is off, the speed menu opens at
     * once. With the setting on in SDK mode, it opens only if checkNeedDownloadQb reports that no
     * download is needed. The bottom-view style is set first because the check may show that view.
     */
    private void doSpeedPlay(int type) {
        if (isSdkMode()) {
            if (VideoSettingManager.getInstance().getFullscreenSpeedPlayDownloadQb()) {
                mVideoBottomDownloadViewController.setBottomDownloadViewUseNewStyle(isBottomDownloadViewUseNewStyle(type));
                boolean needDownload = mVideoQbExtendAbilityController.checkNeedDownloadQb(
                                type, null);
                if (!needDownload) {
                    mMenuController.request("speed_play");
                }
            }
            else {
                mMenuController.request("speed_play");
            }
            return;
        }
        mMenuController.request("speed_play");
    }

    /**
     * Only sets the flag. The panel is removed the next time removePanelView runs.
     */
    public void setRemovePanelView() {
        mRemovePanelView = true;
    }

    /**
     * Does nothing unless the flag is set and the panel is attached to a parent. It also detaches
     * the touch listener from the video view so gestures stop reaching the removed panel.
     */
    void removePanelView() {
        if (mRemovePanelView && mPanelView.getParent() != null) {
            mPlayerController.removeView(mPanelView);
            View videoView = mPlayerController.getVideoView();
            if (videoView != null)
                videoView.setOnTouchListener(null);
        }
    }

    /**
     * Requests a download of the real (resolved) video URL rather than getVideoUrl(), marks the
     * player as download-clicked and records the screen-mode statistic.
     */
    public void requestSdkDownload(int type) {
        mVideoBottomDownloadViewController.setBottomDownloadViewUseNewStyle(isBottomDownloadViewUseNewStyle(type));
        mVideoQbExtendAbilityController.requestDownloadVideo(mPlayerController.getRealVideoUrl(),
                mPlayerController.getData(1), mPlayerController.getVideoTitle(), type);
        mPlayerController.markDownloadClicked();
        TBSStatManager.getInstance().userBehaviorStatistics("ADNT142"
                + CommonUtils.convertScreenMode(mPlayerController.getScreenMode()));
        LogUtils.d("Bubble", "BuryingPoint ADNT142"
                + CommonUtils.convertScreenMode(mPlayerController.getScreenMode()));
    }

    /**
     * Same bookkeeping as requestSdkDownload, but the product-operation controller shows a dialog
     * instead of starting the download directly.
     */
    public void requestDownloadDialog(int type) {
        mProductOpController.onDownloadCliked(type);
        mPlayerController.markDownloadClicked();
        TBSStatManager.getInstance().userBehaviorStatistics("ADNT142"
                + CommonUtils.convertScreenMode(mPlayerController.getScreenMode()));
        LogUtils.d("Bubble", "BuryingPoint ADNT142"
                + CommonUtils.convertScreenMode(mPlayerController.getScreenMode()));
    }

    /**
     * Tears down the auto-hide controller, the ability controllers, the extend-ability, status and
     * progress controllers, the panel and the rotation detector. mAppContext is cleared last.
     * After that, detectScreen returns false and doVideoShare does nothing, and
     * isVideoDownloadShareBtnEnable falls back to true.
     */
    public void destory() {
        unRegisterScreen();
        mAutoHideShowController.onDestroy();
        destoryController(mCacheVideoController);
        destoryController(mCollectController);
        destoryController(mDlnaController);
        destoryController(mEpisodeController);
        destoryController(mLiveController);
        destoryController(mShareController);
        mVideoQbExtendAbilityController.destroy();
        mSystemStatusController.destory();
        mProgressController.destory();
        destoryController(mProductOpController);
        mPanelView.destroy();

        if (mRotationDetector != null) {
            mRotationDetector.destroy();
            mRotationDetector = null;
        }

        mAppContext = null;
    }

    /**
     * Null-safe, because every ability controller may be unset.
     */
    private void destoryController(VideoMediaAbilityControllerBase controller) {
        if (controller != null) {
            controller.destory();
        }
    }

    /**
     * Supplied by setQbAbilityHolder. Each stays null until then, or when the holder returns null
     * for it, so every use checks for null.
     */
    private IH5VideoQbAbilityControllerHolder.VideoMediaCacheAbilityController mCacheVideoController;
    private IH5VideoQbAbilityControllerHolder.VideoMediaDlnaAbilityController mDlnaController;
    private VideoMediaAbilityControllerBase mEpisodeController;
    private VideoMediaAbilityControllerBase mLiveController;
    private VideoMediaAbilityControllerBase mShareController;
    private VideoMediaAbilityControllerBase mCollectController;

    /**
     * A null holder leaves the current controllers as they are. A non-null holder replaces all
     * seven, including with null values it returns.
     */
    public void setQbAbilityHolder(IH5VideoQbAbilityControllerHolder holder) {
        if (holder != null) {
            mCacheVideoController = holder.getCacheVideoController(this);
            mCollectController = holder.getCollectController(this);
            mDlnaController = holder.getDLNAController(this);
            mEpisodeController = holder.getEpisodeController(this);
            mLiveController = holder.getLiveController(this);
            mShareController = holder.getShareController(this);
            mErrorController = holder.getErrorController(this);
        }
    }

    /**
     * Acts only in fullscreen and goes through onBackPressed. The doExitPlay(boolean) overload
     * calls the player's exit directly in any mode.
     */
    protected void doExitPlay() {
        if (mPlayerController != null && isFullscreen()) {
            mPlayerController.onBackPressed();
        }
    }

    /**
     * When openAPP names the package constant and that app is installed, the URL opens there with
     * the bundle's "PosID" (-1 if absent) and the pause-recommend controller is dropped. If the
     * app is missing and canShowPauseRecommend is true, the first call creates that controller and
     * later calls re-register its download. For any other openAPP value, an Intent with openUrl as
     * data is started. Any Throwable, such as no matching activity, is printed and swallowed.
     */
    public void openAPP(Bundle bundle, boolean canShowPauseRecommend) {
        if (bundle != null) {
            String openAPP = bundle.getString("openAPP");
            String openUrl = bundle.getString("openUrl");
            int type = bundle.getInt("abilityType");
            int posId = bundle.getInt("PosID", -1);
            if (TextUtils.equals(openAPP, "com.tencent.mtt")) {
                boolean isQbInstalled = PackageUtils.isQbAppInstalled(mAppContext);
                if (isQbInstalled) {
                    StatUtils.openUrlByQB(openUrl, "", "test", mAppContext, type,
                            getPlayerScreenMode(), posId);
                    mVideoMediaPauseRecommendDownloadController = null;
                } else {
                    if (canShowPauseRecommend) {
                        if (mVideoMediaPauseRecommendDownloadController == null) {
                            mVideoMediaPauseRecommendDownloadController = new VideoMediaPauseRecommendDownloadController(
                                    this, bundle);
                        } else {
                            mVideoMediaPauseRecommendDownloadController.registerDownload();
                        }
                    }
                }
            }
            else {
                try {
                    Intent intent = new Intent();
                    if (!TextUtils.isEmpty(openUrl)) {
                        intent.setData(Uri.parse(openUrl));
                    }
                    mAppContext.startActivity(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing outside SDK mode or with a null bundle. With the new style (ability type 22)
     * and a download already in progress, only a toast is shown. Otherwise the URL opens in the
     * app only when checkNeedDownloadQb says no download is needed, openAPP matches the package
     * constant and the product-open setting is on. The statistic is recorded only if openUrlInQb
     * returns true.
     */
    public void requestOpenUrlDialog(Bundle bundle) {
        if (isSdkMode()) {
            if (bundle != null) {
                String openUrl = bundle.getString("openUrl");
                int type = bundle.getInt("abilityType");
                String openAPP = bundle.getString("openAPP");
                boolean needOpenQB = false;
                boolean isUseNewStyle = isBottomDownloadViewUseNewStyle(type);
                mVideoBottomDownloadViewController.setBottomDownloadViewUseNewStyle(isUseNewStyle);
                if (isUseNewStyle && QBDownloadButtonManager.getInstance().isQBDownloading()) {
                    String txt = VideoResources
                            .getString("video_stop_recommand_download_qb_tips");
                    VideoManager.getInstance().getVideoHost().showToast(txt, 1);
                }
                else {
                    needOpenQB = mVideoQbExtendAbilityController
                            .checkNeedDownloadQb(type, openUrl, bundle);
                    if (!needOpenQB) {
                        if (TextUtils.equals(openAPP, "com.tencent.mtt")) {
                            if (mAppContext != null
                                    && VideoSettingManager.getInstance().getVideoProductOpenQb()) {
                                boolean result = PackageUtils.openUrlInQb(mAppContext, openUrl,
                                        "videoProduct", bundle);
                                if (result) {
                                    String screenStatKV = CommonUtils
                                            .convertScreenMode(getPlayerScreenMode());
                                    StatUtils.statOpenInQB(type, screenStatKV);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only ability type 22 selects the new bottom-download style. Types such as 2, 7, 13, 14 and
     * 21 select the old one.
     */
    private boolean isBottomDownloadViewUseNewStyle(int abilityType) {
        return abilityType == 22;
    }

    @Override
    public void hidePanel() {
        mPanelView.hideBar(true);
    }

    /**
     * While true, both showPanel overloads and single taps leave the panel alone, and onPanelShow
     * does not start auto-hide. showPanelNotHide sets it and resetStopRecommandFlag clears it.
     */
    private boolean mStatusInStopRecommand = false;

    public boolean isInStopRecommandStatus() {
        return mStatusInStopRecommand;
    }

    /**
     * Also lets the bottom view show again, undoing the "hide forever" that showPanelNotHide(true,
     * …) applies.
     */
    public void resetStopRecommandFlag() {
        mStatusInStopRecommand = false;
        mPanelView.setBottomViewHideForEver(false);
    }

    /**
     * Shows the bar and cancels any pending auto-hide so it stays visible. With onlyTopBar, the
     * bottom tools bar is hidden and kept hidden until resetStopRecommandFlag.
     */
    @Override
    public void showPanelNotHide(boolean onlyTopBar, boolean fromStopRecommand) {
        mStatusInStopRecommand = fromStopRecommand;
        mPanelView.showBar(true);
        mPanelView.setBottomViewHideForEver(onlyTopBar);
        if (onlyTopBar) {
            this.mPanelView.hideBottomToolsBar();
        }
        mAutoHideShowController.removeAutoHideMsg();
    }

    /**
     * Shows the bar and restarts the default auto-hide countdown, unless the stop-recommend state
     * is active.
     */
    @Override
    public void showPanel() {
        if (!mStatusInStopRecommand) {
            mPanelView.showBar(true);
            mAutoHideShowController.resetAutoHide();
        }
    }

    /**
     * Same as showPanel() but with a custom countdown; onScreenModeChanged passes 5000 for screen
     * modes 102 and 104.
     */
    public void showPanel(int delayTime) {
        if (!mStatusInStopRecommand) {
            mPanelView.showBar(true);
            mAutoHideShowController.resetAutoHide(delayTime);
        }
    }

    /**
     * Created on the first doVideoShare call and reused afterwards.
     */
    private VideoShareController mMyVideoShareController;

    /**
     * Requires mAppContext, so it does nothing after destory(). The share controller is created
     * once and then handles the clicked view.
     */
    public void doVideoShare(View v) {
        if (mAppContext != null) {
            if (mMyVideoShareController == null) {
                mMyVideoShareController = new VideoShareController(mAppContext, this, 0);
            }
            if (mMyVideoShareController != null) {
                mMyVideoShareController.onClick(v);
            }
            else if (mShareController != null) {
                mShareController.request(null);
            }
            else {
                String pageUrl = mPlayerController.getWebUrl();
                if (PackageUtils.isWeiXinHost(mAppContext)
                        && (URLUtil.isHttpsUrl(pageUrl) || URLUtil.isHttpUrl(pageUrl))) {
                    DomainUtils.isWxGameSite(pageUrl);
                }

                int height = mPanelView.getTopBarHeight();
                VideoShareController pannel = new VideoShareController(mAppContext, this, mPanelView, height, 0);
                pannel.show();
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT74");
                if (mPlayerController.getScreenMode() == 104)
                    TBSStatManager.getInstance().userBehaviorStatistics("ADNT78");
            }
        }
    }

    /**
     * Forwards to the DLNA controller only when it exists and the player's native-library session
     * reports its load as not OK.
     */
    public void doVideoDlna() {
        if (mDlnaController != null) {
            WonderPlayerSoSession soSession = WonderPlayerSoSession.getInstance(mAppContext);
            if (!soSession.checkSoLoadOK()) {
                mDlnaController.onVideoStartShowing();
            }
        }
    }

    /**
     * The toast text is the "video_ratio_tips" resource followed directly by ratioStr.
     */
    public void doVideoSetShowingRatio(int ratio, String ratioStr) {
        mPlayerController.setVideoShowingRatio(ratio);
        String txt = VideoResources.getString("video_ratio_tips") + ratioStr;
        VideoManager.getInstance().getVideoHost()
                .showToast(txt, 1);
    }

    /**
     * Returns false when there is no episode info or no stored visit info for its video id.
     */
    public boolean isFavorite() {
        H5VideoVisitInfo dataInfo = getVideoVisitInfo();
        if (dataInfo == null)
            return false;
        else
            return dataInfo.isFavorite();
    }

    public void doFavorite() {
        if (mCollectController != null) {
            mCollectController.request(mPlayerController.getEpisodeInfo());
        }
    }

    public void doRecommend() {

    }

    /**
     * Unknown command codes fall through to false. CAN_FAVORITE needs the collect controller,
     * episode info and player permission. CAN_DLNA needs a DLNA controller on Wi-Fi, outside SDK
     * mode and outside VR. CAN_SHARE is always false when the process check in CommonUtils
     * matches.
     */
    public boolean can(int command) {
        switch (command) {
            case CAN_SCALE: {
                return mPlayerController.isPlayedState() && !mPlayerController.isVRMode();
            }
            case CAN_SHARE: {
                return (CommonUtils.isWeinXinButNotToolsProcess()) ? false : mPlayerController
                        .canShare();
            }
            case CAN_SUBTITLE: {
                return mPlayerController.canSubtitle();
            }
            case CAN_FAVORITE: {
                return mCollectController != null
                && mPlayerController.getEpisodeInfo() != null
                && mPlayerController.canAddFavorite();
            }
            case CAN_COMMEND: {
                return mProductOpController.can();
            }
            case CAN_DLNA: {
                return getDLNAIsReady() && !isSdkMode() && !mPlayerController.isVRMode();
            }
            case CAN_SETTING_VR:
            case CAN_EXIT_VR:
                return mPlayerController.isVRMode();
        }
        return false;
    }

    public String getCurrentPlaySpeed() {
        return mPlayerController.getCurrentPlaySpeed();
    }

    /**
     * Maps the speed code to a rate and asks the player to apply it. On success, one statistics
     * key is recorded for screen mode 102 and another for every other mode, each with the suffix
     * code minus 30; for example, 36 (1.25x) gives "_6". On failure, a toast is shown. The
     * player's result is returned either way.
     */
    public boolean setCurrentPlaySpeed(int currentPlaySpeed) {
        float speed = 1.0f;
        switch (currentPlaySpeed) {
            case SPEED_PLAY_0_5:
                speed = 0.5f;
                break;
            case SPEED_PLAY_DEFAULT:
                speed = 1.0f;
                break;
            case SPEED_PLAY_1_5:
                speed = 1.5f;
                break;
            case SPEED_PLAY_2:
                speed = 2.0f;
                break;
            case SPEED_PLAY_1_2_5:
                speed = 1.25f;
                break;
        }
        boolean success = mPlayerController.setSpeedPlay(speed);
        if (success) {
            if (mPlayerController.getScreenMode() == 102)
                TBSStatManager.getInstance().userBehaviorStatistics("BZNT111_" + (currentPlaySpeed - 30));
            else
                TBSStatManager.getInstance().userBehaviorStatistics("BZNT112_" + (currentPlaySpeed - 30));
        } else {
            VideoManager.getInstance()
                    .getVideoHost()
                    .showToast(VideoResources.getString("video_speedplay_failed_tips"), 1);
        }
        return success;
    }

    public int getTotalSubtitles() {
        return mPlayerController.getTotalSubtitles();
    }

    public int getCurSubtitle() {
        return mPlayerController.getCurSubtitle();
    }

    /**
     * The panel's index is offset by +64000 before it reaches the player. For example, -64000
     * becomes source 0 and -63998 becomes source 2. Values below -64000 are logged and still
     * forwarded, giving a negative argument.
     */
    public void doSwitchSubtitle(int pos) {
        if (pos < -64000) {
            LogUtils.d(TAG, "doSwitchSubtitle idx error:" + pos);
        }
        mPlayerController
                .switchSubSource(pos - (-64000));
    }

    /**
     * Requires both a DLNA controller and Wi-Fi, as reported by VideoNetworkStatus.
     */
    public boolean getDLNAIsReady() {
        return mDlnaController != null && VideoNetworkStatus.getInstance().isWifiMode();
    }

    /**
     * Clears the controller's device list in place.
     */
    public void resetDLNA() {
        if (mDlnaController != null) {
            mDlnaController.getDeviceList().clear();
        }
    }

    /**
     * Starts the auto-hide timer and refreshes the pause button. Unlike onPause, it also notifies
     * the product-operation controller.
     */
    public void onStart() {
        mAutoHideShowController.startAutoHide();
        refreshPauseBtn();
        mProductOpController.onStart();
    }

    public void onPause() {
        mAutoHideShowController.startAutoHide();
        refreshPauseBtn();
    }

    /**
     * The progress controller is refreshed only once the player has reached a played state.
     */
    private void refreshPauseBtn() {
        LogUtils.d(TAG, "refreshPauseBtn : " + mPlayerController.isPlayedState());
        if (mPlayerController.isPlayedState()) {
            mProgressController.refreshPauseBtn();
        }
    }

    /**
     * Marks the panel as not playing, applies lock status 0, and passes the finished URL on. The
     * product-operation controller also receives the player's current URL and duration.
     */
    public void onCompletion(String oldUrl) {
        mPanelView.setPlaying(false);
        mPanelView.enterLockStatus(0);
        mProgressController.onCompletion(oldUrl);
        if (mProductOpController != null) {
            mProductOpController.onCompletion(oldUrl, mPlayerController.getVideoUrl(),
                    mPlayerController.getDuration());
        }
    }

    public int getVideoFrameMode() {
        return mPlayerController.getVideoFrameMode();
    }

    @Override
    public boolean isCrossedPlayerFromSdk() {
        return mPlayerController.isCrossedFromSdk();
    }

    public H5VideoProductOperationController getProductOperationController() {
        return mProductOpController;
    }

    /**
     * The in-player tip is used only in fullscreen without hardware mode. Every other case uses
     * the host's toast with duration code 1.
     */
    public void makeText(String txt) {
        if (!isCurrentHardwareMode() && isFullscreen()) {
            mTipsController.showToast(txt);
        }
        else {
            VideoManager.getInstance().getVideoHost()
            .showToast(txt, 1);
        }
    }

    public boolean isCurrentHardwareMode() {
        return mPlayerController.isCurrentHardwareMode();
    }

    @Override
    public boolean isLiveStreaming() {
        return mPlayerController.isLiveStreaming();
    }

    @Override
    public String getVideoUrl() {
        return mPlayerController.getVideoUrl();
    }

    /**
     * Writes the player's field directly and triggers nothing else here.
     */
    @Override
    public void setVideoUrl(String url) {
        mPlayerController.mVideoUrl = url;
    }

    /**
     * Returns "" instead of null so callers can concatenate or compare without a null check.
     */
    @Override
    public String getWebUrl() {
        String url = mPlayerController.getWebUrl();
        if (url == null) {
            url = "";
        }
        return url;
    }

    public boolean isDownloadBlackSite() {
        return mPlayerController.isDownloadBlackSite();
    }

    public String getVideoFromSp() {
        return mPlayerController.getVideoFromSp();
    }

    @Override
    public void doExitPlay(boolean immediately) {
        mPlayerController.doExitPlay(immediately);
    }

    public boolean canDownloadVideo() {
        return mPlayerController.canDownloadVideo();
    }

    public H5VideoEpisodeInfo getEpisodeInfo() {
        return mPlayerController.getEpisodeInfo();
    }

    public boolean isVideoUrlChanged() {
        return mPlayerController.isVideoUrlChanged();
    }

    @Override
    public int getPlayerScreenMode() {
        return mPlayerController.getScreenMode();
    }

    public int getVideoType() {
        return mPlayerController.getVideoType();
    }

    public IH5VideoEpisoder getEpisoder() {
        return mPlayerController.mEpisoder;
    }

    public boolean isPlayerInMyVideo() {
        return mPlayerController.isPlayerInMyVideo();
    }

    public void hidePlayer() {
        mPlayerController.hidePlayer();
    }

    @Override
    public boolean isLocalVideo() {
        return mPlayerController.isLocalVideo();
    }

    public boolean isShowEpisodesButton() {
        return mPlayerController.isShowEpisodesButton();
    }

    /**
     * Stores the current HD clarity under the target episode's video id before starting it.
     * episodeInfo is dereferenced, so it must not be null.
     */
    public void playEpisode(H5VideoEpisodeInfo episodeInfo, boolean openInVideo) {
        VideoManager.getInstance().getH5VideoDataManager()
                .updateVieoHD(episodeInfo.mVideoId, getCurrentHDClarity());
        mPlayerController.playEpisode(episodeInfo, openInVideo);
    }

    public void play(H5VideoInfo obj, int from) {
        mPlayerController.play(obj, from);
    }

    public void playLive(H5VideoInfo videoInfo) {
        mPlayerController.playLive(videoInfo);
    }

    public void dispatchPlay(int from) {
        mPlayerController.dispatchPlay(from);
    }

    public void dispatchPause(int from) {
        mPlayerController.dispatchPause(from);
    }

    public H5VideoEpisodeInfo getLocalFileToEpisodeInfo() {
        return mPlayerController.getLocalFileToEpisodeInfo();
    }

    @Override
    public int getCurrentHDClarity() {
        return mPlayerController.getCurrentHDClarity();
    }

    @Override
    public int getHDClarityCount() {
        return mPlayerController.getHDClarityCnt();
    }

    public VideoProxyDefault getCurrentProxy() {
        return mPlayerController.mCurProxy;
    }

    @Override
    public boolean hasEpisode() {
        return mPlayerController.hasEpisodes();
    }

    @Override
    public boolean hasNextEpisode() {
        return mPlayerController.hasNextEpisode();
    }

    @Override
    public void seekTo(int time, boolean auto) {
        mPlayerController.seekTo(time, auto);
    }

    /**
     * Writes the player's field only. doSwitchHDWithClarity is the path that actually asks the
     * player to switch.
     */
    @Override
    public void setCurrentHDClarity(int currentHDClarity) {
        mPlayerController.mCurrentHDClarity = currentHDClarity;
    }

    public void setCurrentClassifyId(int currentClassifyId) {
        mPlayerController.mCurrentClassifyId = currentClassifyId;
    }

    public void setCurrentLiveID(long currentLiveID) {
        mPlayerController.mCurrentLiveID = currentLiveID;
    }

    /**
     * Recomputes mBtnStatus for the current screen mode and state and always ends with one push to
     * the panel. State 3 marks the panel as playing; nothing here sets it back to false. In modes
     * 101, 102, 104 and 105, state 0 with the player's "show play button" flag selects a
     * play-button layout and skips all button updates. Mode 103 only sets base mode 1 and shows
     * the panel. Other modes push the existing status unchanged.
     */
    private void updateButtonState(int state) {
        LogUtils.d(TAG, "updateButtonState " + state + ", mPlayerController.getScreenMode = "
                + mPlayerController.getScreenMode() + ", mPlayerController.getPlayerMode = "
                + mPlayerController.getPlayerMode());
        if (state == 3) {
            mPanelView.setPlaying(true);
        }
        mPanelView.setPlayerMode(mPlayerController.getPlayerMode());
        int mode = mPlayerController.getScreenMode();
        switch (mode) {
            case 101: {
                // In mode 101, when page play is not possible, the panel shows base mode 4 with
                // loading mode 13 instead of any buttons.
                if (mPlayerController.canPagePlay()) {
                    if (state == 0
                            && mPlayerController.mShouldShowPlayBtnIfNeeded) {
                        mPanelView.setUIBaseMode(6);
                    }
                    else {
                        mPanelView.setUIBaseMode(3);
                        updatePlayBtn();
                        updateDownloadBtn();
                        updateEpisodesOrLiveBtn();
                        updateSystemStatusBar();
                        updateLightWndBtn();
                        updateVRGlassBtn();
                        updateFullScreenBtn();
                        updateLandscapeRecommendBtn();
                    }
                }
                else {
                    mPanelView.setUIBaseMode(4);
                    mPanelView.setLoadingMode(13);
                }
                break;
            }
            case 102: {
                if (state == 0
                        && mPlayerController.mShouldShowPlayBtnIfNeeded) {
                    mPanelView.setUIBaseMode(7);
                }
                else {
                    // The recommend type must be set before setUIBaseMode(9), so the landscape
                    // layout is built with the current type.
                    mPanelView.setLandscapeRecommendType(getLandscapeRecommendType());
                    mPanelView.setUIBaseMode(9);
                    updateSpeedPlayBtn(mCanShowSpeedPlayButton);
                    updateClarityBtn();
                    updatePlayBtn();
                    updateEpisodesOrLiveBtn();
                    updateTitleAndFrom();
                    updateDownloadBtn();
                    updateQbLogoBtn();
                    updateSystemStatusBar();
                    updateLightWndBtn();
                    updateVRGlassBtn();
                    updateRotateBtn(mode);
                    updateFullScreenBtn();
                    updateLandscapeRecommendBtn();
                }
                break;
            }
            case 103: {
                mPanelView.setUIBaseMode(1);
                showPanel();
                break;
            }
            case 104: {
                if (state == 0
                        && mPlayerController.mShouldShowPlayBtnIfNeeded) {
                    mPanelView.setUIBaseMode(7);
                }
                else {
                    mPanelView.setPortraitRecommendType(getPortraitRecommendType());
                    mPanelView.setUIBaseMode(10);
                    updateSpeedPlayBtn(mCanShowSpeedPlayButton);
                    updateClarityBtn();
                    updatePlayBtn();
                    updateEpisodesOrLiveBtn();
                    updateTitleAndFrom();
                    updateDownloadBtn();
                    updateQbLogoBtn();
                    updateSystemStatusBar();
                    updateLightWndBtn();
                    updateVRGlassBtn();
                    updateRotateBtn(mode);
                    updateFullScreenBtn();
                    updateLandscapeRecommendBtn();
                }
                break;
            }
            case 105: {
                if (state == 0
                        && mPlayerController.mShouldShowPlayBtnIfNeeded) {
                    mPanelView.setUIBaseMode(7);
                }
                else {
                    // Mode 105 picks portrait (10) or landscape (9) from the device's width and
                    // height rather than from a screen mode.
                    if (DeviceUtils.getWidth(mAppContext) < DeviceUtils.getHeight(mAppContext)) {
                        mPanelView.setPortraitRecommendType(getPortraitRecommendType());
                        mPanelView.setUIBaseMode(10);
                    }
                    else {
                        mPanelView.setLandscapeRecommendType(getLandscapeRecommendType());
                        mPanelView.setUIBaseMode(9);
                    }
                    updateSpeedPlayBtn(mCanShowSpeedPlayButton);
                    updateClarityBtn();
                    updatePlayBtn();
                    updateEpisodesOrLiveBtn();
                    updateTitleAndFrom();
                    updateDownloadBtn();
                    updateQbLogoBtn();
                    updateSystemStatusBar();
                    updateLightWndBtn();
                    updateVRGlassBtn();
                    updateRotateBtn(mode);
                    updateFullScreenBtn();
                    updateLandscapeRecommendBtn();
                }
                break;
            }
            default:
                break;
        }
        mPanelView.onBtnStatusChanged(mBtnStatus);
    }

    /**
     * Modes 106 and 101 give status 0, and modes 105, 102 and 104 give 1. Any other mode, such as
     * 103 or 107, keeps the previous value.
     */
    private void updateFullScreenBtn() {
        int screenMode = mPlayerController.getScreenMode();
        if (screenMode == 106 || screenMode == 101) {
            mBtnStatus.fullscreenBtnStatus = 0;
        }
        else if (screenMode == 105 || screenMode == 102
                || screenMode == 104) {
            mBtnStatus.fullscreenBtnStatus = 1;
        }
    }

    /**
     * Always updates the panel text. The toast appears only when the text is non-empty and
     * showToast is true, and it reads as the resource string, then the text, then a fixed suffix.
     */
    public void updateSpeedPlayText(String text, boolean showToast) {
        mPanelView.updateSpeedPlayText(text);
        if (!TextUtils.isEmpty(text) && showToast) {
            String txt = VideoResources.getString("video_speedplay_tips") + text + "倍";
            VideoManager.getInstance().getVideoHost()
                    .showToast(txt, 1);
        }
    }

    /**
     * The second argument is always empty, and a null or empty title is shown as "".
     */
    private void updateTitleAndFrom() {
        String title = mPlayerController.getVideoTitle();
        if (!TextUtils.isEmpty(title)) {
            mPanelView.setVideoTitle(title, "");
        }
        else
            mPanelView.setVideoTitle("", "");
    }

    /**
     * Status 0 (shown) needs both the landscape check and the text-recommend check; everything
     * else gives 1. Because canShowLandscapeRecommend requires mode 102, modes 104 and 105 always
     * get 1.
     */
    public void updateLandscapeRecommendBtn() {
        if (canShowLandscapeRecommend()) {
            if (canShowTextRecommend()) {
                mBtnStatus.recommendTextStatus = 0;
            }
            else {
                mBtnStatus.recommendTextStatus = 1;
            }
        }
        else {
            mBtnStatus.recommendTextStatus = 1;
        }
    }

    public void updateLightWndBtn() {
        if (mPlayerController.supportLiteWnd()) {
            mBtnStatus.litewndBtnStatus = 0;
        }
        else {
            mBtnStatus.litewndBtnStatus = 1;
        }
    }

    /**
     * Status 3 for VR mode 2, status 0 for any other VR mode, and status 1 outside VR.
     */
    public void updateVRGlassBtn() {
        if (mPlayerController.isVRMode()) {
            if (mPlayerController.getCurrentVRMode() == 2) {
            mBtnStatus.vrglassBtnStatus = 3;
            }
            else {
                mBtnStatus.vrglassBtnStatus = 0;
            }
        } else {
            mBtnStatus.vrglassBtnStatus = 1;
        }
    }

    /**
     * Status 1 for local videos or without a clarity controller, and 2 when at most one clarity
     * exists. Otherwise it is 11 plus the current clarity index; for example, index 2 gives 13.
     */
    public void updateClarityBtn() {
        if (mClarityController != null && !mPlayerController.isLocalVideo()) {
            if (getHDClarityCount() > 1) {
                mBtnStatus.clarityBtnStatus = 11
                        + getCurrentHDClarity();
            } else {
                mBtnStatus.clarityBtnStatus = 2;
            }
        } else {
            mBtnStatus.clarityBtnStatus = 1;
        }
    }

    /**
     * Set by notifyCanShowSpeedPlayBtn and read only when updateButtonState next runs.
     */
    private boolean mCanShowSpeedPlayButton = false;

    public void updateSpeedPlayBtn(boolean show) {
        mBtnStatus.speedPlayBtnStatus = show ? 0 : 1;
    }

    /**
     * States 3, 4 and 6 show the play time (0) and set the button to 1001 while playing or 1000
     * when not. Every other state sets both fields to 2.
     */
    public void updatePlayBtn() {
        int state = mPlayerController.getPlayerState();
        if (state == 4
                || state == 3
                || state == 6) {
            mBtnStatus.playTimeStatus = 0;
            if (mPlayerController.isPlaying()) {
                mBtnStatus.playBtnStatus = 1001;
            }
            else {
                mBtnStatus.playBtnStatus = 1000;
            }
        }
        else {
            mBtnStatus.playTimeStatus = 2;
            mBtnStatus.playBtnStatus = 2;
        }
    }

    private void updateLiveStatus() {
        if (mPlayerController.isLiveStreaming()) {
            mPanelView.setContentMode(101);
        }
        else {
            mPanelView.setContentMode(100);
        }
    }

    /**
     * Checks run in order: not downloadable or live gives 1, disabled gives 2, and otherwise 0
     * whether or not episodes exist. The preferences flag is applied last and can force 1 over any
     * earlier result.
     */
    public void updateDownloadBtn() {
        if (!mPlayerController.canDownloadVideo() || mPlayerController.isLiveStreaming()) {
            mBtnStatus.downloadBtnStatus = 1;
        }
        else if (mPlayerController.shouldDownloadDisable()) {
            mBtnStatus.downloadBtnStatus = 2;
        }
        else if (mPlayerController.hasEpisodes()) {
            mBtnStatus.downloadBtnStatus = 0;
        }
        else {
            mBtnStatus.downloadBtnStatus = 0;
        }
        if (!isVideoDownloadShareBtnEnable(mAppContext)) {
            mBtnStatus.downloadBtnStatus = 1;
        }
    }

    /**
     * isSdkAndThirdCallMode returns false in this class, so the logo status is 1 unless a subclass
     * overrides it.
     */
    private void updateQbLogoBtn() {
        if (isSdkAndThirdCallMode()) {
            mBtnStatus.qblogoBtnStatus = 0;
        } else {
            mBtnStatus.qblogoBtnStatus = 1;
        }
    }

    /**
     * VR gives 1, mode 104 gives 10001 and mode 102 gives 10000. Mode 105 picks between these two
     * from the device dimensions. Other modes keep the previous value.
     */
    public void updateRotateBtn(int mode) {
        if (mPlayerController.isVRMode()) {
            mBtnStatus.rotateBtnStatus = 1;
        }
        else if (mode == 104) {
            mBtnStatus.rotateBtnStatus = 10001;
        }
        else if (mode == 102) {
            mBtnStatus.rotateBtnStatus = 10000;
        }
        else if (mode == 105) {
            if (DeviceUtils.getWidth(mAppContext) < DeviceUtils.getHeight(mAppContext))
                mBtnStatus.rotateBtnStatus = 10001;
            else
                mBtnStatus.rotateBtnStatus = 10000;
        }
    }

    public void updateSystemStatusBar() {
        mSystemStatusController.refreshUIStatus();
    }

    public boolean isVideoCompletion() {
        return mProgressController.isVideoCompletion();
    }

    /**
     * Returns null when the player has no episode info; otherwise it looks up visit info by the
     * episode's video id.
     */
    H5VideoVisitInfo getVideoVisitInfo() {
        H5VideoEpisodeInfo episodeInfo = mPlayerController.getEpisodeInfo();
        return (episodeInfo == null) ? null : VideoManager
                .getInstance().getH5VideoDataManager()
                .getVideoVisitInfo(episodeInfo.mVideoId);
    }

    public long getCurrentLiveId() {
        return mPlayerController.mCurrentLiveID;
    }

    /**
     * Sends player message 218 with the clarity only when it differs from the current one, so
     * selecting the active clarity does nothing.
     */
    @Override
    public void doSwitchHDWithClarity(int clarity) {
        if (clarity != getCurrentHDClarity()) {
            mPlayerController.sendMessage(218, clarity);
        }
    }

    /**
     * Both layout getters return null in this class, so callers must cope with a missing layout.
     */
    @Override
    public RelativeLayout getTopLayout() {
        return null;
    }

    @Override
    public RelativeLayout getBottomLayout() {
        return null;
    }

    /**
     * In screen mode 107, when the fake fullscreen panel exists, its width is returned. getHeight
     * always uses the main panel.
     */
    @Override
    public int getWidth() {
        if (mPlayerController.getScreenMode() == 107 && mFakeFullScreenPanel != null) {
            return mFakeFullScreenPanel.getWidth();
        }
        return mPanelView.getWidth();
    }

    @Override
    public int getHeight() {
        return mPanelView.getHeight();
    }

    @Override
    public String getVideoTitle() {
        String title = mPlayerController.getVideoTitle();
        if (title == null)
            title = "";
        return title;
    }

    @Override
    public int getCurrentPosition() {
        return mPlayerController.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mPlayerController.getDuration();
    }

    public Boolean getIsCompletioned() {
        return mPlayerController.isCompletioned();
    }

    public Boolean isPlaying() {
        return mPlayerController.isPlaying();
    }

    @Override
    public int getVideoPlayState() {
        return mPlayerController.getPlayerState();
    }

    public void onCallRingPause() {
        mPlayerController.onCallRingPause();
    }

    public int getCurrentClassifyId() {
        return mPlayerController.mCurrentClassifyId;
    }

    @Override
    public void autoPauseIfNeed() {
        mPlayerController.autoPauseIfNeed();
    }

    @Override
    public boolean isVideoFromMttProxy() {
        return mPlayerController.isVideoFromMttProxy();
    }

    @Override
    public void autoPlayIfNeed() {
        mPlayerController.autoPlayIfNeed();
    }

    @Override
    public void onVideoStartShowing() {
        if (mProductOpController != null) {
            mProductOpController.onVideoStartShowing();
        }
    }

    /**
     * Builds a new clarity controller on each call, separate from the mClarityController created
     * in the constructor.
     */
    @Override
    public VideoMediaAbilityControllerBase createClarityController(
            IH5VideoMediaControllerInter panelController, Context context) {

        return new H5VideoClarityController(context, panelController);
    }

    @Override
    public void showAbsoluteView(View mRootView, FrameLayout.LayoutParams lp, int mode) {
        mPanelView.showAbsoluteView(mRootView, lp, mode);
    }

    @Override
    public void dismissAbsoluteView(View mRootView) {
        mPanelView.dismissAbsoluteView(mRootView);
    }

    boolean isVideoViewInActivityWm() {
        return mPlayerController.isVideoViewInActivityWm();
    }

    @Deprecated
    public ViewGroup getMediaControllerView() {
        return mPanelView;
    }

    public void updateSoPercent(int percent) {
        mProgressController.updateSoPercent(percent);
    }

    public void updateVideoLoadingPercent(int percent) {
        mProgressController.updateVideoLoadingPercent(percent);
    }

    public void showSplash() {
        this.mSplashController.showSplash();
    }

    /**
     * Resets progress, product-operation and ad state together; the error-type-10 click path calls
     * this before showing the bar.
     */
    public void onReset() {
        mProgressController.onReset();
        mProductOpController.onReset();
        mTvkAdvController.onReset();
    }

    public void showBufferingProgress(int percent) {
        mProgressController.showBufferingProgress(percent);
    }

    /**
     * The inline and fake panels update first, then the progress controller. After that, toolbar
     * visibility, the button states and the live/VOD content mode are refreshed. The elapsed time
     * is logged.
     */
    public void updateUIState(int state) {
        LogUtils.d(TAG, "updateUIState " + state + ",isPlaying=" + mPlayerController.isPlaying());
        long time = System.currentTimeMillis();
        if (mInlinePanel != null)
            mInlinePanel.updateUIState(state);
        if (mFakeFullScreenPanel != null)
            this.mFakeFullScreenPanel.updateUIState(state);
        mProgressController.updateUIState(state);
        showToolbarIfNeeded(state);
        updateButtonState(state);
        updateLiveStatus();
        LogUtils.d(TAG, "updateUIState useTime:" + (System.currentTimeMillis() - time));
    }

    /**
     * Refreshes only the lite-window and VR buttons, then pushes the status, leaving other buttons
     * as they are.
     */
    public void updateVRState() {
        updateLightWndBtn();
        updateVRGlassBtn();
        mPanelView.onBtnStatusChanged(mBtnStatus);
    }

    public void onNoVideoData(boolean local) {
        mProgressController.onNoVideoData(local);
    }

    public void onSeekComplete(IMediaPlayerInter mp) {
        mProgressController.onSeekComplete(mp);
        // In fullscreen, a finished seek is also reported to the product-operation controller as a
        // play click.
        if (mProductOpController != null && this.isFullscreen()) {
            mProductOpController.onPlayClicked();
        }
    }

    public void onHaveVideoData() {
        mProgressController.onHaveVideoData();
    }

    /**
     * Recomputes only the clarity status without pushing it; the panel sees it on the next
     * onBtnStatusChanged.
     */
    public void onSniffCompleted() {
        updateClarityBtn();
    }

    public void showNoDataTips() {
        mProgressController.showNoDataTips();
    }

    public void showSniffFaillTips(String mWebVideourl) {
        mProgressController.showSniffFaillTips(mWebVideourl);
    }

    /**
     * On error, a click retries playback instead of toggling it. Otherwise, in fullscreen, the
     * product-operation controller is told about the pause or play before doPauseResume changes
     * the state, because isPlaying() still reflects the state before the click.
     */
    public void doPlayBtnClick() {
        if (mProgressController.getIsError()) {
            retryPlay(false, false);
        }
        else {
            if (mProductOpController != null && this.isFullscreen()) {
                if (mPlayerController.isPlaying()) {
                    if (H5VideoPlayer.isFullScreen(mPlayerController.getScreenMode())) {
                        TBSStatManager.getInstance().userBehaviorStatistics("ADNT143"
                                + CommonUtils.convertScreenMode(mPlayerController.getScreenMode()));
                    }
                    mProductOpController.onPauseClicked();
                }
                else {
                    mProductOpController.onPlayClicked();
                }
            }

            doPauseResume();

        }
    }

    /**
     * Pausing calls the progress controller's onPause and dispatches a pause with source 1.
     * Resuming calls the progress controller's onPlay only in player state 3, sets trigger mode 2
     * and dispatches a play with source 1.
     */
    void doPauseResume() {
        if (mPlayerController.isPlaying()) {
            LogUtils.d(TAG, "WDP:PauseButton pressed.");
            mProgressController.onPause();
            mPlayerController.dispatchPause(1);
            if (mPlayerController.getScreenMode() == 104) {
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT85");
            }
        }
        else {
            LogUtils.d(TAG, "WDP:PlayButton pressed.");
            if (mPlayerController.getPlayerState() == 3) {
                mProgressController.onPlay();
            }

            mPlayerController.setTriggerMode(2);
            mPlayerController.dispatchPlay(1);
        }

    }

    /**
     * After the player retries, if the screen is in mode 101, page play is not possible and the
     * video can be attached to the web view, the player moves to its default fullscreen mode.
     * needRestart then calls startPlay().
     */
    public void retryPlay(boolean needReset, boolean needRestart) {
        mPlayerController.retryPlay(needReset);
        if (mPlayerController.getScreenMode() == 101
                && !mPlayerController.canPagePlay()
                && mPlayerController.isCanAttachVideoToWebView()) {
            mPlayerController
                    .switchScreen(mPlayerController.getDefaultFullscreenMode());
        }
        if (needRestart)
            mPlayerController.startPlay();
    }

    /**
     * Mode 103 switches to the default fullscreen mode. Fullscreen modes go to the lite window
     * with type 2. Any other mode does nothing.
     */
    void doLiteOrFullScreen() {
        if (mPlayerController.getScreenMode() == 103) {
            mPlayerController.switchScreen(mPlayerController.getDefaultFullscreenMode());
            TBSStatManager.getInstance().userBehaviorStatistics("N339");
        }
        else if (isFullscreen()) {
            TBSStatManager.getInstance().userBehaviorStatistics("ADNT141"
                    + CommonUtils.convertScreenMode(mPlayerController.getScreenMode()));
            this.doSwitchLiteWnd(2);
        }
    }

    public void switchPlayMode(int newMode) {
        mPlayerController.switchScreen(newMode);
    }

    /**
     * In SDK mode, the extend-ability controller may hold the switch back, for example to offer a
     * download, and the switch happens only when canLiteWnd returns true. Outside SDK mode, the
     * switch is unconditional.
     */
    public void doSwitchLiteWnd(int type) {
        if (isSdkMode()) {
            mVideoBottomDownloadViewController.setBottomDownloadViewUseNewStyle(isBottomDownloadViewUseNewStyle(type));
            boolean skipDownload = mVideoQbExtendAbilityController.canLiteWnd(type);
            if (skipDownload) {
                switchToLiteWnd();
            }
        }
        else {
            switchToLiteWnd();
        }
    }

    /**
     * The first qualifying attempt only shows the hint and stores the hint flag, without
     * switching. Later attempts, and any attempt where the desk lite window is not disabled or the
     * host type is not 1, switch to mode 103.
     */
    private void switchToLiteWnd() {
        if (SmallWindowFeature.isDisableDeskLiteWnd(mAppContext)
                && !VideoSettingManager.getInstance().getIsMIUILiteHint()
                && VideoManager.getInstance().getVideoHostType() == 1) {
            showMIUILiteWindowHint();
            VideoSettingManager.getInstance().setIsMIUILiteHint(true);
        }
        else
            switchPlayMode(103);
    }

    private IMiUIFloatWndHinter mMiUiHinter;

    public void showMIUILiteWindowHint() {
        if (mMiUiHinter != null)
            mMiUiHinter.show();
    }

    /**
     * Acts only from screen mode 101, and uses lite-window type 7.
     */
    public void doSwitchInlineToLiteScreen() {
        if (mPlayerController.getScreenMode() == 101) {
            doSwitchLiteWnd(7);
            TBSStatManager.getInstance().userBehaviorStatistics("N357");
        }
    }

    public void doSwitchSameFullScrreenToLiteScreen() {
        doSwitchLiteWnd(14);
        TBSStatManager.getInstance().userBehaviorStatistics("ADNT60");
    }

    /**
     * Mode 101 goes to the default fullscreen mode, and a fullscreen mode goes back to 101. Other
     * modes are left alone.
     */
    protected void doFullScreenOrInline() {
        if (mPlayerController.getScreenMode() == 101) {
            mPlayerController.switchScreen(mPlayerController.getDefaultFullscreenMode());
        } else if (isFullscreen()) {
            mPlayerController.switchScreen(101);
        }
    }

    /**
     * 107 and 104 go to 102, and 102 goes to the player's portrait fullscreen mode. For 105, the
     * panel's own width and height decide: narrower than tall gives 102, otherwise portrait. Other
     * modes do nothing.
     */
    protected void doRotate() {
        int curMode = mPlayerController.getScreenMode();
        if (curMode == 107)
            mPlayerController.switchScreen(102);
        else if (curMode == 102)
            mPlayerController.switchScreen(mPlayerController.getPortraitFullScreenMode());
        else if (curMode == 104)
            mPlayerController.switchScreen(102);
        else if (curMode == 105) {
            if (getWidth() < getHeight())
                mPlayerController.switchScreen(102);
            else
                mPlayerController.switchScreen(mPlayerController.getPortraitFullScreenMode());
        }
    }

    public void showBarIfNeed() {
        mPanelView.showBarIfNeed();
    }

    /**
     * Ignored until playback has reached a played state, and while the panel is locked.
     */
    public void doDoubleClick() {
        if (mPlayerController.isPlayedState() && !isLocked()) {
            doPlayBtnClick();
        }
    }

    /**
     * In mode 103, a tap toggles playback once a played state is reached. The panel's tap handling
     * runs afterwards in every mode except during the stop-recommend state.
     */
    void doSigleTapUp() {
        if (mPlayerController.getScreenMode() == 103) {
            if (mPlayerController.isPlayedState()) {
                doPauseResume();
            }
        }
        if (!mStatusInStopRecommand)
            mPanelView.onSingleTapUp();
    }

    public boolean isLocked() {
        return mPanelView.isLocked();
    }

    public void removeControlView() {
        LogUtils.d(TAG, "removeControlView = ");
    }

    public void restoreControlView() {
        LogUtils.d(TAG, "restoreControlView = ");
    }

    /**
     * Always updates the time text. The floating tip (type 3) with the formatted time appears only
     * when show is true, which updateCurTimeUI passes only during a drag.
     */
    protected void updateCurrentTimeTextView(int currentTime, boolean show, boolean isInc) {
        mProgressController.updateCurrentTimeTextView(currentTime);
        if (show) {
            mTipsController.showTextTip(3,
                    mProgressController.stringForTime(-1, currentTime), isInc);
        }
    }

    /**
     * State 3 shows the panel in mode 101, or restarts auto-hide in fullscreen. State 6 in
     * fullscreen or mode 101 shows the panel only when there is no next episode and hides it
     * otherwise. State 4 shows the panel in mode 101.
     */
    private void showToolbarIfNeeded(int state) {
        switch (state) {
            case 3:
                if (mPlayerController.getScreenMode() == 101) {
                    this.showPanel();
                }
                else if (mPlayerController.isFullScreen()) {
                    mAutoHideShowController.resetAutoHide();
                }
                break;
            case 6:
                if (this.isFullscreen() || mPlayerController.getScreenMode() == 101) {
                    if (!mPlayerController.hasNextEpisode()) {
                        this.showPanel();
                    }
                    else {
                        this.hidePanel();
                    }
                }
                break;
            case 4:
                if (mPlayerController.getScreenMode() == 101) {
                    this.showPanel();
                }
                break;
            default:
                break;

        }
    }

    public void switchScreen(int mode) {
        mPlayerController.switchScreen(mode);
    }

    VideoMediaControllerStatusBtn getBtnStatus() {
        return mBtnStatus;
    }

    public void showErrorInfo(int errorType, int error, boolean canNotRetry) {
        mProgressController.showErrorInfo(errorType, error, canNotRetry);
    }

    /**
     * Adds the panel at full size and creates the gesture dispatcher. onConfirationChanged and
     * setGestureChangePlayPositionEnable dereference the dispatcher, so they need this call first.
     * removePanelView runs last and may take the panel straight off again when the remove flag is
     * set.
     */
    public void onVideoViewCreate() {
        mPlayerController.addView(mPanelView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGestureDispatcher = new VideoGestureDispatcher(mAppContext, mPlayerController, this, mTipsController);
        mGestureDispatcher.setLiteWndGestureEventHandler(mPlayerController.getLiteWndGestureEventHandler());
        this.mSplashController.onVideoViewCreate();
        removePanelView();
    }

    /**
     * The direction is judged from the previous progress before it is overwritten. Starting a drag
     * at 500 and moving to 520 then 480, both events report an increase, and only the next event
     * sees 480 < 500.
     */
    @Override
    public void onProgressChanged(VideoSeekBar seekBar, int progress, boolean fromUser) {
        boolean isInc = true;
        if (mDragingProgress < mDragingProgressOri)
            isInc = false;
        mDragingProgress = progress;
        updateCurTimeUI(progress, isInc);
        LogUtils.d("setProgress", "onProgressChanged :" + mDragingProgress);
    }

    /**
     * Saves the drag's starting progress. The seek gesture hint dialog is shown once, in
     * fullscreen, and the stored flag stops it from appearing again.
     */
    @Override
    public void onStartTrackingTouch(VideoSeekBar seekBar) {
        mDragging = true;
        mDragingProgressOri = mDragingProgress;
        boolean hint = VideoSettingManager.getInstance().getVideoGestrueSeekHint();
        if (!hint) {
            if (isFullscreen()) {
                mTipsController.showProgressGestureHintDialog();
                VideoSettingManager.getInstance().putVideoGestrueSeekHint(true);
            }
        }
        LogUtils.d("riceVideo", "onStartTrackingTouch");
    }

    /**
     * The drag flag is cleared before seeking, so later progress updates no longer show the
     * floating tip.
     */
    @Override
    public void onStopTrackingTouch(VideoSeekBar seekBar) {
        mDragging = false;
        doSeekTo();
        LogUtils.d("riceVideo", "onStopTrackingTouch");
    }

    /**
     * Uses long arithmetic because duration × progress can exceed int. For example, 7,200,000 ×
     * 1000 is 7.2e9. Progress 250 with duration 120,000 gives 30,000.
     */
    private void updateCurTimeUI(int position, boolean isInc) {
        long duration = mPlayerController.getDuration();
        long newposition = (duration * position) / 1000L;
        updateCurrentTimeTextView((int) newposition, mDragging, isInc);
    }

    /**
     * Converts the last drag progress to a position and seeks with auto=true. A computed position
     * of 0 is raised to 1, so a drag to the very start seeks to 1. The logged fraction guards
     * against a zero duration, and the tips are removed with 200.
     */
    private void doSeekTo() {
        long duration = mPlayerController.getDuration();
        long newposition = (duration * mDragingProgress) / 1000L;

        if (newposition == 0)
            newposition = 1;

        mProgressController.setProgress(mDragingProgress);
        LogUtils.d("setProgress",
                "doSeekTo pos = "
                        + newposition
                        + " "
                        + ((0 != duration) ? (newposition * 1000 / duration)
                                : 0));
        mPlayerController.seekTo((int) newposition, true);
        mTipsController.removeTips(200);
    }

    public void unRegisterScreen() {
    }

    public void registerScreen() {
    }

    View.OnSystemUiVisibilityChangeListener mOnSystemUiVisibilityChangeListener;

    /**
     * Returns false without a context, without the visibility listener, or outside modes 102 and
     * 105. Otherwise it compares the visible window width w with the panel width minus its margin.
     * When the window is at least that wide and a navigation bar is present, the right margin
     * becomes 0. Otherwise the margin comes from the difference d, the bar height and the player's
     * notch/margin values. For example, panel 2340, w 2220 and bar 150 with no right margin give d
     * = 120, and the margin becomes 120.
     */
    public boolean detectScreen(boolean mayRegister) {
        if (mAppContext == null) {
            return false;
        }
        if (mOnSystemUiVisibilityChangeListener == null) {
            return false;
        }
        if (mPlayerController.getScreenMode() != 102
                && mPlayerController.getScreenMode() != 105)
            return false;

        Rect rect = new Rect();
        mPlayerController.getRenderWindowView().getWindowVisibleDisplayFrame(rect);
        int w = rect.right - rect.left;
        int barH = 0;
        // 虚拟键高度
        if (UIUtils.isNavigationBarShow(mAppContext)) {
            barH = UIUtils.getNavigationBarHeight(mAppContext);
        }
        int panelW = mPanelView.getWidth() - mPanelView.getPanelMargin();

        if (w >= panelW && barH > 0) {
            mPanelView.setPanelMarginRight(0);
        }
        else {
            int d = panelW - w;
            if(mPlayerController.isNotchRight() && barH > 0) {
                barH = mPlayerController.getMarginRightX();
            }
            else {
                if (mPlayerController.getMarginRightX() > 0 && d > 0 && barH > 0) {
                    barH = barH - d;
                }
                else if (barH > d && d > 0) {
                    barH = d;
                }
            }
            LogUtils.d(TAG, "barheight=" + barH + ",d=" + (d));

            mPanelView.setPanelMarginRight(barH);
        }

        return true;
    }

    /**
     * Auto-hide starts only outside the stop-recommend state. The product-operation controller and
     * the bottom download view are always notified.
     */
    @Override
    public void onPanelShow() {
        mProgressController.onPanelShow();
        if (!mStatusInStopRecommand)
            mAutoHideShowController.startAutoHide();
        mProductOpController.onPanelShow();

        mVideoBottomDownloadViewController.onPanelShow();
    }

    /**
     * Cancels any pending auto-hide and notifies the helpers. In modes 102 and 105, it also hides
     * the system navigation bar on the render view.
     */
    @Override
    public void onPanelHide() {
        mProgressController.onPanelHide();
        mAutoHideShowController.removeAutoHideMsg();
        mProductOpController.onPanelHide();

        mVideoBottomDownloadViewController.onPanelHide();

        if (mPlayerController.getScreenMode() == 102
                || mPlayerController.getScreenMode() == 105) {
            CommonUtils.hideVideoSystemNavigationBar(mPlayerController
                    .getRenderWindowView());
        }
    }

    /**
     * Lock and unlock are mirrored to the player's screen-lock status, the bottom download view
     * and the product-operation controller.
     */
    @Override
    public void onPanelLock() {
        mPlayerController.setScreenLockStatus(true);
        mVideoBottomDownloadViewController.onPanelLock();
        mProductOpController.onPanelLock();
    }

    @Override
    public void onPanelUnlock() {
        mPlayerController.setScreenLockStatus(false);
        mVideoBottomDownloadViewController.onPanelUnLock();
        mProductOpController.onPanelUnlock();
    }

    /**
     * Updates one button by index and pushes the whole status at once, unlike the update*Btn
     * methods.
     */
    @Override
    public void setControllerBtnStatus(int index, int status) {
        mBtnStatus.setBtnStatusById(index, status);
        mPanelView.onBtnStatusChanged(mBtnStatus);
    }

    @Override
    public String getEpisodeUrl() {
        return mPlayerController.mEpisodeUrl;
    }

    /**
     * Live content depends only on the live controller. The next-episode status is updated only in
     * the episode-controller branch, so in the other branches it keeps its previous value.
     */
    private void updateEpisodesOrLiveBtn() {
        if (isLiveStreaming() || mPlayerController.mLivePlay) {
            if (mLiveController != null) {
                mBtnStatus.episodeBtnStatus = 0;
            }
            else {
                mBtnStatus.episodeBtnStatus = 1;
            }
        }
        else if (mEpisodeController != null) {
            if (mPlayerController.isShowEpisodesButton()) {
                mBtnStatus.episodeBtnStatus = 0;
            }
            else if (mPlayerController.isLocalVideo()) {
                mBtnStatus.episodeBtnStatus = 0;
            }
            else {
                mBtnStatus.episodeBtnStatus = 1;
            }
            if (mPlayerController.hasNextEpisode()) {
                mBtnStatus.nextBtnStatus = 0;
            } else {
                mBtnStatus.nextBtnStatus = 1;
            }
        }
        else {
            mBtnStatus.episodeBtnStatus = 1;
        }
    }

    /**
     * Host type 3 is SDK mode, which most download and lite-window flows in this class branch on.
     */
    public boolean isSdkMode() {
        return VideoManager.getInstance().getVideoHostType() == 3;
    }

    public void addViewToVideoView(View v, ViewGroup.LayoutParams layoutParams) {
        mPlayerController.addView(v, layoutParams);
    }

    public void addViewToFakeFullscreenPanel(View v, ViewGroup.LayoutParams layoutParams,
            android.view.View.OnKeyListener onKeyListener) {
        mPlayerController.addViewToFakeFullscreenPanel(v, layoutParams, onKeyListener);
    }

    public void removeViewFromVideoView(View v) {
        mPlayerController.removeView(v);
    }

    /**
     * Built on the first call with the same id as the main panel, then reused.
     */
    public View getInlinePanel() {
        if (mInlinePanel == null) {
            mInlinePanel = new VideoInlinePanel(mAppContext);
            mInlinePanel.setH5VideoMediaController(this);
            mInlinePanel.setPlayer(mPlayerController);
            mInlinePanel.setId(53);
        }
        return mInlinePanel;
    }

    @SuppressWarnings("deprecation")
    public FrameLayout getFakeFullScreenPanel() {
        if (mFakeFullScreenPanel == null) {
            mFakeFullScreenPanel = new VideoSameFullScreenPanel(mAppContext, this);
            mFakeFullScreenPanel.setPlayer(mPlayerController);
        }
        return mFakeFullScreenPanel;
    }

    /**
     * Without a cache controller, download clicks outside SDK mode have no effect.
     */
    public void requestDonwload() {
        if (mCacheVideoController != null) {
            mCacheVideoController.request(null);
        }
    }

    public void notifyCanShowSpeedPlayBtn(boolean canShow) {
        mCanShowSpeedPlayButton = canShow;
    }

    public IVideoWebViewProxy getVideoWebViewProxy() {
        return mPlayerController.getVideoWebViewProxy();
    }

    @Override
    public Context getApplicationContext() {
        return mAppContext;
    }

    @Override
    public boolean isFullscreen() {
        return mPlayerController.isFullScreen();
    }

    /**
     * Mode 102 is always landscape. Mode 105 uses this controller's width and height. Every other
     * mode counts as not landscape.
     */
    public boolean isLandScapeMode() {
        if (mPlayerController.getScreenMode() == 102)
            return true;
        else if (mPlayerController.getScreenMode() == 105) {
            return this.getWidth() > this.getHeight();
        }
        return false;
    }

    /**
     * Last key seen going down in fullscreen. An up event for back or menu acts only when its own
     * down was recorded here.
     */
    private int mKeyDownCode = -1;

    /**
     * Active only in fullscreen. It consumes down and up events for volume, search, menu and back.
     * Volume changes on the down event. Back exits and menu acts as a single tap on the up event.
     * Other keys, and every key outside fullscreen, are not consumed.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (isFullscreen()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (mKeyDownCode == KeyEvent.KEYCODE_BACK)
                            doExitPlay();
                        return true;
                    case KeyEvent.KEYCODE_MENU:
                        if (mKeyDownCode == KeyEvent.KEYCODE_MENU) {
                            mPanelView.onSingleTapUp();
                        }
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        return true;
                    case KeyEvent.KEYCODE_SEARCH:
                        return true;
                }
            }
            else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        mTipsController.adjustVolumeFromKey(true);
                        mKeyDownCode = KeyEvent.KEYCODE_VOLUME_UP;
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        mTipsController.adjustVolumeFromKey(false);
                        mKeyDownCode = KeyEvent.KEYCODE_VOLUME_DOWN;
                        return true;
                    case KeyEvent.KEYCODE_SEARCH:
                        mKeyDownCode = KeyEvent.KEYCODE_SEARCH;
                        return true;
                    case KeyEvent.KEYCODE_MENU:
                        mKeyDownCode = KeyEvent.KEYCODE_MENU;
                        return true;
                    case KeyEvent.KEYCODE_BACK:
                        mKeyDownCode = KeyEvent.KEYCODE_BACK;
                        return true;
                }
            }
            else {
                return false;
            }
        }
        return false;
    }

    public void onResponse(boolean success, Object data,
            VideoMediaAbilityControllerBase controller) {
    }

    @Override
    public void onMediaAbilityControllerShow(VideoMediaAbilityControllerBase controller) {
        mAutoHideShowController.onMediaAbilityControllerShow(controller);
    }

    @Override
    public void registerController(VideoMediaAbilityControllerBase controller) {
        mAutoHideShowController.registerController(controller);
    }

    public void resetAutoHide() {
        mAutoHideShowController.resetAutoHide();
    }

    public void reloadUrlInCurWebView(String url) {
        mPlayerController.reloadUrlInCurWebView(url);
    }

    public boolean isQbLoadingLogoMode() {
        return false;
    }

    public boolean isSdkAndThirdCallMode() {
        return false;
    }

    public int getVideoId() {
        return mPlayerController.getVideoID();
    }

    /**
     * Refreshes buttons and dismisses dialogs for the new screen mode. Modes 101 and 103 hide only
     * dialogs, and the other modes keep the product-operation controller visible unless coming
     * from 101. Modes 102 and 104 show the panel for 5000. The helpers are notified and the
     * rotation detector runs only in 102. Bar widths are reset, then the navigation-bar margin is
     * recalculated. removePanelView runs last.
     */
    public void onScreenModeChanged(int oldScreen, int newScreen) {
        LogUtils.d(TAG, "onscreenchange");
        this.updateButtonState(mPlayerController.getPlayerState());
        if (newScreen == 103 || newScreen == 101) {
            mAutoHideShowController.hideAllDialog();
        }
        else {
            if (mProductOpController != null) {
                if (oldScreen == 101) {
                    mAutoHideShowController.hideAll();
                }
                else {
                    mAutoHideShowController.hideExcept(mProductOpController);
                }
            }
        }
        if (newScreen == 102
                || newScreen == 104) {
            this.showPanel(5000);
        }
        mProgressController.onScreenModeChanged(oldScreen, newScreen);
        mTipsController.hideAllTips();

        if (mProductOpController != null)
            mProductOpController.onScreenModeChanged(oldScreen, newScreen);

        if (mGestureDispatcher != null)
            mGestureDispatcher.onScreenModeChanged(oldScreen, newScreen);
        if (mVideoBottomDownloadViewController != null)
            mVideoBottomDownloadViewController.onScreenModeChanged(oldScreen, newScreen);

        if (newScreen == 102) {
            initRotationDetectorIfNeed();
            if (mRotationDetector != null)
                mRotationDetector.start();
        }
        else if (mRotationDetector != null) {
            mRotationDetector.stop();
        }

        // The larger screen dimension is only logged. The bar widths set below are MATCH_PARENT in
        // every branch that sets them, and fullscreen modes other than 102 and 104 leave them
        // unchanged.
        int height = Math.max(GdiMeasureImpl.getScreenWidth(mAppContext),
                GdiMeasureImpl.getScreenHeight(mAppContext));
        LogUtils.d(TAG, "onscreenchange,height=" + height);
        if (isFullscreen()) {
            if (newScreen == 102) {
                height = ViewGroup.LayoutParams.MATCH_PARENT;
                mPanelView.updateBottomBarWidth(height);
                mPanelView.updateTopBarWidth(height);
            }
            else if (newScreen == 104) {
                mPanelView.updateBottomBarWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                mPanelView.updateTopBarWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        else {
            mPanelView.updateBottomBarWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPanelView.updateTopBarWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }
        detectScreen(false);
        
        removePanelView();
    }

    /**
     * Creates the detector at most once, and only when the device check in DeviceUtils is false
     * and a navigation bar height above 0 is reported. Otherwise it stays null, so its users check
     * for null.
     */
    private void initRotationDetectorIfNeed() {
        if (mRotationDetector == null && !DeviceUtils.isHuaweiEMUI()) {
            int navigationBarHeight = UIUtils.getNavigationBarHeight(getActivityContext());
            if (navigationBarHeight > 0) {
                mRotationDetector = new RotationDetector(getActivityContext());
                mRotationDetector.setOnRotationChangeListener(this);
            }
        }

    }

    public void onSpalshEnd() {
        mPlayerController.startPlay();
    }

    public int getTopBarHeight() {
        return mPanelView.getTopBarHeight();
    }

    public int getBottomBarHeight() {
        return mPanelView.getBottomBarHeight();
    }

    public int getBottomBarTotalHeight() {
        return mPanelView.getBottomBarTotalHeight();
    }

    public boolean isPlayedState() {
        return mPlayerController.isPlayedState();
    }

    public Object invokeWebViewClientMiscCallBackMethod(String method, Bundle data) {
        return mPlayerController.invokeWebViewClientMiscCallBackMethod(method, data);
    }

    /**
     * In mode 105, the base layout switches between landscape (9) and portrait (10) and the status
     * is pushed. Floating elements other than the product-operation controller are hidden, along
     * with all tips. The gesture dispatcher must exist, which requires onVideoViewCreate.
     */
    public void onConfirationChanged(int newOrientation) {
        if (mPlayerController.getScreenMode() == 105) {
            if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                mPanelView.setLandscapeRecommendType(getLandscapeRecommendType());
                mPanelView.setUIBaseMode(9);
                mPanelView.onBtnStatusChanged(mBtnStatus);
            }
            else {
                mPanelView.setPortraitRecommendType(getPortraitRecommendType());
                mPanelView.setUIBaseMode(10);
                mPanelView.onBtnStatusChanged(mBtnStatus);
            }

            if (mProductOpController != null)
                mAutoHideShowController.hideExcept(mProductOpController);

            mTipsController.hideAllTips();
        }

        if (mProductOpController != null)
            mProductOpController.onConfirationChanged(newOrientation);

        if (mVideoPopAdvController != null)
            mVideoPopAdvController.onOrientationChanged();

        mGestureDispatcher.updateParams(newOrientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public void setSeekBarProgress(int pos) {
        mProgressController.setSeekBarProgress(pos, mPlayerController.getDuration());
    }

    public void setGestureChangePlayPositionEnable(boolean canChangePos) {
        mGestureDispatcher.setPositionChangedEnable(canChangePos);
    }

    @Override
    public IMediaPlayer.PlayerType getPlayerType() {
        return mPlayerController.getPlayerType();
    }

    public boolean isSupportHardwareMode() {
        return mPlayerController.isSupportHardwareMode();
    }

    public boolean canPagePlay() {
        return mPlayerController.canPagePlay();
    }

    public boolean isMiniQb() {
        return mPlayerController.isMiniQb();
    }

    public int getMiniQBSourcePosID() {
        return mPlayerController.getMiniQBSourcePosID();
    }

    public boolean supportOpt() {
        return mPlayerController.supportOpt();
    }

    /**
     * Marks the panel as playing and sets button index 62 to status 0 through
     * setControllerBtnStatus, which pushes the change.
     */
    public void onPlay() {
        this.mPanelView.setPlaying(true);
        setControllerBtnStatus(62, 0);
    }

    public void exitPlayerAndJmmpPage(String url) {
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mPlayerController.setVolume(leftVolume, rightVolume);
    }

    /**
     * Holds Integer.MAX_VALUE until the first size report, so the first call to
     * onPageVideoSizeChanged always counts as a change.
     */
    private int mFakeFullScreenToolsBarHeight = Integer.MAX_VALUE;
    private int mVideoPageHeight;

    /**
     * The tools-bar height is half the space left above and below the video. For example, a screen
     * height of 1920 and a video of 1080 give 420. The fake panel is told only when the value
     * changes, while the page video height is stored on every call.
     */
    public void onPageVideoSizeChanged(int videoWidth, int videoHeight) {
        int h = (VideoManager.getInstance().getHeight() - videoHeight) / 2;
        if (h != mFakeFullScreenToolsBarHeight) {
            mFakeFullScreenToolsBarHeight = h;
            LogUtils.d("onPageVideoSizeChanged", "width : " + videoWidth + ",height = " + videoHeight
                    + ",toolsBarAreaHeight:" + mFakeFullScreenToolsBarHeight);
            if (mFakeFullScreenPanel != null)
                mFakeFullScreenPanel.onToolsBarHeightChanged(mFakeFullScreenToolsBarHeight);
        }
        mVideoPageHeight = videoHeight;
    }

    public int getFakeFullScreenToolsBarHeight() {
        return mFakeFullScreenToolsBarHeight;
    }

    public int getPageVideoHeight() {
        return mVideoPageHeight;
    }

    public void exitVRMode() {
        mPlayerController.exitVRMode();
    }

    public FrameLayout getTvkAdvViewContainer() {
        return mTvkAdvController.getTvkAdvViewContainer(mAppContext);
    }

    public String getSnapshotVideoUrl() {
        return mPlayerController.getSnapshotVideoUrl();
    }

    public void onTvkAdvEvent(int eventId, Bundle data) {
        mTvkAdvController.onTvkAdvEvent(eventId, data);
    }

    public void onPrepared() {
        mTvkAdvController.onPrepared();
    }

    public boolean isVRMode() {
        return mPlayerController.isVRMode();
    }

    public void requestShowVRPanel() {
        mPlayerController.requestShowVRPanel(this.mPanelView);
    }

    public H5VideoInfo getVideoInfo() {
        return mPlayerController.getVideoInfo();
    }

    public void onWebViewOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        mProductOpController.onWebViewOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /**
     * Requires screen mode 104, proxy type 1, a non-live non-local video and no hardware mode, and
     * fails when the process check in CommonUtils matches.
     */
    public boolean canShowPortraitRecommend() {
        return (mPlayerController.getScreenMode() == 104
                && mPlayerController.getProxyType() == 1
                && !CommonUtils.isWeinXinButNotToolsProcess()
                && !isLiveStreaming()
                && !isLocalVideo() && !isCurrentHardwareMode());
    }

    /**
     * Same conditions as the portrait check, but for screen mode 102.
     */
    public boolean canShowLandscapeRecommend() {
        return (mPlayerController.getScreenMode() == 102
                && mPlayerController.getProxyType() == 1
                && !CommonUtils.isWeinXinButNotToolsProcess()
                && !isLiveStreaming() && !isLocalVideo() && !isCurrentHardwareMode());
    }

    /**
     * Type 3 when both the screen check and the text-recommend check pass, otherwise 0;
     * getLandscapeRecommendType does the same for landscape.
     */
    private int getPortraitRecommendType() {
        return (canShowPortraitRecommend() && canShowTextRecommend()) ? 3 : 0;
    }

    private int getLandscapeRecommendType() {
        return (canShowLandscapeRecommend() && canShowTextRecommend()) ? 3 : 0;
    }

    public void startAutoHide() {
        mAutoHideShowController.startAutoHide();
    }

    public void stopAutoHide() {
        mAutoHideShowController.stopAutoHide();
    }

    public String getRealVideoUrl() {
        return mPlayerController.getRealVideoUrl();
    }

    public long getFileSize() {
        return mPlayerController.getFileSize();
    }

    public boolean canShowTextRecommend() {
        return mProductOpController.canShowTextRecommend();
    }

    public void updateLandscapeRecommendVisibility() {
        updateLandscapeRecommendBtn();
        mPanelView.onBtnStatusChanged(mBtnStatus);
    }

    private RotationDetector mRotationDetector = null;

    /**
     * A margin equal to the navigation bar height is applied only at ROTATION_270 on a device
     * without a notch. Every other case resets the margin to 0.
     */
    @Override
    public void onRotationChanged(int oldRotation, int newRotation) {
        LogUtils.d(TAG, "onRotationChanged oldRotation = " + oldRotation + ", newRotation = "
                + newRotation);
        if(!mPlayerController.isNotchDevice())
        {
            if (newRotation == Surface.ROTATION_270) {
                mPanelView.setPanelMargin(UIUtils
                        .getNavigationBarHeight(this.getActivityContext()));
            }
            else {
                mPanelView.setPanelMargin(0);
            }
        }
        else
        {
            mPanelView.setPanelMargin(0);
        }
    }

    public void onGetPageInfo(HashMap<String, String> pageInfo) {
        mProductOpController.onGetPageInfo(pageInfo);
    }

    /**
     * The input is URL-decoded as UTF-8. If it is longer than two characters, its first and last
     * characters are dropped, and the rest is parsed as a JSON object with each value stored via
     * optString. Null or empty input returns an empty map. Any decoding or JSON exception is
     * printed, and the map built so far, possibly empty, is returned.
     */
    public HashMap<String, String> parsePageInfo(String pageInfo) {
        HashMap<String, String> infoMap = new HashMap<String, String>();
        try {
            if (pageInfo != null) {
                pageInfo = URLDecoder.decode(pageInfo, "UTF-8");
            }
            if (!TextUtils.isEmpty(pageInfo)) {
                if (pageInfo.length() > 2) {
                    pageInfo = pageInfo.substring(1, pageInfo.length() - 1);
                }
                LogUtils.d(TAG, "onGetPageInfo decode = " + pageInfo);
                JSONObject jsonObj = new JSONObject(pageInfo);
                Iterator<String> iterator = jsonObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    infoMap.put(key, jsonObj.optString(key));
                    LogUtils.i(TAG,
                            String.format("onGetPageInfo key = %s, value = %s", key,
                                    jsonObj.optString(key)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infoMap;
    }

    /**
     * Records exposure only for views tagged with a Bundle, using its "vid" with 0 as the default.
     */
    @Override
    public void onRecommendExposure(View view) {
        Object tag = view.getTag();
        if (tag instanceof Bundle) {
            Bundle bundle = (Bundle) tag;
            long productId = bundle.getLong("vid", 0L);
            mProductOpController.recommendExposure(productId);
        }
    }

    public void doReqVideoRes() {
        mVideoQbExtendAbilityController.doReqVideoRes();
    }

    /**
     * The menu's x position is the controller width, plus the player's horizontal margin in
     * landscape. getMenuPosY instead adds the vertical margin when not landscape.
     */
    public int getMenuPosX() {
        int x = getWidth();
        if (isLandScapeMode()) {
            x += mPlayerController.getMarginX();
        }

        return x;
    }

    public int getMenuPosY() {

        int y = getTopBarHeight();
        if (!isLandScapeMode()) {
            y += mPlayerController.getMarginY();
        }

        return y;
    }

    private VideoBottomDownloadViewController mVideoBottomDownloadViewController = null;

    public void hideBottomDownloadView(boolean alphaAnimation) {
        mVideoBottomDownloadViewController.hideView(alphaAnimation);
    }

    public void showBottomDownloadView() {
        mVideoBottomDownloadViewController.showView();
    }
    
    public void setBottomDownloadViewOpenUrlAfterInstalled(Bundle data, boolean isMiniQB) {
        mVideoBottomDownloadViewController.setBottomDownloadViewOpenUrlAfterInstalled(data, isMiniQB);
    }
    
    public void resetBottomDownloadViewDataAfterInstalled(){
        mVideoBottomDownloadViewController.resetBottomDownloadViewDataAfterInstalled();
    }

    /**
     * True only when hardware mode is supported and the screen is in mode 101.
     */
    public boolean isToPageHardwareMode() {
        return mPlayerController.isSupportHardwareMode()
                && mPlayerController.getScreenMode() == 101;
    }

    /**
     * Returns -1 when the player has no render window view, so callers can tell that case apart
     * from a real visibility flag set.
     */
    public int getRenderVideoUiVisibility() {
        return mPlayerController.getRenderWindowView() == null ? -1 : mPlayerController
                .getRenderWindowView().getSystemUiVisibility();
    }
}
