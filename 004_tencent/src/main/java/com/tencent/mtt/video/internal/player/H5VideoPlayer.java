package com.tencent.mtt.video.internal.player;

import android.os.Bundle;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.tencent.mtt.video.internal.controller.vr.VideoVRController;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.IPluginPrepareListener;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.player.ui.VideoTestView;
import com.tencent.mtt.video.internal.stat.VideoLiveStatData;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.vr.interfaces.IPlayer;
import com.tencent.mtt.video.internal.wc.PreloadStat;
import com.tencent.tbs.video.browser.export.player.ILocalFileLister;
import com.tencent.tbs.video.browser.export.player.IPlayConfirmController;
import com.tencent.tbs.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.tbs.video.export.FeatureSupport;
import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.IMTTVideoPlayer;
import com.tencent.tbs.video.export.IPlayerEnvListener;
import com.tencent.tbs.video.export.IX5VideoPlayer;
import com.tencent.tbs.video.export.PlayerEnv;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import com.evlabex.tencent.common.utils.CpuInfoUtils;
import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.ScreenBrightnessManager;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.MediaPlayerImpl;
import com.tencent.tbs.common.beacon.X5CoreBeaconUploader;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.tbs.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.tbs.video.export.VideoProxyDefault;
import java.util.ArrayList;
import java.util.Map;
import android.view.View;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.player.ui.WonderVideoView;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import java.io.IOException;
import com.tencent.mtt.video.internal.engine.RotateManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.media.QBTVKPlayerFactory;
import com.tencent.mtt.video.internal.resource.VideoResources;
import java.io.UnsupportedEncodingException;
import android.view.MotionEvent;
import com.evlabex.tencent.common.utils.FileUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import android.database.Cursor;
import android.net.Uri;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.mtt.video.internal.wc.WonderCacheManager;
import com.tencent.tbs.video.browser.export.db.VideoDbUtils;
import android.app.Activity;
import com.evlabex.tencent.common.utils.StringUtils;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.DomainUtils;
import com.tencent.tbs.video.browser.export.data.H5VideoVisitInfo;
import android.content.pm.ActivityInfo;
import android.util.Log;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;
import com.tencent.mtt.video.internal.media.ICallBackForReleaseUI;
import com.tencent.mtt.video.internal.media.ITVKCreatePlayerRequester;
import com.tencent.mtt.video.internal.media.MSEMediaPlayer;
import com.tencent.mtt.video.internal.media.MediaPlayerSelector;
import com.tencent.mtt.video.internal.media.VideoMainDexPluginSession;
import com.tencent.mtt.video.internal.wc.PreloadManager;
import com.tencent.tbs.video.export.IMSEMediaPlayer;
import com.evlabex.tencent.common.http.Apn;
import android.view.ViewGroup;
import com.tencent.mtt.video.internal.engine.VideoConcurrentMgr;
import com.tencent.mtt.video.internal.media.GetVideoFrame;
import com.tencent.mtt.video.internal.utils.SmallWindowFeature;
import android.view.Surface;
import android.view.Window;
import com.evlabex.tencent.common.plugin.exports.QBPluginItemInfo;
import com.tencent.mtt.video.internal.player.ui.VideoGestureDispatcher;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.tbs.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Gravity;
import com.evlabex.tencent.common.utils.ReflectionUtils;
import com.tencent.mtt.base.utils.NotchUtil;
import com.tencent.mtt.video.internal.utils.UIUtils;
import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;
import com.tencent.tbs.common.config.Configuration;
public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer,
        IX5VideoPlayer, IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener,
        IMediaPlayerInter.OnVideoSizeChangedListener, IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl,
        OnPlayConfirmListener, IPluginPrepareListener, IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener,
        IHWDecodeAvailableListenter, IMediaPlayerInter.ITvkAdvListener,
        IMediaPlayerInter.IOnCacheStatusInfoListener, IMediaPlayerInter.OnTimedTextListener {

    @SuppressWarnings("unused")
    private static final String LOGTAG = "H5VideoPlayer";

    /**
     * Bundle keys of a GET_URL_IP_COMPLETED message: the url whose host was resolved and the
     * resolved address. The handler compares the first against getReqIpUrl() and drops results for
     * a url that is no longer current. The senders and the handler spell the same literal strings
     * rather than using these constants.
     */
    public static final String KEY_GET_IP_URL = "key_get_ip_url";
    public static final String KEY_URL_IP = "key_url_ip";
    /**
     * What-codes for mHandler. They share one Handler with the MSG_ codes declared further down,
     * so every value must stay distinct from those; the handler's switch statement tells messages
     * apart by this number alone.
     */
    static final int CREATEPLAYERERROR = 216;
    static final int GETCACHEDFILE = 217;
    static final int SHOWVIDEOVIEW = 211;
    static final int SHOWPLAYERERROR = 213;
    static final int SEQUENCE_REQUESTNEXT = 214;
    static final int GET_URL_IP_COMPLETED = 300;
    static final int DELAY_SHOW_COMFIRM_DIALOG = 301;
    static final int MSG_SHOW_MAKE_TEXT = 302;
    static final int MSG_SHOW_NO_DATA_TIPS = 133;

    static final int MSG_UPDATE_EPISODE = 125;
    static final int MSG_DESTROY_VIEW = 123;
    public static final int MSG_PLAY_VIDEO_WHEN_SWITCH_HD = 218;

    /**
     * Same value as the 5000 ms re-check delay written literally in showHintToPlayNextEpisode.
     */
    static final int TIME_CHECK_SHOW_NEXT_VIDEO_HINT = 5000;

    /**
     * Values of mTiggerPlayMode. isUserActionPlay treats mode 2 as a user click, and play() sets
     * it for proxy type 1 when the video was clicked, is set to autoplay, or actionFrom is 1.
     */
    public static final int TRIGGER_PLAY_MODE_DEFAULT = 0;
    public static final int TRIGGER_PLAY_MODE_AUTO = 1;
    public static final int TRIGGER_PLAY_MODE_CLICK = 2;

    /**
     * Values of mWebCorePlayerStatus, which mirrors what the proxy was last told or reported:
     * play() sets 0, pause(int) sets 1, notifyProxyPlay sets 2 and notifyProxyPause sets 3.
     * Decisions such as doOnPrepared starting or pausing, and start() requesting activation, read
     * it.
     */
    public static final int CORE_STATUS_PLAYING = 0;
    public static final int CORE_STATUS_PAUSING = 1;
    public static final int CORE_STATUS_ACTION_PLAY = 2;
    public static final int CORE_STATUS_ACTION_PAUSE = 3;
    public static final int CORE_STATUS_UNKONW = -1;

    /**
     * Values of mPlayerState. The code assigns them as bare literals, for example 3 in
     * onVideoStartShowing and 6 in onCompletion. isPlayedState counts 3, 4 and 6. No constant is
     * declared for value 5.
     */
    public static final int PLAYER_STATE_RESETED = -1;
    public static final int PLAYER_STATE_INIT = 0;
    public static final int PLAYER_STATE_DOWNLOAD_SO = 1;
    public static final int PLAYER_STATE_LOADING_FIRST_FRAME = 2;
    public static final int PLAYER_STATE_PLAYING = 3;
    public static final int PLAYER_STATE_MANUALLY_PAUSED = 4;
    public static final int PLAYER_STATE_NOMAL_ENDED = 6;
    public static final int PLAYER_STATE_START_PREPARE = 7;
    public static final int PLAYER_STATE_ERROR_RETRY = 8;
    public static final int PLAYER_STATE_SNIFFING_SRC_URL = 9;
    public static final int PlAYER_STATE_SHOW_LOADING = 10;
    /**
     * getPlayerMode returns these numbers as literals, checked in this priority order: fake full
     * screen gives 2, hardware mode gives 1, no page play gives 3, and anything else gives 4.
     */
    public static final int PLAYER_MODE_SAME_LAYER_PAGE = 1;
    public static final int PLAYER_MODE_SAME_LAYER_FULLSCREEN = 2;
    public static final int PLAYER_MODE_FORCE_FULLSCREEN = 3;
    public static final int PLAYER_MODE_NATIVE_PAGE = 4;

    /* pause type */
    static final int PAUSE_TYPE_NONE = 0;
    /**
     * Values of mPausedType. doAutoPause raises it to at least 1, onAudioFocusLost to at least 2,
     * and user pauses and completion set 100. onAudioFocusGain resumes only while it is 2 or less,
     * so regaining audio focus never undoes a user pause.
     */
    static final int PAUSE_TYPE_AUTO = 1;
    static final int PAUSE_TYPE_AUDIO_LOST = 2;
    static final int PAUSE_TYPE_AUDIO_USER = 100;

    /* activty state */
    static final int ACTIVITY_STATE_CREATE = 1;
    /**
     * Values of mActivityState, set by onActivityResume (3) and onActivityPause (4).
     * onSurfaceCreated only auto-plays in the resumed state unless SDK mode is on.
     */
    static final int ACTIVITY_STATE_RESUME = 3;
    static final int ACTIVITY_STATE_PAUSE = 4;

    /**
     * Set by playVideoInfo and checked there to reject a second start for the same session.
     * resetPlayer and pauseWebCore clear it. Plugin download and prepare callbacks reach the
     * handler only while it is true.
     */
    boolean mPlayStarted;
    /**
     * The request currently being played. playVideoInfo and playEpisode replace it, reset sets it
     * to null, and many methods null-check it before reading mExtraData.
     */
    H5VideoInfo mVideoInfo;
    /**
     * A fresh token object is made for each createPlayer call. doPlayerCreated ignores any result
     * whose token differs, so a slow asynchronous player creation from an earlier request can
     * never install a stale player; reset clears it.
     */
    private Object mCreatePlayerReqToken;

    int mCurVideoIndex;
    private int mCurrentBufferPercentage;
    /**
     * Set by findRealPosition when the request carries a positive start position. doOnPrepared
     * then seeks the player directly through seek() instead of routing the seek through the proxy
     * with seekTo().
     */
    private boolean mIsProxySeeked;
    /**
     * Set on the main thread by a runnable that doPreload posts. getPreloadUrl, isUseCacheFile and
     * onPrepared read it, and a forced release clears it.
     */
    private PreloadStat mPreloadStat = null;

    public boolean mIsActive;
    /**
     * Set from the "x5-video-can-play-with-audio" attribute in onMiscCallBack and passed to
     * requestAudioFocus in doStart.
     */
    private boolean mMayDucAudioFocus;

    private boolean mHasBuffered;
    private boolean mHasDownloadClicked;
    int mReducedWaitingTime = -1;
    boolean mShowAcceleratedToast = false;
    /**
     * Window index received in onUpdateSurface; prepareDataCommon puts it back to -1 in a finally
     * block, so the value is consumed by one prepare.
     */
    private int mVarIndex = -1;
    private int mMiniQBSourcePosID;
    private boolean mIsMiniQb;
    public String mEpisodeUrl = null;
    private String mNextVideoUrl;
    /**
     * Created lazily by showHintToPlayNextEpisode and reused, so that
     * cancelPlayNextEpisodeHintIfNeed can remove the same instance from mHandler.
     */
    Runnable mShowHintToPlayNextEpisode;

    /**
     * Set when showPlayConfirmMttDlg has no Activity to show the dialog in; onActivityResume
     * checks it and tries again.
     */
    private boolean mShowDlgFailedWhenTriggerPlay;
    String mVideoTitle = "";
    WonderPlayerSoSession mWonderPlayerSession = null;
    /**
     * Private token that names this player to the wake lock manager; acquireWakeLock and
     * releaseWakeLock must pass the same object so the acquire and release pair up.
     */
    private Object mWakeLockUser = new Object();
    /**
     * Position to restore, -1 meaning none. getCurrentPosition returns it while the player is not
     * prepared, doOnPrepared seeks to it when positive, and getLastPlayInfoIfNeed skips the
     * history lookup when it is already positive.
     */
    protected int mSaveSeekTime = -1;

    boolean mIsCompletioned = false;

    public H5VideoEpisoder mEpisoder = null;

    FeatureSupport mFeatureSupport = null;
    Timer mTimer = null;

    private boolean mWebViewIsSurfaceView;
    private boolean mIsCurrentFakeFullscreenMode;

    public String mSniffReferUrl;// 嗅探的视频来源（refer）

    /**
     * Twelve hours, equal to the 43200000 ms window that playEpisode uses literally when deciding
     * whether a stored clarity is still fresh.
     */
    private static final long EXPIRED_TIME = 12 * 60 * 60 * 1000;
    public List<String> mSniffVideoUrlSegs;// 嗅探多段视频 --首次 ,切换清晰度
    String mSniffSourceReferUrl;
    // 记录当前嗅探视频的id
    int mSniffVideoID = -1;
    /**
     * decidePlayerType sets this to 1. The system player fallback in SHOWPLAYERERROR and
     * prepareSoIfNeed both require the value 1.
     */
    int mRequestType = 1;
    /**
     * Set by onNetWorkChanged and cleared by the next onBufferingUpdate.
     */
    private boolean mNetWorkChanged;
    /**
     * startPlay clears this so that the first start() afterwards skips its own requestActive call
     * and sets the flag again; later starts request activation each time.
     */
    private boolean mRequestActvieAgain = true;
    int mTotalVideoCount;
    String mVideoFrom;
    /**
     * Cached video type; getVideoType recomputes it only while the player is prepared and
     * otherwise returns the last value, starting at 99.
     */
    private int mVideoType = 99;
    /**
     * Tri-state cache of isUrlInBackList using NOT_INIT, NOT_IN_BLACK_LIST and IN_BLACK_LIST;
     * isDownloadBlackSite computes it on first use and does not recompute it once set.
     */
    private byte mUrlInBlackList = 0;
    /**
     * True when a new play request should restart through startPlay rather than playVideoInfo.
     * Errors and forced releases set it; startPlay and onSurfaceCreated clear it. While it is set,
     * active(), onActivityResume and onScreenOn do not auto-play.
     */
    protected boolean mShouldRetry = false;

    /**
     * Further handler what-codes, sharing the value space with the codes declared above.
     */
    static final int MSG_GET_CACHED_FILE = 121;
    static final int MSG_UPDATE_PLAYER_STATE = 124;
    static final int MSG_UPDATE_PLAYER_STATE_DELAYED = 134;
    static final int MSG_DOWNLOAD_SO_START = 109;
    static final int MSG_DOWNLOAD_SO_PROGRESS = 110;
    static final int MSG_PREPARE_START = 111;
    static final int MSG_REQUEST_LIVE_DATA = 119;
    static final int MSG_REQUEST_ACTIVE = 114;
    static final int MSG_START_SNIFF_SRC_URL = 113;
    static final int MSG_UPDATE_TO_CURRENT = 130;
    static final int MSG_ADD_SUBTITLE_VIEW = 132;
    static final int MSG_SHOW_SUBTITLE = 128;
    static final int MSG_SUBTITLE_COUNT = 129;
    static final int MSG_CHECK_UI_PRIORITY = 135;
    static final int MSG_SNIFF_ERROR = 117;
    static final int MSG_SHOW_ERRORS = 126;

    /**
     * Keys of the crossing data that fillVideoInfo writes into mExtraData; isCrossedFromSdk,
     * isCrossedFromTBS and initParams read the same keys as literal strings.
     */
    private static final String IS_PLAYING = "isPlaying";
    private static final String IS_CROSSED = "isCrossed";
    private static final String IS_TBS = "isTBS";

    /**
     * States of mUrlInBlackList.
     */
    private static final byte NOT_INIT = 0;
    private static final byte NOT_IN_BLACK_LIST = 1;
    private static final byte IN_BLACK_LIST = 2;

    /**
     * Inclusive bounds that setPlaybackRateInternal also checks with literal 0.125f and 8f.
     */
    static final float MIN_PLAY_SPEED = 0.125f;
    static final float MAX_PLAY_SPEED = 8f;

    /**
     * Limits automatic screen rotation to once per video size. onVideoSizeChanged clears it when
     * width or height changes, and reset and cancelAutoRatote also affect it.
     */
    private boolean mHasAutoRatote;

    /**
     * Set by seekTo(pos, isUserAction) and consumed by the seek() callback, which resumes playback
     * after a user seek on a paused player.
     */
    private boolean mSeekByUser;
    /**
     * Makes restoreViewWhenCrossPlayer run once per session; reset clears it.
     */
    private boolean mIsRestoreViewWhenCrossPlayer;

    /**
     * States of m2G3GPauseState. The code also assigns 5 in onScreenOff and 6 in pause(int)
     * without named constants, and isPlayInterrupted tests for 2.
     */
    private static final int STATE_2G_3G_NONE = 0;
    private static final int STATE_2G_3G_INTERRUPTED = 2;
    int m2G3GPauseState = STATE_2G_3G_NONE;
    /**
     * Dialog controller for play and mobile-data confirmations; every use is null-checked.
     */
    IPlayConfirmController iPlayerConfirmController = null;
    int m2G3GPauseTime = -1;

    /**
     * Network type from VideoNetworkStatus, refreshed in onNetWorkChanged. Type 1 triggers the
     * mobile-data pause path and counts as mobile in isMobileNetBlocked.
     */
    int mNetType = 0;

    /**
     * Updated by onActivityResume and onActivityPause.
     */
    public int mActivityState = ACTIVITY_STATE_CREATE;

    /**
     * True while a mobile-data confirmation is still needed; isMobileNetBlocked requires it. It is
     * cleared once the user confirms and set again by a forced release, a cancel, or
     * doTriggerPlayCanceled.
     */
    boolean mIsShowDlgToConfirm = true;

    int mWebCorePlayerStatus = CORE_STATUS_UNKONW;

    /**
     * Set by buffering-start info 701 and cleared by 702 in onInfo, and cleared again when start()
     * begins playback.
     */
    public boolean mPlayerBuffering = false;

    /**
     * Reason recorded when playback switched to the system player. statErrorCode reports this
     * code, instead of the system player's own error, for later errors.
     */
    int mErrorCodeBeforeSwitchSys = 0;

    boolean mIsVideoFromMttProxy = false;
    /**
     * When true, SHOWPLAYERERROR reports the error instead of retrying with the system player.
     * Player env type 6 and the MSG_SHOW_ERRORS rewrite set it; a forced release and a successful
     * plugin load clear it.
     */
    boolean mNotTryUseSystemPlayer = false;
    /**
     * Clarity stored in the visit record; playEpisode loads it and compares it with the clarity
     * prefix on an episode's video url.
     */
    public int mCurrentHDClarity = 0;

    public boolean mVideoIsSwitchingHD = false; // 当前状态是否为切换画质

    /**
     * reset copies mVideoUrl here before clearing it; isVideoChanged and isVideoUrlChanged compare
     * against it.
     */
    private String mLastVideoUrl = null;

    /**
     * Set by retryPlay for local or cached files on mobile data and when storage is full;
     * doPrepareSo then does not force a local plugin load. onPluginPrepareFinished clears it.
     */
    private boolean mStartFromRetry = false;

    /**
     * Set when the plugin fails with load state 3014. It makes retryPlay mark a retry start and
     * MSG_SHOW_ERRORS show error type 207; SHOWPLAYERERROR consumes it into code -10117.
     */
    private boolean mDataDirNoSpace = false;

    private boolean mIsRealStatDone = false;

    /**
     * elapsedRealtime of the first play() call on this instance; passed to doRealTimeStat.
     */
    private long mFirstPlayTime = 0;

    /**
     * True when playInternal received a cache url. While it is set, isLocalOrCachedFile returns
     * true for any url, and the buffer percentage starts at 100.
     */
    private boolean mIsCachedFile = false;

    /**
     * Set when full screen is entered before the video size is known; ratoteScreenAuto reports the
     * pending statistic once the size arrives.
     */
    private boolean mIsFullScreenStatPending;

    private boolean mIsCreatingTvkPlayer;

    /**
     * Error from the last plugin preparation; statErrorCode reports it for errors after a switch
     * to the system player.
     */
    private Throwable mPluginLoadException;

    int mTiggerPlayMode = 0;// 当前播放触发类型 0 :默认 1:自动触发 2:点击播放

    /**
     * Current PLAYER_STATE_ value; updateControlView posts it to the UI.
     */
    private int mPlayerState = PLAYER_STATE_INIT;

    /**
     * Set only by destroy; the handler and most public entry points return early once it is true.
     */
    boolean mIsDestroyed = false;

    /**
     * Toggled by active() and deactive(). play() pauses instead of starting while it is false,
     * except in screen mode 103.
     */
    boolean mIsWebViewActive = true;

    /**
     * Optional source of next local videos; every use is null-checked.
     */
    ILocalFileLister iLocalFileLister = null;

    /**
     * Owns the screen mode and the window placement of the video view; most screen queries are
     * forwarded to it.
     */
    IVideoScreenControl iScreenModeControl = null;

    /**
     * Live channel identifiers, -1 when unset; generateVideoTitleAndFrom looks up a live name only
     * when both are set.
     */
    public int mCurrentClassifyId = -1;
    public Long mCurrentLiveID = -1L;
    public boolean mLivePlay = false;
    /**
     * Set by play() and pauseWebCore when the player waits for a click instead of starting.
     */
    public boolean mShouldShowPlayBtnIfNeeded = false;

    /**
     * Subtitle renderer. A forced release clears subtitles, hides the view, frees native sources
     * and nulls the reference; every use null-checks it.
     */
    private SubtitleController mSubttileController = null;
    private int mTotalSubtitle = 0;
    private int mCurSubtitle = 1;
    /**
     * Video frame mode; setVideoShowingRatio accepts 1 to 4, and initParams(episode) falls back to
     * 2 when the mode is 0.
     */
    private int mVideoFrameMode = 2;

    public boolean mVideoViewCreate = false;

    /**
     * 每个URL对应的清晰度记录表
     */
    HashMap<String, Integer> mClarityCaches = null;
    /**
     * Why playback is paused, using the PAUSE_TYPE_ values.
     */
    int mPausedType = PAUSE_TYPE_NONE;

    private boolean mIsScreenLocked = false;
    /**
     * Whether the page allows inline playback; canPagePlay ANDs it with the proxy's own answer.
     */
    private boolean mIsCanPagePlay = true;
    /**
     * Fallback full-screen mode used by getDefaultFullscreenMode when the video size gives no
     * answer; startPlay and initParams(episode) overwrite it.
     */
    private int mDefaultFullScreenMode = 105;

    /**
     * Timing marks for statistics. mStartStatTime holds wall-clock time, the others hold
     * elapsedRealtime; 0 means not running. Each is cleared after use so it is reported only once.
     */
    private long mStartStatTime = -1;
    private long mPrepareStartTime = 0;
    private long mDataDisplayStartTime = 0;
    private long mSniffStartTime = 0;
    /**
     * Plugin preparation result; -8888 means not finished yet. onPluginPrepareFinished stores 0 on
     * success or the load state on failure, and preload only triggers preparation while the value
     * is still -8888.
     */
    private int mSoStatus = -8888;
    /**
     * Ensures the first-full-screen statistic is sent once per session; reset clears it.
     */
    private boolean mHasStatFullScreen = false;

    /**
     * Volume of each audio channel
     */
    private float mLeftVolume = 1.0F, mRightVolume = 1.0F;

    private boolean mX5VideoOrientationAttrLandscape = false; // 渲染为横屏
    private boolean mX5VideoOrientationAttrPortrait = false; // 渲染为竖屏
    private boolean mIsDefaultportrait = false; // 默认充填竖屏

    /**
     * Taken from the "canUseHardware" extra in playVideoInfo and returned by canViewUseHardware.
     */
    private boolean mCanViewUseHardware = false;

    /**
     * Listeners notified of start, pause, seek completion, size changes and completion, in the
     * order they were added.
     */
    private List<IPlayer.IPlayerCallback> mPlayerCallbacks = null;

    private PlayerEnv mPlayerEnv;

    /**
     * Last accepted playback speed; doStart re-applies it to each new player when speed play is
     * supported.
     */
    private float mCurrentPlaySpeed = 1.0F;

    // 播放器VR参数
    private Bundle mVideoVRParams = null;
    /**
     * VR controller, created by initParams only for non-hardware, non-mini sessions on API 16 or
     * later with a nonzero VR type or mode.
     */
    private VideoVRController mVideoVRController = null;
    /**
     * Black wrapper layout that onViewAdded creates on notch devices so the player view can be
     * padded away from the cutout; null when no wrapper is in use.
     */
    private FrameLayout mRootLayout = null;

    Runnable mDetectScreenRun = null;
    private VideoWindowManager mRenderWindowMgr;
    private WindowManager mWindowManager = null;
    private OrientationEventListener mOrientationEventListener = null;
    /**
     * Last display rotation seen by the listener in initDisplay, used to report only real changes.
     */
    int mLastRotation = 0;

    VideoTestView mTestView = null;

    /**
     * Surface creator for proxy type 1, built in the constructor only for that type.
     * getVideoSurfaceCreator uses it in hardware mode, and onSurfaceTextureCreated dereferences
     * it.
     */
    private H5VideoSurfaceCreator mH5SurfaceCreator;

    /**
     * Set by onScreenModeChangeBefore when a mode switch begins from a nonzero mode.
     * onSurfaceCreated uses it to resume a prepared player directly and then clears it.
     */
    @SuppressWarnings("unused")
    private boolean isSurfaceDestroyFromSwithing;

    /**
     * 统计相关
     */
    VideoStatData mVideoStatData;
    /**
     * Live statistics; reset replaces it with a new object for each video.
     */
    VideoLiveStatData mVideoLiveStatData;

    /**
     * UI controller that receives state, error, progress and toast updates.
     */
    public H5VideoMediaController mMediaController;
    /**
     * Handler on the main looper that serializes UI and state updates posted from callbacks and
     * worker threads.
     */
    Handler mHandler;




	/**
	 * Builds every collaborator that the rest of the class dereferences without null checks:
	 * stats, episoder, surface and window managers, screen control, media controller, callback
	 * list and handler. It must be called on the main thread, and mPlayerEnv is set before
	 * anything that may call back into it.
	 */
	public H5VideoPlayer(Context ctx, VideoProxyDefault proxy, PlayerEnv playerEnv, FeatureSupport featureSupport) throws Exception {
        super(ctx, proxy);
        // The player must be created on the main thread; otherwise report the caller's stack and fail
        if (Looper.getMainLooper() != Looper.myLooper()) {
          // Finds the current thread among all thread stacks, records its name and frames, and
          // uploads them as a report event before throwing, so callers on the wrong thread fail
          // instead of building a player.
          Map<String, String> params = new HashMap<String, String>();
          StringBuffer buffer = new StringBuffer();

          for (Map.Entry<Thread,StackTraceElement[]> stackTrace : Thread.getAllStackTraces().entrySet()) {
            Thread thread = stackTrace.getKey();
            StackTraceElement[] stack = stackTrace.getValue();

            if ((stack != null) && (thread.equals(Thread.currentThread()))) {
              params.put("threadname", thread.getName());
              System.out.println("线程："+ thread.getName());

              for (StackTraceElement stackTraceElement : stack) {
                System.out.println(stackTraceElement);
                buffer.append(stackTraceElement.toString());
              }
              break;
            }
          }

          params.put("callstack", buffer.toString());

          X5CoreBeaconUploader.getInstance(mAppContext).upLoadToBeacon("tbs_video_create_h5videoplayer_no_mainthread", params);
          
          throw new Exception("h5videoPlayer not main thread error");
        }
        
        mPlayerEnv = playerEnv;
        // Registers this player as the environment listener before any other setup, so environment
        // callbacks can reach it.
        mPlayerEnv.setPlayerEnvLisenter(this);
        mCurProxy = proxy;
        
        // Only proxy type 1 gets an H5VideoSurfaceCreator; for other types mH5SurfaceCreator stays
        // null.
        if(mCurProxy.getProxyType() == 1) {
        	mH5SurfaceCreator = new H5VideoSurfaceCreator(mCurProxy,this);
        }
        
        mFeatureSupport = featureSupport;
        mVideoStatData = new VideoStatData(mAppContext);
        mVideoLiveStatData  = new VideoLiveStatData(mAppContext,this);
        // Records 1 when the proxy exposes an actual proxy object and 0 otherwise.
        mVideoStatData.mHasProxy = mCurProxy.getActualQProxy() != null ? 1 : 0;
        mEpisoder = new H5VideoEpisoder(this, mFeatureSupport);
        mSurfaceManager = new VideoSurfaceManager(this, mCurProxy);
        mRenderWindowMgr = new VideoWindowManager(ctx,this);
        iScreenModeControl = new VideoScreenControl(mCurProxy,this);
        mMediaController = new H5VideoMediaController(ctx, this);
        mPlayerCallbacks = new ArrayList<IPlayer.IPlayerCallback>();
        // Every asynchronous UI step funnels through this handler on the main looper.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg)
            {
            	
            	// MSG_UPDATE_TO_CURRENT is handled before the destroyed check, so the episode
            	// update still runs after destroy; every other message is dropped once
            	// mIsDestroyed is set.
            	if(msg.what  == MSG_UPDATE_TO_CURRENT)
            	{
            		mEpisoder.updateEpisodeToCurrent();
            	}
                if (H5VideoPlayer.this.mIsDestroyed) {
                	return;
                }
                switch (msg.what)
                {
               
                // Sent by onPluginPrepareFinished with arg1 201 and arg2 the plugin load state.
                // The message either reports the error or retries the same video with the system
                // player.
                case SHOWPLAYERERROR:
                {
                	LogUtils.d("H5VideoPlayer", "H5VideoPlayer::handleMessage(SHOWPLAYERERROR)");
                    // Player env type 6 disables the system player fallback.
                    if (mPlayerEnv.getPlayerEnvType() == 6) {
                        mNotTryUseSystemPlayer = true;
                      }
                    int errorType = msg.arg1;
                    int errorCode = msg.arg2;
                    // Report the error without falling back when no video view exists, the request
                    // type is not 1, or the fallback is disabled; a later play then retries.
                    if ((mVideoView == null) || (mRequestType != 1) || (H5VideoPlayer.this.mNotTryUseSystemPlayer))
                    {
                      mShouldRetry = true;
                      // Load state 3014 is the value that set mDataDirNoSpace in
                      // onPluginPrepareFinished; the flag is consumed here and recorded as code
                      // -10117.
                      if ((mDataDirNoSpace) && (errorCode == 3014))
                      {
                        mDataDirNoSpace = false;
                        mErrorCodeBeforeSwitchSys = -10117;
                      }

                      sendErrorToUI(errorType,errorCode);
                      
                      break;
                    }

                    // Player error: fall back to the system player
                    mErrorCodeBeforeSwitchSys = -10300;
                    // Load states 1 to 16 are folded into the base code: load state 5 gives -10300
                    // - 5 = -10305. Load state -10299 is kept as it is, and any other value leaves
                    // -10300.
                    if ((errorCode >= 1) && (errorCode <= 16)) {
                      mErrorCodeBeforeSwitchSys -= errorCode;
                    }
                    if (errorCode == -10299)
                    {
                      mErrorCodeBeforeSwitchSys = -10299;
                    }
                    // Offline with a remote url, the fallback would fail too, so the error is
                    // reported as 3012 with code -10110, which canNotRetry treats as not
                    // retryable.
                    if ((!VideoNetworkStatus.getInstance().isNetworkConnected()) && (!isLocalOrCachedFile(mVideoUrl))) {
                      mShouldRetry = true;
                      mErrorCodeBeforeSwitchSys = -10110;
                      sendErrorToUI(msg.arg1, 3012);
                      
                      H5VideoPlayer.super.onError(null, -22003, 3012, null);
                    }
                    else
                    {
                      // Switching the player type before showVideo makes the surface request and
                      // the later createPlayer use the system player. The last decimal digit of
                      // mErrorResult is kept and 10 is added, so 23 becomes 3 + 10 = 13.
                      mPlayerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;
                      startStat();
                      showVideo(IMediaPlayer.DecodeType.UNKNOW, true);
                      mVideoStatData.mErrorResult = (mVideoStatData.mErrorResult % 10 + 10);
                    }
                    break;
                }
                // Shows the no-data tip only while playing and reschedules itself every 10000 ms
                // through firedNoDataTimerInstance, which reschedules only in a played state.
                // cancelNoDataTimerInstance, called from onHaveVideoData and reset, ends the loop.
                case MSG_SHOW_NO_DATA_TIPS:
                	if(isPlaying()){
                		 mMediaController.showNoDataTips();
                        if (isMobileNetWork()) {
                          TBSStatManager.getInstance().userBehaviorStatistics("ADNT72");
                        }
                	}
                	LogUtils.d("H5VideoPlayer","MSG_SHOW_NO_DATA_TIPS");
                	firedNoDataTimerInstance(10000);
                	break;
                case MSG_SHOW_MAKE_TEXT:
                      makeText((String)msg.obj);
                      break;
                case MSG_UPDATE_EPISODE:
                	if(msg.obj != null && (msg.obj instanceof String))
                	{
                		mEpisoder.updateEpisodeInfoIfNeed((String)msg.obj);
                	}
                	break;
                // Plugin download start moves the UI to the download state 1 with 0 percent
                // progress.
                case MSG_DOWNLOAD_SO_START:
                {
                	LogUtils.d("H5VideoPlayer", "H5VideoPlayer::handleMessage(MSG_DOWNLOAD_SO_START): MaxSize="+ msg.arg1);
                	mPlayerState = 1;
                	mVideoStatData.putJavaLog("PlayerState",1);
                	updateControlView();
                      mMediaController.updateSoPercent(0);
                  
                	break;
                }
                // State 1 is written and posted only when not already set, so frequent progress
                // messages update the percentage without re-sending the state each time.
                case MSG_DOWNLOAD_SO_PROGRESS:
                	if (mPlayerState != 1)
                	{
                		mPlayerState = 1;
                		mVideoStatData.putJavaLog("PlayerState",1);
                		updateControlView();
                	}
           	
                	mMediaController.updateSoPercent(msg.arg1);
                	break;
                // onPluginPrepareStart posts this with a 1000 ms delay and onPluginPrepareFinished
                // removes it, so the prepare state 7 is shown only when preparation takes longer
                // than a second.
                case MSG_PREPARE_START:
                {
                    mPlayerState = 7;
                    mVideoStatData.putJavaLog("PlayerState",7);
                    mPrepareStartTime = SystemClock.elapsedRealtime();
                    updateControlView();
                	break;
                }
                case MSG_START_SNIFF_SRC_URL:
                {
                    mPlayerState = 9;
                    mVideoStatData.putJavaLog("PlayerState",9);
                    updateControlView();
                	break;
                }
                // Posted 2000 ms after sniffFailedAndJumpWebPage: exits playback with a forced
                // release, brings the task to the foreground when the app is in the background,
                // then opens the page url in the host.
                case MSG_SNIFF_ERROR:
                {
                	doExitPlay(true);
                	String webUrl = null;
                	if (msg.obj != null && msg.obj instanceof String) {
                		webUrl = (String) msg.obj;
                	}
                	if (isAppBackground()) {
                		mPlayerEnv.reqMoveTaskForeground();
                	}
                	VideoManager.getInstance().getVideoHost().openUrl(webUrl, false);
                	break;
                }
                case MSG_REQUEST_ACTIVE:
                	VideoManager.getInstance().requestActive(H5VideoPlayer.this);
                	break;
                // Both update messages carry the mPlayerState captured when they were sent, so the
                // UI receives that snapshot even if the state has changed since.
                case MSG_UPDATE_PLAYER_STATE:
                case MSG_UPDATE_PLAYER_STATE_DELAYED:
                	updateUIState(msg.arg1);
                	break;
                case MSG_SHOW_SUBTITLE:
                	if (mSubttileController != null && msg.obj != null && msg.obj instanceof String) {
                		mSubttileController.showTextSubtitle((String) msg.obj);
                	}
                	break;
                case MSG_SUBTITLE_COUNT:
                	if (mMediaController != null) {
                	}
                	break;
                case MSG_ADD_SUBTITLE_VIEW:
                	if (mSubttileController != null) {
                		mSubttileController.addSubtitleView();
                	}
                	break;
                // Only the Wonder player asks MediaPlayerImpl for its decode type; other players
                // request a surface with UNKNOW.
                case SHOWVIDEOVIEW:
                {
                	startStat();
                	IMediaPlayer.DecodeType decodeType = IMediaPlayer.DecodeType.UNKNOW;
                	if (mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
                		decodeType = MediaPlayerImpl.getPlayerDecodeType(mAppContext);
                	}
                	showVideo(decodeType, true);
                	break;
                }
                // Player creation failed: hides the render window, shows error layout 201 and
                // marks the session for retry.
                case CREATEPLAYERERROR:
                	if (mVideoView != null) {
                		mVideoView.hideRenderWindowView();
                	}
                	sendErrorToUI(201, 1);
                	mShouldRetry = true;
                	break;
                case GETCACHEDFILE:
                	playInternal((String) msg.obj);
                	break;
                // Carries the new clarity as an Integer. The clarity is stored for the episode,
                // and the "switchHD" extra makes initParams(episode) set mVideoIsSwitchingHD
                // before the episode is replayed.
                case MSG_PLAY_VIDEO_WHEN_SWITCH_HD:
                	H5VideoEpisodeInfo vInfo = getEpisodeInfo();
                	if(vInfo != null)
                	{
                		Integer nVideoHd = (Integer )msg.obj;
                		if(nVideoHd != null)
                		{
	                		VideoManager.getInstance().getH5VideoDataManager().updateVieoHD(vInfo.mVideoId, nVideoHd);
	                		// A new Bundle replaces any previous extras of the episode, dropping
	                		// whatever was there.
	                		vInfo.mExtraData = new Bundle();
	                		vInfo.mExtraData.putBoolean("switchHD", true);
	                		playEpisode(vInfo,false);
                		}
                	}
                	break;
                case MSG_CHECK_UI_PRIORITY:
                  	try {
          				android.os.Process.setThreadPriority(-4);
          			} catch (Exception e) {
          				e.printStackTrace();
          			}
                  	break;
                // Address lookups run on other threads; the result is stored only while statistics
                // are active and only if it belongs to the url currently being requested.
                case GET_URL_IP_COMPLETED:
                	if(mVideoStatData.mIsActive) {
                		Bundle b =  msg.getData();
                		String curIpUrl = b.getString("key_get_ip_url");
                		String ipUrl = b.getString("key_url_ip");
                		if(TextUtils.equals(curIpUrl, getReqIpUrl())) {
                			mVideoStatData.mIp = ipUrl;
                			
                			mVideoLiveStatData.sCdnNode = ipUrl;
                			
                		}else {
                			LogUtils.d("H5VideoPlayer","ip is too old,do not stat");
                		}
                	}
                	break;
                // The error type may be rewritten here. Storage shortage, or a plugin that failed
                // to load on a supported CPU while the system player plays a local or cached file,
                // shows type 207 and disables the system player fallback.
                case MSG_SHOW_ERRORS:{
                	int errorType = msg.arg1;
                    int errorCode = msg.arg2;
                    if (mDataDirNoSpace || 
                    		(CpuInfoUtils.isSupportedCPU() 
                    			&& mWonderPlayerSession != null 
                    			&& !mWonderPlayerSession.checkSoLoadOK() 
                    			&& mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER
                    			&& isLocalOrCachedFile(mVideoUrl)))
                    {
                        errorType = 207;
                        mNotTryUseSystemPlayer = true;
                      }
                    mMediaController.showErrorInfo(errorType, errorCode, H5VideoPlayer.canNotRetry(errorCode));
                    break;
                }
                default:
                	break;
                }
            }
        };
    	// Raises the thread priority to -4, which Android treats as more favourable than the
    	// default 0: directly when on the main looper, otherwise through MSG_CHECK_UI_PRIORITY.
    	ScreenBrightnessManager.saveScreenStatus();
    	if (Looper.getMainLooper() == Looper.myLooper()) {
			try {
				android.os.Process.setThreadPriority(-4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Message msg = mHandler.obtainMessage(MSG_CHECK_UI_PRIORITY);
			mHandler.sendMessage(msg);
		}
        LogUtils.d("H5VideoPlayer", "h5videoplayer create");
    }


    /**
     * Called when the hosting web view becomes active again. It does nothing after destroy or when
     * already active; otherwise, unless a retry is pending, it restores a hardware-mode surface
     * and resumes playback when this player is the active one and not in screen mode 103.
     */
    public void active()
    {
    	if (mIsDestroyed || mIsWebViewActive) {
    		return;
    	}
    	mIsWebViewActive = true;
    	LogUtils.d("H5VideoPlayer", "active");
        if(!mShouldRetry) {
            resumeWhenHardwareModeAndHwDecode();
            
        	if (isActive())
        	{
    	        if (iScreenModeControl.getScreenMode() != 103)
    	        {
    	        	autoPlayIfNeed();
    	        }
        	}
        }
    }


    /**
     * Counterpart of active(): releases a hardware-mode surface when stagefright decoding is in
     * use, then auto-pauses.
     */
    public void deactive()
    {
    	if (mIsDestroyed || !mIsWebViewActive) {
    		return;
    	}
    	mIsWebViewActive = false;
    	LogUtils.d("H5VideoPlayer", "deactive");
        releaseWhenHardwareModeAndHwDecode();
    	autoPauseIfNeed();
    }


  
    /**
     * Copies per-request fields from the video info. The user agent falls back to the host's.
     * mExtraData is dereferenced without a null check, so callers must supply it.
     */
    public void initParams(H5VideoInfo videoInfo)
    {
        if (videoInfo != null) {
        	mVideoInfo = videoInfo;
          	mCurrentClassifyId = mVideoInfo.mCurrentClassifyId;
        	mCurrentLiveID = mVideoInfo.mCurrentLiveID;
        	mLivePlay = mVideoInfo.mLivePlay;
            mWebUrl = videoInfo.mWebUrl;
            mUserAgent = (videoInfo.mUA != null ? videoInfo.mUA : VideoManager.getInstance().getVideoHost().getUa());
            mPrivateBrowsingEnabled = videoInfo.mPrivateBrowsingEnabled;
            
            mNextVideoUrl = videoInfo.mExtraData.getString("nextUrl");
            // A player handed over from an SDK session inherits its playing state: 0 (playing)
            // when "isPlaying" was true, otherwise 1 (pausing).
            if (isCrossedFromSdk()) {
            	mWebCorePlayerStatus = (videoInfo.mExtraData.getBoolean("isPlaying")
            			? 0 : 1);
            }
            mIsMiniQb = videoInfo.mExtraData.getBoolean("isMiniQB");
            LogUtils.d("H5VideoPlayer", "mIsMiniQb = " + mIsMiniQb);
            mMiniQBSourcePosID = videoInfo.mExtraData.getInt("mMiniQBSourcePosID");
            // VR is set up only in non-hardware, non-mini sessions; collectVRParamsFromX5 first
            // turns page attributes into the "vrType" and "vrMode" extras read below.
            if (!mIsHardwareMode && !mIsMiniQb) {
                collectVRParamsFromX5(videoInfo.mExtraData);
                int vrType = videoInfo.mExtraData.getInt("vrType", 0);
                int vrMode = videoInfo.mExtraData.getInt("vrMode", 0);
                if (vrType != 0 || vrMode != 0) {
                	if (Build.VERSION.SDK_INT >= 16) {
                		// A VR type without an explicit mode uses the automatic mode
                		if ((vrType < 0 || vrType > 0) && vrMode == 0) {
                			// For example vrType 2 with vrMode 0 leaves here with vrMode -1, and
                			// the controller is then given both values and the current screen
                			// mode.
                			vrMode = -1;
                		}
                		mVideoVRController = new VideoVRController(mAppContext, this);
                        mVideoVRController.setVideoVRType(vrType);
                        mVideoVRController.setVideoVRMode(vrMode);
                        mVideoVRController.onScreenModeChanged(iScreenModeControl.getScreenMode());
                	    
                	}
                }
            }    
        }
    }


    /**
     * Translates attribute strings collected by onMiscCallBack into integer extras, matching
     * case-insensitively. Unrecognised strings map to 0. When no attributes were collected,
     * nothing is written and initParams falls back to getInt's default 0.
     */
    public void collectVRParamsFromX5(Bundle data) {
        if (mVideoVRParams != null) {
            String vrTypeKey = mVideoVRParams.getString("x5-video-vr-type", "normal");
            String vrModeKey = mVideoVRParams.getString("x5-video-vr-mode", "normal");
            if ("unknown".equalsIgnoreCase(vrTypeKey)) {
                data.putInt("vrType", -1);
            } else if ("normal".equalsIgnoreCase(vrTypeKey)) {
                data.putInt("vrType", 0);
            } else if ("fullscope".equalsIgnoreCase(vrTypeKey)) {
                data.putInt("vrType", 1);
            } else if ("fullscope-v3d".equalsIgnoreCase(vrTypeKey)) {
                data.putInt("vrType", 2);
            } else if ("fullscope-h3d".equalsIgnoreCase(vrTypeKey)) {
                data.putInt("vrType", 3);
            } else if ("normal-v3d".equalsIgnoreCase(vrTypeKey)) {
                data.putInt("vrType", 4);
            } else if ("normal-h3d".equalsIgnoreCase(vrTypeKey)) {
                data.putInt("vrType", 5);
            } else if ("cubebox".equalsIgnoreCase(vrTypeKey)) {
                data.putInt("vrType", 6);
            } else {
                data.putInt("vrType", 0);
            }

            // For example "stereo" becomes vrMode 2 and "auto" becomes -1.
            if ("auto".equalsIgnoreCase(vrModeKey)) {
                data.putInt("vrMode", -1);
            } else if ("normal".equalsIgnoreCase(vrModeKey)) {
                data.putInt("vrMode", 0);
            } else if ("mono".equalsIgnoreCase(vrModeKey)) {
                data.putInt("vrMode", 1);
            } else if ("stereo".equalsIgnoreCase(vrModeKey)) {
                data.putInt("vrMode", 2);
            } else {
                data.putInt("vrMode", 0);
            }
        }
    }

    
	public int getMiniQBSourcePosID()
	{
		return mMiniQBSourcePosID;
	}

	  

    /**
     * Runs once the surface requested by showVideo exists. It returns early when no decode type
     * has been chosen or after destroy, and does nothing while neither hardware mode nor a valid
     * surface is present.
     */
    @Override
	public void onSurfaceCreated()
    {
      LogUtils.d("H5VideoPlayer", "important time onSurfaceCreated,mPlayerState:" + mPlayerState);
      mShouldRetry = false;
      if ((this.mDecodeType == null) || (this.mIsDestroyed)) {
        return;
      }
      if ((isCurrentHardwareMode()) || (this.mSurfaceManager.isSurfaceValid()))
      {
        // An unprepared player (mCurrentState other than 2) is created now; a prepared one is
        // reattached to the new surface and resumed or paused below.
        if (mCurrentState != 2)
        {
          initMediaPlayer();
        }
        else
        {
          decideDisplayMode();
          // A surface rebuilt during a screen switch resumes straight away with doStart, unless
          // the user paused (state 4) or playback ended (state 6).
          if (((this.isSurfaceDestroyFromSwithing) && (this.mPlayerState != 4) && (this.mPlayerState != 6))) {
            doStart();
          }
          else if (!this.mIsWebViewActive)
          {
            dispatchPause(1);
          } else if (   ((this.mPlayerState != 4) && (this.mPlayerState != 6)) && 
        		   ((this.getScreenMode() != 101) || (mCurProxy.isVisible())) && 
        		   ((mActivityState == 3) || (isSdkMode())) && 
        			isActive())
          {
            // Otherwise playback resumes only if not paused or ended, the view is visible or not
            // in screen mode 101, the activity is resumed or SDK mode is on, and this player is
            // active.
            dispatchPlay(1);
          }
        }

        updateControlView();
        // The switch flag applies to one surface creation only.
        this.isSurfaceDestroyFromSwithing = false;
      }
      else
      {
        LogUtils.d("H5VideoPlayer", "surface is not valid return!");
      }
    }


	/**
	 * Decides whether enough preloaded data exists to show the faster-start toast. Only the Wonder
	 * player counts. Preload type 1 needs more than 512 * 1024 = 524288 units and type 0 more than
	 * 1530 * 1024 = 1566720; other types and live streams give false.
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
	        isUseCacheFile = isUseCacheFile && !isLiveStreaming();
	        return isUseCacheFile;
	    }

    
    /**
     * Returns the new value, 0, from the assignment.
     */
    public int reset2G3GPauseState(){
        return m2G3GPauseState = 0;
    }


    public boolean isPlayInterrupted(){
    	return m2G3GPauseState == 2;
    }

    
    /**
     * Playback reached the end: marks the ended state 6 with pause type 100, releases the wake
     * lock, then chains to the next sniffed segment, else to the next episode, else reports
     * completion to the proxy.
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
        // For multi-segment sniffed videos the following segment plays in the current screen mode,
        // with 0 replaced by 102. With 3 segments and the current url at index 1, index 2 is
        // played; at the last index nothing is chained.
        if (mSniffVideoUrlSegs != null) {
        	int index = mSniffVideoUrlSegs.indexOf(mVideoUrl);
        	if (index >= 0 && index + 1 < mSniffVideoUrlSegs.size()) {
				String videoUrl = mSniffVideoUrlSegs.get(index + 1);
				if (!TextUtils.isEmpty(videoUrl) && !TextUtils.equals(mVideoUrl, videoUrl)) {
					int mode = (iScreenModeControl.getScreenMode() == 0) ? 
							102 : iScreenModeControl.getScreenMode();
					doPlayVideoUrl(videoUrl, null, mode);
					isPlaySegsUrl = true;
				}
			}
        }
        if (!isPlaySegsUrl) {
        	if (playNextEpisode(false)) {
        		// When a next episode started for proxy type 1, the proxy is told to pause, since
        		// that switch goes through the host.
        		if(mCurProxy.getProxyType() == 1){
        			notifyProxyPause(1);
       			}
    		} else {
                // No successor: the proxy is told playback completed and the recorded core status
                // becomes 1 (pausing).
                mCurProxy.onCompletion();
                mWebCorePlayerStatus = 1;
                
                if (mSubttileController != null) {
                	mSubttileController.setPause();
                }
    		}
        }
        // The controller and every callback are notified even when a follow-up video was started.
        mMediaController.onCompletion(getWebUrl());
        for (IPlayer.IPlayerCallback cb : mPlayerCallbacks) {
			cb.onCompletion();
        }
    }

	public void releaseWakeLock() {
		VideoManager.getInstance().getWakeLockManager().releaseWakeLock(mWakeLockUser, getActivity());
	}

	/**
	 * Public entry for user actions; with userAction true, a local next file is used even when
	 * fetchNextLocalInfo reports false.
	 */
	public boolean playNextEpisode() {
		return playNextEpisode(true);
	}

	boolean playNextEpisode(boolean userAction) {
		// No next video is taken in screen mode 101. An online next episode has priority over the
		// next local file.
		if(iScreenModeControl.getScreenMode() != 101 && hasNextEpisode()){
			H5VideoEpisodeInfo nextEpisodeInfo = mEpisoder.getNextEpisode();
			if(nextEpisodeInfo != null){
				playEpisode(nextEpisodeInfo, false);
				return true;
			}else if(iLocalFileLister != null && (iLocalFileLister.fetchNextLocalInfo() || userAction)){
				H5VideoInfo videoInfo = iLocalFileLister.getNextVideoInfo();
				if(videoInfo != null){
					videoInfo.mScreenMode = iScreenModeControl.getScreenMode();
					play(videoInfo, 1);
					return true;
				}
			}
		}
		return false;
	}

	
	/**
	 * Records an error in statistics. After a switch to the system player, the stored switch code
	 * and plugin exception replace the player's own error. For the Wonder player, the HTTP status
	 * (-1 counted as 0), jump url and connection error text are added.
	 */
	private void statErrorCode(IMediaPlayerInter mp, int what, int extra, Throwable e) {
		int errCode = what;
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

	
	/**
	 * The base class handles the error first. Statistics are skipped when the player is already
	 * released (mCurrentState -1). The return value true tells the player the error was handled.
	 */
	@Override
	public boolean onError(IMediaPlayerInter mp, int what, int extra,
			Throwable e) {		
		LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::onError(" + mp + ") what=" + what + ";extra=" + extra);
        super.onError(mp, what, extra, e);
        
        if (mCurrentState != -1) {
        	statErrorCode(mp, what, extra, e);
        }
        releaseWhenError(what);
        // Devices whose CPU is not supported report the url to the host unless the QVOD player is
        // in use.
        if (!CpuInfoUtils.isSupportedCPU() && mPlayerType != IMediaPlayer.PlayerType.QVOD_PLAYER) {
        	VideoManager.getInstance().getVideoHost().onVideoCanNotSupport(mVideoUrl);
        }
        mVideoLiveStatData.onError();

        return true;
    }

	/**
	 * Stops playback after an error. For proxy type 1, a proxy that was last told to play (status
	 * 2) is told to pause first, so it does not keep showing a playing state; then the player is
	 * force-released and error layout 202 is shown.
	 */
	public void releaseWhenError(int errorCode) {
		LogUtils.d("H5VideoPlayer", "releaseWhenError = " + errorCode);
        if(mCurProxy.getProxyType() == 1){			
        	if(mWebCorePlayerStatus == 2){
           		dispatchPause(4);
        	}
		}

        stopPlay(true);
        mShouldRetry = true;
        sendErrorToUI(202, errorCode);           
	}

	/**
	 * Sets the retry state 8 and posts MSG_SHOW_ERRORS, where the final error type may still be
	 * rewritten before the controller shows it.
	 */
	@Override
	public void sendErrorToUI(int layOutId, int error) {
		mPlayerState = 8;
		updateControlView(); 
		mVideoStatData.putJavaLog("PlayerState", mPlayerState);
        mHandler.sendMessage(Message.obtain(mHandler, MSG_SHOW_ERRORS, layOutId, error));       		
	}

	
	/**
	 * True only for a handed-over player that has not yet reached a played state and is not
	 * waiting for a retry.
	 */
	@Override
	public boolean isCrossingPlayerPending() {
        return isPlayedState() || mShouldRetry ? false : isCrossedWonderPlayerFromSdk();
    }

	
    /**
     * A cache position of 0 or more marks a player handed over from another session; fillVideoInfo
     * writes -1 when no player existed.
     */
    public boolean isCrossedWonderPlayerFromSdk() {
        return mVideoInfo != null && mVideoInfo.mCacheFilePos >= 0 ? true : false;
    }


    @Override
    public boolean isCrossedFromSdk() {
        return mVideoInfo != null && mVideoInfo.mExtraData.containsKey("isCrossed") ? mVideoInfo.mExtraData.getBoolean("isCrossed") : false;
    }

    
    public boolean isCrossedFromTBS() {
        return mVideoInfo != null && mVideoInfo.mExtraData.containsKey("isTBS") ? mVideoInfo.mExtraData.getBoolean("isTBS") : false;
    }

    
    /**
     * Error codes for which the error UI offers no retry; -10110 is the code set for an offline
     * failure in SHOWPLAYERERROR.
     */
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

    /**
     * Marks the window token for reuse and detaches from the window manager before destroying the
     * view, then tears down the controller and the VR controller.
     */
    public void destroyView() {
    	if (mVideoView != null) {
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

    /**
     * Allows the mobile-data confirmation dialog only while no other alert dialog is showing.
     */
    private void checkCanShowDialog(){
        mIsShowDlgToConfirm = true;
        if(isAlertDialogShowing()){
            mIsShowDlgToConfirm = false;
        }       
    }

    /**
     * Main start path for a new request; synchronized with playVideoInfo. It needs a video url
     * unless the client provides its own player. A null cacheUrl means play from the network.
     */
    private synchronized void playInternal(String cacheUrl) {
        if (mVideoInfo != null && (!TextUtils.isEmpty(mVideoInfo.mVideoUrl) || mClientSelfProvidePlayer)) {
            LogUtils.d("H5VideoPlayer", "important time, playInternal");
            
            // 先保存cacheUrl
            mCachedFile = cacheUrl;
            // With a cache file the whole video counts as buffered, and isLocalOrCachedFile
            // returns true for any url.
            mIsCachedFile = mCachedFile == null ? false : true;  
            
            if (mIsCachedFile) {
            	mCurrentBufferPercentage = 100;
            }
            
            initParams(mVideoInfo);
            
            mIsCompletioned = false;

            // The player type depends on the url scheme and the CPU, so it is chosen before any
            // plugin or surface work.
            decidePlayerType();

            LogUtils.d("H5VideoPlayer", "J H5VideoIsolateView::play(String, String),url:" + mVideoInfo.mVideoUrl);
            // The sniffed id and refer url are fetched from the proxy once per session, only for
            // remote urls when feature bit 32 is supported.
            if (!isLocalOrCachedFile(mVideoInfo.mVideoUrl) && mSniffVideoID < 0 && mFeatureSupport.support(32L)) {
                mSniffVideoID = mCurProxy.getSniffVideoID();
                mSniffReferUrl = mCurProxy.getSniffVideoRefer();
            }
            if(mVideoInfo.mUA != null){
            	mUserAgent = mVideoInfo.mUA;
            }
            LogUtils.d("H5VideoPlayer", "H5videoPlayer set videoUrl = " + mVideoInfo.mVideoUrl);
            mSaveSeekTime = findRealPosition(mVideoInfo);

            // Without a user action, the player is placed in screen mode 101 and the page's player
            // is paused, waiting for a click; mVideoUrl stays unset until then.
            if (!isUserActionPlay()) {
                switchScreen(101);
                pauseWebCore();
            } else {
                mVideoUrl = mVideoInfo.mVideoUrl;
                mShowAcceleratedToast = true;
                // A preload of a different url is cancelled so it does not compete with this
                // playback.
                String preloadUrl = getPreloadUrl();
                if (!TextUtils.isEmpty(preloadUrl) &&
                		!TextUtils.equals(preloadUrl, mVideoUrl)) {
                	rollbackPreDownload(preloadUrl);
                }
                generateHeaders(mVideoInfo);            	       	
            	startPlay();
            }
        }
    }


    /**
     * rtsp: urls (with feature 4096), content: urls (with feature 8192) and unsupported CPUs use
     * the system player; everything else uses the Wonder player. Prefix checks ignore case, and
     * the request type is reset to 1.
     */
    private void decidePlayerType() {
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
        mRequestType = 1;
    }

    
    private void prepareSoIfNeed() {
        if (mRequestType == 1 && mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
        	doPrepareSo();
        }
    }

    /**
     * Loads the plugin only from local storage when a local or cached file plays on mobile data or
     * offline, unless this start came from a retry.
     */
    private void doPrepareSo(){
    	boolean loadSoLocal = false;
        if (isLocalOrCachedFile(mVideoUrl) && (isMobileNetWork() || !VideoNetworkStatus.getInstance().isNetworkConnected())&& !mStartFromRetry) {
        	loadSoLocal = true;
        }
        getWonderPlayerSoSession().prepareSoSessionIfNeed(this, loadSoLocal);
    }

    
	/**
	 * Skipped after destroy so a late callback cannot hold the lock.
	 */
	public void acquireWakeLock() {
		LogUtils.d("H5VideoPlayer", "acquireWakeLock mIsDestroyed = " + mIsDestroyed);
		if(!mIsDestroyed){
		VideoManager.getInstance().getWakeLockManager().acquireWakeLock(mWakeLockUser, getActivity());
		}
	}


    /**
     * Creates the video view on first use. The frame mode is applied only before the view starts
     * attaching; a handed-over player hides the poster and uses a transparent background (color 0)
     * so the previous frame is not covered.
     */
    protected void initViews() {
    	if (mVideoView == null) {
    		mVideoView = new WonderVideoView(VideoManager.getInstance().getApplicationContext(), this);
    		mMediaController.onVideoViewCreate();
    		mVideoViewCreate = true;
		}
    	if (!mVideoView.isStartAttachToTree()) {
			mVideoView.setFrameMode(mVideoFrameMode);
		}

        if(!mVideoView.isStartAttachToTree() && isCrossedWonderPlayerFromSdk()){
            mVideoView.hidePoster();
            mVideoView.setBackgroundColor(0);
        }
    }

    /**
     * Proxy types other than 1 always count as user-triggered; proxy type 1 counts only after a
     * click (trigger mode 2).
     */
    public boolean isUserActionPlay() {
        return mCurProxy.getProxyType() != 1 || mTiggerPlayMode == 2;
    }

    private void detachFromWm(){
    	iScreenModeControl.detachFromWm();
    }

    public void release(boolean force) {
    	release(force, true);    	
    }

    /**
     * Releases playback resources. A forced release of a live player records statistics, saves the
     * position and episode, resets and drops the player. A soft release keeps the player but
     * detaches its display so it can resume on a new surface.
     */
    public void release(boolean force, boolean notifyProxyReleaseTexture) {
        releaseWakeLock();
        LogUtils.d("H5VideoPlayer", "release releaseWakeLock" + mVideoUrl );
    	// Any open confirmation dialog is closed, since it refers to this playback.
    	if (iPlayerConfirmController != null) {
    		iPlayerConfirmController.dismiss();
    	}
		if (mPlayer != null) {
			doPause();		
			mSurfaceManager.releaseSurface();
			// Full teardown happens only once; a player already at state -1 only gets its display
			// and surface released.
			if (force && mCurrentState != -1) {
				mMediaController.updateSpeedPlayText("", false);
				// The position is saved before mCurrentState is set to -1, because
				// getCurrentPosition reads the player only while prepared.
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
				// Download figures come from the Wonder player; other players only record the
				// plugin status.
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
					mVideoStatData.mPlayTime = ((MediaPlayerImpl) mPlayer).getPlayTime();
				}
				// The last decimal digit of the error result carries the proxy type
				mVideoStatData.mErrorResult = ((mVideoStatData.mErrorResult/10) * 10 + mCurProxy.getProxyType());
				
				mPlayer.reset();
				mPlayer = null;
				// The next session starts fresh: confirmation required again, no mobile-data
				// pause, system fallback allowed, retry pending, preload stopped.
				mIsShowDlgToConfirm = true;
				reset2G3GPauseState();
				mNotTryUseSystemPlayer = false;
				LogUtils.d("H5VideoPlayer", "H5VideoPlayer release() has released player");
				mShouldRetry = true;
				stopPreloadVideo();
				mPreloadStat = null;
			} else {
				// Soft release: the player keeps its state but loses its display, and subtitles
				// are paused and hidden until playback resumes.
				mPlayer.setDisplay(null);
                LogUtils.d("H5VideoPlayer", "H5VideoPlayer::pause(3)");

                if (mSubttileController != null) {
                	mSubttileController.setPause();
                	mSubttileController.hideSubtitleView();
                	mSubttileController.setAdjustSubtitleSizeFlag();
                }
			}

			// Clearing mIsOnSurfaceAvailable makes start() request a new surface instead of
			// starting a player without one.
			mSurfaceManager.releaseSurface();
			mIsOnSurfaceAvailable = false;
		}
	}



    /**
     * No inline panel is handed out in fake full-screen mode.
     */
    @Override
	public View getInlinePanel() {
		return mIsCurrentFakeFullscreenMode ? null : mMediaController.getInlinePanel();//设置全屏模式不回调获取Layout
	}


	/**
	 * The panel is padded for notch devices using the portrait layout (mode 104).
	 */
	@Override
	public FrameLayout getFakeFullScreenPanel() {
		FrameLayout panel = mMediaController.getFakeFullScreenPanel();
		setNotchView(panel, 104);
		return panel;
	}

	
	/**
	 * Abandons audio focus in every case, but calls pause on the player only when it is playing
	 * and has a surface; the controller and callbacks are notified either way.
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

	
    /**
     * Listeners are registered before the base class prepares, so no early size, surface,
     * timed-text, buffering or decoder callback is missed. The start time feeds the "ypdd" and
     * "nopdd" timings.
     */
    @Override
    public void prepareDataAndDisplayMode() throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException {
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
                // Runs even when preparation throws, so a window index is used for one prepare
                // only.
                mVarIndex = -1;
            }
        }
    }


    /**
     * After common prepare handling, the Wonder player enables the speed button and reports its
     * jump url, or failing that the preload's jump url, to the web view client as "urlChanged".
     */
    @Override
    public void onPrepared(IMediaPlayerInter mp) {
        LogUtils.d("H5VideoPlayer", "important time onPrepared,mRequestType=" + mRequestType);
        doOnPrepared(mp);
        if (isWonderPlayer()) {
            mMediaController.notifyCanShowSpeedPlayBtn(isSupportSpeedPlay());
            updateControlView();
            // Assumes the Wonder player is wrapped in MediaPlayerImpl around a WonderPlayer
            // instance.
            String jumpUrl = ((WonderPlayer) ((MediaPlayerImpl) mPlayer).getMediaPlayer()).getJumpUrl(null);
            if (TextUtils.isEmpty(jumpUrl) && mPreloadStat != null) {
                jumpUrl = mPreloadStat.getJumpUrl();
            }
            if (!TextUtils.isEmpty(jumpUrl)) {
                Bundle bundle = new Bundle();
                bundle.putString("jumpUrl", jumpUrl);
                LogUtils.d("H5VideoPlayer", "urlChanged :" + jumpUrl);
                invokeWebViewClientMiscCallBackMethod("urlChanged", bundle);
            }
        }
    }


    public void cancelAutoRatote() {
        mHasAutoRatote = true;
    }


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
     * Picks a full-screen mode from the video shape. VR always gives 102. In SDK mode with a known
     * size, landscape gives 102 and portrait gives getPortraitFullScreenMode; for example 1280x720
     * gives 102 and 720x1280 gives 104, or 107 in fake full screen. Square, unknown or non-SDK
     * gives -1.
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


    private void reqStart() {
        start();
    }


    /**
     * Forwards every info code to the proxy, then: 701 sets and 702 clears the buffering flag; 790
     * updates the loading percent except on the system player; 810 pauses with a mobile-data
     * prompt; any other code pauses in screen mode 101 when page play is not allowed. It returns
     * false.
     */
    @Override
    public boolean onInfo(IMediaPlayerInter mp, int what, int extra) {
        super.onInfo(mp, what, extra);
        LogUtils.d("H5VideoPlayer", "J H5VideoIsolateView::onInfo()");
        mCurProxy.onInfo(what, extra);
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
        return false;
    }


    /**
     * Unwraps MediaPlayerImpl; other players give null.
     */
    public static IMediaPlayerInter getMediaPlayer(IMediaPlayerInter mp) {
        if (mp instanceof MediaPlayerImpl) {
            MediaPlayerImpl mpImpl = (MediaPlayerImpl) mp;
            return mpImpl.getMediaPlayer();
        }
        return null;
    }


    /**
     * Leaves RotateManager's full screen unless the standard full screen is in use, then
     * unregisters screen tracking.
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
     * Public entry point that makes sure the video view exists before switching; does nothing
     * after destroy.
     */
    public void switchScreen(int toWhichScreen) {
        if (!mIsDestroyed) {
            initViews();
            switchScreen(toWhichScreen, false);
        }
    }


    /**
     * VR playback accepts only modes 101, 102, 104 and 105 and shows 104 and 105 as 102, so a
     * request for 104 in VR switches to 102 and a request for 103 is ignored.
     */
    private void switchScreen(int toWhichScreen, boolean isSwitchfullScreenPending) {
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
        // Moves between 101 and 106, and between the page and a full-screen decor view, relocate
        // the same view; its surface is kept alive across the move.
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
        if (mVideoInfo != null) {
            iScreenModeControl.initLiteWndParams(mVideoInfo.mLiteWndPosX, mVideoInfo.mLiteWndPosY,
                    mVideoInfo.mLiteWndWidth, mVideoInfo.mLiteWndHeight);
        }
        // Only modes 102 and 105 register for screen events; every other mode unregisters.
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


        // The VR controller is told about the mode only when the switch actually changed it.
        int targetMode = iScreenModeControl.getScreenMode();
        if (mVideoVRController != null && targetMode != fromMode) {
            mVideoVRController.onScreenModeChanged(targetMode);
        }
    }


    /**
     * True for a move from mode 106, or from page mode 101 without hardware mode, into a
     * full-screen mode while an activity container exists.
     */
    private boolean isPageToFullScreenDecorView(int fromMode, int toMode) {
        return (fromMode == 106 ||
                (fromMode == 101 && !isSupportHardwareMode()))
                && isFullScreen(toMode)
                && getViewContainer() != null;
    }


    /**
     * True for a move to 106, or to page mode 101 without hardware mode, while the view currently
     * sits in the activity's decor view.
     */
    private boolean isFullScreenDecorViewToPage(int fromMode, int toMode) {
        return (toMode == 106 ||
                (toMode == 101 && !isSupportHardwareMode()))
                && iScreenModeControl.isVideoViewInActivityDecorView();
    }


    public boolean canAddFavorite() {
        return mFeatureSupport.support(2L);
    }


    /**
     * Does not start the media player; it tells the proxy to play (core status 2) and refreshes
     * the controller. The player starts later when the proxy calls back into play().
     */
    public void dispatchPlay(int actionFrom) {
        LogUtils.d("H5VideoPlayer",
                "mIsWebCorePlayerPlaying =" + mWebCorePlayerStatus + ",mCurrentState = " + mCurrentState);
        notifyProxyPlay(actionFrom);
        mMediaController.onPlay();
    }


    /**
     * Records core status 3 and pauses the player only if it is playing; actionFrom 1 counts as a
     * user pause, which sets state 4 and pause type 100. The proxy is notified in every case.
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


    public void notifyProxyPause(int actionFrom) {
        mWebCorePlayerStatus = 3;
        mCurProxy.dispatchPause(actionFrom);
    }


    public void notifyProxyPlay(int actionFrom) {
        mWebCorePlayerStatus = 2;
        mCurProxy.dispatchPlay(actionFrom);
    }


    /**
     * -1 until the player is prepared.
     */
    @Override
    public int getDuration() {
        int duration;
        if (mCurrentState == 2 && mPlayer != null) {
            LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::getDuration() = " + mPlayer.getDuration());
            duration = mPlayer.getDuration();
        } else {
            duration = -1;
        }
        return duration;
    }


    /**
     * Returns null when no player exists or the player gives something other than a String array.
     */
    public String[] getValidAudioTrackTitles() {
        if (mPlayer != null) {
            Object[] validAudioTrackTitlesWrap = mPlayer.getValidAudioTrackTitlesWrap();
            if (validAudioTrackTitlesWrap instanceof String[]) {
                return (String[]) validAudioTrackTitlesWrap;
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


    /**
     * Reads the player only when prepared; otherwise returns the pending seek position when
     * positive, else 0. A player exception also yields 0.
     */
    @Override
    public int getCurrentPosition() {
        int currentPosition = 0;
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
     * Does not seek the player directly: the proxy receives the request with the current duration
     * and is expected to call seek(), which reads the stored user flag.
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


    /**
     * Clears all per-video state so the same instance can play another url; the screen control,
     * episoder and local lister reset too, and a new live statistics object replaces the old one.
     */
    void reset() {
        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::reset() thread = " + Thread.currentThread());
        resetPlayer();
        cancelNoDataTimerInstance();
        mDecodeType = null;
        mHasBuffered = false;
        mCurrentBufferPercentage = 0;
        mIsHardwareMode = false;
        mIsCanPagePlay = true;
        mIsCompletioned = false;
        mIsOnSurfaceAvailable = false;
        // The old url is copied before mVideoUrl is cleared; isVideoChanged depends on this order.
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
        mVideoLiveStatData = new VideoLiveStatData(mAppContext, this);
        mCanViewUseHardware = false;
        mIsFullScreenStatPending = false;
    }


    /**
     * Stops and force-releases the player, then saves statistics. Live stats are told first so
     * they capture the session before the release; the hardware-decode listener and the cache
     * manager are cleared last.
     */
    protected void resetPlayer() {
        mVideoLiveStatData.onReset();
        stopPlay(true);
        mMediaController.onReset();
        mPlayStarted = false;
        mPlayerState = -1;
        mVideoStatData.putJavaLog("PlayerState", -1);
        updateControlView();
        saveVideoStatData();
        MediaPlayerImpl.unRegistHwDecodeAvailableListener(this);
        VideoManager.getInstance().getWonderCacheManager().clear();
        if (mVideoVRController != null) {
            mVideoVRController.reset();
        }
        mSurfaceManager.reset();
    }


    /**
     * Writes statistics only for a session whose stats were activated by startStat. With feature
     * 16, failure timings, device, decode, version and title data are added; a timer is reported
     * only when an error code is set, and is zeroed so it is not sent twice.
     */
    public void saveVideoStatData() {
        if (mVideoStatData.mIsActive) {
            if (mFeatureSupport.support(16L)) {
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


    /**
     * Removes '|' and spaces from the title and stores it as UTF-8 bytes, falling back to the
     * platform encoding; an empty result is not stored.
     */
    private void statTitle(VideoStatData videoStatData) {
        generateVideoTitleAndFrom();
        String title = mVideoTitle;
        if (!TextUtils.isEmpty(title)) {
            title = title.replace("|", "").replaceAll(" ", "");
            if (!TextUtils.isEmpty(title)) {
                try {
                    videoStatData.mTitle = title.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    videoStatData.mTitle = title.getBytes();
                }
            }
        }
    }


    /**
     * Classifies the session for statistics in priority order: fake full screen, hardware mode, no
     * page play, otherwise page play.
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


    /**
     * Tears the player down for good. Episodes are requested before the destroyed flag is set;
     * pending plugin and show messages are removed so they cannot fire later; then the player,
     * view, rotation and screen are restored and the player unregisters from VideoManager and the
     * proxy.
     */
    private void destroy() {
        LogUtils.d("H5VideoPlayer", "destroy() " + mVideoUrl);
        mDataDirNoSpace = false;
        mEpisoder.setIsLiving(isLiveStreaming());
        mEpisoder.requestEpisodesIfNeed(mEpisodeUrl);

        mIsDestroyed = true;

        // With proxy type 3, a page player still marked playing (status 0) is paused so it does
        // not keep running.
        if ((mCurProxy.getProxyType() == 3) && (mWebCorePlayerStatus == 0)) {
            pauseWebCore();
        }

        if (mWonderPlayerSession != null) {
            mWonderPlayerSession.stopDownloadPlugin(this, false);
        }
        mHandler.removeMessages(MSG_PREPARE_START);
        mHandler.removeMessages(SHOWVIDEOVIEW);
        mHandler.removeMessages(MSG_DOWNLOAD_SO_START);
        mHandler.removeMessages(MSG_DOWNLOAD_SO_PROGRESS);
        resetPlayer();

        destroyView();

        restoreRotate(getPlayerId());
        restoreScreen();
        VideoManager.getInstance().destroyVideoPlayer(this);
        mCurProxy.setVideoPlayer(null);
        this.destroyTestView(true);
    }


    /**
     * A local or cached file reports 100 percent once no buffering update has set a value.
     */
    public int getBufferPercentage() {
        if (mCurrentBufferPercentage == 0 && isLocalOrCachedFile(mVideoUrl)) {
            mCurrentBufferPercentage = 100;
        }
        return mCurrentBufferPercentage;
    }


    @Override
    public boolean isLiveStreaming() {
        return mPlayer != null && mPlayer.isLiveStreaming();
    }


    /**
     * First frame is on screen: marks the playing state 3, finishes first-frame statistics, keeps
     * the screen awake and notifies the controller and the VR controller.
     */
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
        // The faster-start toast is checked 200 ms later and shown only if playback is still
        // within its first 1000 ms, once per session.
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

        // Connection timing and the "ypdd" first-frame timing are recorded here, and the error
        // code is cleared because playback succeeded.
        mVideoStatData.statConnectTime();
        mVideoStatData.mPlayerErrorCode = 0;
        if (mDataDisplayStartTime > 0) {
            long pddTime = SystemClock.elapsedRealtime() - mDataDisplayStartTime;
            mVideoStatData.putProfileLog("ypdd", String.valueOf(pddTime));
            mDataDisplayStartTime = 0;
        }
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


	/**
	 * Resolves the address of the request url on a low-priority worker thread and posts
	 * GET_URL_IP_COMPLETED with both url and address, so the handler can drop stale results.
	 */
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
			msg.what = GET_URL_IP_COMPLETED;
			mHandler.sendMessage(msg);
		}
	}


	/**
	 * Retries after an error. A retry start is marked for the system player, or the Wonder player
	 * with fallback disabled, playing a local or cached file on mobile data with a supported CPU,
	 * and whenever storage is full; then the proxy is told to play unless the episoder issues its
	 * own request.
	 */
	public void retryPlay(boolean needReset) {
		mStartFromRetry = false;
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
		if (!mEpisoder.retryReqEpisode()) {
			notifyProxyPlay(1);
		}
	}


	boolean shouldAskWhenMobileNetwork() {
		return mFeatureSupport.support(1024L);
	}


	/**
	 * Starts the loading pipeline for mVideoInfo: preloads a remote url, starts statistics timing,
	 * requests activation for user-triggered play, switches to the requested screen, then either
	 * prepares the plugin or shows the video directly.
	 */
	public void startPlay() {
		if (mPreloadStat == null && !isLocalVideo()) {
			doPreload(mVideoInfo);
		}
		mVideoLiveStatData.onStartPlay();
		mStartStatTime = System.currentTimeMillis();
		mShouldRetry = false;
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
		// The "defaultFullScreenMode" extra wins; otherwise the requested mode if it is full
		// screen, else the host default. A request with mode 104 makes 104 the default; a request
		// with 101 takes the host's.
		mDefaultFullScreenMode = mVideoInfo.mExtraData.getInt("defaultFullScreenMode",
				isFullScreen(screenMode) ? screenMode : defaultFullscreenMode);
		if (!mCurProxy.isInPrefetchPage()) {
			switchScreen(screenMode);
		}
		// The plugin is prepared unless the client provides its own player or the system player
		// serves a request of type 1; those cases go straight to the surface.
		if (!mClientSelfProvidePlayer && (mRequestType != 1 || mPlayerType != IMediaPlayer.PlayerType.SYSTEM_PLAYER)) {
			mWonderPlayerSession.prepareSoSessionIfNeed(this, false);
		}
		else {
			showVideoInMsg();
		}
	}


	/**
	 * Posts SHOWVIDEOVIEW. While the hardware decoder is resetting, the message is delayed 3000 ms
	 * and onHwDecodeAvailable resends it immediately once the decoder is ready.
	 */
	private void showVideoInMsg() {
		Message message = mHandler.obtainMessage(SHOWVIDEOVIEW);
		// while the hardware decoder is being reset, wait for it before showing the video
		if (MediaPlayerImpl.isResetingHw()) {
			MediaPlayerImpl.registHwDecodeAvailableListener(this);
			mHandler.sendMessageDelayed(message, 3000L);
		}
		else {
			mHandler.sendMessage(message);
		}
	}


	/**
	 * Puts the page player into a waiting state: pauses the proxy, marks state 0, asks for the
	 * play button and allows a new playVideoInfo.
	 */
	protected void pauseWebCore() {
		dispatchPauseWebCore();
		mPlayerState = 0;
		mVideoStatData.putJavaLog("PlayerState", 0);
		mShouldShowPlayBtnIfNeeded = true;
		mPlayStarted = false;
		updateControlView();
	}


	/**
	 * Before the player is prepared (mCurrentState below 2), the proxy is also asked to seek to
	 * position 1; then it is told to pause as a user action.
	 */
	protected void dispatchPauseWebCore() {
		LogUtils.d("H5VideoPlayer", "dispatchPauseWebCore");
		if (mCurrentState < 2) {
			mCurProxy.dispatchSeek(1, getDuration());
		}
		notifyProxyPause(1);
	}


	/**
	 * Records the decode type and asks the surface manager for a surface; onSurfaceCreated
	 * continues from there. A null decode type leaves both unchanged.
	 */
	public void showVideo(IMediaPlayer.DecodeType decodeType, boolean detroyOldSurface) {
		LogUtils.d("H5VideoPlayer",
				String.format("H5VideoPlayer.showVideo decodeType = %s, destroyOldSurface = %s", decodeType,
						Boolean.valueOf(detroyOldSurface)));
		mVideoStatData.putJavaLog("PlayerState", 14);
		MediaPlayerImpl.unRegistHwDecodeAvailableListener(this);
		if (decodeType != null) {
			mDecodeType = decodeType;
			mSurfaceManager.requestCreateSurface(decodeType, detroyOldSurface, isVRMode());
		}
	}


	/**
	 * Starts statistics unless the player was handed over from an SDK session. The source code
	 * follows a priority order: env type 6, env type 5, SDK 4, third-party call 2, sniffed 0,
	 * local file 1, else 3. Address lookup starts only for non-local sources.
	 */
	void startStat() {
		if (!isCrossedFromSdk()) {
			mVideoStatData.mSourceUrl = mVideoUrl;
			mVideoStatData.mIsActive = true;
			mVideoStatData.statStartTime(mStartStatTime);
			if (mPrepareStartTime > 0L) {
				long soTime = SystemClock.elapsedRealtime() - mPrepareStartTime;
				mVideoStatData.putProfileLog("pds", String.valueOf(soTime));
			}
			mVideoStatData.mSourcePageUrl = getWebUrl();
			mVideoStatData.mIp = VideoManager.getInstance().getVideoHost().getLocalIp();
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


	/**
	 * Fills a missing address for remote, non-TVK sessions on the async executor, using the local
	 * address when the lookup is empty; the result returns through the same stale-checked message.
	 */
	private void statIp() {
		if (!isTVKVideo(mVideoUrl) && mVideoStatData.mFrom != 1 && TextUtils.isEmpty(mVideoStatData.mIp)) {
			final String reqIpUrl = getReqIpUrl();
			if (!isLocalVideo()) {
				VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
					@Override
					public void run() {
						String ip = UrlUtils.getDomainIp(reqIpUrl);
						if (TextUtils.isEmpty(ip)) {
							ip = VideoManager.getInstance().getVideoHost().getLocalIp();
						}
						LogUtils.d("H5VideoPlayer", "ip = " + ip);
						Message msg = mHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("key_get_ip_url", reqIpUrl);
						bundle.putString("key_url_ip", ip);
						msg.setData(bundle);
						msg.what = GET_URL_IP_COMPLETED;
						mHandler.sendMessage(msg);
					}
				});
			}
		}
	}


	/**
	 * Prefers the player's jump url, so the address belongs to the host actually serving the
	 * video.
	 */
	String getReqIpUrl() {
		if (mPlayer == null) {
			return mVideoUrl;
		}
		return TextUtils.isEmpty(mPlayer.getJumpUrl(null)) ? mVideoUrl : mPlayer.getJumpUrl(null);
	}


	/**
	 * Resumes or starts the player for user-triggered sessions. Without a surface it only requests
	 * one; in a prefetch page it pauses; otherwise a prepared, idle player is started after
	 * mobile-data checks.
	 */
	private void start() {
		LogUtils.d("H5VideoPlayer", "start()");
		if (mPlayer != null && isUserActionPlay()) {
			//如果surface已经失效，则重新申请surface
			if (!mIsOnSurfaceAvailable) {
				if (isCurrentHardwareMode()) {
					LogUtils.d("H5VideoPlayer", "resumeWhenHardwareMode, now is HardWareMode");
					mSurfaceManager.requestCreateSurface(mDecodeType, false, isVRMode());
				}

				// With the page player marked playing, the state is moved to 3 and activation
				// requested so playback follows once the surface arrives.
				if (mWebCorePlayerStatus == 0)
				{
					mPlayerState = 3;
					mVideoStatData.putJavaLog("PlayerState", 3);
					VideoManager.getInstance().requestActive(this);
				}
			}
			else {
				LogUtils.d("H5VideoPlayer", "h5videoplayer start this: " + this +  " mCurProxy.isInPrefetchPage() " +  (mCurProxy.isInPrefetchPage()) );
				if (mCurProxy.isInPrefetchPage()) {
					dispatchPause(1);
				}
				else {
					if (mCurrentState == 2 && !isPlaying()) {
						// The system player asks for mobile-data confirmation before starting and
						// stops here if it paused.
						if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
							if (pauseWithAskWhenMobielNet(true)) {
								return;
							}
						}

						// A blocked mobile-data session re-sends the current position through the
						// proxy.
						if (isMobileNetBlocked()) {
							seekTo(getCurrentPosition(), false);
						}

						mPlayer.setOnVideoStartShowingListener(this);
						// The first start after startPlay skips the activation request and re-arms
						// it; each later start requests activation.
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
							if (mPlayer.getVideoHeight() == 0 || mPlayer.getVideoWidth() == 0) {
								updateControlView();
							}
						}
						mIsCompletioned = false;
						mPlayerBuffering = false;
					}

					// Schedules the end-of-video hint whenever a next episode or local file
					// exists.
					if (hasNextEpisode()) {
						showHintToPlayNextEpisode();
					}
				}
			}
		}
	}


	/**
	 * Starts the player: takes audio focus, resumes caching, applies the stored speed, marks pause
	 * type 0 and holds the wake lock; in full screen it also re-requests full screen and restores
	 * rotation, then notifies subtitles, controller, stats and callbacks.
	 */
	protected void doStart() {
		VideoManager.getInstance().requestAudioFocus(mMayDucAudioFocus);
		resumeDownload(false);
		if (mPlayer != null) {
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
		// Removes a pending end-of-video hint so it cannot fire after a pause.
		if (mShowHintToPlayNextEpisode != null) {
			mHandler.removeCallbacks(mShowHintToPlayNextEpisode);
		}
	}


	/**
	 * Polls every 5000 ms while playing until the position is within the last 10000 ms, then shows
	 * one hint for the next local file or episode. With a 600000 ms video the hint appears once
	 * the position passes 590000; page mode 101 only keeps polling.
	 */
	private void showHintToPlayNextEpisode() {
        cancelPlayNextEpisodeHintIfNeed();
        if ((iLocalFileLister == null || iLocalFileLister.fetchNextLocalInfo())
                && isPlaying()) {
            if (mShowHintToPlayNextEpisode == null) {
                mShowHintToPlayNextEpisode = new Runnable() {
                    @Override
                    public void run() {
                        if (isPlaying()) {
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
        // Forwards buffering progress. The controller shows it only off mobile data and for 1 to
        // 100. The proxy sees Loading for 1 to 99 and Loaded otherwise, so 45 gives Loading while
        // both 0 and 100 give Loaded.
        LogUtils.d("H5VideoPlayer", "onBufferingUpdate :" + percent);
	    mHasBuffered = true;
		if (mNetWorkChanged) {
			mNetWorkChanged = false;
		}

		if (!isMobileNetWork() && percent > 0 && percent <= 100) {
			mMediaController.showBufferingProgress(percent);
		}

        if (percent > 0 && percent < 100) {
            mCurProxy.onNetworkStateChanged(VideoProxyDefault.NetworkState.Loading);
        }
        else {
            mCurProxy.onNetworkStateChanged(VideoProxyDefault.NetworkState.Loaded);
        }
	    mCurProxy.onBufferingUpdate(percent);
	    mCurrentBufferPercentage = percent;
	}


	/**
	 * Pauses a prepared player, stopping the download when asked, when the player is inactive, or
	 * on mobile data with a remote file; a user pause records state 4 and type 100. The proxy,
	 * wake lock, controller and callbacks are updated even without a player.
	 */
	private void pause(boolean isStopDownload, boolean pausedByUser) {
		LogUtils.d("H5VideoPlayer", "H5VideoPlayer::pause() pausedByUser = " + pausedByUser);
		cancelPlayNextEpisodeHintIfNeed();
		if (isPlaying()) {
			mVideoLiveStatData.onPause();
		}

		if (mPlayer != null && mCurrentState == 2) {
			if (mSubttileController != null) {
				mSubttileController.setPause();
			}

			doPause();

			if (isStopDownload || !mIsActive || (isMobileNetWork() && !isLocalOrCachedFile(mVideoUrl))) {
				pauseDownload(false);
			}

			LogUtils.d("H5VideoPlayer", "pause releaseWakeLock,mUserPauseAction:" + pausedByUser);
			if (pausedByUser) {
				mPlayerState = 4;
				mVideoStatData.putJavaLog("PlayerState", 4);
				mPausedType = 100;
			}

			updateControlView();
		}

		mCurProxy.onPaused();
		releaseWakeLock();
		mMediaController.onPause();
		restoreViewWhenCrossPlayer();
		mVideoStatData.recordRealPlayTime();
		for (IPlayer.IPlayerCallback cb: mPlayerCallbacks) {
			cb.onPause();
		}
	}


	/**
	 * Runs once per handed-over session to bring back the normal controls and window placement
	 * after the hand-over.
	 */
	public void restoreViewWhenCrossPlayer() {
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


	/**
	 * The system player is force-released whenever its surface goes. Other players keep a prepared
	 * instance (soft release) and fully release an unprepared one.
	 */
	private void doOnSurfaceDestroyed(boolean notifyProxyReleaseTexture) {
		LogUtils.d("H5VideoPlayer", "onSurfaceDestroyed");
		boolean forceRelease = true;
		if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
			release(true, notifyProxyReleaseTexture);
		}
		else {
			forceRelease = (mCurrentState == 2) ? false : true;
			release(forceRelease, notifyProxyReleaseTexture);
		}
	}


	/**
	 * Derived from the prepared player: an "mpegts" container gives M3U8, a live stream gives
	 * M3U8LIVE, and anything else gives MP4; the last value is returned while not prepared.
	 */
	public int getVideoType() {
		if (mPlayer == null) {
			return mVideoType;
		}

		if (mCurrentState == 2) {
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


	/**
	 * Video data is flowing again: the no-data timer is cancelled and the proxy receives info 752
	 * and a callback.
	 */
	@Override
	public void onHaveVideoData(IMediaPlayerInter mp) {
		LogUtils.d("H5VideoPlayer", "onHaveVideoData() called with: mp = [" + mp + "]");
		mMediaController.onHaveVideoData();
		cancelNoDataTimerInstance();

		mCurProxy.onInfo(752, 0);
		mCurProxy.invokeWebViewClientMiscCallBackMethod("onHaveVideoData", null);
	}


	/**
	 * No video data: the controller shows the stalled state, a no-data tip is scheduled in 5000
	 * ms, and the proxy receives info 751 and a callback.
	 */
	@Override
	public void onNoVideoData(IMediaPlayerInter mp) {
		mMediaController.updateUIState(mPlayerState);
		mMediaController.onNoVideoData(isLocalOrCachedFile(mVideoUrl));
		if (isMobileNetWork()) {
			TBSStatManager.getInstance().userBehaviorStatistics("ADNT71");
		}
		firedNoDataTimerInstance(5000);
		mCurProxy.onInfo(751, 0);
		mCurProxy.invokeWebViewClientMiscCallBackMethod("onNoVideoData", null);
	}


	public void dispatchTouchEvent(MotionEvent ev) {
		mCurProxy.dispatchTouchEvent(ev);
	}



	/**
	 * A different size re-arms the one-time auto-rotation; the first known size is detected before
	 * the new values are stored.
	 */
	@Override
	public void onVideoSizeChanged(IMediaPlayerInter mp, int width, int height) {

		boolean isFirstSizedChanged = false;
		if (mVideoWidth != width || mVideoHeight != height) {
			mHasAutoRatote = false;
		}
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
	 * Like getFullScreenModeByVideoSize() but passes the size to the view first and always uses
	 * 104 for portrait, without the fake full-screen variant.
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
			// getData(7) gives the sample aspect ratio as "x:y", and it must not be null. "16:11"
			// gives 16 and 11; a missing colon or a non-number leaves 0 and 0.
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
	 * Adjusts the full-screen orientation once per size. Only a request made in mode 102 may
	 * switch to the shape's mode, and a switch cancels a pending full-screen statistic; otherwise
	 * the pending statistic is sent now that the size is known.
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
	 * Prefers the id from the episode's drama id; 0 falls back to the sniffed id.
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
	 * Page playback needs this session's flag and either the proxy's permission or, for proxy type
	 * 1, a visible proxy playing a live stream.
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
	 * Debug environments allow everything. Otherwise downloads are refused without feature 1,
	 * without a url, for local files whose page url is empty or equals the video url, for
	 * streaming schemes and for TVK urls; SDK mode adds further checks.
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
			// In SDK mode, M3U8 and guided-download hosts are refused only on blacklisted sites;
			// other hosts need the browser app installed and a non-blacklisted site.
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
	 * Leaves playback. Proxies other than type 1 without page play destroy the player. Otherwise
	 * the proxy is paused, an inactive player is force-paused, full-screen and other modes return
	 * to 101, and forceClose releases the player.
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


	/**
	 * Pause requested by the proxy: core status becomes 1, a paused activity with no mobile-data
	 * pause marks state 6, and action sources 1 and 3 count as user pauses.
	 */
	public void pause(int actionFrom) {
		LogUtils.d("H5VideoPlayer", "pause() from proxy " + actionFrom);
		if (!mIsDestroyed) {
			mWebCorePlayerStatus = 1;
			if (mActivityState == 4 && m2G3GPauseState == 0) {
				m2G3GPauseState = 6;
			}
			pause(false, actionFrom == 1
					|| actionFrom == 3);
		}
	}


	/**
	 * Entry for play requests from the proxy. It ignores requests after destroy or without info,
	 * normalises the url, may pause instead of playing, and resets first when a different url
	 * arrives.
	 */
	@Override
	public void play(final H5VideoInfo videoInfo, int actionFrom) {
		LogUtils.d("H5VideoPlayer", "important time, play(final H5VideoInfo videoInfo)  play from proxy ");
		LogUtils.d("H5VideoPlayer", "actionFrom " + actionFrom);
		if (mIsDestroyed || videoInfo == null) {
			return;
		}

		// The first call sets the session start time used by real-time statistics.
		if (mFirstPlayTime == 0) {
			mFirstPlayTime = SystemClock.elapsedRealtime();
		}
		resolveVideoInfoParams(videoInfo);

		// Either a boolean true or the string "true" under "disableToolsBar" removes the control
		// panel.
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

		// A repeated autoplay report (source 3) for the same url without a click only pauses the
		// page's player again.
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
			// In a prefetch page, an inactive web view outside mode 103, or a TVK url on proxy
			// type 1, the proxy is paused instead of playing.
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
				// When the video cannot attach to the web view and the effective mode, the current
				// one or else the requested one, is 101, playback is refused.
				if (videoInfo != null && !isCanAttachVideoToWebView()) {
					int curHdrScreenMode = iScreenModeControl.getScreenMode() != 0 ? iScreenModeControl
							.getScreenMode() : videoInfo.mScreenMode;
					if (curHdrScreenMode == 101) {
						LogUtils.d("H5VideoPlayer", "play, dispatchPause");
						dispatchPause(2);
						return;
					}
				}

				// A different url replaces the session. For env type 1 with proxy type 2 the reset
				// is posted; mPlayStarted is set meanwhile so no playVideoInfo slips in before the
				// posted reset clears it.
				if (mVideoInfo != null
						&& !TextUtils.isEmpty(mVideoInfo.mVideoUrl)
						&& !TextUtils.isEmpty(videoInfo.mVideoUrl)
						&& !TextUtils.equals(videoInfo.mVideoUrl, mVideoInfo.mVideoUrl)) {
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


				// For proxy type 1, an unclicked, non-autoplay request not from source 1 only
				// shows the play button; otherwise trigger mode 2 marks it as user-driven.
				if (mCurProxy.getProxyType() == 1) {
					if (!videoInfo.mHasClicked && !videoInfo.mAutoPlayVideo && actionFrom != 1) {
						mShouldShowPlayBtnIfNeeded = true;
					} else {
						mTiggerPlayMode = 2;
					}
				}


				if (videoInfo.mAutoPlayVideo) {
					videoInfo.mScreenMode = VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode();

				}

				// The current info adopts the new extras so later reads see them.
				if (mVideoInfo != null) {
					if (videoInfo != null) {
						mVideoInfo.mExtraData = videoInfo.mExtraData;
					}
				}

				// Dispatch by progress: a fresh session starts through playVideoInfo, a failed one
				// restarts through startPlay with the new screen mode, and a prepared one switches
				// screen and resumes.
				if (isFirstStartPlay()) {

					LogUtils.d("H5VideoPlayer", "play new videoUrl");
					playVideoInfo(videoInfo);

				} else if (mShouldRetry) {
					LogUtils.d("H5VideoPlayer", "mShouldRetry play");
					mVideoInfo.mScreenMode = videoInfo.mScreenMode;
					startPlay();
				} else if (mCurrentState == 2) {
					LogUtils.d("H5VideoPlayer", "STATE_PREPARED play");
					// A prepared player resumes only when it can show: SDK mode, view in the
					// window manager, same context as the environment, or env type 7; otherwise
					// the proxy is paused.
					if (isSdkMode()
							|| iScreenModeControl.isVideoViewInWm()
							|| mCurProxy.getContext() == mPlayerEnv.getContext()
							|| mPlayerEnv.getPlayerEnvType() == 7) {
						switchScreen(videoInfo.mScreenMode);
						reset2G3GPauseState();
						// Starting waits while an alert dialog is open.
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


	/**
	 * True before playVideoInfo has run and before any played state.
	 */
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
		// Mode 100 is replaced by the host's default full-screen mode.
		if (videoInfo != null && videoInfo.mScreenMode == 100) {
			videoInfo.mScreenMode = VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode();
		}

	}


	/**
	 * Hardware mode counts only in screen modes 101 and 107.
	 */
	@Override
	public boolean isCurrentHardwareMode() {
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
	 * Starts a new session from a request. It returns when the info is null, when a self-provided
	 * player has no url, or when already started; cache written under another directory is moved
	 * to the current one; then the session flags are read from the extras.
	 */
	public synchronized void playVideoInfo(H5VideoInfo videoInfo) {
		LogUtils.d("H5VideoPlayer", "XXX,playVideoInfo:" + mPlayStarted);
		if (videoInfo == null
				|| (videoInfo.mVideoUrl == null && videoInfo.mExtraData.getBoolean("selfProvdePlayer")) || mPlayStarted) {
			LogUtils.d("H5VideoPlayer", "playVideoInfo return");
			return;
		}
		String curVideoCacheDir = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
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
		// Hardware mode always allows page play; otherwise the "isCanPagePlay" extra decides,
		// default true.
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
		// Queries the media store's "_data" column; any failure, an empty cursor or an empty value
		// returns the input unchanged, and the cursor is closed in finally.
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


	/**
	 * forceRelease also resets the view; both cases hide the render window.
	 */
	void stopPlay(boolean forceRelease) {
		LogUtils.d("H5VideoPlayer", "stopPlay:" + forceRelease);
		release(forceRelease);
		if (mVideoView != null) {
			mVideoView.hideRenderWindowView();
			if (forceRelease) {
				mVideoView.resetView();
			}
		}
	}


	/**
	 * A positive position is returned and marks the seek as coming from the proxy; 0, negative or
	 * null info gives -1, which means no restore.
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


	/**
	 * Detaches from the current proxy. A preload is rolled back unless the Wonder player plays or
	 * the active player uses that url. Proxy type 3 is destroyed; proxy type 1 switches to the
	 * service player in SDK mode, moves to another proxy when in the window manager, and otherwise
	 * is destroyed.
	 */
	public void unmountProxy() {
		LogUtils.d("H5VideoPlayer", "unmountProxy");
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


    /**
     * Callback for seeks requested through seekTo. It seeks only a prepared player and otherwise
     * stores the position for doOnPrepared. Negative positions and destroyed players are ignored.
     */
    public void seek(int pos) {
        LogUtils.d("H5VideoPlayer", "H5VideoPlayer::seek(): mCurrentState=" + mCurrentState + " ,pos=" + pos);
        if (!mIsDestroyed && pos >= 0 && mPlayer != null) {
            if (mCurrentState == 2) {
                // A user seek on a paused remote video after a mobile-data pause, with
                // confirmation already given, resumes the download first.
                if (isMobileNetWork() && !isLocalOrCachedFile(mVideoUrl) && m2G3GPauseState != 0 && !mIsShowDlgToConfirm && mSeekByUser && !isPlaying()) {
                    resumeDownload(false);
                    reset2G3GPauseState();
                }
                // Without a surface the proxy is told the seek finished at 0 so it does not wait
                // forever.
                if (mIsOnSurfaceAvailable) {
                    mPlayer.seekTo(pos);
                } else {
                    mCurProxy.onSeekComplete(0);
                }
                // A user seek on a paused player also starts playback; for proxy type 1 the seek
                // is re-sent because the proxy handles play and seek itself.
                if (mSeekByUser) {
                    mSeekByUser = false;
                    if (!isPlaying()) {
                        dispatchPlay(1);
                        if (mCurProxy.getProxyType() == 1) {
                            LogUtils.d("H5VideoPlayer", "seek seekTo pos=" + pos);
                            seekTo(pos, false);
                        }
                    }
                }
            } else {
                mSaveSeekTime = pos;
            }
        }
    }


    public boolean isPlayedState() {
        return (mPlayerState == 3 || mPlayerState == 6 || mPlayerState == 4);
    }


    /**
     * Debug environments always allow the small window. Otherwise the feature must be on and not
     * in standard full screen, VR or mini mode; installation status of the browser app and host
     * checks decide the rest, in this order.
     */
    public boolean supportLiteWnd() {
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


    /**
     * The player was switched, for example by a fallback. The new type is adopted and a surface
     * requested. For the system player the error result encodes the switch reason: code -10305
     * with result 13 gives 10305 * 100 + 10 + 3 = 1030513.
     */
    @Override
    public void onUpdateSurface(IMediaPlayer.PlayerType playerType, int decodeType, int errorCode, int windowVar) {
        mVideoStatData.putJavaLog("PlayerState", 15);
        mPlayerType = playerType;
        IMediaPlayer.DecodeType decode_type = IMediaPlayer.DecodeType.valueOf(decodeType);
        mMediaController.onReset();
        mVarIndex = windowVar;
        if (mVideoView != null) {
            showVideo(decode_type, true);
        }
        if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
            mErrorCodeBeforeSwitchSys = errorCode;
            mVideoStatData.mErrorResult = Math.abs(mErrorCodeBeforeSwitchSys) * 100 + 10 + (mVideoStatData.mErrorResult % 10);
        }
        mVideoStatData.statInfo(mPlayer, decode_type);
    }


    /**
     * Pauses only when the paused activity hosts this view. Below API 14 and outside mode 103 the
     * player is told about going to the back first. The activity state is recorded either way.
     */
    public void onActivityPause(Activity activity) {
        LogUtils.d("H5VideoPlayer", "onActivityPause");
        if (isVideoViewMountedActivtiy(activity)) {
            if (mPlayer != null && iScreenModeControl.getScreenMode() != 103 && (DeviceUtils.getSdkVersion() < 14)) {
                mPlayer.set_pause_when_back();
            }
            autoPauseIfNeed();
        }
        mActivityState = 4;
        if (mVideoVRController != null) {
            mVideoVRController.notifyActivityPause(activity);
        }
    }


    /**
     * An incoming call pauses both the player and the proxy and closes the play-time measurement.
     */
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


    /**
     * Marks an automatic pause without overriding a stronger reason, then pauses the proxy with
     * source 2.
     */
    private void doAutoPause() {
        if (mPausedType < 1) {
            mPausedType = 1;
        }
        dispatchPause(2);
    }


    /**
     * Restores state on resume. With feature 128 and a foreground activity, mode 103 returns to
     * full screen; a pending full-screen switch is completed and marked as coming from the
     * background; a failed dialog is shown again.
     */
    public void onActivityResume(Context context, boolean isActivityForground) {
        LogUtils.d("H5VideoPlayer", "onActivityResume");
        mActivityState = 3;
        if (null != context) {
            boolean full = false;
            if (mFeatureSupport.support(128L) && isActivityForground) {
                full = true;
            }
            if (iScreenModeControl.getScreenMode() == 103 && full) {
                iScreenModeControl.switchScreen(getDefaultFullscreenMode(), true);
            } else if (iScreenModeControl.isSwitchFullScreenPending()) {
                iScreenModeControl.switchScreen(getDefaultFullscreenMode(), true);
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
                if (mVideoView != null && iScreenModeControl.isVideoViewInWm()) {
                    mVideoView.invalidate();
                }
            }
        }, 500);
        // Resumes only for the activity hosting the view, mode 103 or SDK mode, and not while a
        // retry is pending.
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


    /**
     * For proxy type 1 outside the window manager the proxy's context decides; in the window
     * manager the screen control decides.
     */
    boolean isVideoViewMountedActivtiy(Context context) {
        boolean videoViewMountedActivity = false;
        if (mCurProxy.getProxyType() == 1 && !iScreenModeControl.isVideoViewInWm()) {
            videoViewMountedActivity = (mCurProxy.getContext() == context);
        } else {
            videoViewMountedActivity = iScreenModeControl.isVideoViewInWm() ? isVideoActivity(context) : false;
        }
        return videoViewMountedActivity;
    }


    public void autoPlayIfNeed() {
        LogUtils.d("H5VideoPlayer", "autoPlayIfNeed =  mPlayerState = " + mPlayerState + ", mCurrentState = " + mCurrentState + ", mIsOnSurfaceAvailable = " + mIsOnSurfaceAvailable);

        // Resumes only a prepared player with a surface that was not paused by the user (4) or
        // ended (6).
        if (mIsOnSurfaceAvailable && (mCurrentState == 2) && (mPlayerState != 4) && (mPlayerState != 6)) {
            dispatchPlay(2);
        }
    }


    public boolean isVideoPlaying() {
        return isPlaying();
    }


    /**
     * Releases by the requesting player type. The system player is stopped and marked for retry;
     * the Wonder player reuses the window token and is released; -1 only moves mCurrentState back
     * to 0. The position is saved first in all cases.
     */
    @Override
    public void releaseVideo(int playerType, boolean force) {
        mSaveSeekTime = getCurrentPosition();
        LogUtils.d("H5VideoPlayer", "mSaveSeekTime = " + mSaveSeekTime);

        if (IMediaPlayer.PlayerType.SYSTEM_PLAYER.value() == playerType)  {
            stopPlay(force);
            mShouldRetry = true;
        } else if(IMediaPlayer.PlayerType.WONDER_PLAYER.value() == playerType) {
            if (mVideoView != null) {
                mVideoView.setNextWindowToken(true);
            }
            release(force);
        } else if (-1 == playerType) {
            mCurrentState = 0;
        }
    }


    public boolean renderRelease() {
        if (mIsDestroyed) {}
        return false;
    }


    public IMediaPlayer.PlayerType getPlayerType() {
        return mPlayer == null ? IMediaPlayer.PlayerType.UNKNOW : mPlayer.getPlayerType();
    }


    /**
     * Screen off: marks mobile-data pause state 5 when none is set, or when state 6 came from a
     * paused activity, restores the window placement, then pauses a prepared player with a
     * surface.
     */
    public void onScreenOff() {
        LogUtils.d("H5VideoPlayer", "onScreenOff");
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
            // Resumes when the app is in the background and no retry is pending; a client-provided
            // player also resumes.
            resumeWhenHardwareModeAndHwDecode();
            autoPlayIfNeed();
        }
        if (mClientSelfProvidePlayer) {
            autoPlayIfNeed();
        }
    }


    /**
     * Toasts are shown only for the active player.
     */
    public void makeText(String text) {
        if (mIsActive) {
            mMediaController.makeText(text);
        }
    }


    public void onBackPressed() {
        if (!mIsDestroyed) {
            mVideoStatData.putJavaLog("PlayerState", 11);
            doExitPlay(false);

            // When the environment does not handle back itself, a task brought forward for full
            // screen goes back.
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
        // The render window is shown only on a change from inactive to active.
        if (mVideoView != null && (!isActive)) {
            mVideoView.showRenderWindowView();
        }
        mHandler.sendEmptyMessage(MSG_UPDATE_TO_CURRENT);
    }


    public void onApplicationStop() {
        iScreenModeControl.putLiteWndToRightSize();
    }


    /**
     * Plays an episode. Proxy type 1 hands the switch to the host; other proxies show the poster
     * and post a reset followed by playEpisode, so the caller returns before the teardown.
     */
    @Override
    public void playEpisode(final H5VideoEpisodeInfo episodeInfo, boolean fromDlna) {
        fillParams(episodeInfo, fromDlna);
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


    /**
     * Adds session values to the episode's extras so that initParams(episode) can restore them
     * after the reset: sniff id, proxy flag, screen mode (0 replaced by the default full-screen
     * mode) and frame mode.
     */
    protected void fillParams(H5VideoEpisodeInfo baseEpisoder, boolean fromDlna) {
        int seekTo = baseEpisoder.mPlayedTime;
        if (fromDlna && seekTo > 0) {
            baseEpisoder.mPlayedTime = seekTo;
        }

        if (baseEpisoder.mExtraData == null) {
            baseEpisoder.mExtraData = new Bundle();
        }
        baseEpisoder.mExtraData.putInt("sniffId", mSniffVideoID);
        baseEpisoder.mExtraData.putInt("hasProxy", mVideoStatData.mHasProxy);
        baseEpisoder.mExtraData.putInt("screenMode", (iScreenModeControl.getScreenMode() == 0) ? getDefaultFullscreenMode() : iScreenModeControl.getScreenMode());
        baseEpisoder.mExtraData.putInt("frameMode", mVideoFrameMode);
    }


    public void playEpisode(H5VideoEpisodeInfo baseEpisoder) {
        // An episode without a page url shows an address error and layout 206.
        if (baseEpisoder == null || TextUtils.isEmpty(baseEpisoder.mWebUrl)) {
            LogUtils.d("H5VideoPlayer", "playEpisode null return!");
            mMediaController.makeText(VideoResources.getString("video_error_adress"));
            sendErrorToUI(206, 0);
            return;
        }

        if (!TextUtils.isEmpty(baseEpisoder.mWebUrl)) {
            mWebCorePlayerStatus = 0;
            // Screen and frame settings come from the extras before mVideoInfo is rebuilt from the
            // episode.
            int screenMode = initParams(baseEpisoder);
            mVideoInfo = VideoManager.initH5VideoFromEpisodeInfo(baseEpisoder, null);
            mEpisoder.setEpisode(baseEpisoder);
            String videoUrl = baseEpisoder.mWebUrl;
            // 0: play the video url, 1: open the web url
            int openWeb = 0;
            // Drama types 1 and 2 start as page-only; they play the stored video url directly only
            // when the visit record says so.
            if (baseEpisoder.mDramaType == 1 || baseEpisoder.mDramaType == 2) {
                openWeb = 1;
            }

            final H5VideoVisitInfo videoInfo = VideoManager.getInstance().getDataManager().getVideoVisitInfo(baseEpisoder.mVideoId);
            if (videoInfo != null) {
                mCurrentHDClarity = videoInfo.mDramaHD;
                if (openWeb != 0 && !TextUtils.isEmpty(baseEpisoder.mVideoUrl)) {
                    boolean hasPrefix = false;
                    int clarity = 0;
                    if (baseEpisoder.mVideoUrl.startsWith("clarity")) {
                        hasPrefix = true;
                        int s = "clarity".length();
                        CharSequence c = baseEpisoder.mVideoUrl.subSequence(s, s + 1);
                        if (c != null) {
                            clarity = StringUtils.parseInt(c.toString(), 0);
                        }
                    }

                    LogUtils.d("H5VideoPlayer", "mCurrentHDClarity = " + mCurrentHDClarity + ",clarityOfVideoUrl = " + clarity);
                    // Within 12 hours of the visit and with the same clarity, the prefix
                    // ("clarity" plus one digit, 8 characters) is removed and the url is played
                    // directly; otherwise nothing is played here.
                    if (((System.currentTimeMillis() - videoInfo.mVisitTime) < 43200000L) && (mCurrentHDClarity == clarity)) {
                        if (hasPrefix) {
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


    /**
     * Restores session settings from the episode extras and returns the screen mode. A full-screen
     * requested mode becomes the default full-screen fallback; frame modes outside 1 to 4 keep the
     * current one, and 0 falls back to 2; a resulting screen mode 0 becomes the host default.
     */
    private int initParams(H5VideoEpisodeInfo episodeInfo) {

        int screenMode = 0;
        if (episodeInfo != null && episodeInfo.mExtraData != null) {
            int hostDefaultFullscreenMode = VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode();
            screenMode = episodeInfo.mExtraData.getInt("screenMode", hostDefaultFullscreenMode);
            if (isFullScreen(screenMode)) {
                hostDefaultFullscreenMode = screenMode;
            }
            mDefaultFullScreenMode = episodeInfo.mExtraData.getInt("defaultFullscreenMode", hostDefaultFullscreenMode);
            mSniffVideoID = episodeInfo.mExtraData.getInt("sniffId");
            mVideoStatData.mHasProxy = episodeInfo.mExtraData.getInt("hasProxy");
            mVideoIsSwitchingHD = episodeInfo.mExtraData.getBoolean("switchHD", false);
            final int frameMode = episodeInfo.mExtraData.getInt("frameMode");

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

        if (screenMode == 0) {
            screenMode = VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode();
        }
        return screenMode;
    }


    public void playLive(final H5VideoInfo videoInfo) {
        // Proxy type 1 hands the live request to the host with the current screen and default
        // modes; other proxies reset and play it from a posted runnable.
        if (mCurProxy.getProxyType() == 1) {
            videoInfo.mScreenMode = getScreenMode();
            videoInfo.mExtraData.putInt("defaultFullScreenMode", mDefaultFullScreenMode);
            VideoManager.getInstance().getVideoHost().play(videoInfo);
        } else {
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


    /**
     * Needs feature 8 and episode info that reports episodes.
     */
    public boolean hasEpisodes() {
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
        generateVideoTitleAndFrom();
        return mVideoFrom;
    }


    @Override
    public String getVideoTitle() {
        generateVideoTitleAndFrom();
        return mVideoTitle;
    }


    /**
     * Builds mVideoTitle and mVideoFrom. A local file uses its file name. Otherwise a single video
     * prefers the live name, then the page title, then the host; a series prefers the page title,
     * the live name, the episode title, then the drama name with episode number. Titles are cut to
     * 50 characters.
     */
    @Override
	public void generateVideoTitleAndFrom()
	{
		if(mVideoUrl == null)
			return;
		
		if(FileUtils.isLocalFile(mVideoUrl)){
			mVideoTitle = FileUtils.getFileName(mVideoUrl);
		}
		else{
            String curTitle = mVideoInfo != null ? mVideoInfo.mWebTitle : "";
            // A page title that is itself a url is ignored.
            if (curTitle != null && (curTitle.startsWith("http://") || curTitle.startsWith("https://")))
                curTitle = "";
            H5VideoEpisodeInfo episodeInfo = mEpisoder.getEpisodeInfo();
            String hostAsTitle = null;
            String urlAsTitle = null;
            if (episodeInfo == null) {
                //episodeInfo == null 表示不是合集
                if (mCurrentClassifyId != -1 && mCurrentLiveID != -1)
                    mVideoTitle = H5VideoDataManager.getInstance().getLiveName(mCurrentClassifyId, mCurrentLiveID);
                else if (!TextUtils.isEmpty(curTitle))
                    mVideoTitle = curTitle;
                else {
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

                    // Without any usable title the resource "video_no_title" is used.
                    if (TextUtils.isEmpty(mVideoTitle))
                        mVideoTitle = VideoResources.getString("video_no_title");
                }

                if (!TextUtils.isEmpty(mVideoTitle)) {
                    if (mVideoTitle.length() > 50) {
                        mVideoTitle = mVideoTitle.substring(0, 50);
                    }
                }
                fillVideoFromByWebUrl();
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
                        // Titles taken from the episode title return here, before the 50-character
                        // cut.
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


    /**
     * When CommonUtils.isWeinXinButNotToolsProcess() holds, a title that is just the page or video
     * host is cleared.
     */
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

    

    /**
     * Plays another url in the same session only for proxy type 2 with existing info: a copy of
     * the info with the new url, agent and screen mode goes to the proxy and to play().
     */
    void doPlayVideoUrl(String url, String mUA,int showModeAfterPlay) {     
        if (!TextUtils.isEmpty(url)) {
            LogUtils.d("H5VideoPlayer", "hasNewData mVideoUrl= " + url);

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
        Activity activity = getActivity();
        if (activity != null) {
            // A locked landscape orientation means the host handles rotation, so nothing is done.
            int orientation = activity.getRequestedOrientation();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                return;
        }

        // Turning to landscape enters default full screen only from page mode 101, when this
        // player and its proxy are active and visible, outside multi-window.
        if (isLandscape) {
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


    /**
     * toString() is the key for RotateManager requests, so entering and leaving full screen use
     * the same id for the player's lifetime.
     */
    public String getPlayerId() {
        return toString();
    }


    /**
     * Creates the media player in one of three ways: wrapping a client-provided player, asking the
     * TVK factory asynchronously, or building one with MediaPlayerSelector. Every path ends in
     * doPlayerCreated with the token of this call.
     */
    public void createPlayer() {
        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::init()");
        IMediaPlayerInter player = null;
        mCreatePlayerReqToken = new Object();
		if (mClientSelfProvidePlayer) {
			player = new MSEMediaPlayer((IMSEMediaPlayer)mCurProxy.invokeWebViewClientMiscCallBackMethod("getPlayer", null));
            doPlayerCreated(player, null, mCreatePlayerReqToken, 0, -22004);
		} else if (isTVKVideo(mVideoUrl)) {
            updateControlViewDelayed(1000);
            // Type, decode type and token are captured now so the asynchronous callback reports
            // against this request.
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
            // A creation exception is passed on so onError can record it.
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


    public boolean isTVKVideo(String mVideoUrl) {
		if (!TextUtils.isEmpty(mVideoUrl)
				&& mVideoUrl.startsWith("h5tenvideo")) {
			return true;
		}
		return false;
	}


    /**
     * Adopts a newly created player unless destroyed or superseded by a newer request. A null
     * player becomes error -22004, and a prepare failure becomes -22005; success moves to state 2.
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
            // TVK players receive the ad container, an "advOn" flag from the cloud switch, and the
            // next url when it is also a TVK url.
            if (isTVKVideo(mVideoUrl)) {
                mPlayer.setTvkAdvViewContainer(mMediaController.getTvkAdvViewContainer());
                Bundle bundle = new Bundle();
                bundle.putBoolean("advOn",
                        VideoSettingManager.getInstance().getCloudSwitch("VIDEO_TVK_ADV", 0)==1);
                mPlayer.misCallMothed(
                        202,
                        bundle);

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
            // Listeners are attached and the data source prepared; onPrepared continues.
            try {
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


    /**
     * Resets the mobile-data pause state and loads the resume position before the player is
     * created, so doOnPrepared can seek to it.
     */
    void initMediaPlayer() {
        LogUtils.d("taoyong", "initMideaPlayer");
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


    /**
     * Requests from source 2 use the video url as the episode key, others the page url, falling
     * back to the video url when missing.
     */
    private void setEpisodeUrl(H5VideoInfo info) {
        if (info.mFromWhere == 2) {
            mEpisodeUrl = info.mVideoUrl;
        } else {
            mEpisodeUrl = info.mWebUrl;
        }
        if (mEpisodeUrl == null) {
            mEpisodeUrl = info.mVideoUrl;
        }
    }


    /**
     * Looks up the resume position unless one is already set. The episode list is requested, and
     * for non-TVK urls the last played time is used unless the video changed, in which case
     * playback starts at 0.
     */
    private void getLastPlayInfoIfNeed() {
        LogUtils.d("H5VideoPlayer", "getLastPlayTimeIfNeed mSaveSeekTime =" + mSaveSeekTime);
        if (mSaveSeekTime > 0) {
            return;
        }
        setEpisodeUrl(mVideoInfo);
        mEpisoder.requestEpisodes(mEpisodeUrl);
        if (!isTVKVideo(mVideoUrl)) {
            H5VideoEpisodeInfo episodeInfo = mEpisoder.getLastPlayInfoIfNeed();
            if (episodeInfo != null) {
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

    

    /**
     * Posts the state as it is now after the delay, so the UI may receive an older value.
     */
    void updateControlViewDelayed(long delayMillis) {
        mHandler.sendMessageDelayed(Message.obtain(mHandler,
                MSG_UPDATE_PLAYER_STATE_DELAYED, mPlayerState, -1), delayMillis);
    }


    @Override
    public void updateControlView() {
        mHandler.sendMessage(Message.obtain(mHandler,
                MSG_UPDATE_PLAYER_STATE, mPlayerState, -1));
    }


    /**
     * The wake lock is taken when a started session reaches state 2.
     */
    public void updateUIState(int state) {
        if (mPlayStarted && state == 2)
			acquireWakeLock();
        mMediaController.updateUIState(state);
    }


    public void updateVRMode() {
        mMediaController.updateVRState();
    }


    /**
     * Shows dialog type 3 for the active player; without an Activity the failure is remembered so
     * onActivityResume retries.
     */
    private void showPlayConfirmMttDlg() {
        if (!mIsActive)
            return;

        if (iPlayerConfirmController != null)
            iPlayerConfirmController.dismiss();
        if (iPlayerConfirmController != null){
            Activity activity = getActivity();
            if (activity != null){
                mShowDlgFailedWhenTriggerPlay = false;
                iPlayerConfirmController.showConfirmDlg(3, "", activity);
            }else {
                mShowDlgFailedWhenTriggerPlay = true;
            }
        }
    }

    
    /**
     * Skips when dialog type 2 is already showing. A previous confirmation that has not expired
     * resumes playback without asking.
     */
    private void showContinuePlayConfirmMttDlg() {
        if (iPlayerConfirmController != null && iPlayerConfirmController.isShowing(2))
            return;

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


    /**
     * Shows the plugin download size in units of 1048576: a size of 3145728 shows "3.0", and an
     * unknown size shows the default "1.63".
     */
    void showSoConfirmMttDlg(String versionTag) {
        double dlSize = 1.63d;
        String dlSizeStr;
        int size = WonderPlayerSoSession.getInstance(mAppContext).getPluginSize();
        if(size > 0){  
            dlSize = size/1048576.0d;
        }  
        dlSizeStr = ""+ dlSize;
        if (iPlayerConfirmController != null)
            iPlayerConfirmController.showConfirmDlg(1, dlSizeStr, getActivity());
    }


    public void refreshCtrl() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoView != null && iScreenModeControl.isVideoViewInWm()) {
                    mVideoView.invalidate();
                }
            }
        });
    }


    /**
     * Local files, disabled share sites and client-provided players cannot share; otherwise
     * feature 4 decides.
     */
    public boolean canShare() {
        boolean ret = true;
		if (FileUtils.isLocalFile(mVideoUrl) || DomainUtils.isDisableShareSite(mWebUrl) || mClientSelfProvidePlayer)
            ret = false;

        ret = ret ? mFeatureSupport.support(4L) : false;
        return ret;
    }


    /**
     * Downloads stay disabled until the player is prepared.
     */
    public boolean shouldDownloadDisable() {
        return mCurrentState < 2;
    }


    public boolean isDownloadBlackSite() {
        if (mUrlInBlackList == 0) {
            mUrlInBlackList = isUrlInBackList(mWebUrl) ? (byte) 2
                    : (byte) 1;
        }

        return mUrlInBlackList == 2;
    }


    /**
     * SDK mode checks the domain list; otherwise the host decides using page and video url.
     */
    protected boolean isUrlInBackList(String url) {
        return isSdkMode() ? DomainUtils.isDownloadDisabled(url) :
                VideoManager.getInstance().getVideoHost().isUrlInBackList(url, mVideoUrl);
    }


	public int getRate()
	{
		return mPlayer != null ? mPlayer.getCurrentSpeed() : -1;
	}


	public long getFileSize()
	{
		return mPlayer != null ? mPlayer.getFileSize() : -1;
	}


    /**
     * Preloads a future video. The main dex plugin preloads on wifi. Only http(s) urls are
     * considered, and not while the proxy service is active or preload is off; data preloads on
     * wifi when images load, and the plugin is prepared once.
     */
    public void preload(H5VideoInfo info) {
        if (info != null)
            Log.i("videopreload", "H5VideoPlayer::preload() url = " + info.mVideoUrl + ", position= " + info.mPostion);
        if (VideoNetworkStatus.getInstance().isWifiMode()) {
            VideoMainDexPluginSession.getInstance(mAppContext).preLoadMainDex();
        }
        if (info == null || info.mVideoUrl == null 
                || !info.mVideoUrl.toLowerCase().startsWith("http")
                || VideoManager.getInstance().isMttproxyActive()
                || !VideoSettingManager.getInstance().isVideoPreloadOpen())
            return;
        
        if (VideoNetworkStatus.getInstance().isWifiMode()
                && VideoManager.getInstance().getVideoHost().isEnableLoadImage()) {
            LogUtils.d("H5VideoPlayer", "H5VideoPlayer::preload() url = " + info.mVideoUrl + ", position= " + info.mPostion);
            // A url that is already preloading is not started again.
            if (info.mVideoUrl.equals(getPreloadUrl()))
                return;

            if (mCurProxy.getProxyType() == 1)
                info.mFromWhere = 1;

            doPreload(info);
        }
        
        decidePlayerType();
        if (mSoStatus == -8888) {
            prepareSoIfNeed();
        }
    }


    /**
     * Stopping a preload runs on the async executor.
     */
    void rollbackPreDownload(final String preLoadUrl) {
        if (TextUtils.isEmpty(preLoadUrl))
            return;

        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            @Override
            public void run() {
                PreloadManager.getInstance().stopPreloadVideo(preLoadUrl);
            }
        });

    }


    /**
     * Preloads on the executor only when wifi is still on there, after stopping the previous
     * preload. The TVK check reads the current url, and the resulting stat is handed to the main
     * thread.
     */
    private void doPreload(final H5VideoInfo info) {
        if (!isTVKVideo(mVideoUrl)) {
            final String preLoadUrl = getPreloadUrl();
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {

                @Override
                public void run() {
                    if (Apn.isWifiMode()) {
                        if (preLoadUrl != null) {
                            PreloadManager.getInstance().stopPreloadVideo(preLoadUrl);
                        }

                        generateHeaders(info);
                        final PreloadStat preloadStat = PreloadManager.getInstance().preloadVideo(info.mVideoUrl, mHeaders);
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
        mHandler.removeMessages(MSG_SHOW_NO_DATA_TIPS);
    }


    /**
     * Reschedules the no-data tip only in a played state.
     */
    private void firedNoDataTimerInstance(int delayed) {
        if (isPlayedState()) {
            cancelNoDataTimerInstance();
            LogUtils.d("H5VideoPlayer", "MSG_SHOW_NO_DATA_TIPS sendEmptyMessageDelayed");
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_NO_DATA_TIPS, delayed);
        }
    }


    /**
     * Only proxy type 1 with a previous url counts as a changed video.
     */
    private boolean isVideoChanged() {
        return mCurProxy.getProxyType() == 1 && mLastVideoUrl != null
                && !TextUtils.equals(mLastVideoUrl, mVideoUrl);
    }


    public boolean isVideoUrlChanged() {
        return !TextUtils.equals(mLastVideoUrl, mVideoUrl);
    }


    public boolean handlePluginTag(String url, String mimeType, boolean isClick, String outHTML) {
        return false;
    }


    /**
     * Starts playback by video id: full screen, sniffing state, activation after 200 ms, then the
     * episoder requests the source.
     */
    public void playVideoId(String videoId, int iSrc, int subId) {
        switchScreen(VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode());
        mHandler.obtainMessage(MSG_START_SNIFF_SRC_URL).sendToTarget();
        mHandler.sendEmptyMessageDelayed(MSG_REQUEST_ACTIVE, 200);
        mEpisoder.requestEpisodeWhenPlayId(videoId, iSrc, subId);
        acquireWakeLock();

    }


    public void sendMessage(int msgInt, Object obj) {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(msgInt, obj));
        }
    }


    public boolean isPlayerInMyVideo() {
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
     * A cached session treats every url as local.
     */
    boolean isLocalOrCachedFile(String url) {
        return mIsCachedFile || FileUtils.isLocalFile(url);
    }


    /**
     * Stops playback, shows the sniff failure, and 2000 ms later opens the page url through
     * MSG_SNIFF_ERROR.
     */
    @Override
    public void sniffFailedAndJumpWebPage(String url) {
        stopPlay(true);
        mMediaController.showSniffFaillTips(url);
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_SNIFF_ERROR;
            msg.obj = url;
            mHandler.sendMessageDelayed(msg, 2 * 1000);
        }
    }


    public boolean hasNextEpisode() {
        // Local playback asks the lister; online episodes need feature 8 and a video of at least
        // 90000 ms.
        if (iLocalFileLister != null && iLocalFileLister.isLocalFile()) {
            return iLocalFileLister.getNextVideoInfo() != null;
        } else if (mFeatureSupport.support(8L)) {
            // Only offer the next episode for videos at least 90 seconds long
            return mEpisoder.getNextEpisode() != null && getDuration() >= 90000;
        }
        return false;
    }


    /**
     * Pausing the cache also tells the proxy the network is idle.
     */
    public void pauseDownload(boolean networkchanged) {
        if (mPlayer != null) {
            mPlayer.pauseCacheTask(networkchanged);
            mCurProxy.onNetworkStateChanged(VideoProxyDefault.NetworkState.Idle);
        }
    }


    /**
     * Only the Wonder player caches, and live streams do not resume.
     */
    public void resumeDownload(boolean ignorNetworkChanged) {
        if (!isLiveStreaming() && isWonderPlayer()) {
            mPlayer.resumeCacheTask(ignorNetworkChanged);
        }
    }


    /**
     * Accepts ratios 1 to 4 when the view exists, stores it, updates the view and sends a
     * statistic per ratio; other values are ignored.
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
        // Hides bars with immersive sticky mode on API 19 and later.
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
            // The visibility is cleared only when any of the full-screen flags is still set.
            int newVis = decorView.getSystemUiVisibility();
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
        Message msg = mHandler.obtainMessage(MSG_UPDATE_EPISODE);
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


    /**
     * Portrait full screen (104) keeps the navigation bar hidden with a stable layout; other
     * full-screen modes hide it fully, and non-full-screen modes clear the flags.
     */
    public void updateSystemNavigationBar(View decorView) {
        if (isFullScreen()) {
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


    /**
     * Reacts to a finished mode switch: updates bars, requests rotation or full screen depending
     * on the old and new modes, informs the proxy, adjusts brightness and padding, sends
     * statistics, then the controller and volume follow.
     */
    @Override
    public void onScreenModeChanged(int beforechange, int newMode) {
        if (!isDestroyed()) {
            updateSystemNavigationBar(getRenderWindowView());

            // Leaving 102: target 104 requests rotation 3, 105 requests 4, 107 the fake
            // full-screen orientation, and other modes restore rotation and screen.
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
                // Leaving 104: 102 requests rotation 2, 105 requests 4, and page modes restore.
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

            // Leaving 105 follows the same mapping: 102 to 2, 104 to 3.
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
                // From page mode 101, entering 102 or 104 also requests full screen and
                // activation.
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
                // From 103, each full-screen target also requests full screen and activation.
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
                // Leaving fake full screen 107 for page modes restores; full-screen targets only
                // rotate.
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
                // Any other old mode requests full screen and rotation for the target.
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

            // In night mode, full-screen modes 102 and 104 dim the window to 0.1.
            if (getScreenMode() == 102 || getScreenMode() == 104) {
                Activity curActivity = getActivity();
                if (curActivity != null && VideoManager.getInstance().getVideoHost().isNightMode()) {
                    RotateManager.setWindowBrightness(curActivity.getWindow(), 0.1f);
                }
            }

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
            // The size-based full-screen statistic waits until the video size is known.
            if (isFullScreen(newMode)) {
                if (isVideoSizeAvilable()) {
                    statFullScreenEntered(newMode);
                } else {
                    mIsFullScreenStatPending = true;
                }
            }

            // Notch padding follows the orientation: top and bottom for 104, left and right
            // otherwise.
            if (mRootLayout != null) {
                View playerView = mRootLayout.getChildAt(0);
                if (playerView != null) {
                    if (newMode == 104) {
                        playerView.setPadding(0, getMarginLeft(), 0, getMarginRight());
                    } else {
                        playerView.setPadding(getMarginLeft(), 0, getMarginRight(), 0);
                    }
                }
            }

            mMediaController.onScreenModeChanged(beforechange, newMode);

            // Volume depends on mode, so it is re-applied.
            reloadVolume();


        }
    }


    private void statFullScreenEntered(int newScreenMode) {
        TBSStatManager.getInstance().userBehaviorStatistics("ADNT130" + CommonUtils.convertScreenMode(newScreenMode));
        mIsFullScreenStatPending = false;
    }


    /**
     * Chooses rotation for fake full screen from the page attributes: both set gives 7, portrait
     * only gives 3, landscape only gives 2, VR without attributes gives 7, otherwise 3.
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


    /**
     * Sends the full-screen entry statistic once per session, 1 for the starting landscape case
     * and 2 otherwise.
     */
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


    /**
     * A switch from a real mode marks the coming surface loss as part of the switch.
     */
    @Override
    public void onScreenModeChangeBefore(int beforeMode, int toMode) {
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
            // Moving from 103 to full screen needs the host's permission, and the host is told
            // when it happens.
            if (!VideoManager.getInstance().getVideoHost().checkCanSwitchScreen()) {
                return false;
            }
        }

        if (isFullScreen(toMode) && getScreenMode() == 103) {
            VideoManager.getInstance().getVideoHost().onPlayerFullScreen();
        }

        return true;
    }


    public boolean isVideoViewInWm(){
        return iScreenModeControl.isVideoViewInWm();
    }


    /**
     * Handles a network change. Type 1 stops preloads when confirmation applies; types 2 and 6
     * prepare the plugin for a pending preload without a controller. The active remote session
     * pauses on type 1 or resumes caching on type 2 with the Wonder player.
     */
    public void onNetWorkChanged() {
        mNetWorkChanged = true;      
        
        
        mNetType = VideoNetworkStatus.getInstance().getNetWorkType();
        
        if(this.mWonderPlayerSession == null){
            this.mWonderPlayerSession = WonderPlayerSoSession.getInstance(mAppContext);
        }
        if(mNetType == 1){   
            // 提示流量风险
            if(this.shouldAskWhenMobileNetwork()){
                this.stopPreloadVideo();
            }            
        }else if(mNetType == 2 || mNetType == 6){   // 触发so库的自动加载
            if(!TextUtils.isEmpty(getPreloadUrl())  && !mIsActive && mMediaController ==null){
                try{
                    mWonderPlayerSession.prepareSoSessionIfNeed(null, false);
                }catch(NoSuchMethodError e){
                    
                }
            }            
        }
        if (mIsActive && !isLocalOrCachedFile(mVideoUrl)) {
            LogUtils.d("H5VideoPlayer", "mNetType:" + mNetType);
            if (mNetType == 1) {
                
                // 流量风险提示
                boolean isPaused = false;
                // The system player and live streams ask for confirmation; other Wonder playback
                // only pauses silently.
                if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER || mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
                    // 系统播放器或直播时弹出确认对话框
                    isPaused = pauseWithAskWhenMobielNet(mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER || isLiveStreaming());
                }
                // When nothing paused it and playback is idle, the download is stopped.
                if (!isPaused && !isPlaying()) {
                    pauseDownload(false);
                }
            
            } else if (mNetType == 2 && mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
                resumeDownload(true);
            }
        }
        
        // 网络切换时更新状态栏
        if (mMediaController!=null) {
            mMediaController.updateSystemStatusBar();
        }
        


    }


    
    public boolean pauseWithAskWhenMobielNet(boolean isShowAskDlg){
        boolean pause = false;
        
        // 流量风险提示
        if(isMobileNetBlocked()){
            // On blocked mobile data the download stops, and with a dialog the proxy is paused
            // too.
            pause = true;
            pauseDownload(true);
            if(isShowAskDlg){
                dispatchPause(1);
                showContinuePlayConfirmMttDlg();    // 补上网络检测提示功能
            }
        }        
        return pause;
    }

    
    /**
     * Remote videos are blocked on mobile data when the feature asks for it and confirmation is
     * still needed.
     */
    public boolean isMobileNetBlocked(){
        if(!isLocalVideo()){
            return (mNetType == 1 || isMobileNetWork())&& shouldAskWhenMobileNetwork() && mIsShowDlgToConfirm;
        }       
        return false;
    }



    @Override
    public void beforeEnterLiteWnd() {
        
    }



    @Override
    public boolean isDestroyed() {
        return mIsDestroyed;
    }


    @Override
    public void onEnterLiteWnd() {
        // When the environment does not handle the small window itself, the task may go back and
        // the concurrency manager activates.
        if (!mPlayerEnv.handleEnterLiteWnd()) {
            moveTaskBgIfFromBackGround();
            VideoConcurrentMgr.getIntance().active();
        }
    }


    @Override
    public void onTimedText(IMediaPlayerInter mp, String text) {
        if (mCurProxy != null) {
            mCurProxy.onTimedText(text);
        }
    }


    public void goToMyVideo() {
        boolean isPlayerInOfflineCenter = isPlayerInMyVideo();
        if (isPlayerInOfflineCenter) {
            hidePlayer();
        }
        VideoManager.getInstance().getVideoHost().goToMyVideo(isPlayerInOfflineCenter,getScreenMode());
    }


    public ViewGroup.LayoutParams getLiteWndParams() {
        return (mVideoView != null) ? mVideoView.getLayoutParams() : null;
    }


    public void changeLiteWndBegin() {
        // 重试中或播放器状态为 1 时不切换小窗
        if (!mShouldRetry && mPlayerState != 1) {
            iScreenModeControl.changeLiteWndBegin();
        }
    }

    
    /**
     * Returns "" without a preload.
     */
    public String getPreloadUrl(){
        
        return (this.mPreloadStat != null)?mPreloadStat.getUrl():"";
    }

    
    public int getPlayerState() {
        return mPlayerState;
    }


    public void setTriggerMode(int mode) {
        this.mTiggerPlayMode = mode;
    }


    public int getRequestType() {
        return mRequestType;
    }
 
    
    public boolean isPlayStarted() {
        return mPlayStarted;
    }


    public boolean isCompletion() {
        return this.mIsCompletioned;
    }

    
    public String getSniffSourceReferUrl(){
        return mSniffSourceReferUrl;
    }

    
    public boolean isVideoFromMttProxy() {
        return mIsVideoFromMttProxy;
    }


    /**
     * The user agreed to download the plugin: confirmation is no longer needed and the plugin is
     * prepared, only for a started session.
     */
    public void onDownloadSoConfirmed() {
        if (mPlayStarted) {
            this.mIsShowDlgToConfirm = false;
            getWonderPlayerSoSession().reqPreparePlugin(this, false);
        }        
    }

    
    public WonderPlayerSoSession getWonderPlayerSoSession(){
        if(this.mWonderPlayerSession != null){
            return this.mWonderPlayerSession;
        }else{
            this.mWonderPlayerSession = WonderPlayerSoSession.getInstance(mAppContext);
            return this.mWonderPlayerSession;
        }
    }


    public void onDownloadSoCanceled() {
        this.mWonderPlayerSession.stopDownloadPlugin(this, true);
    }


    /**
     * A confirmation from source 1 records its time, so later prompts can be skipped until it
     * expires.
     */
    public void onContinuePlay(int actionfromId) {
        // 统计 2g3g 弹窗确认时间
        if (actionfromId == 1) {
            VideoManager.getInstance().setCheck2g3gConfirmTime(System.currentTimeMillis());
        }

        this.mIsShowDlgToConfirm = false;
        resumeDownload(true);
        reset2G3GPauseState();
        dispatchPlay(1);
    }


    public void onContinuePlayCanceled() {
        this.mIsShowDlgToConfirm = true;
        // Cancelling before the player is prepared exits; afterwards it only pauses.
        if (mCurrentState < 2) {
            doExitPlay(false);
        } else {
            dispatchPause(1);
        }
    }


    public void onPlayConfirmed(int actionfromId) {
        restartPlay();

        // 统计 2g3g 弹窗确认时间
        if (actionfromId == 1) {
            VideoManager.getInstance().setCheck2g3gConfirmTime(System.currentTimeMillis());
        }
    }



    /**
     * Restarts from startPlay with confirmation marked as given.
     */
    protected void restartPlay() {
        this.mIsShowDlgToConfirm = false;
        startPlay();
        acquireWakeLock();
    }

    
    

    public void onPlayCanceled() {
        stopPlay(false);
        doTriggerPlayCanceled();        
    }


    public void onPrepareConfirmed(int actionfromId) {
        // 统计 2g3g 弹窗确认时间
        if (actionfromId == 1) {
            VideoManager.getInstance().setCheck2g3gConfirmTime(System.currentTimeMillis());
        }

        restartPlay();
    }


    public void onPrepareCanceled() {
        doTriggerPlayCanceled();
    }


    public void setSniffVideoId(int videoId) {
        mSniffVideoID = videoId;
    }



    public void setHasProxy(int hasProxy) {
        this.mVideoStatData.mHasProxy = hasProxy;
    }


    public boolean hasMoreDataConfirmed() {
        return this.mEpisoder.hasMoreDataConfirmed();
    }


    public long getCurrentLiveId() {
        return this.mCurrentLiveID;
    }



    public void onCustomViewHidden() {
        iScreenModeControl.onCustomViewHidden(getRenderWindowView());
    }



    /**
     * Env type 3 is SDK mode.
     */
    @Override
    public boolean isSdkMode() {
        return mPlayerEnv.getPlayerEnvType() == 3 ;
    }

    
    /**
     * Feature 2048 or the environment forces standard full screen.
     */
    @Override
    public boolean isStandardFullScreen() {
        return mFeatureSupport.support(2048L)|| mPlayerEnv.isStandardFullScreen();
    }


    public void setVideoProxy(final VideoProxyDefault videoProxy) {
        mCurProxy = videoProxy;
    }


    public int getVideoShowingRatio() {
        return mVideoFrameMode;
    }


    public boolean isVideoActivity(Context ctx) {
        return iScreenModeControl.isVideoActivity(ctx);

    }


    public void onAppExit() {
        if(isSdkMode()){
            switchToServicePlayer();
        }
    }

    
    
    /**
     * Hands a small-window (103) session over to the service player with crossing data and the
     * cache directory, unless the desktop small window is disabled; the player is destroyed in
     * every case.
     */
    public void switchToServicePlayer() {
        Log.d("onAppExit", "switchToServicePlayer");
        if (!SmallWindowFeature.isQbDisableDeskLiteWnd(mAppContext)) {
            LogUtils.d("onAppExit", "switchToServicePlayer: cross");
            if (getScreenMode()== 103 && mVideoInfo != null) {
                H5VideoInfo videoInfo = H5VideoInfo.copy(mVideoInfo);
                fillVideoInfo(videoInfo);
                videoInfo.mVideoCachePath = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
                videoInfo.mScreenMode = 103;
                VideoConcurrentMgr.getIntance().switchServicePlay(videoInfo);
            }
        }
        destroy();
    }


    public void doDestory() {
            destroy();
            mPlayerEnv.onPlayerExited();        
        
    }

    
    /**
     * Writes hand-over data into the given info: playing flag, crossing markers, cookie, cache
     * read position (-1 without a player), current position, backup url and window geometry.
     * mVideoView must be set.
     */
    public void fillVideoInfo(H5VideoInfo out) {
        if (out != null) {
            long cacheReadPosition = -1;
            if (mPlayer != null) {
                cacheReadPosition = mPlayer.getCacheReadPosition();
            }


            LogUtils.d("H5VideoPlayer", "getCachePosition : " + cacheReadPosition);

            boolean isPause = false;
            // Only paused (4) or ended (6) states report not playing; loading states count as
            // playing.
            if(isPlayedState() && (mPlayerState == 4||mPlayerState == 6 )){
                isPause = true;
            }

            out.mExtraData.putBoolean("isPlaying", !isPause);
            out.mExtraData.putBoolean("isCrossed", true);
            out.mExtraData.putBoolean("isTBS", true);
            out.mExtraData.putString("cookie", VideoManager.getInstance().getVideoHost().getCookie(mVideoUrl,false));
            out.mCacheFilePos = cacheReadPosition;
            out.mPostion = getCurrentPosition();        
            
             String backUpUrl = out.mExtraData.getString("backupUrl");

             if (!TextUtils.isEmpty(backUpUrl)) {
                 out.mVideoUrl = backUpUrl;
             }
                          

            // Geometry is copied only when the view sits in the window manager.
            final ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
            if (lp instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams wminfo = (WindowManager.LayoutParams) lp;
                if (wminfo != null) {
                    out.mLiteWndPosX = wminfo.x;
                    out.mLiteWndPosY = wminfo.y;
                    out.mLiteWndWidth = wminfo.width;
                    out.mLiteWndHeight = wminfo.height;
                }
            }
        }
    }


    public void onVideoSizeChanged(int width, int height) {
        mMediaController.onPageVideoSizeChanged(width, height);        
    }



    /**
     * Handles named calls from the web view client. Only the frame capture and audio track queries
     * return values; everything else returns null.
     */
    public Object onMiscCallBack(String method, Bundle bundle) {
        // 音视频播放器控制
        if ("updateVideoInfo".equals(method)) { 
            // Refreshes flags from the page; keys missing from the bundle read as false.
            mIsCurrentFakeFullscreenMode = bundle.getBoolean("fakeFullScreen");
            mIsHardwareMode = bundle.getBoolean("isHardwareAccelerated");
            mIsX5CoreVR = bundle.getBoolean("isVR");            
        } else if ("setOrientation".equals(method)) {
            // Updates page orientation attributes and re-rotates when already in fake full screen.
            mX5VideoOrientationAttrLandscape = bundle.getBoolean("X5VideoOrientationAttrLandscape", false);
            mX5VideoOrientationAttrPortrait = bundle.getBoolean("X5VideoOrientationAttrPortrait", false);
            if(getScreenMode() == 107){              
                requestRotateForFakeFullScreen();
            }
        } else if("getCurrentBitmapFrame".equals(method)) {
            // 获取当前播放位置的bitmap
            try {                
                // Captures a frame at the given position; exceptions and errors are logged and
                // give null.
                return GetVideoFrame.getFrameAtTime(VideoManager.getInstance().getApplicationContext(), mVideoUrl,bundle.getInt("position"), null);                
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error err) {
                err.printStackTrace();
            }
        } else if ("fakeFullScreenOnOverScroll".equals(method)) {
            // 沉浸模式下的视图滚动回调, 用于视图跟随滚动
            int deltaX = bundle.getInt("deltaX");
            int deltaY = bundle.getInt("deltaY");
            int scrollX = bundle.getInt("scrollX");
            int scrollY = bundle.getInt("scrollY");
            int scrollRangeX = bundle.getInt("scrollRangeX");
            int scrollRangeY = bundle.getInt("scrollRangeY");
            int maxOverScrollX = bundle.getInt("maxOverScrollX");
            int maxOverScrollY = bundle.getInt("maxOverScrollY");
            boolean isTouchEvent = bundle.getBoolean("isTouchEvent");
            mMediaController.onWebViewOverScroll(deltaX, deltaY, scrollX, scrollY,scrollRangeX,scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        } else if ("setVideoAttr".equals(method)) {
            // Keys and values are lower-cased before use.
            String key = bundle.getString("key");
            String value =  bundle.getString("value");
            if(key != null){
                key = key.toLowerCase();
            }
            if(value != null){
                value = value.toLowerCase();
            }            
            // VR attributes are collected for collectVRParamsFromX5; the bundle is created on
            // first use.
            if(key != null && key.startsWith("x5-video-vr-")){
                if(mVideoVRParams == null){
                    mVideoVRParams = new Bundle();
                    TBSStatManager.getInstance().userBehaviorStatistics("AWTSP014");
                }
                if(value != null){
                    mVideoVRParams.putString(key, value);
                }
            }else if("x5-video-can-play-with-audio".equals(key)){
                mMayDucAudioFocus = TextUtils.equals(value, "true");
            }            
        }else if("onPageInfoExtracted".equals(method)){            
            // The "isVideoRecommend" entry is removed from the page info; absent means true. True
            // passes the rest to the controller, and false uploads it with "t" = "vrank".
            String pageInfo = (bundle != null)?bundle.getString("pageInfo"):"";
            
            HashMap<String, String> pageInfoMap = mMediaController.parsePageInfo(pageInfo);
            if(!pageInfoMap.isEmpty()){
                boolean isAttachedWhileRecommend =true;
                if(pageInfoMap.containsKey("isVideoRecommend")){
                    isAttachedWhileRecommend = Boolean.parseBoolean(pageInfoMap.get("isVideoRecommend"));
                    pageInfoMap.remove("isVideoRecommend");
                }
                HashMap<String, String> lastPageInfoMap = new HashMap<String, String>(pageInfoMap);
                LogUtils.i("H5VideoPlayer", "onPageInfoExtracted isVideoRecommend = "+isAttachedWhileRecommend);
                if(isAttachedWhileRecommend){
                    mMediaController.onGetPageInfo(pageInfoMap);
                }else{
                    lastPageInfoMap.put("t", "vrank");
                    X5CoreBeaconUploader.getInstance(mAppContext).upLoadToBeacon("MTT_TBS_UPLOAD_INFO",lastPageInfoMap);
                    LogUtils.i("H5VideoPlayer", "onPageInfoExtracted "+lastPageInfoMap);
                }                
            }
        }else if ("updateSubtitle".equals(method)) {
            // mPlayer must exist for this call; the index is passed as stream type 3.
            int subtitle_index = bundle.getInt("subtitle_index");
            mPlayer.setSwitchStream(3,subtitle_index);
 
        }else if("getAudioTrackTitles".equals(method)){          
            return getValidAudioTrackTitles();
        }else if("getAudioTrackIndex".equals(method)){ 
            return getCurAudioTrackIdx();
        }else if("updateAudioTrack".equals(method)){
            int audio_track_index = bundle.getInt("audio_track_index");
            setAudioTrack(audio_track_index);
        }

        return null;
    }


    /**
     * Replaces any pending subtitle text so only the newest is shown.
     */
    public void showSubtitle(String text) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SHOW_SUBTITLE);
            Message msg = mHandler.obtainMessage(MSG_SHOW_SUBTITLE);
            msg.obj = text;
            mHandler.sendMessage(msg);
        }
    }


    public void setSubtitleCount(int totalSubtitle, int curSubtitle) {
        mTotalSubtitle = totalSubtitle;
        mCurSubtitle = curSubtitle;
        // A subtitle view is added once subtitles exist; pending requests are collapsed.
        if (mTotalSubtitle > 0) {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_ADD_SUBTITLE_VIEW);
                mHandler.sendEmptyMessage(MSG_ADD_SUBTITLE_VIEW);
            }
        }
    }


    public int getTotalSubtitles() {
        return mTotalSubtitle;
    }


    public int getCurSubtitle() {
        return mCurSubtitle;
    }


    /**
     * Switches only to a different index with a controller and returns the current index.
     */
    public int switchSubSource(int subtitle_index) {
        if (mCurSubtitle != subtitle_index && mSubttileController != null) {
            mCurSubtitle = subtitle_index;
            mSubttileController.switchSubtitle(subtitle_index);
        }

        return mCurSubtitle;
    }


    public boolean canSubtitle() {
        return mTotalSubtitle > 0;
    }


    public void removeSubtitleView(){
        if (mSubttileController != null ) {
            mSubttileController.removeSubtitleView();
        }

    }


    /**
     * Replaces a pending toast with the newest text.
     */
    public void sendMakeText(String text) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SHOW_MAKE_TEXT);
            Message msg = mHandler.obtainMessage(MSG_SHOW_MAKE_TEXT);
            msg.obj = text;
            mHandler.sendMessage(msg);
        }
    }


    /**
     * The speed button needs a page url on an allowed domain plus player support.
     */
    public boolean isSupportSpeedPlay() {
        return !TextUtils.isEmpty(mWebUrl) && DomainUtils.isAllowShowSpeedPlay(mWebUrl) && isSupportSpeedPlayInternal();
    }


    /**
     * Speed play needs the Wonder player at version 9304 or later and not live.
     */
    private boolean isSupportSpeedPlayInternal() {
        return isWonderPlayer() && WonderPlayer.getVersion() >= 9304 && !isLiveStreaming();
    }


    public String getCurrentPlaySpeed() {
        return String.valueOf(mCurrentPlaySpeed);
    }


    //给用户使用的接口，有 toast 提示
    public boolean setSpeedPlay(float speed) {
        LogUtils.d("H5VideoPlayer", "setSpeedPlay speed = "+speed);
        return setPlaybackRateInternal(speed, true);
    }


    //原生接口适配用
    public double getPlaybackRate() {
        return mCurrentPlaySpeed;
    }


    //原生接口适配用
    public void setPlaybackRate(double speed) {
        LogUtils.d("H5VideoPlayer", "setPlaybackRate rate = "+speed);
        setPlaybackRateInternal((float)speed, false);
    }


    /**
     * Rejects speeds outside 0.125 to 8 and repeats. The speed is stored before the support check,
     * so an unsupported player returns false but later starts apply it if support appears.
     * Example: 0.1 is rejected, 2.0 accepted.
     */
    private boolean setPlaybackRateInternal(float speed, boolean showToast) {
        LogUtils.d("H5VideoPlayer", "setPlaybackRateInternal rate = "+speed);
        boolean result = false;
        if (speed < 0.125f || speed > 8f || mCurrentPlaySpeed == speed) {
            LogUtils.e("H5VideoPlayer", "setPlaybackRateInternal out of range or equals to old value");
            return result;
        }
        mCurrentPlaySpeed = speed;
        if (isSupportSpeedPlayInternal()) {
            mMediaController.updateSpeedPlayText(String.valueOf(mCurrentPlaySpeed), showToast);
            if(mPlayer != null){
                mPlayer.setPlaySpeed(speed);
            }
            result = true;
        }

        return result;
    }


    public int getVideoFrameMode() {
        return mVideoFrameMode;
    }



    /**
     * Parses the frame rate from player data 4; parse failure or no player gives 0.
     */
    public int getFrameRate() {
        int v = 0;
        if(mPlayer != null){
            try{
                v = Integer.parseInt(mPlayer.getData(4));
            }catch(Exception e){
                e.printStackTrace();
            }                
        }        
        return v;
    }


    /**
     * Builds text such as "startplaytime=..;wdpplayertype=..;decodetype=mc;" where sf marks
     * stagefright, mc hardware codecs and sw software.
     */
    public String getExtraInfo() {
        String sError = "";
        sError += "startplaytime=" + mStartStatTime + ";";
        sError += "wdpplayertype=" + mPlayerType + ";";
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


    /**
     * Returns the activity's content view, or its decor view if none, as the container; env types
     * 1 and 3 in mini mode give null.
     */
    @Override
    public ViewGroup getViewContainer() {
        ViewGroup viewGroup = null;
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }

        Window window = activity.getWindow();
        View contentView = null;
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


    /**
     * SDK mode prefers the proxy's context when it is an Activity, otherwise the environment's.
     */
    @Override
    public Activity getActivity() {
        Context curContext = null;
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
        if (mVideoView != null) {
            mVideoView.addView(v, lp);
        }
    }


    /**
     * Each getFakeFullScreenPanel call re-applies notch padding.
     */
    public void addViewToFakeFullscreenPanel(View view, ViewGroup.LayoutParams lst, View.OnKeyListener keyListener) {
        getFakeFullScreenPanel().setOnKeyListener(keyListener);
        getFakeFullScreenPanel().addView(view, lst);
    }


    public void removeView(View v) {
        if (mVideoView != null) {
            mVideoView.removeView(v);
        }
    }


    /**
     * Multi-segment means more than one sniffed segment including the current url.
     */
    @Override
    public boolean isSegsUrl() {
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


    /**
     * Maps known host fragments to localized site names from VideoResources, first match winning;
     * unknown or empty hosts give null.
     */
    public String getVideoSiteName(String host) {
        String siteName = null;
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
     * Keeps one entry: a new page url clears earlier ones. Caching 3 for page A, then 2 for page
     * B, leaves only B.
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


    /**
     * Looks up the clarity count of the current page url; 0 when unknown.
     */
    public int getHDClarityCnt() {
        int clarityCount = 0;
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
        // Only stagefright decoding in hardware mode releases the surface and the player on
        // deactivation.
        if (mDecodeType != null && mDecodeType.isStageFright()) {
            if (isCurrentHardwareMode()) {
                LogUtils.d("H5VideoPlayer", "resumeWhenHardwareMode, now is HardWareMode");
                // destroy surface
                mSurfaceManager.releaseSurface();
                onSurfaceDestroyed();
            }
        }
    }


    /**
     * Recreates a missing hardware-mode surface.
     */
    public void resumeWhenHardwareModeAndHwDecode() {
        if (isCurrentHardwareMode()) {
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
        // Uses the size-based mode when known, else the stored default.
        int toWhichScreen = getFullScreenModeByVideoSize();
        if (toWhichScreen == -1) {
            toWhichScreen = mDefaultFullScreenMode;
        }
        return toWhichScreen;
    }


    /**
     * Locks orientation in modes 102 and 105. With the phone landscape, rotation 270 requests 5
     * and others 6; portrait requests 3. Unlocking restores 4 for 105 and 2 for 102. The flag
     * changes in every mode.
     */
    public void setScreenLockStatus(boolean isLocked) {
        if (mIsScreenLocked != isLocked) {
            if (getScreenMode() == 105
                    || getScreenMode() == 102) {
                if (isLocked) {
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
     * Env types 5 and 6 leave full screen when their activity is destroyed.
     */
    public void onDestroy(Activity act) {
        if (!mIsDestroyed && (mPlayerEnv.getPlayerEnvType() == 5
                || mPlayerEnv.getPlayerEnvType() == 6) && isFullScreen()) {
            doExitPlay(false);
        }

    }


    /**
     * Marks loss of audio focus without lowering a stronger reason, then pauses.
     */
    public void onAudioFocusLost() {
        if (mPausedType < 2) {
            mPausedType = 2;
        }
        dispatchPause(2);
    }


    /**
     * Only valid for proxy type 1, where the creator exists.
     */
    public void onSurfaceTextureCreated(Object surface) {
        mH5SurfaceCreator.onSurfaceTextureCreated(surface);
    }


    /**
     * Resumes after focus gain only for an active, prepared, visible session whose pause was
     * automatic or focus-related; background outside mode 103 stays paused.
     */
    public void onAudioFocusGain() {
        if (VideoManager.getInstance().isActivityActived() && mIsOnSurfaceAvailable) {
            if (mCurrentState == 2 && mIsActive && !mIsDestroyed
                    && mPausedType <= 2) {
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


    /**
     * Stops a running preload on the executor.
     */
    public void stopPreloadVideo() {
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


    public void setVolume(float leftVolume, float rightVolume) {
        LogUtils.d("H5VideoPlayer", "setVolume leftVolume = " + leftVolume + ",rightVolume:" + rightVolume + " mPlayer: "
                + mPlayer + " Mute: " + (this.mLeftVolume <= 0.0f) + " getScreenMode " + getScreenMode());
        this.mLeftVolume = leftVolume;
        this.mRightVolume = rightVolume;
        reloadVolume();
    }


    /**
     * Page modes 101 and 107 use the page's volume; other modes play at full volume 1, 1.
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


    /**
     * Env type 5 and client-provided players don't support the extra options.
     */
    public boolean supportOpt() {
        if (mPlayerEnv.getPlayerEnvType() == 5 || mClientSelfProvidePlayer) {
            return false;
        }
        return true;
    }


    /**
     * A delayed show message is replaced by an immediate one once the decoder is ready.
     */
    @Override
    public void onHwDecodeAvailable() {
        LogUtils.d("H5VideoPlayer", "onHwDecodeAvailable");
        if (mHandler.hasMessages(SHOWVIDEOVIEW)) {
            LogUtils.d("H5VideoPlayer", "onHwDecodeAvailable has SHOWVIDEOVIEW msg");
            mHandler.removeMessages(SHOWVIDEOVIEW);
            mHandler.sendEmptyMessage(SHOWVIDEOVIEW);
        }
    }


    public void setExtraAbilityHolder(IVideoExtraAbilityControllerHolder holder) {
    }


    @Override
    public void onPluginDownloadProgress(String localId, int total, int progress) {
        // Plugin progress reaches the UI only for a started session, through the handler.
        if (mPlayStarted) {
            LogUtils.d("H5VideoPlayer", "PlayerSession, onDownloadProgress  progress = " + progress + "%");
            Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_SO_PROGRESS);
            msg.arg1 = progress;
            msg.sendToTarget();
        }
    }


    @Override
    public void onPluginDownloadStart(String localId, int size) {
        if (mPlayStarted) {
            LogUtils.d("H5VideoPlayer", "PlayerSession, onDownloadStart  totalSize = " + size);
            Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_SO_START);
            msg.arg1 = size;
            msg.sendToTarget();
        }
    }


    /**
     * Plugin preparation finished. The result is stored and the delayed prepare state is
     * cancelled; success shows the video and clears fallback and storage flags, failure posts
     * SHOWPLAYERERROR with layout 201, and 3014 marks storage shortage.
     */
    @Override
    public void onPluginPrepareFinished(String localId, QBPluginItemInfo info, int status, int loadState,
                                        Throwable throwable) {
        LogUtils.d("H5VideoPlayer", "PlayerSession, onPrepareFinished status = " + status + " errorCode = " + loadState);
        WonderPlayerSoSession.getInstance(mAppContext).removeListener(this);
        mPluginLoadException = throwable;
        mStartFromRetry = false;
        if (!mVideoStatData.hasJavaLog("downloadSoError")) {
            mVideoStatData.putJavaLog("downloadSoError", loadState);
        }
        // Success stores 0; failure stores the load state.
        mSoStatus = status == 0 ? status : loadState;
        mHandler.removeMessages(MSG_PREPARE_START);
        if (mPlayStarted) {
            if (status == 0) {
                mNotTryUseSystemPlayer = false;
                mDataDirNoSpace = false;
                showVideoInMsg();
            } else {
                if (loadState == 3014) {
                    mDataDirNoSpace = true;
                }
                Message msg = mHandler.obtainMessage(SHOWPLAYERERROR);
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
            Message msg = mHandler.obtainMessage(MSG_PREPARE_START);
            // The prepare state appears only after 1000 ms.
            mHandler.sendMessageDelayed(msg, 1 * 1000);
        }
    }


    /**
     * Fake full screen uses 107 for portrait, otherwise 104.
     */
    public int getPortraitFullScreenMode() {
        return mIsCurrentFakeFullscreenMode ? 107 : 104;
    }


    /**
     * Shared prepare handling, also re-run when a TVK ad ends. Statistics are recorded, the saved
     * position is restored, then the player starts or pauses depending on page play, core status
     * and activity.
     */
    private void doOnPrepared(IMediaPlayerInter mp) {
        super.onPrepared(mp);

        mHasBuffered = true;

        int width = mp.getVideoWidth();
        int height = mp.getVideoHeight();
        IMediaPlayer.DecodeType decodeType = IMediaPlayer.DecodeType.UNKNOW;
        if (mPlayer != null) {
            decodeType = mPlayer.getCurPlayerDecodeType();
        }
        mVideoStatData.statOnPrepared(this, mp, width, height, decodeType);
        mVideoLiveStatData.statOnPrepared(this, mp, width, height, decodeType);
        LogUtils.d("H5VideoPlayer", "onPrepared seekTo mSaveSeekTime=" + mSaveSeekTime + ";mIsProxySeeked="
                + mIsProxySeeked);
        if (mSaveSeekTime > 0) {
            // A position from the proxy is sought directly; one from history goes through the
            // proxy.
            if (mIsProxySeeked) {
                seek(mSaveSeekTime);
            } else {
                LogUtils.d("H5VideoPlayer", "onPrepared seekTo mSaveSeekTime=" + mSaveSeekTime);
                seekTo(mSaveSeekTime, false);
            }
        }

        statIp();
        if (mIsOnSurfaceAvailable) {
            // Page mode without page play, or a page player not marked playing, pauses instead of
            // starting.
            if (getScreenMode() == 101 && !canPagePlay()) {
                pause(false, true);
            } else if (mWebCorePlayerStatus != 0) {
                pause(false, true);
            } else {
                start();
            }
            // If no activity is active, playback is paused even after starting.
            if (!VideoManager.getInstance().isActivityActived()) {
                dispatchPause(2);
            }

            if (isLiveStreaming()) {
                mHandler.sendEmptyMessageDelayed(MSG_REQUEST_LIVE_DATA, 0);
            }
        } else {
            LogUtils.d("H5VideoPlayer", "H5VideoPlayer::onPrepared(), mReleased = true, return");
        }
    }



    /**
     * Codes 0, -21022, -21023, -21035, -21036 and -21044 are not errors.
     */
    public static boolean isErrorCode(int code) {
        return (code != -21022)
                && (code != -21023)
                && !(code == -21035)
                && !(code == -21036)
                && (code != 0)
                && (code != -21044);
    }


    /**
     * Errors below -20399 except -20999 reach the core: -21000 yes, -20500 yes, -20300 no, -21022
     * no.
     */
    public static boolean isErrorCodeNeedNotifyCore(int code) {
        if (isErrorCode(code)) {
            if (code == -20999) {
                return false;
            }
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


    /**
     * Cache errors reach the base error handling only before playback reached a played state.
     */
    @Override
    public void onCacheStatusInfo(int time, String cachedFileName, Bundle info) {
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


    /**
     * Any default other than 102 counts as portrait.
     */
    public boolean isVideoPortraitMode() {
        return getDefaultFullscreenMode() != 102;
    }


    public String getSnapshotVideoUrl() {
        LogUtils.d("share", "H5VideoPlayer.getSnapshotVideoUrl isWonderPlayer() = " + isWonderPlayer());
        String snapShotUrl = null;
        if (isWonderPlayer()) {
            // Assumes the Wonder player wraps a WonderPlayer in MediaPlayerImpl.
            WonderPlayer player = (WonderPlayer) ((MediaPlayerImpl) mPlayer).getMediaPlayer();
            snapShotUrl = player.getCurrentVideoFrameUrl();
            LogUtils.d("H5VideoPlayer", "getSnapshotVideoUrl:" + snapShotUrl);
        }
        return snapShotUrl;
    }


    public String getData(int Id) {
        return mPlayer != null ? mPlayer.getData(Id) : "";
    }


    public boolean isDefaultportrait() {
        return mIsDefaultportrait;
    }


    public ILiteWndGestureEventHandler getLiteWndGestureEventHandler() {
        return iScreenModeControl.getLiteWndGestureEventHandler();
    }


    public VideoSurfaceCreatorBase getNatvieSurfaceCreator() {
        initViews();
        return mVideoView.getNativeSuraceCreator();
    }


    public View getRenderWindowView() {
        return mRenderWindowMgr.getRenderWindowView();
    }


    @Override
    public void setNextWindowToken(boolean reuse) {
        if (mVideoView != null) {
            mVideoView.setNextWindowToken(reuse);
        }
    }


    public IRenderWindow getNormalWindowRenderView() {
        initViews();
        return mVideoView;
    }


    public void registWindowSurfaceListener(IWindowSurfaceListener l) {
        mRenderWindowMgr.registWindowSurfaceListener(l);
    }


    /**
     * Hardware mode uses the page surface creator; other modes use the view's native creator,
     * creating the view if needed.
     */
    public VideoSurfaceCreatorBase getVideoSurfaceCreator() {
        VideoSurfaceCreatorBase newSurfaceCreator;
        if (isCurrentHardwareMode()) {
            newSurfaceCreator = mH5SurfaceCreator;
        } else {
            newSurfaceCreator = getNatvieSurfaceCreator();
        }
        return newSurfaceCreator;
    }


    /**
     * A failed surface resets the manager and requests again.
     */
    public void onSurfaceCreateFailed() {
        mSurfaceManager.reset();
        requestCreateSurface();
    }


    public boolean canViewUseHardware() {
        return mCanViewUseHardware;
    }


    @Override
    public void onTvkAdvEvent(int eventType, Bundle data) {
        LogUtils.d("H5VideoPlayer", "onAdvEvent=" + eventType);
        // event 3: the advertisement has finished, continue with the prepared video
        if (eventType == 3) {
            // Ad end event 3 continues the prepared video through the same prepare handling.
            doOnPrepared(mPlayer);
        }
        updateControlView();
        mMediaController.onTvkAdvEvent(eventType, data);
    }


    public void markDownloadClicked() {
        this.mHasDownloadClicked = true;
    }


    public void addPlayerCallbacks(IPlayer.IPlayerCallback playerCallback) {
        this.mPlayerCallbacks.add(playerCallback);
    }


    public boolean isX5CoreVR() {
        return mIsX5CoreVR;
    }


    public boolean isVRType() {
        return mVideoVRController != null && mVideoVRController.getVideoVRType() > 0;
    }


    public boolean isVRMode() {
        return mVideoVRController == null ? false : mVideoVRController.isVRMode();
    }


    public boolean switchVRMode(int playingMode) {
        return mVideoVRController == null ? false : mVideoVRController.switchVRPlayerMode(playingMode);
    }


    public int getCurrentVRMode() {
        return mVideoVRController == null ? 0 : mVideoVRController.getPlayingVRMode();
    }


    public VideoSurfaceCreatorBase getVRSurfaceCreator() {
        return mVideoVRController != null ? mVideoVRController.getSurfaceCreator() : null;
    }


    public void requestShowVRPanel(ViewGroup targetView) {
        if (mVideoVRController != null) {
            mVideoVRController.requestShowVRPanel(this.getActivity(), targetView);
        }
    }


    public void exitVRMode() {
        if (mVideoVRController != null) {
            mVideoVRController.exitVRMode();
        }
    }


    public boolean isDebugEnv() {
        return Configuration.getInstance(mAppContext).isDebugMiniQB() || CommonUtils.isDebugEnv();
    }


    /**
     * True only on notch devices whose window draws into the cutout; any failure gives false.
     */
    public boolean isNotchDevice() {
        boolean isfullscreen = false;

        if (NotchUtil.isNotchDevice(mAppContext)) {
            try {
                if (getActivity() != null) {
                    isfullscreen = NotchUtil.isFullScreenWindowLayoutInDisplayCutout(mAppContext, getActivity().getWindow());
                }
            } catch (Throwable e) {

            }
        }
        return isfullscreen;
    }


    /**
     * Finds the notch inset by reflection: the cutout's safe left inset, else the stable left or
     * top inset; then the HW notch size, then the navigation bar height. Non-notch devices give 0.
     */
    public int getMarginLeft() {
        LogUtils.d("H5VideoPlayer", "getMarginLeft start");
        int left = 0;
        if (isNotchDevice()) {
            LogUtils.d("H5VideoPlayer", "getMarginLeft:1");
            Object insets = ReflectionUtils.invokeInstance(this.getViewContainer(), "getRootWindowInsets");
            if (insets != null) {
                Object cutOut = ReflectionUtils.invokeInstance(insets, "getDisplayCutout");
                if (cutOut != null) {
                    Object ret = ReflectionUtils.invokeInstance(cutOut, "getSafeInsetLeft");
                    if (ret != null) {
                        left = (int) ret;
                    }
                } else {
                    Object ret = ReflectionUtils.invokeInstance(insets, "getStableInsetLeft");
                    if (ret != null) {
                        left = (int) ret;
                    }
                    if (left == 0) {
                        Object ret1 = ReflectionUtils.invokeInstance(insets, "getStableInsetTop");
                        if (ret1 != null) {
                            left = (int) ret1;
                        }
                    }
                }
            }

            if (left == 0 && NotchUtil.isHWNotchDevice(mAppContext)) {
                left = NotchUtil.getHWNotchSize(mAppContext)[1];
            }
            if (left == 0) {
                left = UIUtils.getNavigationBarHeight(mAppContext);
            }
        }
        LogUtils.d("H5VideoPlayer", "getMarginLeft:left=" + left);
        return left;
    }


    /**
     * A fixed dimension on notch devices, 0 otherwise.
     */
    public int getMarginRight() {
        int ret = 0;
        if (isNotchDevice()) {
            ret = VideoResources.getDimensionPixelSize("video_dp_5");
        }
        return ret;
    }


    public int getMarginX() {
        int margin = 0;
        if (mRootLayout != null) {
            View child = mRootLayout.getChildAt(0);
            if (child != null) {
                margin = child.getPaddingLeft() + child.getPaddingRight();
            }
        }
        return margin;
    }


    public int getMarginY() {
        int margin = 0;
        if (mRootLayout != null) {
            View child = mRootLayout.getChildAt(0);
            if (child != null) {
                margin = child.getPaddingTop();
            }
        }
        return margin;
    }


    public int getMarginRightX() {
        int margin = 0;
        if (mRootLayout != null) {
            View child = mRootLayout.getChildAt(0);
            if (child != null) {
                margin = child.getPaddingRight();
            }
        }
        return margin;
    }


    /**
     * True when the left inset sits on the right side, as after a 270 rotation.
     */
    public boolean isNotchRight() {
        return getMarginRightX() == getMarginLeft() && getMarginLeft() > 0;
    }


    /**
     * Portrait mode 104 pads top and bottom; other modes pad left and right.
     */
    public void setNotchView(View view, int screenMode) {
        if (isNotchDevice()) {
            if (screenMode == 104) {
                view.setPadding(0, getMarginLeft(), 0, getMarginRight());
            } else {
                view.setPadding(getMarginLeft(), 0, getMarginRight(), 0);
            }
        }
    }


    /**
     * On notch devices outside standard full screen, wraps the view in a black (0xff000000) layout
     * with notch padding, starts orientation tracking and adds the wrapper; returns true when it
     * did.
     */
    @Override
    public boolean onViewAdded(View Parent, View view) {
        LogUtils.d("H5VideoPlayer", "onViewAdded:notch=" + isNotchDevice());
        if (isNotchDevice() && !isStandardFullScreen()) {
            if (mRootLayout == null) {
                mRootLayout = new FrameLayout(getActivity());
                mRootLayout.setBackgroundColor(0xff000000);
            }

            if (getScreenMode() == 104) {
                view.setPadding(0, getMarginLeft(), 0, getMarginRight());
            } else {
                view.setPadding(getMarginLeft(), 0, getMarginRight(), 0);
            }
            initDisplay();
            mRootLayout.addView(view);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            mRootLayout.setLayoutParams(layoutParams);
            ((FrameLayout) Parent).addView(mRootLayout);
            return true;
        }
        return false;
    }


    /**
     * Undoes onViewAdded: stops orientation tracking, clears padding and removes the wrapper;
     * returns false when no wrapper exists.
     */
    @Override
    public boolean onViewRemoved(View Parent, View view) {
        if (mRootLayout != null) {
            if (mOrientationEventListener != null) {
                mOrientationEventListener.disable();
                mOrientationEventListener = null;
            }
            view.setPadding(0, 0, 0, 0);
            mRootLayout.removeAllViews();
            ((FrameLayout) Parent).removeView(mRootLayout);
            mRootLayout = null;
            return true;
        }
        return false;
    }


    /**
     * In mode 102 a 270 rotation swaps paddings so the larger inset follows the notch.
     */
    public boolean onRotationChanged(int oldRotation, int newRotation) {
        if (mRootLayout != null) {
            View v = mRootLayout.getChildAt(0);
            if (v != null && getScreenMode() == 102) {
                if (newRotation == Surface.ROTATION_270) {
                    v.setPadding(getMarginRight(), 0, getMarginLeft(), 0);
                } else {
                    v.setPadding(getMarginLeft(), 0, getMarginRight(), 0);
                }
            }
        }
        return false;
    }


    /**
     * From API 24 a sensor listener compares display rotation on each orientation event and
     * reports only changes.
     */
    void initDisplay() {
        Context context = VideoManager.getInstance().getApplicationContext();
        if (DeviceUtils.getSdkVersion() >= 24) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mLastRotation = mWindowManager.getDefaultDisplay().getRotation();
            OrientationEventListener orientationEventListener = new OrientationEventListener(context,
                    SensorManager.SENSOR_DELAY_NORMAL) {

                @Override
                public void onOrientationChanged(int orientation) {
                    // 获取屏幕方向
                    Display display = mWindowManager.getDefaultDisplay();
                    int rotation = display.getRotation();
                    if (rotation != mLastRotation) {
                        onRotationChanged(mLastRotation, rotation);
                        mLastRotation = rotation;
                    }
                    LogUtils.d("rotate", "rotation=" + rotation);
                }

            };

            if (orientationEventListener.canDetectOrientation()) {
                orientationEventListener.enable();
            }
            mOrientationEventListener = orientationEventListener;
        }
    }


    /**
     * Debug-only diagnostic text, shown in a test view.
     */
    public void setTestDes(String info, String str) {
        if (isDebugEnv()) {
            createTestView();
            if (mTestView != null) {
                mTestView.setDesText(info, str);
            }
        }
    }


    /**
     * Debug-only: hides the test view when the video hides, otherwise shows diagnostics.
     */
    public void onViewVisibility(View v, int visibility) {
        if (isDebugEnv()) {
            if (visibility != View.VISIBLE) {
                destroyTestView(false);
            } else {
                createTestView();
                setTestDes("videoViewNull", String.valueOf(getRenderWindowView() == null));
                setTestDes("isNotchDevice", String.valueOf(isNotchDevice()));
                if (v instanceof WonderVideoView) {
                    setTestDes("VideoSameLayer", "false");
                    showtestVideo(true);
                } else {
                    setTestDes("VideoSameLayer", "true");
                }
            }
        }
    }


    /**
     * removeAll also detaches and drops the test view.
     */
    void destroyTestView(boolean removeAll) {
        if (isDebugEnv() && getViewContainer() != null && mTestView != null) {
            mTestView.destroy();

            if (removeAll) {
                getViewContainer().removeView(mTestView);
                mTestView = null;
            }
        }
    }


    public void showtestVideo(boolean showLite) {
        if (isDebugEnv()) {
            if (showLite)
            {
                testLite();
            }
            createTestView();
            if (mTestView != null) {
                mTestView.showView();
                mTestView.bringToFront();
            }
        }
    }


    /**
     * Debug-only: lists the conditions supportLiteWnd uses, plus plugin version and size.
     */
    void testLite() {
        if (isDebugEnv()) {
            setTestDes("flag_lite", String.valueOf(mFeatureSupport.support(256L)));
            setTestDes("isStandardFullScreen", String.valueOf(isStandardFullScreen()));
            if (DeviceUtils.isSmartisanOS()) {
                setTestDes("isSmartisanOS", String.valueOf(DeviceUtils.isSmartisanOS()));
            }
            if (isVRMode()) {
                setTestDes("isVRMode", String.valueOf(isVRMode()));
            }
            if (isMiniQb()) {
                setTestDes("isMiniQb", String.valueOf(isMiniQb()));
            }

            boolean isQbInstalled = PackageUtils.isQbAppInstalled(mAppContext);
            setTestDes("isQbInstalled", String.valueOf(isQbInstalled));
            setTestDes("ScreenMode", String.valueOf(getScreenMode()));
            setTestDes("isWebUrlDisablePageLiteWndBtn",
                    String.valueOf(DomainUtils.isWebUrlDisablePageLiteWndBtn(mWebUrl)));
            setTestDes("PlayerEnvType", String.valueOf(mPlayerEnv.getPlayerEnvType()));
            if (isSdkMode()) {
                if (!isQbInstalled) {
                    setTestDes("suportGuidetoDownloadQb", String.valueOf(suportGuidetoDownloadQb()));
                    setTestDes("canLiteWndDownloadQb", String.valueOf(VideoSettingManager.getInstance().canLiteWndDownloadQb()));
                }
            }

            // 插件版本号
            setTestDes("pluginVersion", WonderPlayerSoSession.getInstance(mAppContext).getCurrentVersion());
            setTestDes("pluginSize", String.valueOf(WonderPlayerSoSession.getInstance(mAppContext).getPluginSize()));
        }
    }


    /**
     * Debug-only: creates the test view once when a container and Activity exist.
     */
    void createTestView() {
        if (isDebugEnv() && getViewContainer() != null && getActivity() != null && mTestView == null) {
            mTestView = new VideoTestView(getActivity());
            mTestView.createView(getActivity());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getViewContainer().addView(mTestView, layoutParams);
        }
    }
}
