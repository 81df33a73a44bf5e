/*
 * Gathers playback statistics for one live stream played by an H5VideoPlayer and sends them in a
 * WUP request built around a CircleLivePlayerLogInfo. statOnPrepared turns reporting on only for
 * live streams whose web page URL is in the domain list. It records resolution and decode type and
 * queues the first report 5 seconds later; after that, a main-looper handler reports again every
 * mReportInterval for as long as the player is playing. onPause, onReset and onError each send one
 * report tagged with their status, then cancel the timer, the CPU monitor and the performance
 * sampler. The player callbacks onStartPlay, onVideoStartShowing, onStart and onPause feed the
 * first-frame time and the accumulated play time that reportData reads.
 */
package com.tencent.mtt.video.internal.stat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;
import com.tencent.mtt.video.internal.engine.CpuUsageMonitor;
import com.tencent.mtt.video.internal.engine.ICpuUsageObserver;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.jce.circle.CircleLivePlayerLogInfo;
import com.tencent.mtt.video.internal.jce.circle.ReportPlayerLogRequest;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.tbs.common.baseinfo.DomainListDataProvider;
import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.tbs.video.export.IH5VideoPlayer;

public class VideoLiveStatData implements ICpuUsageObserver {

    private static final String TAG = "VideoLiveStatData";

    /**
     * Cloud switch key whose value, read in the constructor, replaces the default report interval.
     */
    public static final String VIDEO_LIVE_REPORT_TIME_INTERNAL = "VIDEO_LIVE_REPORT_TIME_INTERNAL";

    private static final int MSG_REPORT_STAT_DATA = 1;

    /**
     * The four report types are turned into a live status code by getPlayerStatus.
     */
    private static final int REPORT_TYPE_PLAYING = 1;
    private static final int REPORT_TYPE_PAUSE = 2;
    private static final int REPORT_TYPE_ERROR = 3;
    private static final int REPORT_TYPE_EXIT = 4;

    public String sContainerFormat = "";// 容器格式
    public String sCodingFormat = "";// 流编码格式 mediaformat
    public int iResolutionX = 0;// 视频宽
    public int iResolutionY = 0;// 视频高
    public int iDownloadSpeed = 0;// 当前下载速度
    public int sStreamRate = 0; // 流码率
    public int iNetType = 0;// 网络类型 0：无网络 1：WIFI 2：2G 3：3G 4：4G
    public String sBuildDisplay = "";// 系统，设备信息
    public int iDecType = 0;// 解码方式 0：无解码 1：软解 2：硬解StagFright 3：系统播放器 5：MediaCodec
    public long lStartTime = 0;// 请求开始时间
    public int iCacheFrameNumber = 0;// 缓存帧数
    public int iDecFps = 0;// 应用端解码速度fps
    public int iFirstFrameTime = 0;// 首帧加载时间 单位：ms
    public int iLagTime = 0;// 卡顿时间
    public int iPlayerErrorCode = 0;
    public int iShowTime = 0;// 累计播放时长 单位：ms
    public long iLiveTime = 0;// 直播开始时间 单位：ms
    public String sJavaLog = "";
    public String sErrorInfo = "";
    public String sWebUrl = "";// 网页地址
    public String sVideoUrl = "";// 视频地址

    /**
     * Gate for all reporting; reportData does nothing while false, and onStart does not schedule.
     */
    private boolean mEnableReport;

    /**
     * Set only when reporting is enabled, and never cleared, so after onReset or onError this
     * instance does not report again.
     */
    private boolean hasPrepared = false;

    public String sCdnNode = "";

    Handler mHandler = null;
    H5VideoPlayer mVideoPlayer = null;
    /**
     * Elapsed-realtime of the latest onStartPlay; -1 means playback has not started, which keeps
     * statFirstFrameTime from measuring.
     */
    private long mStartPlayTime = -1;
    /**
     * Default 5 * 60 * 1000 = 300,000 ms between periodic reports.
     */
    int mReportInterval = 5 * 60 * 1000;

    /**
     * Elapsed-realtime at which the current play segment began; 0 means no open segment.
     */
    private long mRealStartTime;

    public VideoLiveStatData(Context appContext, H5VideoPlayer player) {

        mVideoPlayer = player;
        mReportInterval = VideoSettingManager.getInstance().getCloudSwitch(VIDEO_LIVE_REPORT_TIME_INTERNAL, mReportInterval);
        LogUtils.d(TAG, "mReportInterval:" + mReportInterval);

        // Bound to the main looper, so periodic reports run on the main thread whatever thread
        // scheduled them.
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_REPORT_STAT_DATA:

                        // The chain re-arms only while the player is playing; otherwise it stops
                        // until scheduleReport is called again, for example from onStart.
                        if (mVideoPlayer.isPlaying()) {
                            reportData(mVideoPlayer, REPORT_TYPE_PLAYING);
                            scheduleReport(mReportInterval);
                        }

                        break;

                    default:
                        break;
                }
            }
        };

        mWdpPerformaceSimpler = new WdpPerformaceSimpler(mVideoPlayer);
    }

    /**
     * Sends the pause status, stops the periodic machinery, then closes the play segment so its
     * duration is added to iShowTime.
     */
    public void onPause() {
        reportData(mVideoPlayer, REPORT_TYPE_PAUSE);
        stopScheduleReport();
        recordRealPlayTime();
    }

    /**
     * Opens a new play segment and resumes periodic reports, but only once statOnPrepared has
     * enabled reporting.
     */
    public void onStart() {
        if (mEnableReport) {
            recordRealStartTime();
            scheduleReport(mReportInterval);

        }
    }

    /**
     * Derives iDecType from the player type and the codec MIME string. Example: a WONDER_PLAYER
     * with "video/avc", h264IsMC() false and isStageFright() true gives 2. Hevc without MediaCodec
     * stays 1, an empty coding format gives 0, and a null player leaves 0. dt is dereferenced only
     * in the avc and hevc branches.
     */
    public void statInfo(IMediaPlayerInter p, IMediaPlayer.DecodeType dt) {
        int iDecType = 0;

        if (p != null) {
            // 1：容器格式
            String containerFormat = p.getData(1);
            sContainerFormat = containerFormat;

            // 2：编码格式
            String codingFormat = p.getData(2);
            sCodingFormat = codingFormat;

            switch (p.getPlayerType()) {
                case WONDER_PLAYER:
                    if (!TextUtils.isEmpty(codingFormat)) {
                        iDecType = 1;
                        if (codingFormat.equals("video/avc")) {
                            if (dt.h264IsMC()) {
                                iDecType = 5;
                            } else {
                                iDecType = !dt.isStageFright() ? 1 : 2;
                            }
                        } else if (codingFormat.equals("video/hevc")) {
                            if (dt.h265IsMC()) {
                                iDecType = 5;
                            }
                        }
                    }
                    break;
                case SYSTEM_PLAYER:
                    iDecType = 3;
                    break;
                default:
                    break;
            }
        }

        this.iDecType = iDecType;
    }

    /**
     * If reporting is not enabled, hasPrepared stays false, so a later call checks the conditions
     * again. Once it succeeds, later calls are ignored.
     */
    public void statOnPrepared(IH5VideoPlayer mediaControl, IMediaPlayerInter p, int w, int h, IMediaPlayer.DecodeType dt) {
        if (!hasPrepared) {

            mEnableReport = mVideoPlayer.isLiveStreaming() && DomainListDataProvider.getVideoInstance().isUrlInDomainList(TbsBaseModuleShell.REQ_SRC_TBS_VIDEO,
                    191, mVideoPlayer.getWebUrl());

            if (mEnableReport) {
                hasPrepared = true;

                iResolutionX = w;
                iResolutionY = h;
                statInfo(p, dt);

                // The first report is sent 5,000 ms after prepare instead of after the full
                // interval.
                scheduleReport(5000);
            }
        }
    }

    /**
     * The value is computed once; a later call keeps the first positive result. Example:
     * onStartPlay at 10,000 ms and the first frame at 10,850 ms give 850. A zero or negative
     * difference is stored as 0, so the next call can try again.
     */
    public void statFirstFrameTime() {
        if (iFirstFrameTime <= 0) {
            if (mStartPlayTime > 0) {
                iFirstFrameTime = (int) (SystemClock.elapsedRealtime() - mStartPlayTime);
            }

            if (iFirstFrameTime <= 0) {
                iFirstFrameTime = 0;
            }
        }
    }

    /**
     * iLiveTime is set only on the first start, while mRealStartTime is reset for every segment.
     */
    public void recordRealStartTime() {
        mRealStartTime = SystemClock.elapsedRealtime();
        if (iLiveTime <= 0) {
            iLiveTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Example: a segment from 20,000 to 32,500 ms adds 12,500 to iShowTime. Zeroing mRealStartTime
     * stops a segment from being counted twice when onPause and the exit report both call this.
     */
    public void recordRealPlayTime() {
        if (mRealStartTime > 0) {
            long dur = SystemClock.elapsedRealtime() - mRealStartTime;
            mRealStartTime = 0;
            iShowTime += dur;
        }
    }

    /**
     * Checks are ordered Wi-Fi, 4G, 3G, and any other connected state counts as 2G; no connection
     * gives 0.
     */
    public void setNetWorkType() {
        //0：无网络 1：WIFI 2：2G 3：3G 4：4G
        int iNetType = 0;
        if (VideoNetworkStatus.getInstance().isNetworkConnected()) {
            if (VideoNetworkStatus.getInstance().isWifiMode()) {
                iNetType = 1;
            } else if (VideoNetworkStatus.getInstance().is4GMode()) {
                iNetType = 4;
            } else if (VideoNetworkStatus.getInstance().is3GMode()) {
                iNetType = 3;
            } else {
                iNetType = 2;
            }
        }
        this.iNetType = iNetType;
    }

    /**
     * Pause maps to 2, error to 4 and exit to 3. For a periodic report, a nonzero iPlayerErrorCode
     * gives 4, playing gives 1 and anything else gives 0.
     */
    public int getPlayerStatus(boolean isPlaying, int type) {
        int iLiveStatus = 0;
        if (type == REPORT_TYPE_PAUSE) {
            iLiveStatus = 2;
        } else if (type == REPORT_TYPE_ERROR) {
            iLiveStatus = 4;
        } else if (type == REPORT_TYPE_EXIT) {
            iLiveStatus = 3;
        } else {
            if (iPlayerErrorCode != 0) {// 异常退出会有错误码
                iLiveStatus = 4;
            } else if (isPlaying) {
                iLiveStatus = 1;
            } else {
                iLiveStatus = 0;
            }
        }

        return iLiveStatus;
    }

    private void printData(CircleLivePlayerLogInfo logInfo) {
        LogUtils.d(TAG, "iCacheFrameNumber:" + logInfo.iCacheFrameNumber);
        LogUtils.d(TAG, "iDecFps:" + logInfo.iDecFps);
        LogUtils.d(TAG, "iDecType:" + logInfo.iDecType);
        LogUtils.d(TAG, "iDownloadSpeed:" + logInfo.iDownloadSpeed);
        LogUtils.d(TAG, "iFirstFrameTime:" + logInfo.iFirstFrameTime);
        LogUtils.d(TAG, "iLagTime:" + logInfo.iLagTime);
        LogUtils.d(TAG, "iLiveStatus:" + logInfo.iLiveStatus);
        LogUtils.d(TAG, "iLiveTime:" + logInfo.iLiveTime);
        LogUtils.d(TAG, "iNetType:" + logInfo.iNetType);
        LogUtils.d(TAG, "iPlayerErrorCode:" + logInfo.iPlayerErrorCode);
        LogUtils.d(TAG, "iResolutionX:" + logInfo.iResolutionX);
        LogUtils.d(TAG, "iResolutionY:" + logInfo.iResolutionY);
        LogUtils.d(TAG, "iShowTime:" + logInfo.iShowTime);
        LogUtils.d(TAG, "iStreamRate:" + logInfo.iStreamRate);
        LogUtils.d(TAG, "sBuildDisplay:" + logInfo.sBuildDisplay);
        LogUtils.d(TAG, "sErrorInfo:" + logInfo.sErrorInfo);
        LogUtils.d(TAG, "sCodingFormat:" + logInfo.sCodingFormat);
        LogUtils.d(TAG, "sJavaLog:" + logInfo.sJavaLog);
        LogUtils.d(TAG, "sVideoUrl:" + logInfo.sVideoUrl);
        LogUtils.d(TAG, "sWebUrl:" + logInfo.sWebUrl);
        LogUtils.d(TAG, "sContainerFormat:" + logInfo.sContainerFormat);
        LogUtils.d(TAG, "lStartTime:" + logInfo.lStartTime);
        LogUtils.d(TAG, "sCdnNode:" + logInfo.sCdnNode);
        LogUtils.d(TAG, "iAppCpu:" + logInfo.iAppCpu);
        LogUtils.d(TAG, "iGlobalCpu:" + logInfo.iGlobalCpu);
        LogUtils.d(TAG, "iEncFps:" + logInfo.iEncFps);
    }

    WdpPerformaceSimpler mWdpPerformaceSimpler = null;

    /**
     * Builds a fresh request on every call from the current field values; when reporting is
     * disabled, nothing is built or sent.
     */
    void reportData(H5VideoPlayer mPlayer, int type) {
        if (mEnableReport) {
            ReportPlayerLogRequest req = new ReportPlayerLogRequest();
            WUPRequest request = new WUPRequest("circleLiveStat", "reportPlayerLogInfo");

            CircleLivePlayerLogInfo logInfo = new CircleLivePlayerLogInfo();
            logInfo.iDecType = iDecType;
            logInfo.iFirstFrameTime = iFirstFrameTime;
            logInfo.iLiveStatus = getPlayerStatus(mPlayer.isPlaying(), type);
            logInfo.iNetType = iNetType;
            logInfo.iPlayerErrorCode = iPlayerErrorCode;
            logInfo.iResolutionX = iResolutionX;
            logInfo.iResolutionY = iResolutionY;

            // Total play time and live duration are sent only in the exit report, converted from
            // ms to whole seconds. Example: an iShowTime of 125,400 ms is sent as 125.
            if (type == REPORT_TYPE_EXIT) {
                recordRealPlayTime();
                logInfo.iShowTime = iShowTime / 1000;
                if (iLiveTime > 0) {
                    logInfo.iLiveTime = (int) ((SystemClock.elapsedRealtime() - iLiveTime) / 1000);
                }
            }

            logInfo.sBuildDisplay = sBuildDisplay;
            logInfo.sErrorInfo = sErrorInfo;
            logInfo.sCodingFormat = sCodingFormat;
            logInfo.sJavaLog = sJavaLog;

            logInfo.sVideoUrl = sVideoUrl;
            logInfo.sWebUrl = sWebUrl;
            logInfo.sContainerFormat = sContainerFormat;
            logInfo.lStartTime = lStartTime;
            logInfo.sCdnNode = sCdnNode;

            // [0]：总体CPU占用率 [1]：应用CPU占用率
            int[] cpuUsage = {0, 0};
            CpuUsageMonitor.getInstance().getCpuUsage(cpuUsage);
            logInfo.iGlobalCpu = cpuUsage[0];
            logInfo.iAppCpu = cpuUsage[1];

            // The sampler values are sent as returned, except the download figure is divided by
            // 1024 and the frame figure by 1000.
            logInfo.iCacheFrameNumber = mWdpPerformaceSimpler.getData(11);
            logInfo.iDecFps = mWdpPerformaceSimpler.getData(22);
            logInfo.iDownloadSpeed = mWdpPerformaceSimpler.getData(23) / 1024;

            logInfo.iStreamRate = 0; // 码率暂时没有
            logInfo.iEncFps = mWdpPerformaceSimpler.getData(4) / 1000;// 用播放器下载帧

            logInfo.iLagTime = mWdpPerformaceSimpler.getData(21);

            printData(logInfo);

            req.stLogInfo = logInfo;

            request.put("stReq", req);
            request.setClassLoader(getClass().getClassLoader());// 反序列化必须知道类加载器
            WUPTaskProxy.send(request);
        }
    }

    /**
     * The exit report includes the total play time, so it is sent before reporting is turned off.
     */
    public void onReset() {
        reportData(mVideoPlayer, REPORT_TYPE_EXIT);
        stopScheduleReport();
        mEnableReport = false;
    }

    /**
     * Sends the error status, then stops the timers and sampling and disables reporting for this
     * instance.
     */
    public void onError() {
        reportData(mVideoPlayer, REPORT_TYPE_ERROR);
        stopScheduleReport();
        mEnableReport = false;
    }

    /**
     * Cancels any pending periodic report and releases this observer from the CPU monitor, so the
     * monitor no longer holds it.
     */
    private void stopScheduleReport() {
        mHandler.removeMessages(MSG_REPORT_STAT_DATA);
        CpuUsageMonitor.getInstance().reqStopMonitor(this);

        mWdpPerformaceSimpler.stopSampleData();
    }

    /**
     * The hasMessages check keeps at most one report pending, so repeated onStart calls do not
     * stack timers. The CPU monitor and the sampler are still asked to start on every call.
     */
    private void scheduleReport(int delay) {
        if (!mHandler.hasMessages(MSG_REPORT_STAT_DATA)) {
            mHandler.sendEmptyMessageDelayed(MSG_REPORT_STAT_DATA, delay);
        }

        CpuUsageMonitor.getInstance().reqStartMonitor(this);

        mWdpPerformaceSimpler.startSampleData();
    }

    /**
     * Overwritten on every start, but statFirstFrameTime measures from it only until a positive
     * first-frame time has been stored.
     */
    public void onStartPlay() {
        // 每次开始播放
        mStartPlayTime = SystemClock.elapsedRealtime();
    }

    /**
     * A first frame that arrives before onStartPlay is ignored.
     */
    public void onVideoStartShowing() {
        if (mStartPlayTime > 0) {
            statFirstFrameTime();
        }
    }
}
