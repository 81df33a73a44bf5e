/*
 * Collects the statistics of one video playback and turns them into report objects. Player
 * callbacks feed it through statStartTime, statConnectTime, statOnPrepared (which calls
 * statResolution and statInfo), statOnError, statNetWorkType and the paired
 * recordRealStartTime/recordRealPlayTime calls. All timings are read from
 * SystemClock.elapsedRealtime. Free-form key/value logs go into three maps, and each map is locked
 * on itself. save() copies the fields into VideoStatQualityNew, VideoStatBaseInfo and
 * VideoStatPlayInfo, then resets everything through clearData. doRealTimeStat() copies them into a
 * VideoSrcInfo, sends it as a "videostat"/"ReportVideoSrcInfo" WUP request, and keeps the state.
 */
package com.tencent.mtt.video.internal.stat;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.jce.MTT.VideoSrcInfo;
import com.tencent.mtt.video.internal.jce.MTT.VideoSrcReportReq;
import com.tencent.mtt.video.internal.jce.MTT.VideoStatBaseInfo;
import com.tencent.mtt.video.internal.jce.MTT.VideoStatPlayInfo;
import com.tencent.mtt.video.internal.jce.MTT.VideoStatQualityNew;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.tbs.common.baseinfo.QUAUtils;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;
import com.tencent.tbs.video.export.IH5VideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One mutable record per playback. A negative number or an empty string in a field means the value
 * has not been measured yet. The constructor and clearData set the same defaults, so those two
 * methods must be changed together.
 */
public class VideoStatData {
    /**
     * The DATA_TYPE_* values are keys passed to IMediaPlayerInter.getData. Only bitrate (0),
     * container format (1) and coding format (2) are read in this class.
     */
    public static final int DATA_TYPE_BITRATE = 0;
    public static final int DATA_TYPE_CACHEFRAME_CNT = 11;
    public static final int DATA_TYPE_CODING_FORMAT = 2;
    public static final int DATA_TYPE_CONTAINER_FORMAT = 1;
    public static final int DATA_TYPE_DECODER_FRAMES = 8;
    public static final int DATA_TYPE_DECODER_NAME = 10;
    public static final int DATA_TYPE_FRAMERATE = 4;
    public static final int DATA_TYPE_IS_FLV_LIVE_STREAM = 12;
    public static final int DATA_TYPE_LAST_MINUTE_FPS = 22;
    public static final int DATA_TYPE_LAST_MINUTE_SPEED = 23;
    public static final int DATA_TYPE_META_TITLE = 3;
    public static final int DATA_TYPE_NOVIDEO_TIME = 21;
    public static final int DATA_TYPE_ROTATE_ACTION = 13;
    public static final int DATA_TYPE_SUBTITLE = 6;
    public static final int DATA_TYPE_VIDEO_ROTATE = 5;
    public static final int DATA_TYPE_VIDEO_SAR = 7;
    public static final int DATA_TYPE_VIDEO_SEEKS = 9;
    public static final int FUN_SET_PLAYBACK_RATE = 101;
    private static String TAG = "VideoStatHelper";
    private Context mContext;
    /**
     * Key to a list of values. putJavaLog appends to a key's list rather than replacing it, and
     * getExtraLog joins the lists. Every access locks this map.
     */
    public HashMap<String, ArrayList<String>> mExtraLog;
    /**
     * Key to a single value, where the last putProfileLog for a key wins. Reported as sErroInfo by
     * doRealTimeStat.
     */
    public HashMap<String, String> mProfileLog;
    /**
     * Same shape and locking as mExtraLog. Filled by putTrackLog and reported as sTrackLog.
     */
    public HashMap<String, ArrayList<String>> mTrakLog;
    /**
     * Reported as iVideoType. Neither clearData nor copy sets it, so it stays at -1 in a fresh
     * copy and keeps its value across a reset.
     */
    public int mVideoIType;
    /**
     * Set by the first statOnPrepared and cleared only by clearData, so resolution and player info
     * are captured once per playback.
     */
    private boolean hasPrepared;
    public boolean mIsFeedsAutoplay = false;

    public String mSourceUrl;
    public long mVideoId;
    public long mPlayTime;
    public long mTotalTime;
    public String mContainerFormat;
    public String mCodingFormat;
    public long mConnectTime;
    public int mResolutionX;
    public int mResolutionY;
    public int mBitRate;
    public byte mPlayerType;
    public int mErrorResult;
    public long mPlayErrorTime;
    public byte[] mTitle;
    public String mErrorSrcJumpUrl;
    public long mDownloadSize;
    public long mDownloadTime;
    public String mPlayIp;
    public int mHttpStatus;
    public int mPlayerErrorCode;
    public long mDataFlowTime;
    public String mJavaLog;
    public int mHasProxy;
    public int mNetType;
    public String mIp;
    public String mSourcePageUrl;
    public int mFrom;
    public int mSniff;
    public long mSaveTime;
    public long mStartTime;
    /**
     * Total of the finished real-play intervals in milliseconds, added to by recordRealPlayTime.
     */
    public long lPlayRealTime;
    /**
     * Start of the interval that is currently running. The value 0 means no interval is open.
     */
    public long mRealStartTime;
    /**
     * Time of the first recordRealStartTime since the last reset. doRealTimeStat measures
     * lPlayTotalTime from it.
     */
    public long mRealTotalStartTime;
    /**
     * doRealTimeStat reports nothing unless this is true. clearData sets it back to false.
     */
    public boolean mIsActive;
    long mFirstPlayTime;
    private String sTrackLog;

    public void recordRealStartTime() {
        // Opens a new interval each time it is called. An interval that is still open gets its
        // start overwritten, so the time before this call is not counted.
        this.mRealStartTime = SystemClock.elapsedRealtime();
        // Only the first start after a reset is kept as the total start, because clearData sets it
        // back to 0.
        if (this.mRealTotalStartTime <= 0) {
            this.mRealTotalStartTime = SystemClock.elapsedRealtime();
        }
    }

    public void recordRealPlayTime() {
        // Does nothing unless an interval is open. Clearing the start to 0 makes a second stop
        // without a new start a no-op. Example: start at 5000 ms and stop at 8000 ms adds 3000 to
        // lPlayRealTime.
        if (this.mRealStartTime > 0) {
            long rt = SystemClock.elapsedRealtime() - this.mRealStartTime;
            this.mRealStartTime = 0;
            this.lPlayRealTime += rt;
            LogUtils.d(TAG, "appendRealPlayTime,lPlayRealTime = " + this.lPlayRealTime);
        }
    }

    public void statStartTime(long startTime) {
        // Only the first call counts, since the field starts at -1 and clearData sets it back to
        // -1. The stored value is the elapsed-realtime clock, not the argument. The argument only
        // goes into the extra log under "startplaytime", and because it is a number turned into a
        // string it is never empty.
        if (this.mStartTime <= 0) {
            this.mStartTime = SystemClock.elapsedRealtime();
            this.putJavaLog("startplaytime", "" + startTime);
            LogUtils.d(TAG, "mStartTime : " + this.mStartTime);
        }
    }

    public void statConnectTime() {
        // Measured once: the value is -1 until computed. Example: start stamped at 10000 ms and
        // this call at 10350 ms gives 350.
        if (this.mConnectTime <= 0) {
            if (this.mStartTime > 0) {
                this.mConnectTime = SystemClock.elapsedRealtime() - this.mStartTime;
            }
            // With no start time recorded, the -1 is clamped to 0. A stored 0 still counts as "not
            // measured", so a later call after statStartTime computes the real value.
            if (this.mConnectTime <= 0) {
                this.mConnectTime = 0;
            }
            LogUtils.d(TAG, "mConnectTime : " + this.mConnectTime);
        }
    }

    public void statResolution(int resX, int resY) {
        LogUtils.d(TAG, "statResolution");
        this.mResolutionX = resX;
        this.mResolutionY = resY;
        LogUtils.d(TAG, "mResolutionX : " + this.mResolutionX);
        LogUtils.d(TAG, "mResolutionY : " + this.mResolutionY);
    }

    /**
     * Sets the "not measured" defaults that clearData restores. mPlayerErrorCode starts at 3000000
     * rather than 0.
     */
    public VideoStatData(Context context) {
        this.hasPrepared = false;
        this.mSourceUrl = "";
        this.mVideoId = -1;
        this.mPlayTime = -1;
        this.mTotalTime = -1;
        this.mContainerFormat = "";
        this.mCodingFormat = "";
        this.mConnectTime = -1;
        this.mResolutionX = -1;
        this.mResolutionY = -1;
        this.mBitRate = -1;
        this.mPlayerType = -1;
        this.mErrorResult = 0;
        this.mPlayErrorTime = -1;
        this.mTitle = new byte[0];
        this.mErrorSrcJumpUrl = "";
        this.mDownloadSize = 0;
        this.mDownloadTime = 0;
        this.mPlayIp = "";
        this.mHttpStatus = 0;
        this.mPlayerErrorCode = 3000000;
        this.mDataFlowTime = -1;
        this.mJavaLog = "";
        this.mHasProxy = -1;
        this.mNetType = -1;
        this.mIp = "";
        this.mSourcePageUrl = "";
        this.mFrom = -1;
        this.mSniff = 0;
        this.mSaveTime = -1;
        this.mStartTime = -1;
        this.lPlayRealTime = 0;
        this.sTrackLog = "";
        this.mRealStartTime = 0;
        this.mRealTotalStartTime = 0;
        this.mIsActive = false;
        this.mFirstPlayTime = -1;
        this.mExtraLog = new HashMap<String, ArrayList<String>>();
        this.mTrakLog = new HashMap<String, ArrayList<String>>();
        this.mProfileLog = new HashMap<String, String>();
        this.mVideoIType = -1;
        this.mContext = context;
    }

    private String getCurProcessName() {
        return PackageUtils.getCurrentProcessName();
    }

    /**
     * Does nothing beyond logging when no source URL is set. The mSourceUrl field therefore
     * decides whether a playback is saved at all.
     */
    public void save() {
        LogUtils.d(TAG, "save");
        if (TextUtils.isEmpty(this.mSourceUrl)) {
            LogUtils.d(TAG, "mSourceUrl:" + this.mSourceUrl);
        } else {
            // The save time is stamped and mErrorSrcJumpUrl is overwritten with the current
            // process name before the fields are copied.
            this.mSaveTime = SystemClock.elapsedRealtime();
            this.mErrorSrcJumpUrl = getCurProcessName();
            LogUtils.d(TAG, "mSourceUrl:" + this.mSourceUrl);
            LogUtils.d(TAG, "mPlayTime:" + this.mPlayTime);
            LogUtils.d(TAG, "mTotalTime:" + this.mTotalTime);
            LogUtils.d(TAG, "mVideoId:" + this.mVideoId);
            LogUtils.d(TAG, "mContainerFormat:" + this.mContainerFormat);
            LogUtils.d(TAG, "mCodingFormat:" + this.mCodingFormat);
            LogUtils.d(TAG, "mBitRate:" + this.mBitRate);
            LogUtils.d(TAG, "mResolutionX:" + this.mResolutionX);
            LogUtils.d(TAG, "mResolutionY:" + this.mResolutionY);
            LogUtils.d(TAG, "mErrorResult:" + this.mErrorResult);
            LogUtils.d(TAG, "mPlayerType:" + this.mPlayerType);
            LogUtils.d(TAG, "mPlayErrorTime:" + this.mPlayErrorTime);
            LogUtils.d(TAG, "mTitle:" + this.mTitle);
            LogUtils.d(TAG, "mErrorSrcJumpUrl:" + this.mErrorSrcJumpUrl);
            LogUtils.d(TAG, "mDownloadSize:" + this.mDownloadSize);
            LogUtils.d(TAG, "mDownloadTime:" + this.mDownloadTime);
            LogUtils.d(TAG, "mPlayIp:" + this.mPlayIp);
            LogUtils.d(TAG, "mSaveTime:" + this.mSaveTime);
            LogUtils.d(TAG, "mConnectTime:" + this.mConnectTime);
            LogUtils.d(TAG, "mNetType:" + this.mNetType);
            LogUtils.d(TAG, "mHasProxy:" + this.mHasProxy);
            LogUtils.d(TAG, "mIp:" + this.mIp);
            LogUtils.d(TAG, "mSourcePageUrl:" + this.mSourcePageUrl);
            LogUtils.d(TAG, "mSniff:" + this.mSniff);
            LogUtils.d(TAG, "mFrom:" + this.mFrom);
            LogUtils.d(TAG, "sJavaLog:" + getExtraLog());
            LogUtils.d(TAG, "mDataFlowTime:" + this.mDataFlowTime);
            LogUtils.d(TAG, "mStartTime:" + this.mStartTime);
            LogUtils.d(TAG, "mPlayerErrorCode:" + this.mPlayerErrorCode);
            LogUtils.d(TAG, "mHttpStatus:" + this.mHttpStatus);

            VideoStatQualityNew vq = new VideoStatQualityNew();
            VideoStatBaseInfo vb = new VideoStatBaseInfo();
            VideoStatPlayInfo vp = new VideoStatPlayInfo();
            vq.sPlayUrl = this.mSourceUrl;
            vq.lPlayTime = this.mPlayTime;
            vq.lTotalTime = this.mTotalTime;
            vq.lVideoId = this.mVideoId;
            vq.sContainerFormat = this.mContainerFormat;
            vq.sCodingFormat = this.mCodingFormat;
            vq.iRate = this.mBitRate;
            vq.iResolutionX = this.mResolutionX;
            vq.iResolutionY = this.mResolutionY;
            vq.iErrorCode = this.mErrorResult;
            vq.iPlayerType = this.mPlayerType;
            vq.lPlayErrorTime = this.mPlayErrorTime;
            vq.strVideoName = this.mTitle;
            vq.sErrorSrcJumpUrl = this.mErrorSrcJumpUrl;
            vq.lDownloadSize = this.mDownloadSize;
            vq.lDownloadTime = this.mDownloadTime;
            vq.sPlayIP = this.mPlayIp;
            vq.iHttpStatus = this.mHttpStatus;
            vq.iPlayerErrorCode = this.mPlayerErrorCode;
            vq.lDataFlowTime = this.mDataFlowTime;
            // The extra log must be read here, before clearData at the end of this method empties
            // the map.
            vq.sJavaLog = getExtraLog();
            vq.lConnectTime = this.mConnectTime;
            vq.lPlayStartTime = this.mStartTime;
            vb.iNetType = this.mNetType;
            vb.iProxy = this.mHasProxy;
            vb.sIp = this.mIp;
            if (!TextUtils.isEmpty(this.mSourcePageUrl)) {
                if (this.mSourcePageUrl.startsWith("qb://home"))
                    this.mSourcePageUrl = this.mSourceUrl;
                vp.sWebUrl = this.mSourcePageUrl;
            }
            vp.iSniff = this.mSniff;
            vp.iFrom = this.mFrom;
            vp.lSaveTime = this.mSaveTime;
            vp.stVideoStatQuality = vq;
            vp.videoBaseInfo = vb;

            LogUtils.d(TAG, "save finish");
            // Resets every field so that the next playback starts from the defaults.
            clearData();
        }
    }

    /**
     * Restores the constructor defaults except mContext, mVideoIType and mIsFeedsAutoplay. Each
     * map is cleared while holding the same lock its put and get methods use.
     */
    public void clearData() {
        this.mIsActive = false;
        this.hasPrepared = false;
        LogUtils.d(TAG, "clearData");
        this.mStartTime = -1;
        this.mConnectTime = -1;
        this.mResolutionX = -1;
        this.mResolutionY = -1;
        this.mBitRate = -1;
        this.mSourcePageUrl = "";
        this.mVideoId = -1;
        this.mPlayTime = -1;
        this.mTotalTime = -1;
        this.mContainerFormat = "";
        this.mCodingFormat = "";
        this.mPlayerType = -1;
        this.mErrorResult = 0;
        this.mTitle = new byte[0];
        this.mHttpStatus = 0;
        this.mDataFlowTime = -1;
        this.mPlayerErrorCode = 3000000;
        this.mJavaLog = "";
        this.mSourceUrl = "";
        this.mPlayErrorTime = -1;
        this.mErrorSrcJumpUrl = "";
        this.mHasProxy = -1;
        this.mNetType = -1;
        this.mIp = "";
        this.mFrom = -1;
        this.mSniff = 0;
        this.mDownloadSize = 0;
        this.mDownloadTime = 0;
        this.mPlayIp = "";
        this.mSaveTime = -1;
        this.lPlayRealTime = 0;
        this.mRealStartTime = 0;
        this.sTrackLog = "";
        this.mRealTotalStartTime = 0;
        synchronized (this.mExtraLog) {
            this.mExtraLog.clear();
        }
        synchronized (this.mTrakLog) {
            this.mTrakLog.clear();
        }
        synchronized (this.mProfileLog) {
            this.mProfileLog.clear();
        }
        this.mFirstPlayTime = -1;
    }

    public void statOnPrepared(IH5VideoPlayer mediaControl, IMediaPlayerInter mp, int iWidth, int iHeight,
                               IMediaPlayer.DecodeType decodeType) {
        // Runs only once per playback. Later calls are ignored until clearData resets hasPrepared.
        if (!hasPrepared) {
            hasPrepared = true;
            statResolution(iWidth, iHeight);
            statInfo(mp, decodeType);
        }
    }

    public void statInfo(IMediaPlayerInter mp, IMediaPlayer.DecodeType decodeType) {
        try {
            // A null player leaves mTotalTime as it was. A failing getDuration sets it to 0.
            if (mp != null) mTotalTime = mp.getDuration();
        } catch (Exception ex) {
            mTotalTime = 0;
            ex.printStackTrace();
        }
        // Player type stays 0 when the player is null, is of another kind, or reports an empty
        // coding format.
        byte playerType = 0;
        if (mp != null) {
            switch (mp.getPlayerType()) {
                case WONDER_PLAYER:
                    try {
                        // A bitrate that cannot be parsed leaves mBitRate at its previous value,
                        // usually -1.
                        String sRate = mp.getData(DATA_TYPE_BITRATE);
                        int rate = Integer.parseInt(sRate);
                        mBitRate = rate;
                    } catch (Throwable ex) {
                    }
                    String containerFormat = mp.getData(DATA_TYPE_CONTAINER_FORMAT);
                    mContainerFormat = containerFormat;
                    String codingFormat = mp.getData(DATA_TYPE_CODING_FORMAT);
                    mCodingFormat = codingFormat;
                    // Any non-empty coding format starts at 1. "video/avc" becomes 5 when
                    // h264IsMC, else 2 when isStageFright, else 1. "video/hevc" becomes 5 only
                    // when h265IsMC. In both of these cases decodeType must be non-null.
                    if (!TextUtils.isEmpty(codingFormat)) {
                        playerType = 1;
                        if (codingFormat.equals("video/avc")) {
                            if (decodeType.h264IsMC()) playerType = 5;
                            else if (decodeType.isStageFright()) playerType = 2;
                            else playerType = 1;
                        } else if (codingFormat.equals("video/hevc")) {
                            if (decodeType.h265IsMC()) playerType = 5;
                        }
                    }
                    break;
                case SYSTEM_PLAYER:
                    // The system player is always reported as 3, and no format data is read for
                    // it.
                    playerType = (byte) 3;
                    break;
            }
        }
        this.mPlayerType = playerType;
    }

    /**
     * mediaControl must be non-null, because the error time is taken from its current playback
     * position.
     */
    public void statOnError(IH5VideoPlayer mediaControl, IMediaPlayerInter mp, int errorCode, int httpStatus, String extra) {
        mPlayerErrorCode = errorCode;
        mHttpStatus = httpStatus;
        mPlayErrorTime = mediaControl.getCurrentPosition();
    }

    public void putJavaLog(String key, int value) {
        // The string form of an int is never empty, so this overload always records a value.
        String sValue = String.valueOf(value);
        this.putJavaLog(key, sValue);
    }

    public boolean hasJavaLog(String key) {
        // Returns true only for a non-empty key whose list holds at least one value.
        boolean hasLog = false;
        if (!TextUtils.isEmpty(key)) {
            synchronized (this.mExtraLog) {
                ArrayList<String> value = this.mExtraLog.get(key);
                if (value != null) {
                    if (value.size() > 0) hasLog = true;
                }
            }
        }
        return hasLog;
    }

    /**
     * Removes every value stored under the key. Empty keys are ignored.
     */
    public void removeJavaLog(String key) {
        if (!TextUtils.isEmpty(key)) {
            synchronized (this.mExtraLog) {
                this.mExtraLog.remove(key);
            }
        }
    }

    public void putJavaLog(String key, String value) {
        // Empty or null values are dropped, and the key is not checked. The lock taken here is
        // what putKeyToMap relies on.
        if (!TextUtils.isEmpty(value)) {
            synchronized (this.mExtraLog) {
                this.putKeyToMap(this.mExtraLog, key, value);
            }
        }
    }

    public void putTrackLog(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            synchronized (this.mTrakLog) {
                this.putKeyToMap(this.mTrakLog, key, value);
            }
        }
    }

    public void putProfileLog(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            synchronized (this.mProfileLog) {
                this.putKeyToProfileMap(this.mProfileLog, key, value);
            }
        }
    }

    /**
     * Callers must hold the map's lock. Duplicates are kept, and values stay in the order they
     * were added.
     */
    public void putKeyToMap(HashMap<String, ArrayList<String>> map, String key, String value) {
        ArrayList<String> array = map.get(key);
        if (array == null) array = new ArrayList<String>();
        array.add(value);
        map.put(key, array);
    }

    /**
     * Callers must hold the map's lock. Overwrites any earlier value for the key.
     */
    public void putKeyToProfileMap(HashMap<String, String> map, String key, String value) {
        String oldvalue = map.get(key);
        map.put(key, value);
    }

    public String getExtraLog() {
        synchronized (this.mExtraLog) {
            return this.getStringFromMap(this.mExtraLog);
        }
    }

    public String getTrakLog() {
        synchronized (this.mTrakLog) {
            return this.getStringFromMap(this.mTrakLog);
        }
    }

    public String getProfileLog()  {
        synchronized (this.mProfileLog) {
            return this.getStringFromProfileMap(this.mProfileLog);
        }
    }

    // Joins entries as key=v1-v2&key2=...
    String getStringFromMap(HashMap<String, ArrayList<String>> map) {
        // An empty map returns "" before any trimming, so the builder is non-empty in every later
        // deleteCharAt.
        if (map.isEmpty()) return "";
        final StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
                String key = entry.getKey();
                sb.append(key).append("=");
                ArrayList<String> value = entry.getValue();
                if (value != null && value.size() > 0) {
                    for (String item : value)
                        if (!TextUtils.isEmpty(item)) sb.append(item).append("-");
                }
                try {
                    // Removes the trailing "-" after the last value. For a key with no non-empty
                    // values it removes the "=" instead, so {c:[]} gives "c".
                    int location = sb.length() - 1;
                    if (location >= 0) sb.deleteCharAt(location);
                } catch (StringIndexOutOfBoundsException strEx) {
                }
                sb.append("&");
            }
            try {
                // Removes the final "&" joining the entries.
                int location = sb.length() - 1;
                if (location >= 0) sb.deleteCharAt(location);
            } catch (StringIndexOutOfBoundsException strEx) {
            }
        } catch (Exception ex) {
            // On an unexpected failure the exception message is appended to the partial text
            // instead of being thrown.
            sb.append(ex.getMessage());
        }
        return sb.toString();
    }

    /**
     * Example: {x:1, y:2} gives "x=1&y=2". A null value is written as "null". On failure the
     * exception message is appended.
     */
    String getStringFromProfileMap(HashMap<String, String> map) {
        if (map.isEmpty()) return "";
        final StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                sb.append(key).append("=");
                String value = entry.getValue();
                sb.append(value);
                sb.append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
        } catch (Exception ex) {
            sb.append(ex.getMessage());
        }
        return sb.toString();
    }

    /**
     * Copies the scalar fields of the report. The copy gets new empty log maps, real-time counters
     * at 0, hasPrepared false, mFirstPlayTime and mVideoIType -1, and mIsFeedsAutoplay false.
     * mTitle refers to the same array as the original.
     */
    public VideoStatData copy() {
        VideoStatData statHelper = new VideoStatData(mContext);
        statHelper.mIsActive = this.mIsActive;
        statHelper.mStartTime = this.mStartTime;
        statHelper.mConnectTime = this.mConnectTime;
        statHelper.mResolutionX = this.mResolutionX;
        statHelper.mResolutionY = this.mResolutionY;
        statHelper.mBitRate = this.mBitRate;
        statHelper.mSourcePageUrl = this.mSourcePageUrl;
        statHelper.mVideoId = this.mVideoId;
        statHelper.mPlayTime = this.mPlayTime;
        statHelper.mTotalTime = this.mTotalTime;
        statHelper.mContainerFormat = this.mContainerFormat;
        statHelper.mCodingFormat = this.mCodingFormat;
        statHelper.mPlayerType = this.mPlayerType;
        statHelper.mErrorResult = this.mErrorResult;
        statHelper.mTitle = this.mTitle;
        statHelper.mSourceUrl = this.mSourceUrl;
        statHelper.mPlayErrorTime = this.mPlayErrorTime;
        statHelper.mErrorSrcJumpUrl = this.mErrorSrcJumpUrl;
        statHelper.mHasProxy = this.mHasProxy;
        statHelper.mNetType = this.mNetType;
        statHelper.mIp = this.mIp;
        statHelper.mFrom = this.mFrom;
        statHelper.mSniff = this.mSniff;
        statHelper.mHttpStatus = this.mHttpStatus;
        statHelper.mDataFlowTime = this.mDataFlowTime;
        statHelper.mPlayerErrorCode = this.mPlayerErrorCode;
        statHelper.mJavaLog = this.mJavaLog;
        statHelper.mDownloadSize = this.mDownloadSize;
        statHelper.mDownloadTime = this.mDownloadTime;
        statHelper.mPlayIp = this.mPlayIp;
        statHelper.mSaveTime = this.mSaveTime;
        return statHelper;
    }

    /**
     * Returns false and sends nothing when the record is not active. Unlike save it does not reset
     * the state, so repeated calls report growing totals.
     */
    public boolean doRealTimeStat(long firstPlayTime) {
        if (!mIsActive) {
            return false;
        }
        mFirstPlayTime = firstPlayTime;
        // mSaveTime is overwritten on every call.
        mSaveTime = SystemClock.elapsedRealtime();
        VideoSrcInfo videoSrcInfo = new VideoSrcInfo();
        videoSrcInfo.iErrorCode = mErrorResult;
        videoSrcInfo.iPlayerType = mPlayerType;
        videoSrcInfo.iRate = mBitRate;
        videoSrcInfo.iResolutionX = mResolutionX;
        videoSrcInfo.iResolutionY = mResolutionY;
        videoSrcInfo.iSniff = mSniff;
        videoSrcInfo.lConnectTime = mConnectTime;
        videoSrcInfo.lTotalTime = mTotalTime;
        videoSrcInfo.lVideoId = mVideoId;
        videoSrcInfo.sCodingFormat = mCodingFormat;
        videoSrcInfo.sContainerFormat = mContainerFormat;
        videoSrcInfo.sPlayIP = mPlayIp;
        videoSrcInfo.sSrcUrl = mSourceUrl;
        videoSrcInfo.strVideoName = mTitle;
        videoSrcInfo.sPackageName = getCurProcessName();
        if (!TextUtils.isEmpty(mSourcePageUrl)) {
            if (mSourcePageUrl.startsWith("qb://home"))
                mSourcePageUrl = mSourceUrl;
        }
        videoSrcInfo.sWebUrl = mSourcePageUrl != null ? mSourcePageUrl : "";
        videoSrcInfo.sJavaLog = getExtraLog();
        videoSrcInfo.iHttpStatus = mHttpStatus;
        videoSrcInfo.iPlayerErrorCode = mPlayerErrorCode;
        videoSrcInfo.lDataFlowTime = mDataFlowTime;
        videoSrcInfo.lPlayRealTime = lPlayRealTime;
        // Wall time since the first recordRealStartTime, including pauses. lPlayRealTime holds
        // only the counted play intervals.
        videoSrcInfo.lPlayTotalTime = SystemClock.elapsedRealtime() - mRealTotalStartTime;
        LogUtils.d(TAG, "RealPlayTime,lPlayRealTime = " + lPlayRealTime + ",lPlayTotalTime:" + videoSrcInfo.lPlayTotalTime);
        // firstPlayTime must come from the elapsed-realtime clock for this difference to mean
        // anything. Example: 20000 passed in at 50000 ms now gives 30000.
        videoSrcInfo.lStattisticTime = SystemClock.elapsedRealtime() - mFirstPlayTime;
        videoSrcInfo.sTrackLog = getTrakLog();
        videoSrcInfo.sErroInfo = getProfileLog();
        videoSrcInfo.iFrom = mFrom;
        videoSrcInfo.iProxy = mHasProxy;
        videoSrcInfo.iNetType = mNetType;
        videoSrcInfo.lPlayErrorTime = mPlayErrorTime;
        videoSrcInfo.lDownloadSize = mDownloadSize;
        videoSrcInfo.lDownloadTime = mDownloadTime;
        videoSrcInfo.lPlayStartTime = mStartTime;
        videoSrcInfo.lSaveTime = mSaveTime;
        videoSrcInfo.sUpgradeQua = QUAUtils.getQUA2_V3();
        videoSrcInfo.iVideoType = mVideoIType;
        videoSrcInfo.bAutoPlay = mIsFeedsAutoplay;

        VideoSrcReportReq videoSrcReportReq = new VideoSrcReportReq();
        videoSrcReportReq.sIp = mIp;
        videoSrcReportReq.stVideoSrcInfo = videoSrcInfo;
        // The GUID is sent as a one-byte array.
        videoSrcReportReq.sGUID = new byte[1];
        WUPRequest wupRequest = new WUPRequest("videostat", "ReportVideoSrcInfo");
        wupRequest.put("stVideoSrcReportReq", videoSrcReportReq);
        // The request is handed to WUPTaskProxy.send, and true is returned once it has been handed
        // over.
        WUPTaskProxy.send(wupRequest);
        LogUtils.d(TAG, "ReportVideoSrcInfo");
        return true;
    }

    public void statNetWorkType() {
        // Codes: 0 for wifi, 4 for 4G, 1 for 3G, 2 for any other connected network, 3 when not
        // connected. Wifi is checked first, so it wins if several modes report true.
        int netType = 3;
        VideoNetworkStatus networkStatus = VideoNetworkStatus.getInstance();
        if (networkStatus.isNetworkConnected()) {
            if (networkStatus.isWifiMode())
                netType = 0;
            else if (networkStatus.is4GMode())
                netType = 4;
            else if (networkStatus.is3GMode())
                netType = 1;
            else
                netType = 2;
        }
        this.mNetType = netType;
    }

}
