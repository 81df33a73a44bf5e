/*
 * Drives the video panel's seek bar, loading percentage, centre status and error texts from player
 * events, and pushes each change to the panel view through two status objects. Player callbacks
 * such as updateUIState, onPlay, onPause, onNoVideoData and showErrorInfo funnel into
 * enterLoadingStatus, which moves one centre-status value, starts or stops refresh loops and
 * records the previous status. They also funnel into updateLoadingType and switchErrorUi, which
 * choose the text shown. ProgressRefreshTimer runs on the main looper: a one-second loop refreshes
 * the seek bar and download-speed text, and a 100 ms loop advances a simulated loading percentage
 * whose rate startSeftChangePercent sets and setVideoLoadingPercentText retunes. Statuses, the
 * simulation and the error flags live in shared fields, so a status is entered before the loading
 * type or percent that depends on it; destory stops the loops and the formatter for good, while
 * onReset only clears them.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.StringUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerStatusLoading;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerStatusProgress;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerView;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.CommonUtils;

import java.util.Formatter;
import java.util.Locale;

/**
 * Owns no views itself: every visible change is made by filling mProgressStatusData or
 * mLoadingStatusData and handing the object to mPanelView, so the panel always receives the latest
 * full state rather than a delta.
 */
public class H5VideoProgressBarController {
    private H5VideoMediaController mMediaController;
    private H5VideoPlayer mPlayerController;
    /**
     * Seek-bar state (progress, secondary progress, play and total time) shared with the panel;
     * the same instance is mutated and re-sent on each change.
     */
    private VideoMediaControllerStatusProgress mProgressStatusData;
    /**
     * Loading-area state (percent, attached text, loading and play modes, four error tip strings)
     * shared with the panel in the same mutate-and-resend way.
     */
    private VideoMediaControllerStatusLoading mLoadingStatusData;
    private VideoMediaControllerView mPanelView;

    private static final String TAG = "H5VideoProgressBarController";
    
    /**
     * The SO download fills the loading bar from 0 to this value; later video loading is mapped
     * above it, for example by updateVideoLoadingPercent and by the 61 start used after a
     * download.
     */
    protected static final int SO_LOADING_MAX_PERCENT = 60;
    
    private static final int START_PERCENT = 0;
    private static final int LOADING_WAIT_TO_PLAY_PHASE99 = 99;

    /**
     * Phases of the simulated loading percent; setVideoLoadingPercentText ignores input once the
     * phase is WAIT or STOP, since it tests for ">= VIDEO_LOADING_STATE_WAIT".
     */
    private static final byte VIDEO_LOADING_STATE_PHASE0 = 0;
    private static final byte VIDEO_LOADING_STATE_PHASE90 = 1;
    private static final byte VIDEO_LOADING_STATE_PHASE_ENOUGH = 2;
    private static final byte VIDEO_LOADING_STATE_WAIT = 3;
    private static final byte VIDEO_LOADING_STATE_STOP = 4;

    /**
     * Set only inside switchErrorUi: true for the data-dir-no-space and SO-needs-download error
     * types, cleared for every other error.
     */
    public boolean mIsNeedRetryDownloadSO;
    public boolean mIsCanNotRetry;

    public static final int MSG_VIDEO_NO_DATA_TIPS = 100;
    public static final int MSG_SHOW_BUFFERING_PROGRESS = 101;
    public static final int MSG_SHOW_SNIFF_FAILED_TIPS = 102;
    public static final int MSG_UPDATE_VIDEO_LOADING_VIEW_FIRST_FRAME = 103;
    private static final int MSG_LOADING_WHEN_START_PREPARE = 104;

    public static final int LOADING_TYPE_UNKNOWN = -1;
    public static final int LOADING_TYPE_DOWNLOAD_SO = 0;
    public static final int LOADING_TYPE_WAIT_TO_PLAY = 1;
    public static final int LOADING_TYPE_WAIT_CACHE = 2;
    public static final int LOADING_TYPE_INIT_SO = 3;
    public static final int LOADING_TYPE_SNIFF_SRC_URL = 4;
    public static final int LOADING_TYPE_NOT_SHOWN = 5;
    public static final int LOADING_TYPE_WAIT_DECODE = 6;
    public static final int LOADING_TYPE_CONNECT_EXCEPTION = 7;

    public static final int STATUS_CENTER_UNKNOWN = -1;
    public static final int STATUS_CENTER_INIT_BEFORE = 0;
    public static final int STATUS_CENTER_INIT_SO = 1;
    public static final int STATUS_CENTER_DOWNLOADSO = 2;
    public static final int STATUS_CENTER_LOADING_DATA = 3;
    public static final int STATUS_CENTER_PLAY = 4;
    public static final int STATUS_CENTER_PAUSE = 5;
    public static final int STATUS_CENTER_SEEK = 6;
    public static final int STATUS_CENTER_ERROR = 7;
    public static final int STATUS_CENTER_COMPLETE = 8;

    public static final int UI_ERROR_TYPE_UPDATE_SO_NO_NETWORK = 0;
    public static final int UI_ERROR_TYPE_UPDATE_SO_ERROR = 1;
    public static final int UI_ERROR_TYPE_ERROR_WHEN_PLAYING = 2;
    public static final int UI_ERROR_TYPE_PLAY_INVALID_URL = 3;
    public static final int UI_ERROR_TYPE_SDCARD_NO_SPACE = 4;
    public static final int UI_ERROR_TYPE_LOAD_SO_ERROR = 5;
    public static final int UI_ERROR_TYPE_NOT_FOUND_VIDEO_URL = 6;
    public static final int UI_ERROR_TYPE_NO_SO_NOTSUPPORT = 7;
    public static final int UI_ERROR_TYPE_NO_SO_NEED_DOWNLOAD = 8;
    public static final int UI_ERROR_TYPE_SDCARD_ERROR = 9;
    public static final int UI_ERROR_TYPE_VIDEO_NOT_SUPPORT = 10;

    public static final int UI_ERROR_TYPE_NO_SDCARD = 11;

    public static final int UI_ERROR_TYPE_REQ_EPISODES_FAILED = 12;
    public static final int UI_ERROR_TYPE_VIDEO_FILE_INVALID = 13;
    public static final int UI_ERROR_TYPE_WUP_UPDATE_FAILED = 14;
    public static final int UI_ERROR_TYPE_DATA_DIR_NOSPACE = 15;
    public static final int UI_ERROR_TYPE_SNIFF_FAILED_TIPS = 16;
    public static final int UI_ERROR_TYPE_UNZIP_SO_FAILED = 17;
    /**
     * Delay constant in milliseconds; the 100 ms loading loop in ProgressRefreshTimer uses a
     * literal 100 of the same size.
     */
    public static final int PROGRESS_POSTDELAY_TIME = 100;
    /**
     * Holds either one of the UI_ERROR_TYPE constants (0 to 17) or a raw negative player code
     * passed through by showErrorInfo; updateUIState case 8 replays it through switchErrorUi.
     */
    public int mUiErrorType; 
    public String mWaitForPlaytext = VideoResources.getString("video_progress_wait_for_play");

    /**
     * Last type given to updateLoadingType; updateLoadingPercentUI only advances the simulated
     * percent while this is LOADING_TYPE_WAIT_TO_PLAY, and the init-SO text is only shown while it
     * is still LOADING_TYPE_UNKNOWN.
     */
    int mLoadingType = LOADING_TYPE_UNKNOWN;
    public boolean mIsNeedRetryStartPlay = false;

    /**
     * Simulated loading speed in percent per counted millisecond; the shown percent is mCostTime
     * times this value, so 0.05 means one percent per 20 ms.
     */
    private float mCurrProcessRate = 0.05f;
    /**
     * Current phase of the simulation, reset to PHASE0 by startSeftChangePercent and set to STOP
     * by stopSeftChangePercent.
     */
    private byte mLoadingSpeedState = VIDEO_LOADING_STATE_PHASE0;
    /**
     * Counted loading time in milliseconds; each 100 ms tick adds at most 100, and
     * setVideoLoadingPercentText recomputes it as percent divided by rate so a new rate continues
     * from the shown value.
     */
    private long mCostTime = 0;
    /**
     * Timestamp of the previous simulation tick, advanced on every tick so only the gap since the
     * last one is counted.
     */
    private long mStartLoadingTime;
    /**
     * Timestamp when the current simulation started; never advanced by ticks, so
     * setVideoLoadingPercentText can measure the total loading time for its rate estimates.
     */
    private long mConstStartLoadingTime = 0;
    private long mCurrTime = 0;
    private long mUseTime = 0;
    /**
     * Created at construction and bound to the main looper, so all refresh callbacks run on the UI
     * thread.
     */
    ProgressRefreshTimer mRefreshTimer = new ProgressRefreshTimer();

    /**
     * Current centre status, one of the STATUS_CENTER constants; enterLoadingStatus is the only
     * place it changes.
     */
    private int mLoadingStatus = STATUS_CENTER_UNKNOWN;
    /**
     * Status held just before the latest change; used to tell whether loading follows an SO
     * download and so must start above SO_LOADING_MAX_PERCENT.
     */
    private int mLoadingLastStatus = STATUS_CENTER_UNKNOWN;
    /**
     * Reused by getWaitPlayText, which clears it with setLength(0) before each build.
     */
    private StringBuilder mTempStringBuiler = new StringBuilder();
    private long mLastRateUpdateTime = 0;
    /**
     * The Formatter writes into mFormatBuilder, so both stringForTime methods clear the builder
     * first; destory closes the formatter and nulls both, after which those methods return an
     * empty string.
     */
    StringBuilder mFormatBuilder = new StringBuilder();
    Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    
    
    public H5VideoProgressBarController(H5VideoMediaController mediaController,
            H5VideoPlayer playerCtrl, VideoMediaControllerView panelView) {
        mMediaController = mediaController;
        mPlayerController = playerCtrl;
        mPanelView=panelView;
            
        mProgressStatusData = new VideoMediaControllerStatusProgress();
        mLoadingStatusData = new VideoMediaControllerStatusLoading();
    }
    
    /**
     * Secondary progress is in thousandths of the bar, the same unit setSeekBarProgress uses for
     * the primary progress.
     */
    void setSecondaryProgress(int progress) {
        LogUtils.d(TAG, "setSecondaryProgress pos = " + progress);
        mProgressStatusData.secondProgress = progress;
        mPanelView.onProgressStatusChanged(mProgressStatusData);
    }

    /**
     * Takes a value in thousandths from setSeekBarProgress and pushes it to the panel at once.
     */
    void setProgress(int pos) {
        LogUtils.d(TAG, "setProgress pos = " + pos);
        mProgressStatusData.progress = pos;
        mPanelView.onProgressStatusChanged(mProgressStatusData);
    }
    
    /**
     * Main-looper handler for one-shot tips and delayed checks; its delayed messages are removed
     * by removeAllMessage on reset and destroy.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VIDEO_NO_DATA_TIPS: {
                    // The no-data tip is suppressed for live streams and local files.
                    if (!mPlayerController.isLiveStreaming() && !mPlayerController.isLocalVideo()) {
                        mMediaController.makeText(VideoResources.getString("video_no_data_tips"));
                    }
                    break;
                }
                case MSG_SHOW_BUFFERING_PROGRESS: {
                    // The message carries the buffered percent as a boxed Integer from
                    // showBufferingProgress; multiplying by 10 converts it to the bar's
                    // thousandths, so 45 becomes 450.
                    int bufferProgress = (Integer) msg.obj * 10;
                    // Snaps nearly full buffering to full: 99 percent gives 990, which becomes
                    // 1000, while 98 percent stays at 980.
                    if (bufferProgress > 980) {
                        bufferProgress = 1000;
                    }
                    setSecondaryProgress(bufferProgress);
                    break;
                }
                case MSG_SHOW_SNIFF_FAILED_TIPS: {
                    // An empty info string and no retry text, since true is passed as the
                    // cannot-retry flag.
                    switchErrorUi(UI_ERROR_TYPE_SNIFF_FAILED_TIPS, "", true);
                    mMediaController.showPanel();
                    break;
                }
                case MSG_UPDATE_VIDEO_LOADING_VIEW_FIRST_FRAME: {
                    updateVideoLoadingViewLoadingFirstFrame();
                    break;
                }
                case MSG_LOADING_WHEN_START_PREPARE: {
                    // Posted 500 ms after updateUIState sees player state 7; the init-SO status is
                    // entered only if the player is still in that state when the message runs.
                    if (mPlayerController.getPlayerState() == 7)
                        enterLoadingStatus(STATUS_CENTER_INIT_SO);
                    break;
                }
                default:
            }
        }
    };
    
    /**
     * Two self-rescheduling loops on the main looper: MSG_SCHEDULE_ONE_SCOND serves both the rate
     * text and the seek bar, and MSG_SCHEDULE_HUNDRED_MILLISECOND serves the simulated loading
     * percent. Each loop re-posts itself only while its flags are set, so clearing a flag ends the
     * loop at its next tick.
     */
    private class ProgressRefreshTimer extends Handler {
        private static final int MSG_SCHEDULE_ONE_SCOND = 1;
        private static final int MSG_SCHEDULE_HUNDRED_MILLISECOND = 2;

        /**
         * True while a one-second message chain exists; checkStart and checkStop keep it
         * consistent so the two users of that loop share a single chain.
         */
        private volatile boolean mIsOneSecondScheduleStart = false;
        private volatile boolean mIsProgressScheduelStart = false;
        private volatile boolean mIsRateScheduelStart = false;
        private volatile boolean mIsLoadingPercentStart = false;
        
        /**
         * Once set by destory, every later tick returns before doing work or re-posting, so no
         * loop can restart.
         */
        private volatile boolean mIsDestory=false;

        public ProgressRefreshTimer() {
            super(Looper.getMainLooper());
            
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Checked before the per-loop flags so a message already queued when destory ran is
            // dropped.
            if (mIsDestory) return;
            if (msg.what == MSG_SCHEDULE_ONE_SCOND) {
                // A tick that arrives after checkStop cleared the flag ends the chain instead of
                // re-posting.
                if (!mIsOneSecondScheduleStart) {
                    return;
                }
                if (mIsRateScheduelStart) {
                    updateRateTextUI();
                    LogUtils.d(TAG, "updateRateTextUI");
                }
                if (mIsProgressScheduelStart) {
                    updateProgressUI();
                    LogUtils.d(TAG, "updateProgressUI");
                }
                LogUtils.d(TAG, "MSG_SCHEDULE_ONE_SCOND" + this);
                // Re-posts only after both updates, so a slow update delays the next tick rather
                // than piling ticks up.
                this.sendEmptyMessageDelayed(MSG_SCHEDULE_ONE_SCOND, 1000);
            } else if (msg.what == MSG_SCHEDULE_HUNDRED_MILLISECOND) {
                // A stopped loading loop ends here; stopLoadingPercentSchedule also removes the
                // pending message, so this guards ticks already dispatched.
                if (!mIsLoadingPercentStart) {
                    return;
                }
                updateLoadingPercentUI();
                LogUtils.d(TAG, "MSG_SCHEDULE_HUNDRED_MILLISECOND" + this);
                this.sendEmptyMessageDelayed(MSG_SCHEDULE_HUNDRED_MILLISECOND, 100);
            }
        }

        /**
         * Refreshes immediately only on the first start, so repeated calls do not cause extra
         * redraws; the shared one-second loop is started by checkStart.
         */
        public void startProgressSchedule() {
            if (!mIsProgressScheduelStart) {
                updateProgressUI();
            }
            mIsProgressScheduelStart = true;
            checkStart();
        }

        public void stopProgressSchedule() {
            mIsProgressScheduelStart = false;
            checkStop();
        }

        /**
         * Starts only while the buffer is between 0 and 99 percent; with a full or negative buffer
         * percentage no rate text is shown and the loop is not started.
         */
        public void startRateSchedule() {
            int percent = mPlayerController.getBufferPercentage();
            if (percent >= 0 && percent < 100) {
                if (!mIsRateScheduelStart) {
                    updateRateTextUI();
                }
                mIsRateScheduelStart = true;
                checkStart();
            }
        }

        public void stopRateSchedule() {
            mIsRateScheduelStart = false;
            checkStop();
        }

        /**
         * Like the other starts it refreshes at once on the first call, but it always posts a new
         * tick, so callers stop the loop first when restarting it.
         */
        public void startLoadingPercentSchedule() {
            if (!mIsLoadingPercentStart) {
                updateLoadingPercentUI();
            }
            mIsLoadingPercentStart = true;
            sendEmptyMessage(MSG_SCHEDULE_HUNDRED_MILLISECOND);
        }

        public void stopLoadingPercentSchedule() {
            mIsLoadingPercentStart = false;
            removeMessages(MSG_SCHEDULE_HUNDRED_MILLISECOND);
        }

        /**
         * Starts the shared one-second chain only when at least one user needs it and no chain is
         * running, so enabling the second user reuses the existing chain.
         */
        private void checkStart() {
            if ((mIsRateScheduelStart || mIsProgressScheduelStart) && !mIsOneSecondScheduleStart) {
                mIsOneSecondScheduleStart = true;
                sendEmptyMessage(MSG_SCHEDULE_ONE_SCOND);
            }
        }

        /**
         * Ends the shared chain only when neither the rate text nor the seek bar needs it.
         */
        private void checkStop() {
            if (!mIsRateScheduelStart && !mIsProgressScheduelStart) {
                removeMessages(MSG_SCHEDULE_ONE_SCOND);
                mIsOneSecondScheduleStart = false;
            }
        }
        
        /**
         * Sets the flag before removing messages so any tick already in flight also stops.
         */
        public void destory(){
            mIsDestory=true;
            removeMessages(MSG_SCHEDULE_ONE_SCOND);
            removeMessages(MSG_SCHEDULE_HUNDRED_MILLISECOND);
        }

    }
    
    /**
     * Only applies while the SO download status is active. The download percent is scaled into 0
     * to SO_LOADING_MAX_PERCENT: 50 gives 50 * 60 / 100 = 30, and 150 gives 90, which is capped at
     * 60.
     */
    public void updateSoPercent(int progress) {
        if (mLoadingStatus == STATUS_CENTER_DOWNLOADSO) {
            int contentPercent = progress * SO_LOADING_MAX_PERCENT / 100;
            contentPercent = (contentPercent > SO_LOADING_MAX_PERCENT ? SO_LOADING_MAX_PERCENT
                    : contentPercent);
            mLoadingStatusData.loadingPercent=(contentPercent);
            mPanelView.onLoadingStatusChanged(mLoadingStatusData);
        }
    }

    /**
     * When loading follows an SO download, the video percent is squeezed above the SO range:
     * max(p, 0) / 4 + 60 maps 0 to 100 onto 60 to 85, so 80 becomes 80. A negative input then
     * becomes 60 instead of keeping its special meaning.
     */
    public void updateVideoLoadingPercent(int progress) {
        LogUtils.d(TAG, " updateVideoLoadingPercent progress = " + progress);
        progress = mLoadingLastStatus == STATUS_CENTER_DOWNLOADSO
                ? (Math.max(progress, 0) / 4 + SO_LOADING_MAX_PERCENT) : progress;
        setVideoLoadingPercentText(progress, mPlayerController.getPlayerState());
    }

    /**
     * Accepts real percents as well as special values: 90 and -2 retune the simulated speed, -1
     * switches to the connect-exception text, and any other value only raises the shown percent.
     */
    public void setVideoLoadingPercentText(int tmpPercent, int playerState) {
        if (tmpPercent > 100) {
            tmpPercent = 100;
        }
        // After the simulation has reached WAIT or been stopped, incoming values are dropped and
        // the loading loop is halted.
        if (mLoadingSpeedState >= VIDEO_LOADING_STATE_WAIT) {
            mRefreshTimer.stopLoadingPercentSchedule();
            return;
        }

        boolean condition1 = tmpPercent == 90;
        boolean condition2 = tmpPercent < 0;

        // 90 or a negative value: the percent is estimated from the elapsed loading time
        if ((condition1 || condition2) && mPlayerController.getPlayerType() != IMediaPlayer.PlayerType.QVOD_PLAYER) {
            // Elapsed time since the simulation started, used to scale the new rate so the
            // remaining distance is covered in a time related to how long loading has taken so
            // far.
            long dur = System.currentTimeMillis() - mConstStartLoadingTime;
            if (condition1) {
                // The dur check avoids a division by zero. Example: at 40 percent after 3000 ms
                // the rate becomes 9 * 60 / 3000 = 0.18 percent per ms.
                if (dur != 0)
                    mCurrProcessRate = 9f * (100 - mLoadingStatusData.loadingPercent) / dur;
                mLoadingSpeedState = VIDEO_LOADING_STATE_PHASE90;
            }else if (tmpPercent == -2) {
                // Enough data is buffered: the rate becomes 10 percent per elapsed loading time,
                // for example 10 / 2000 = 0.005 per ms after two seconds.
                if (dur != 0)
                    mCurrProcessRate = 10f / dur;
                mLoadingSpeedState = VIDEO_LOADING_STATE_PHASE_ENOUGH;
            } else if (tmpPercent == -1) {
                updateLoadingType(LOADING_TYPE_CONNECT_EXCEPTION, mLoadingStatus, null);
            }
            // Rebases the counted time so that mCostTime times the new rate equals the percent
            // already shown: at 40 percent with rate 0.18 this gives 222, so the next tick
            // continues from 40 instead of jumping.
            mCostTime = (long) (mLoadingStatusData.loadingPercent / mCurrProcessRate);
        } else {
            // The percent never moves backwards here; lower or equal values, including those for
            // the QVOD player, are ignored.
            if (tmpPercent > mLoadingStatusData.loadingPercent) {
                setPercent(tmpPercent);
            }
            return;
        }

        // The loop only matters while waiting to play, because updateLoadingPercentUI advances
        // nothing for other loading types.
        if (mLoadingType == LOADING_TYPE_WAIT_TO_PLAY) {
            mRefreshTimer.startLoadingPercentSchedule();
        }

    }

    /**
     * Chooses the attached text from the status and the type, records the type in mLoadingType and
     * pushes the text to the panel; statuses without a case leave the text empty.
     */
    public void updateLoadingType(int type, int status, String text) {
        LogUtils.d(TAG, "updateLoadingType " + type + " " + text);
        String displayText = "";
        switch (status) {
            case STATUS_CENTER_INIT_SO: {
                if (type == LOADING_TYPE_INIT_SO) {
                    // The init-SO text appears only while no loading type has been set yet, so it
                    // never replaces a more specific text; the early return also leaves
                    // mLoadingType unchanged.
                    if (mLoadingType != LOADING_TYPE_UNKNOWN) {
                        return;
                    }
                    displayText = VideoResources.getString("video_progress_wait_for_init");
                }

                break;
            }
            case STATUS_CENTER_DOWNLOADSO: {
                if (type == LOADING_TYPE_DOWNLOAD_SO) {
                    // The QVOD player shows the wait-for-play text during an SO download in place
                    // of the download message.
                    if (mPlayerController.getPlayerType() == IMediaPlayer.PlayerType.QVOD_PLAYER) {
                        displayText = mWaitForPlaytext;
                    } else {
                        displayText = VideoResources.getString("video_download_message");
                    }
                } else if (type == LOADING_TYPE_INIT_SO) {
                    if (mLoadingType != LOADING_TYPE_UNKNOWN) {
                        return;
                    }
                    displayText = VideoResources.getString("video_progress_wait_for_init");
                }
                break;
            }
            case STATUS_CENTER_LOADING_DATA: {
                // For sniffing the caller supplies the full text, which updateUIState builds for
                // player states 0, 9 and 10.
                if (type == LOADING_TYPE_SNIFF_SRC_URL) {
                    displayText = text;
                } else if (type == LOADING_TYPE_WAIT_TO_PLAY) {
                    displayText = getWaitPlayText();
                } else if (type == LOADING_TYPE_CONNECT_EXCEPTION) {
                    displayText = VideoResources.getString("video_progress_connect_excepiton");
                }
                break;
            }
            case STATUS_CENTER_PLAY: {
                displayText = "";
                
                break;
            }
            case STATUS_CENTER_PAUSE: {
                displayText = "";
                break;

            }
            case STATUS_CENTER_SEEK: {
                if (type == LOADING_TYPE_WAIT_TO_PLAY) {
                    // An empty or null caller text falls back to the current wait-for-play text.
                    displayText = TextUtils.isEmpty(text) ? mWaitForPlaytext : text;
                } else if (type == LOADING_TYPE_WAIT_DECODE) {
                    displayText = VideoResources.getString("video_progress_wait_for_decode");
                } else {
                    displayText = "";
                }
                break;
            }
            case STATUS_CENTER_ERROR: {
                displayText = "";
                break;
            }
            case STATUS_CENTER_COMPLETE: {
                displayText = "";
                break;
            }
        }
        
        // Recorded even when the text is empty, because updateLoadingPercentUI and
        // updateVideoLoadingViewLoadingFirstFrame test this value.
        mLoadingType = type;
        mLoadingStatusData.attachText = (displayText);
        mPanelView.onLoadingStatusChanged(mLoadingStatusData);
    }

    /**
     * Can be called from any thread; the value is handed to the main-looper handler, which
     * converts it to thousandths and sets the secondary progress.
     */
    public void showBufferingProgress(int percent) {
        if (mPlayerController == null || mHandler == null) {
            return;
        }
        // Autoboxes the int as the message object, which the handler unboxes with an Integer cast.
        Message m = mHandler.obtainMessage(MSG_SHOW_BUFFERING_PROGRESS, percent);
        m.sendToTarget();
    }

    /**
     * Refreshes the seek bar and time text from the player's new position without waiting for the
     * next one-second tick.
     */
    public void onSeekComplete(IMediaPlayerInter mp) {
        updateProgressUI();
    }

    /**
     * Enters the seek status only when not already loading data; enterLoadingStatus also refuses
     * seek while paused, so a stall during pause leaves the pause status in place.
     */
    public void onNoVideoData(boolean isLocalFile) {
        LogUtils.d(TAG, "onNoVideoData");
        // The wait-for-decode text is applied for local files even when the seek status was
        // refused, replacing whatever text the current status showed.
        if (mLoadingStatus != STATUS_CENTER_LOADING_DATA) {
            enterLoadingStatus(STATUS_CENTER_SEEK);
            if (isLocalFile) {
                updateLoadingType(LOADING_TYPE_WAIT_DECODE, STATUS_CENTER_SEEK, null);
            }
        }
    }

    public void onCompletion(String weburl) {
        LogUtils.d(TAG, "onCompletion");
        enterLoadingStatus(STATUS_CENTER_COMPLETE);
    }

    /**
     * Leaves the seek status for play once data arrives again; in any other status it does
     * nothing.
     */
    public void onHaveVideoData() {
        LogUtils.d(TAG, "onHaveVideoData");
        if (mLoadingStatus == STATUS_CENTER_SEEK) {
            enterLoadingStatus(STATUS_CENTER_PLAY);
        }
    }

    /**
     * Halts the 100 ms loop and sets the phase to STOP, which also makes
     * setVideoLoadingPercentText ignore values until startSeftChangePercent resets the phase.
     */
    public void stopSeftChangePercent() {
        mRefreshTimer.stopLoadingPercentSchedule();
        mLoadingSpeedState = VIDEO_LOADING_STATE_STOP;
    }

    /**
     * Posted rather than called so the toast is shown on the main thread.
     */
    public void showNoDataTips() {
        mHandler.sendEmptyMessage(MSG_VIDEO_NO_DATA_TIPS);
    }

    public void showSniffFaillTips(String webUrl) {
        mHandler.sendEmptyMessage(MSG_SHOW_SNIFF_FAILED_TIPS);
    }
    
    public void onPause() {
        enterLoadingStatus(STATUS_CENTER_PAUSE);
        
    }

    public void onPlay() {
        LogUtils.d(TAG, "onPlay");
        enterLoadingStatus(STATUS_CENTER_PLAY);
    }

    /**
     * Both times are in milliseconds and the format follows the total: curr 65000 and total
     * 3725000 give 1:02:05 for the total, so both use hours and the result is "00:01:05 /
     * 01:02:05".
     */
    public String stringForTime(int curr, int total) {
        if (mFormatter == null || mFormatBuilder == null) {
            return "";
        }
        int curSeconds = 0;
        int curMinutes = 0;
        int curHours = 0;
        // Integer division drops the milliseconds; the same split into hours, minutes and seconds
        // is then repeated for the total.
        curSeconds = curr / 1000;

        int temp = curSeconds;
        curSeconds = temp % 60;
        curMinutes = temp / 60 % 60;
        curHours = temp / 3600;

        int minSeconds = 0;
        int minMinutes = 0;
        int minHours = 0;
        minSeconds = total / 1000;

        temp = minSeconds;
        minSeconds = temp % 60;
        minMinutes = temp / 60 % 60;
        minHours = temp / 3600;

        // The Formatter appends to this builder, so it is cleared first; otherwise each result
        // would contain all earlier ones.
        mFormatBuilder.setLength(0);
        // A current time of -1 or lower means only the total is formatted, for example "02:05" for
        // 125000.
        if (curr <= -1) {
            return minHours <= 0 ? mFormatter.format("%02d:%02d", minMinutes, minSeconds).toString()
                    : mFormatter.format("%02d:%02d:%02d", minHours, minMinutes, minSeconds)
                            .toString();
        } else {
            // Hours appear in both halves only when the total reaches an hour, so a current time
            // past an hour with a shorter total shows minutes above 59 cannot occur here because
            // minutes are taken modulo 60 and the hours are simply dropped.
            return minHours <= 0 ? mFormatter.format("%02d:%02d / %02d:%02d", curMinutes,
                    curSeconds, minMinutes, minSeconds).toString() : mFormatter.format(
                    "%02d:%02d:%02d / %02d:%02d:%02d", curHours, curMinutes, curSeconds, minHours,
                    minMinutes, minSeconds).toString();
        }
    }

    /**
     * Formats one millisecond value: 125000 gives "02:05", and 3725000 gives "01:02:05".
     */
    public String stringForTime(int time) {
        if (mFormatter == null || mFormatBuilder == null) {
            return "";
        }
        int seconds = 0;
        int minutes = 0;
        int hours = 0;
        seconds = time / 1000;

        int temp = seconds;
        seconds = temp % 60;
        minutes = temp / 60 % 60;
        hours = temp / 3600;

        // Clears the shared builder for the same reason as the two-value version.
        mFormatBuilder.setLength(0);

        return hours <= 0 ? mFormatter.format("%02d:%02d", minutes, seconds).toString()
                : mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    /**
     * Maps a numeric player state to panel changes: each case sets the seek-bar button status,
     * enters a centre status or replays an error. States not listed leave everything as it is.
     */
    public void updateUIState(int playerState) {
        LogUtils.d(TAG, "updateUIState" + playerState);
        switch (playerState) {
            case -1: {
                mMediaController.getBtnStatus().seekbarBtnStatus=(1);
                LogUtils.d(TAG, "H5VideoPlayer.PLAYER_STATE_RESETED");
                enterLoadingStatus(STATUS_CENTER_PLAY);
                break;
            }
            case 0: {
                mMediaController.getBtnStatus().seekbarBtnStatus=(1);
                // Shows the before-init status only when the player asks for its play button.
                if(mPlayerController.mShouldShowPlayBtnIfNeeded){
                    enterLoadingStatus(STATUS_CENTER_INIT_BEFORE);
                }
                // In fullscreen, when no play button is wanted, the proxy type is not 1 and the
                // video is not local, the sniffing text is shown at once.
                if (mMediaController.isFullscreen() && !mPlayerController.mShouldShowPlayBtnIfNeeded
                        && mPlayerController.mCurProxy
                        .getProxyType() != 1 && !mPlayerController.isLocalVideo()) {
                    enterLoadingStatus(STATUS_CENTER_LOADING_DATA);
                    updateLoadingType(LOADING_TYPE_SNIFF_SRC_URL, STATUS_CENTER_LOADING_DATA,
                            mWaitForPlaytext);
                }
                break;
            }
            // Entering the SO-download status resets the loading percent to 0 and hides the
            // control panel.
            case 1: {
                enterLoadingStatus(STATUS_CENTER_DOWNLOADSO);
                mMediaController.hidePanel();
                break;
            }
            case 2: {
                if (mPlayerController.getSniffSourceReferUrl() != null) {
                    String address = VideoResources.getString("video_source_url_hunt")
                            + UrlUtils.getHost(mPlayerController.getSniffSourceReferUrl());
                    mPanelView.setVideoTitle(mPlayerController.getVideoTitle(), address);
                }
                // After an SO download the first-frame loading view is shown at once so the
                // percent carries on from the SO range; otherwise it waits a second.
                if (mLoadingStatus == STATUS_CENTER_DOWNLOADSO) {
                    // not load 0 again;
                    updateVideoLoadingViewLoadingFirstFrame();
                } else {
                    // The delayed handler calls updateVideoLoadingViewLoadingFirstFrame, which
                    // checks that the player is still in state 2, so a state change within the
                    // second cancels the loading view.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIDEO_LOADING_VIEW_FIRST_FRAME,
                            1000);
                }
                mMediaController.getBtnStatus().seekbarBtnStatus=(1);
                break;
            }
            // Chooses play or pause from whether the player is actually playing.
            case 3: {
                refreshPauseBtn();
                mMediaController.getBtnStatus().seekbarBtnStatus=(0);

                break;
            }
            // Only switches to pause when the player is not playing; a playing player keeps the
            // current status.
            case 4: {
                if (!mPlayerController.isPlaying()) {
                    onPause();
                }
                mMediaController.getBtnStatus().seekbarBtnStatus=(0);
                break;
            }
            // Replays the last error with its stored type and retry flag, as recorded by the
            // previous switchErrorUi call.
            case 8: {
                switchErrorUi(mUiErrorType, null,
                        mIsCanNotRetry);
                break;
            }
            // The init-SO status is delayed by 500 ms and only entered if the player is still in
            // state 7 then.
            case 7: {
                mMediaController.restoreControlView();
                mHandler.sendEmptyMessageDelayed(MSG_LOADING_WHEN_START_PREPARE, 500);
                break;
            }
            // Builds the loading text for this state: the switching-clarity text with its "%s"
            // replaced by the current clarity name when switching, otherwise the wait-for-play
            // text.
            case 9: {
                String tempHdList[] = VideoResources.getStringArray("video_hd_items_list");
                String tempString = VideoResources.getString("video_play_start_switching_hd");
                // getCurrentHDClarity is used as an index into the clarity name list.
                tempString = tempString.replace("%s", tempHdList[mMediaController.getCurrentHDClarity()]);
                String bottomText=mPlayerController.mVideoIsSwitchingHD ? tempString : VideoResources.getString("video_progress_wait_for_play");
                // When both the classify id and live id are set (not -1), the live channel name is
                // appended after a colon.
                if(mPlayerController.mCurrentClassifyId!=-1&&mPlayerController.mCurrentLiveID!=-1){
                    bottomText =bottomText+":"+H5VideoDataManager.getInstance().getLiveName(mPlayerController.mCurrentClassifyId, mPlayerController.mCurrentLiveID);
                }
                enterLoadingStatus(STATUS_CENTER_LOADING_DATA);
                updateLoadingType(LOADING_TYPE_SNIFF_SRC_URL, STATUS_CENTER_LOADING_DATA,bottomText);
				break;
            }    
            case 10: {
                enterLoadingStatus(STATUS_CENTER_LOADING_DATA);
                updateLoadingType(LOADING_TYPE_SNIFF_SRC_URL, STATUS_CENTER_LOADING_DATA,mWaitForPlaytext);
                break;
            }
            // Shows the pause status and refreshes the seek bar at once, since the progress loop
            // is stopped by the pause status.
            case 6: {
                enterLoadingStatus(STATUS_CENTER_PAUSE);
                updateProgressUI();
                break;
            }

        }
    }

    /**
     * Derives play or pause from the player's own playing flag instead of from the current status.
     */
    public void refreshPauseBtn() {
        if (!mPlayerController.isPlaying()) {
            onPause();
        } else {
            onPlay();
        }
    }

    public void setWaitForPlaytext(String waitForPlaytext) {
        mWaitForPlaytext = waitForPlaytext;
    }

    /**
     * Acts only while the player is in state 2, which matters because this also runs one second
     * after that state was reported.
     */
    void updateVideoLoadingViewLoadingFirstFrame() {
        if (mPlayerController.getPlayerState() == 2) {
            enterLoadingStatus(STATUS_CENTER_LOADING_DATA);
            // Already waiting to play: the simulation is left running rather than restarted from a
            // new start percent.
            if(LOADING_TYPE_WAIT_TO_PLAY!=mLoadingType){
                int startPercent = -1;
                    // Read after enterLoadingStatus, so it holds the status before loading data.
                    // After an SO download the start is 61, just above the SO range; otherwise the
                    // current percent is kept if positive, or -1 is passed, which
                    // startSeftChangePercent turns into 0.
                    if (mLoadingLastStatus == STATUS_CENTER_DOWNLOADSO) {
                        startPercent = SO_LOADING_MAX_PERCENT + 1;
                    }else if (mLoadingStatusData.loadingPercent > 0){
                        startPercent = mLoadingStatusData.loadingPercent;
                    }
                    // Sets mLoadingType before the simulation starts, because
                    // updateLoadingPercentUI advances only for LOADING_TYPE_WAIT_TO_PLAY.
                    updateLoadingType(LOADING_TYPE_WAIT_TO_PLAY, STATUS_CENTER_LOADING_DATA,null);
                // Stopping first removes any pending 100 ms tick, so the start that follows leaves
                // only one tick chain.
                stopSeftChangePercent();
                startSeftChangePercent(startPercent);
            }
           
        }
    }

    /**
     * Maps a category and detail code to an error type for switchErrorUi. The checks on category
     * are separate ifs, but a category matches at most one of them; unknown categories show
     * nothing.
     */
    public void showErrorInfo(int category, int detail, boolean isCanNotRetry) {

        LogUtils.d(TAG, "showErrorInfo() errorType=" + category + ",errorCode=" + detail + " ,isCanNotRetry="+isCanNotRetry);
        // Builds the "category:detail" string passed to switchErrorUi for the 202 branch, for
        // example "202:-10013".
        String errorDetail = "" + category;
        errorDetail += ":";
        errorDetail += detail;

        LogUtils.d(TAG, "showErrorInfo:" + errorDetail);
        // For these three categories the retry flag is fixed: 208 and 207 always offer a retry,
        // while 206 uses the caller's flag.
        if (category == 208) {
            switchErrorUi(UI_ERROR_TYPE_REQ_EPISODES_FAILED, null, false);
        }
        if (category == 206) {
            switchErrorUi(UI_ERROR_TYPE_NOT_FOUND_VIDEO_URL, null, isCanNotRetry);
        }
        if (category == 207) {
            switchErrorUi(UI_ERROR_TYPE_NO_SO_NEED_DOWNLOAD, null, false);
        }
        // Category 201 splits on detail: 3005 and 3014 get their own types and every other detail
        // becomes the update-SO error.
        if (category == 201) {
            switch (detail) {
                case 3005: {
                    switchErrorUi(UI_ERROR_TYPE_UNZIP_SO_FAILED, null, isCanNotRetry);
                    break;
                }
                case 3014:
                    switchErrorUi(UI_ERROR_TYPE_DATA_DIR_NOSPACE, null, isCanNotRetry);
                    break;
                    
                default: {
                    switchErrorUi(UI_ERROR_TYPE_UPDATE_SO_ERROR, null, isCanNotRetry);
                    break;
                }
            }

        }
        // Category 202 runs through one chain of codes; the -1005 toast is shown in addition to
        // whatever the chain below selects.
        if (category == 202) {
            // The toast goes through the player controller, separate from the error UI that
            // follows.
            if (detail == -1005) {
                mPlayerController.makeText(VideoResources.getString("video_network_error_message"));
            }
            if (detail == -21058) {
                switchErrorUi(UI_ERROR_TYPE_VIDEO_NOT_SUPPORT, errorDetail, isCanNotRetry);
            } else if (CommonUtils.isCacheError(detail)) {
                switchErrorUi(detail, errorDetail, false);
            } else if (detail == -10111
                    || (detail <= -10131 && detail >= -10150)) {
                // Covers -10111 and the inclusive range -10131 to -10150, for example -10140.
                switchErrorUi(UI_ERROR_TYPE_PLAY_INVALID_URL, errorDetail, isCanNotRetry);
            }else if(detail == -10202){
                switchErrorUi(UI_ERROR_TYPE_VIDEO_NOT_SUPPORT, errorDetail, isCanNotRetry);
            } else if (detail == -10013) {
                switchErrorUi(UI_ERROR_TYPE_VIDEO_FILE_INVALID, errorDetail, isCanNotRetry);
            } else if (detail == -10113
                    || detail == -10108
                    || detail == Integer.MIN_VALUE
                    || detail == -10110
                    || detail == -10105
                    || detail == -10107
                    || detail == -10206
                    || detail == -10205) {
                // These codes are passed through unchanged so switchErrorUi can pick a message by
                // the raw code, which cannot clash with the non-negative UI_ERROR_TYPE constants
                // except Integer.MIN_VALUE, which is also negative.
                switchErrorUi(detail, errorDetail, isCanNotRetry);
            } else {
                switchErrorUi(UI_ERROR_TYPE_ERROR_WHEN_PLAYING, errorDetail, isCanNotRetry);
            }

        }
    }

    /**
     * Maps QVOD status codes to the general error types, then hides the bar and leaves screen mode
     * 103 for the player's default fullscreen mode.
     */
    private void showQvodError(int status, boolean isCanNotRetry) {
        if (mPlayerController != null) {
            String errorCode = "";

            switch (status) {
                case -100005:
                case -100004: {
                    switchErrorUi(UI_ERROR_TYPE_ERROR_WHEN_PLAYING, null, isCanNotRetry);

                    break;
                }
                case -100007:
                case -100006: {
                    switchErrorUi(UI_ERROR_TYPE_VIDEO_NOT_SUPPORT, null, isCanNotRetry);
                    break;
                }
                case -100012: {
                    switchErrorUi(UI_ERROR_TYPE_ERROR_WHEN_PLAYING, null, isCanNotRetry);

                    break;
                }
                case -100021:
                case -100023: {
                    switchErrorUi(UI_ERROR_TYPE_ERROR_WHEN_PLAYING, null, isCanNotRetry);
                    break;
                }
                case -100020: {
                    switchErrorUi(UI_ERROR_TYPE_SDCARD_NO_SPACE, null, isCanNotRetry);
                    break;
                }
                case -100022: {
                    switchErrorUi(UI_ERROR_TYPE_NO_SDCARD, null, isCanNotRetry);
                    break;
                }

                default: {
                    errorCode += status;
                    switchErrorUi(UI_ERROR_TYPE_ERROR_WHEN_PLAYING, null, isCanNotRetry);
                    break;
                }
            }

            // Runs after switchErrorUi, which shows the bar, so the bar ends up hidden.
            mPanelView.hideBar(true);
            if (mPlayerController.getScreenMode() == 103) {
                mPlayerController.switchScreen(mPlayerController.getDefaultFullscreenMode());
            }
        }
    }

    /**
     * Records the error, enters the error status and builds up to four text pieces: the first
     * names the problem, and the others add retry or storage hints. Hardware mode shows them
     * joined in a toast; otherwise they go into the loading status data for the panel.
     */
    private void switchErrorUi(int errorCode, String info, boolean isCanNotRetry) {
        mPanelView.showBar(true);
        String tempType1 = "";
        String tempType2 = "";
        String tempType3 = "";
        String tempType4 = "";
        // The retry text is the default second piece; some cases below overwrite it and the
        // cannot-retry case leaves it empty.
        if (!isCanNotRetry) {
            tempType2 = VideoResources.getString("video_download_so_failed_retry");
        }
        // Stored so updateUIState can replay the same error and getErrorType and getCanNotRetry
        // can report it.
        mUiErrorType = errorCode;
        mIsCanNotRetry = isCanNotRetry;
        // Both retry flags are cleared for every error and set again only by the cases that need
        // them.
        mIsNeedRetryDownloadSO = false;
        mIsNeedRetryStartPlay = false;
        // Entering the error status stops the rate and progress loops and the percent simulation
        // before the texts are set.
        enterLoadingStatus(STATUS_CENTER_ERROR);
        // Cache error codes are checked before the switch, so they never reach its cases; -21010
        // selects the no-network text.
        if (CommonUtils.isCacheError(errorCode)) {
            if (errorCode == -21010) {
                tempType1 = VideoResources.getString("video_nonetwork_message");
                
            } else {
                tempType1 = VideoResources.getString("video_response_error_message");
            }
        } else {
            switch (errorCode) {
                case UI_ERROR_TYPE_UPDATE_SO_ERROR: {
                    tempType1 = VideoResources.getString("video_get_so_update_failed");
                    mIsNeedRetryStartPlay = true;

                    break;
                }
                // The same raw code gives different texts depending on whether the network is
                // connected at this moment.
                case -10110: {
                    if(!VideoNetworkStatus.getInstance().isNetworkConnected()){
                        tempType1 = VideoResources.getString("video_nonetwork_message");
                    }else {
                        tempType1 = VideoResources.getString("video_network_error_message");
                    }
                    break;
                }

                case UI_ERROR_TYPE_VIDEO_NOT_SUPPORT: {
                    tempType1 = VideoResources.getString("video_format_notsupport_error_message_left");
                    break;
                }

                case UI_ERROR_TYPE_NO_SDCARD: {
                    tempType1 = VideoResources.getString("video_no_SDcard_error_message");
                    break;
                }
                   
                // This case sets its own second piece, replacing the default retry text.
                case UI_ERROR_TYPE_DATA_DIR_NOSPACE:
                    mIsNeedRetryDownloadSO = true;
                    tempType1 = VideoResources.getString("video_data_dir_no_space");
                    tempType2 = VideoResources.getString("video_no_so_need_retry_download");
                    break;
                case UI_ERROR_TYPE_SDCARD_NO_SPACE: {
                    tempType1 = VideoResources.getString("video_download_no_space_oneSD_left");
                    tempType2 = VideoResources.getString("video_download_no_space_oneSD_center");
                    tempType3 = VideoResources.getString("video_download_no_space_oneSD_right");
                    tempType4 = VideoResources.getString("video_download_so_failed_retry");
                    break;
                }
                    
                case UI_ERROR_TYPE_NOT_FOUND_VIDEO_URL: {
                    tempType1 = VideoResources.getString("video_url_not_found");
                    tempType2 = VideoResources.getString("video_play_from_weburl");
                    break;
                }
                case UI_ERROR_TYPE_VIDEO_FILE_INVALID:
                {
                   tempType1 = VideoResources.getString("video_file_invalid_error_message_left");
                    break;
                }    
                    
                case Integer.MIN_VALUE:
                case -10108:
                case -10107:
                case -10105:
                {
                    tempType1 = VideoResources.getString("video_cannot_play_error_message");
                     break;
                 }    
                case UI_ERROR_TYPE_PLAY_INVALID_URL: {
                    if(!VideoNetworkStatus.getInstance().isNetworkConnected()){
                        tempType1 = VideoResources.getString("video_nonetwork_message");
                    }else {
                        // With network, proxy type 2 and a non-empty web URL, the player jumps to
                        // the web page and the first text stays empty.
                        if (mPlayerController.getProxyType() == 2 && !TextUtils.isEmpty(mPlayerController.getWebUrl())) {
                            mPlayerController.sniffFailedAndJumpWebPage(mPlayerController.getWebUrl());
                        } else {
                            tempType1 = VideoResources.getString("video_invalid_url_message");
                        }

                    }

                    break;
                }
                case -10113: {
                    tempType1 = VideoResources.getString("video_no_memory_error_message");
                    break;
                }
                case UI_ERROR_TYPE_UPDATE_SO_NO_NETWORK: {
                    tempType1 = VideoResources.getString("video_download_so_failed_text");
                    break;
                }

                case UI_ERROR_TYPE_ERROR_WHEN_PLAYING: {
                    tempType1 = VideoResources.getString("video_unkown_error_message");                    
                    break;
                }

                case UI_ERROR_TYPE_NO_SO_NOTSUPPORT: {
                    tempType1 = VideoResources.getString("video_no_so_not_support");
                    break;
                }
                case UI_ERROR_TYPE_NO_SO_NEED_DOWNLOAD: {
                    // Default size shown when the session reports no plugin size.
                    double mSOSize = 1.63D;
                    int pluginSize = WonderPlayerSoSession.getInstance(mMediaController.getActivityContext()).getPluginSize();
                    // A positive size is divided by 1048576 (2^20), so 2097152 gives 2.0 for the
                    // formatted message.
                    if (pluginSize > 0) {
                        mSOSize = pluginSize / 1048576.0;
                    }
                    tempType1 = VideoResources.getString("video_no_so_need_download", mSOSize);
                    tempType2 = VideoResources.getString("video_no_so_need_retry_download");
                    mIsNeedRetryDownloadSO = true;
                    break;
                }

                case UI_ERROR_TYPE_REQ_EPISODES_FAILED: {
                   tempType1 = VideoResources.getString("video_request_episode_error");
                    break;
                }
                case UI_ERROR_TYPE_LOAD_SO_ERROR: {
                    tempType1 = VideoResources.getString("video_load_so_error");
                    break;
                }
                case UI_ERROR_TYPE_SDCARD_ERROR: {
                    tempType1 = VideoResources.getString("video_SDcard_error_message");
                    break;
                }
                case UI_ERROR_TYPE_SNIFF_FAILED_TIPS: {
                    tempType1 = VideoResources.getString("video_sniff_failed");
                    break;
                }
                case UI_ERROR_TYPE_UNZIP_SO_FAILED :{
                    tempType1 = VideoResources.getString("video_get_so_update_failed");
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // In hardware mode the four pieces are concatenated into one toast and the status data's
        // error tips keep their earlier values.
        if (mPlayerController.isCurrentHardwareMode()) {
            mMediaController.makeText(tempType1 + tempType2 + tempType3 + tempType4);
        } else {
            // All four tips are written, so empty pieces clear earlier text on the panel.
            mLoadingStatusData.errorTipsFirst=(tempType1);
            mLoadingStatusData.errorTipsSecond=(tempType2);
            mLoadingStatusData.errorTipsThird=(tempType3);
            mLoadingStatusData.errorTipsFourth=(tempType4);
            mPanelView.onLoadingStatusChanged(mLoadingStatusData);
        }
    }
    
    
    
    /**
     * Starts the simulated loading percent from the given value, picks a rate from the network and
     * URL type, and starts the 100 ms loop.
     */
    public void startSeftChangePercent(int precent) {
        // Any negative start is replaced by START_PERCENT, 0.
        if (precent < 0) {
            if (mPlayerController.getPlayerType() == IMediaPlayer.PlayerType.QVOD_PLAYER) {
                precent = START_PERCENT;
            }else {
                precent = START_PERCENT;
            }

        }
        setPercent(precent);

        // Resetting the phase re-enables setVideoLoadingPercentText after a previous stop.
        mLoadingSpeedState = VIDEO_LOADING_STATE_PHASE0;
        mStartLoadingTime = System.currentTimeMillis();
        // Both timestamps start equal: mStartLoadingTime moves on each tick, while
        // mConstStartLoadingTime stays fixed for the rate estimates.
        mConstStartLoadingTime = mStartLoadingTime;
        // Base rates: 0.000006 percent per ms on mobile networks and 0.00001 otherwise; at 0.00001
        // one percent needs 100 seconds of counted time.
        if (VideoNetworkStatus.getInstance().isMobileNetWork()) {
            mCurrProcessRate = 0.000006f;
        } else {
            mCurrProcessRate = 0.00001f;
        }
        mCostTime = 0;
        String url = mPlayerController.mVideoUrl;
        // Streaming URLs (rtsp, rtmp, mms, mmsh, mmst, compared in lower case) get 0.01, which
        // gives one percent per 100 ms tick.
        if (url != null
                && (url.toLowerCase().startsWith("rtsp://")
                        || url.toLowerCase().startsWith("rtmp://")
                        || url.toLowerCase().startsWith("mms://")
                        || url.toLowerCase().startsWith("mmsh://")
                        || url.toLowerCase().startsWith("mmst://"))) {
            mCurrProcessRate = 0.01f;
        }
        else{
            // Every other player type gets 0.05, five percent per 100 ms tick, so only the WONDER
            // player with a non-streaming URL keeps the base rate.
            if(mPlayerController.getPlayerType()!=IMediaPlayer.PlayerType.WONDER_PLAYER)
            mCurrProcessRate = 0.05f;
        }
        // mCostTime starts at 0 even when the start percent is above 0, so the shown value only
        // rises once mCostTime times the rate passes it; at 0.05 and a start of 61 that takes 1220
        // counted ms.
        mRefreshTimer.startLoadingPercentSchedule();
    }

    /**
     * Negative input is made positive and the result capped at 100, so -1 shows as 1 and 120 as
     * 100.
     */
    public void setPercent(int percent) {
        percent = Math.abs(percent);
        if (percent > 100) {
            percent = 100;
        }
        mLoadingStatusData.loadingPercent=(percent);
        LogUtils.d(TAG, "setPercent " + percent);
        mPanelView.onLoadingStatusChanged(mLoadingStatusData);
    }

    

    /**
     * Shows download speed while buffering is below 100 percent: during seek whenever the rate is
     * known, during pause only off mobile networks.
     */
    protected void updateRateTextUI() {

        int percent = mPlayerController.getBufferPercentage();
        // A full or negative buffer percentage clears the text and stops the rate loop, so the
        // loop ends by itself once buffering is done.
        if (percent >= 0 && percent < 100) {

            int static_rate = mPlayerController.getRate();
            LogUtils.d(TAG, "updateRateTextUIRate:" + static_rate);

            // In statuses other than seek and pause the attached text is left unchanged but is
            // still pushed to the panel.
            if (mLoadingStatus == STATUS_CENTER_SEEK) {
                if (static_rate >= 0) {
                    mLoadingStatusData.attachText=(StringUtils.getSpeedString(static_rate));
                } else {
                    mLoadingStatusData.attachText=("");
                }
            } else if (mLoadingStatus == STATUS_CENTER_PAUSE) {
                // On a mobile network the paused speed text is blanked.
                if (!VideoNetworkStatus.getInstance().isMobileNetWork()) {
                    if (static_rate >= 0) {
                        mLoadingStatusData.attachText=(StringUtils.getSpeedString(static_rate));
                    } else {
                        mLoadingStatusData.attachText=("");
                    }
                } else {
                    mLoadingStatusData.attachText=("");
                }
            }
        } else {
            mLoadingStatusData.attachText=("");
            mRefreshTimer.stopRateSchedule();
        }
         mPanelView.onLoadingStatusChanged(mLoadingStatusData);
    }

    /**
     * Reads the position once so the seek bar and the time text use the same value.
     */
    protected void updateProgressUI() {

        int pos = mPlayerController.getCurrentPosition();
        setSeekBarProgress(pos, mPlayerController.getDuration());
        updateCurrentTimeTextView(pos);
    }

    /**
     * One 100 ms tick of the loading simulation: count the time since the last tick, derive the
     * percent, refresh the speed text about once a second, and move to WAIT near the end.
     */
    protected void updateLoadingPercentUI() {
        // Losing the network stops the simulation entirely; it restarts only through
        // startSeftChangePercent.
        if (!VideoNetworkStatus.getInstance().isNetworkConnected()) {
            stopSeftChangePercent();
        } else {
            // Ticks do nothing unless the loading type is wait-to-play.
            if (mLoadingType == LOADING_TYPE_WAIT_TO_PLAY) {
                mCurrTime = System.currentTimeMillis();
                mUseTime = mCurrTime - mStartLoadingTime;

                // A long gap between ticks, such as a busy main thread, counts as at most 100 ms,
                // so the percent cannot jump after a stall.
                if (mUseTime > 100) {
                    mUseTime = 100;
                }
                // Example: with rate 0.05 and mCostTime reaching 1200, the derived percent is 60.
                mCostTime = mCostTime + mUseTime;
                mStartLoadingTime = mCurrTime;
                // Truncated toward zero, so small rates need many ticks before the percent
                // changes.
                int p = (int) (mCostTime * mCurrProcessRate);

                // The percent only grows and stays below 100, so the simulation alone never shows
                // completion.
                if (mLoadingStatusData.loadingPercent < p && p < 100) {
                    setPercent(p);
                    
                }

                // The speed text is refreshed when more than a second has passed since the last
                // refresh, not on every 100 ms tick.
                boolean isRefresh = ((mCurrTime - mLastRateUpdateTime > 1000) ? true : false);
                if (isRefresh) {
                    updateWaitPlayRageText();
                    mLastRateUpdateTime = mCurrTime;
                }

                // Only the phases set by setVideoLoadingPercentText move to WAIT at 99 or more,
                // after which that method drops further values and stops the loop; PHASE0 keeps
                // running.
                switch (mLoadingSpeedState) {
                    case VIDEO_LOADING_STATE_PHASE90: {
                        if (mLoadingStatusData.loadingPercent >= 99) {
                            mLoadingSpeedState = VIDEO_LOADING_STATE_WAIT;
                        }
                        break;
                    }

                    case VIDEO_LOADING_STATE_PHASE_ENOUGH: {
                        if (mLoadingStatusData.loadingPercent >= 99) {
                            mLoadingSpeedState = VIDEO_LOADING_STATE_WAIT;
                        }
                        break;
                    }
                }
            }

        }
    }

    /**
     * Joins the wait-for-play text, a space and the current speed; a negative rate gives an empty
     * speed part but the space remains.
     */
    private String getWaitPlayText() {
        int static_rate = mPlayerController.getRate();
        LogUtils.d(TAG, "getWaitPlayText:" + static_rate);
        mTempStringBuiler.setLength(0);
        String rateString = "";
        rateString = static_rate >= 0 ? StringUtils.getSpeedString(static_rate) : "";

        mTempStringBuiler.append(mWaitForPlaytext).append(" ").append(rateString);
        return mTempStringBuiler.toString();
    }

    /**
     * Refreshed by updateLoadingPercentUI at most about once a second while waiting to play.
     */
    private void updateWaitPlayRageText() {
        mLoadingStatusData.attachText=(getWaitPlayText());
        mPanelView.onLoadingStatusChanged(mLoadingStatusData);
    }

    /**
     * Live streams keep their time texts untouched. A position of -1 or lower keeps the previous
     * play time but the total is still refreshed.
     */
    protected void updateCurrentTimeTextView(int pos) {
        if (!mPlayerController.isLiveStreaming()) {
            if(pos>-1){
                mProgressStatusData.playTime=(stringForTime(pos));
            }
            mProgressStatusData.totalTime=(stringForTime(mPlayerController.getDuration()));
            mPanelView.onProgressStatusChanged(mProgressStatusData);
        }
        
    }

    /**
     * The seek bar only refreshes while the panel is visible; enterLoadingStatus applies the same
     * rule when entering play.
     */
    public void onPanelShow() {
        mRefreshTimer.startProgressSchedule();

    }

    public void onPanelHide() {
        mRefreshTimer.stopProgressSchedule();
    }

    /**
     * Applies the side effects of a status change: loops, percent, loading type and modes.
     * Entering the current status again does nothing, and two transitions are refused: pause after
     * completion and seek while paused.
     */
    public void enterLoadingStatus(int newStatus) {
        // The equality check prevents repeated entries from restarting loops or resetting the
        // percent.
        if (newStatus == mLoadingStatus) {
            LogUtils.d(TAG, "enterLoadingStatus eqal" + newStatus);
            return;
        }
        LogUtils.d(TAG, "enterLoadingStatus " + newStatus);
        switch (newStatus) {
            // Before init the panel base mode depends on fullscreen, 7 or 6.
            case STATUS_CENTER_INIT_BEFORE: {
                mLoadingStatusData.loadingMode=(13);
                int uiMode = mMediaController.isFullscreen() ? 7
                        : 6;
               
                mPanelView.setUIBaseMode(uiMode);
                break;
            }
            case STATUS_CENTER_INIT_SO: {
                // When coming from play the init-SO mode and text are skipped, but the status
                // still becomes init-SO.
                if (mLoadingStatus != STATUS_CENTER_PLAY) {
                    mLoadingStatusData.loadingMode=(getLoadingMode());
                    updateLoadingType(LOADING_TYPE_INIT_SO, STATUS_CENTER_INIT_SO, null);
                }

                break;
            }
            case STATUS_CENTER_DOWNLOADSO: {
                mRefreshTimer.stopRateSchedule();
                // The SO download always starts its bar from 0.
                mLoadingStatusData.loadingPercent=(0);
                mLoadingStatusData.loadingMode=getLoadingMode();
                updateLoadingType(LOADING_TYPE_DOWNLOAD_SO, STATUS_CENTER_DOWNLOADSO, null);
                break;
            }
            case STATUS_CENTER_LOADING_DATA: {
                mRefreshTimer.stopRateSchedule();
                mLoadingStatusData.loadingMode=getLoadingMode();
                break;
            }
            case STATUS_CENTER_PLAY: {
                // The progress loop starts only when the bar is visible, matching onPanelShow and
                // onPanelHide.
                if (mPanelView.isBarShown()) {
                    mRefreshTimer.startProgressSchedule();
                }
                mRefreshTimer.stopRateSchedule();
                stopSeftChangePercent();

                updateLoadingType(LOADING_TYPE_UNKNOWN, STATUS_CENTER_PLAY, null);
                mLoadingStatusData.loadingMode=(10);
                mLoadingStatusData.playMode=(16);
                break;
            }
            case STATUS_CENTER_PAUSE: {
                // Returning here skips the status update and panel push, so a completed video
                // stays completed.
                if (mLoadingStatus == STATUS_CENTER_COMPLETE) {
                    return;
                }
                mRefreshTimer.startRateSchedule();
                mRefreshTimer.stopProgressSchedule();
                stopSeftChangePercent();
                updateLoadingType(LOADING_TYPE_UNKNOWN, STATUS_CENTER_PAUSE, null);
                
                mLoadingStatusData.loadingMode=(13);
                mLoadingStatusData.playMode=(17);
                break;
            }
            case STATUS_CENTER_SEEK: {
                // Returning here keeps pause as the status, so a stall while paused does not show
                // seek loading.
                if (mLoadingStatus == STATUS_CENTER_PAUSE) {
                    return;
                }
                mRefreshTimer.startRateSchedule();
                // Set directly, not through setPercent, so the panel receives -1 rather than the
                // value made positive by setPercent.
                mLoadingStatusData.loadingPercent=(-1);
                mLoadingStatusData.loadingMode=(getLoadingMode());
                break;
            }
            case STATUS_CENTER_ERROR: {
                mRefreshTimer.stopRateSchedule();
                mRefreshTimer.stopProgressSchedule();
                stopSeftChangePercent();
                updateLoadingType(LOADING_TYPE_UNKNOWN, STATUS_CENTER_ERROR, null);
                mLoadingStatusData.loadingMode=(getLoadingErrorMode());
                break;
            }
            case STATUS_CENTER_COMPLETE: {
                stopSeftChangePercent();
                mRefreshTimer.stopProgressSchedule();
                mRefreshTimer.stopRateSchedule();
                updateLoadingType(LOADING_TYPE_UNKNOWN, STATUS_CENTER_COMPLETE, null);
                mLoadingStatusData.loadingMode=(13);
                mLoadingStatusData.playMode=(17);
                break;
            }
           
        }
        // Recorded only after the switch, so early returns above leave both status fields
        // unchanged.
        mLoadingLastStatus = mLoadingStatus;
        mLoadingStatus = newStatus;
        // One push after all fields are set lets the panel see the full new state at once.
        mPanelView.onLoadingStatusChanged(mLoadingStatusData);
    }
    
    /**
     * Stops all loops, marks the timer destroyed so it never ticks again, drops pending handler
     * messages and closes the formatter; stringForTime returns an empty string afterwards.
     */
    public void destory(){
        mRefreshTimer.stopRateSchedule();
        mRefreshTimer.stopProgressSchedule();
        stopSeftChangePercent();
        mRefreshTimer.destory();
        // Removes the tip and delayed-check messages so none of them runs after the controller is
        // torn down.
        this.removeAllMessage();
        // The null check lets a second call pass without closing the formatter twice.
        if (mFormatter != null) {
            mFormatter.close();
            mFormatter = null;
        }
        mFormatBuilder = null;
        
    }
    
    /**
     * Unlike destory, the timer and formatter stay usable, so loops can be started again after a
     * reset.
     */
    public void onReset(){
        mRefreshTimer.stopRateSchedule();
        mRefreshTimer.stopProgressSchedule();
        stopSeftChangePercent();
        this.removeAllMessage();
        mProgressStatusData.reset();
        mPanelView.onProgressStatusChanged(mProgressStatusData);
    }
    
   
    
    
    public int getErrorType() {
        return mUiErrorType;
    }

    public boolean getCanNotRetry() {
        return mIsCanNotRetry;
    }
    
    /**
     * True only while the error status is current; any later status change clears it.
     */
    public boolean getIsError() {
        return mLoadingStatus == STATUS_CENTER_ERROR;
    }
    
    /**
     * Removes the four tip and delayed-check message kinds from mHandler.
     */
    private void removeAllMessage(){
        mHandler.removeMessages(MSG_VIDEO_NO_DATA_TIPS);
        mHandler.removeMessages(MSG_SHOW_SNIFF_FAILED_TIPS);
        mHandler.removeMessages(MSG_UPDATE_VIDEO_LOADING_VIEW_FIRST_FRAME);
        mHandler.removeMessages(MSG_LOADING_WHEN_START_PREPARE);
    }
    
    /**
     * The mode value depends on whether the media controller is in its logo loading mode.
     */
    private int getLoadingMode(){
        return mMediaController.isQbLoadingLogoMode() ? 12
                : 11;
    }
    
    private int getLoadingErrorMode(){
        return mMediaController.isQbLoadingLogoMode() ? 15
                : 14;
    }
    
    /**
     * Converts a position in milliseconds to thousandths of the total for the seek bar.
     */
    public void setSeekBarProgress(int gestureSeekPos, int total) {
        // progress is expressed in thousandths of the duration
        int progressUnit = 1000;
        // Stays 0 when the total is 0, avoiding a division by zero, for example before the
        // duration is known.
        int pos = 0;
        if (total != 0) {

            // The long cast keeps 1000 times the position from overflowing int for long videos:
            // 3,000,000 ms times 1000 exceeds the int range. Example: 30000 of 120000 gives 250.
            pos = (int) ((long) progressUnit * gestureSeekPos / total);

        }

        setProgress(pos);
    }
    
    /**
     * Entering fullscreen re-sends the current loading state so the fullscreen panel shows it at
     * once.
     */
    public void onScreenModeChanged(int old, int newMode) {
        if (H5VideoPlayer.isFullScreen(newMode)) {
            mPanelView.onLoadingStatusChanged(mLoadingStatusData);
        }
    }

    /**
     * True only while the complete status is current; enterLoadingStatus refuses pause from that
     * status, so only play, seek, error and other statuses end it.
     */
    public boolean isVideoCompletion() {
        return mLoadingStatus == STATUS_CENTER_COMPLETE;
    }
    
}
