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

/**
 * One instance is registered as the listener for every media player callback it implements, so all
 * of those callbacks land on this object's state.
 */
public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer,
        IX5VideoPlayer, IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener,
        IMediaPlayerInter.OnVideoSizeChangedListener, IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl,
        OnPlayConfirmListener, IPluginPrepareListener, IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener,
        IHWDecodeAvailableListenter, IMediaPlayerInter.ITvkAdvListener,
        IMediaPlayerInter.IOnCacheStatusInfoListener, IMediaPlayerInter.OnTimedTextListener {

    @SuppressWarnings("unused")
    private static final String LOGTAG = "H5VideoPlayer";

    public static final String KEY_GET_IP_URL = "key_get_ip_url";
    public static final String KEY_URL_IP = "key_url_ip";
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

    static final int TIME_CHECK_SHOW_NEXT_VIDEO_HINT = 5000;

    public static final int TRIGGER_PLAY_MODE_DEFAULT = 0;
    public static final int TRIGGER_PLAY_MODE_AUTO = 1;
    public static final int TRIGGER_PLAY_MODE_CLICK = 2;

    public static final int CORE_STATUS_PLAYING = 0;
    public static final int CORE_STATUS_PAUSING = 1;
    public static final int CORE_STATUS_ACTION_PLAY = 2;
    public static final int CORE_STATUS_ACTION_PAUSE = 3;
    public static final int CORE_STATUS_UNKONW = -1;

    public static final int PLAYER_STATE_RESETED = -1;
    public static final int PLAYER_STATE_INIT = 0;
    public static final int PLAYER_STATE_DOWNLOAD_SO = 1;
    public static final int PLAYER_STATE_LOADING_FIRST_FRAME = 2;
    public static final int PLAYER_STATE_PLAYING = 3;
    public static final int PLAYER_STATE_MANUALLY_PAUSED = 4;
    public static final int PLAYER_STATE_NOMAL_ENDED = 6;
    /**
     * State values do not follow lifecycle order: START_PREPARE (7) is numerically after
     * NOMAL_ENDED (6). Compare states by equality, never with < or >.
     */
    public static final int PLAYER_STATE_START_PREPARE = 7;
    public static final int PLAYER_STATE_ERROR_RETRY = 8;
    public static final int PLAYER_STATE_SNIFFING_SRC_URL = 9;
    public static final int PlAYER_STATE_SHOW_LOADING = 10;
    public static final int PLAYER_MODE_SAME_LAYER_PAGE = 1;
    public static final int PLAYER_MODE_SAME_LAYER_FULLSCREEN = 2;
    public static final int PLAYER_MODE_FORCE_FULLSCREEN = 3;
    public static final int PLAYER_MODE_NATIVE_PAGE = 4;

    /* pause type */
    static final int PAUSE_TYPE_NONE = 0;
    static final int PAUSE_TYPE_AUTO = 1;
    static final int PAUSE_TYPE_AUDIO_LOST = 2;
    static final int PAUSE_TYPE_AUDIO_USER = 100;

    /* activty state */
    static final int ACTIVITY_STATE_CREATE = 1;
    static final int ACTIVITY_STATE_RESUME = 3;
    static final int ACTIVITY_STATE_PAUSE = 4;

    boolean mPlayStarted;
    H5VideoInfo mVideoInfo;
    private Object mCreatePlayerReqToken;

    int mCurVideoIndex;
    private int mCurrentBufferPercentage;
    private boolean mIsProxySeeked;
    private PreloadStat mPreloadStat = null;

    public boolean mIsActive;
    private boolean mMayDucAudioFocus;

    private boolean mHasBuffered;
    private boolean mHasDownloadClicked;
    /**
     * -1 is the initial value, kept apart from a real zero.
     */
    int mReducedWaitingTime = -1;
    boolean mShowAcceleratedToast = false;
    private int mVarIndex = -1;
    private int mMiniQBSourcePosID;
    private boolean mIsMiniQb;
    public String mEpisodeUrl = null;
    private String mNextVideoUrl;
    Runnable mShowHintToPlayNextEpisode;

    private boolean mShowDlgFailedWhenTriggerPlay;
    String mVideoTitle = "";
    WonderPlayerSoSession mWonderPlayerSession = null;
    /**
     * Holds no state of its own, so only its identity can carry meaning.
     */
    private Object mWakeLockUser = new Object();
    /**
     * -1 is the initial value, so a saved position of 0 remains a valid seek target.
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
     * 12 hours in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000. The factors are int but the
     * product fits well under Integer.MAX_VALUE, so no overflow happens before widening to long.
     */
    private static final long EXPIRED_TIME = 12 * 60 * 60 * 1000;
    public List<String> mSniffVideoUrlSegs;// 嗅探多段视频 --首次 ,切换清晰度
    String mSniffSourceReferUrl;
    // 记录当前嗅探视频的id
    int mSniffVideoID = -1;
    int mRequestType = 1;
    private boolean mNetWorkChanged;
    private boolean mRequestActvieAgain = true;
    int mTotalVideoCount;
    String mVideoFrom;
    private int mVideoType = 99;
    /**
     * Three-state flag using the byte constants below. It starts at NOT_INIT (0), so "not yet
     * known" stays distinct from both a known in-list and a known not-in-list result.
     */
    private byte mUrlInBlackList = 0;
    protected boolean mShouldRetry = false;

    /**
     * Message codes are split across two blocks of constants. Check both blocks when adding one so
     * no value is reused.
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

    private static final String IS_PLAYING = "isPlaying";
    private static final String IS_CROSSED = "isCrossed";
    private static final String IS_TBS = "isTBS";

    private static final byte NOT_INIT = 0;
    private static final byte NOT_IN_BLACK_LIST = 1;
    private static final byte IN_BLACK_LIST = 2;

    /**
     * Playback speed bounds, 1/8x to 8x. The default speed of 1.0 lies inside this range, and any
     * value set later should be kept within these two limits.
     */
    static final float MIN_PLAY_SPEED = 0.125f;
    static final float MAX_PLAY_SPEED = 8f;

    private boolean mHasAutoRatote;

    private boolean mSeekByUser;
    private boolean mIsRestoreViewWhenCrossPlayer;

    private static final int STATE_2G_3G_NONE = 0;
    private static final int STATE_2G_3G_INTERRUPTED = 2;
    int m2G3GPauseState = STATE_2G_3G_NONE;
    IPlayConfirmController iPlayerConfirmController = null;
    /**
     * Starts at -1 while m2G3GPauseState is STATE_2G_3G_NONE. Both fields begin in their "no
     * pause" values.
     */
    int m2G3GPauseTime = -1;

    int mNetType = 0;

    public int mActivityState = ACTIVITY_STATE_CREATE;

    boolean mIsShowDlgToConfirm = true;

    /**
     * Starts at CORE_STATUS_UNKONW (-1) until a real core status is assigned.
     */
    int mWebCorePlayerStatus = CORE_STATUS_UNKONW;

    public boolean mPlayerBuffering = false;

    int mErrorCodeBeforeSwitchSys = 0;

    boolean mIsVideoFromMttProxy = false;
    boolean mNotTryUseSystemPlayer = false;
    public int mCurrentHDClarity = 0;

    public boolean mVideoIsSwitchingHD = false; // 当前状态是否为切换画质

    private String mLastVideoUrl = null;

    private boolean mStartFromRetry = false;

    private boolean mDataDirNoSpace = false;

    private boolean mIsRealStatDone = false;

    private long mFirstPlayTime = 0;

    private boolean mIsCachedFile = false;

    private boolean mIsFullScreenStatPending;

    private boolean mIsCreatingTvkPlayer;

    private Throwable mPluginLoadException;

    int mTiggerPlayMode = 0;// 当前播放触发类型 0 :默认 1:自动触发 2:点击播放

    /**
     * Starts at PLAYER_STATE_INIT, not PLAYER_STATE_RESETED.
     */
    private int mPlayerState = PLAYER_STATE_INIT;

    boolean mIsDestroyed = false;

    boolean mIsWebViewActive = true;

    ILocalFileLister iLocalFileLister = null;

    IVideoScreenControl iScreenModeControl = null;

    public int mCurrentClassifyId = -1;
    /**
     * Boxed Long starting at -1. Compare it with equals() or by unboxing, since == on two Long
     * objects compares references outside the small cached range.
     */
    public Long mCurrentLiveID = -1L;
    public boolean mLivePlay = false;
    public boolean mShouldShowPlayBtnIfNeeded = false;

    private SubtitleController mSubttileController = null;
    private int mTotalSubtitle = 0;
    private int mCurSubtitle = 1;
    private int mVideoFrameMode = 2;

    public boolean mVideoViewCreate = false;

    /**
     * 每个URL对应的清晰度记录表
     */
    HashMap<String, Integer> mClarityCaches = null;
    int mPausedType = PAUSE_TYPE_NONE;

    private boolean mIsScreenLocked = false;
    private boolean mIsCanPagePlay = true;
    private int mDefaultFullScreenMode = 105;

    /**
     * -1 is the initial value, unlike the other timestamps below, which start at 0.
     */
    private long mStartStatTime = -1;
    private long mPrepareStartTime = 0;
    private long mDataDisplayStartTime = 0;
    private long mSniffStartTime = 0;
    private int mSoStatus = -8888;
    private boolean mHasStatFullScreen = false;

    /**
     * Volume of each audio channel
     */
    private float mLeftVolume = 1.0F, mRightVolume = 1.0F;

    private boolean mX5VideoOrientationAttrLandscape = false; // 渲染为横屏
    private boolean mX5VideoOrientationAttrPortrait = false; // 渲染为竖屏
    private boolean mIsDefaultportrait = false; // 默认充填竖屏

    private boolean mCanViewUseHardware = false;

    private List<IPlayer.IPlayerCallback> mPlayerCallbacks = null;

    private PlayerEnv mPlayerEnv;

    /**
     * Starts at normal speed, inside the MIN/MAX_PLAY_SPEED range.
     */
    private float mCurrentPlaySpeed = 1.0F;

    // 播放器VR参数
    private Bundle mVideoVRParams = null;
    private VideoVRController mVideoVRController = null;
    private FrameLayout mRootLayout = null;

    Runnable mDetectScreenRun = null;
    private VideoWindowManager mRenderWindowMgr;
    private WindowManager mWindowManager = null;
    private OrientationEventListener mOrientationEventListener = null;
    int mLastRotation = 0;

    VideoTestView mTestView = null;

    private H5VideoSurfaceCreator mH5SurfaceCreator;

    @SuppressWarnings("unused")
    private boolean isSurfaceDestroyFromSwithing;

    /**
     * 统计相关
     */
    VideoStatData mVideoStatData;
    VideoLiveStatData mVideoLiveStatData;

    public H5VideoMediaController mMediaController;
    Handler mHandler;

}
