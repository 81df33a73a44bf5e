/*
 * Samples live-stream playback quality on a repeating Handler message: once sampling starts, the
 * first sample fires after 2 seconds and the next ones every mSampleInerval ms (60000 unless a
 * cloud switch overrides it). Each sample works out the decoded frame rate since the previous
 * sample and saves how long video data was missing in that window. onNoVideoData and
 * onVideoHaveData open and close no-data intervals, but only after startSampleData has set
 * startStatisticTimeForNoData. getData serves the saved values for modes 21 and 22 and passes
 * other modes to the player, and stopSampleData cancels the loop and sets every counter back to
 * its initial value.
 */
package com.tencent.mtt.video.internal.stat;

import android.os.Handler;
import android.os.Message;

import com.evlabex.tencent.common.utils.StringUtils;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;

public class WdpPerformaceSimpler {
    private static final String TAG = "WdpPerformaceSimpler";
    protected static final int MSG_SMAPLE_DATA = 1;
    /**
     * Time of the previous frame-count sample; -1 means there is no baseline yet, so the next
     * recordLastMinuteFps only records one.
     */
    private long startStatisticTimeForFps = -1;
    private long noVideoStartTime = -1;
    private long noVideoTotalTime = 0;
    /**
     * noVideoTotalTime as saved at the last sample tick; this, not the running total, is what
     * getData(21) returns.
     */
    private long lastMinuteNoVideoTime = 0;
    private int lastMinuteFps = -1;
    private int lastDecodedFrameCnt = 0;
    private H5VideoPlayer mVideoPlayer;
    Handler mHandler = null;
    int mSampleInerval = 60 * 1000;
    /**
     * Start time of sampling in epoch seconds; while it is -1, the no-data callbacks record
     * nothing.
     */
    private int startStatisticTimeForNoData = -1;

    public WdpPerformaceSimpler(H5VideoPlayer mVideoPlayer) {
        super();
        this.mVideoPlayer = mVideoPlayer;

        mSampleInerval = VideoSettingManager.getInstance().getCloudSwitch("WDP_SAMPLE_INTERVAL", mSampleInerval);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SMAPLE_DATA: {
                        livingStatistic();
                        // Posting the message again after each sample keeps the loop running until
                        // stopSampleData removes the pending message.
                        mHandler.sendEmptyMessageDelayed(MSG_SMAPLE_DATA, mSampleInerval);
                        break;
                    }

                    default:
                        break;
                }
            }
        };
    }

    public void startSampleData() {
        recordLastMinuteFps();
        startStatisticTimeForNoData = (int) (System.currentTimeMillis() / 1000);
        // Without this check, a second onPrepared would start a second loop running in parallel.
        if (!mHandler.hasMessages(MSG_SMAPLE_DATA)) {
            mHandler.sendEmptyMessageDelayed(MSG_SMAPLE_DATA, 2000);
        }
    }

    public int getData(int mode) {
        int result;
        switch (mode) {
            case 21:
                result = (int) lastMinuteNoVideoTime;
                break;
            case 22:
                // No rate yet but a baseline exists: a rate is computed on demand from the frames
                // decoded since that baseline.
                if (lastMinuteFps <= 0 && startStatisticTimeForFps > 0) {
                    recordLastMinuteFps();
                    result = lastMinuteFps;
                } else {
                    result = lastMinuteFps;
                }
                break;
            default:
                result = StringUtils.parseInt(mVideoPlayer.getData(mode), 0);
                break;
        }
        return result;
    }

    public void onPrepared() {
        if (this.mVideoPlayer.isLiveStreaming()) {
            startSampleData();
        }
    }

    public void onNoVideoData() {
        if (this.mVideoPlayer.isLiveStreaming() && startStatisticTimeForNoData > 0) {
            noVideoStartTime = System.currentTimeMillis();
        }
    }

    public void onVideoHaveData() {
        if (this.mVideoPlayer.isLiveStreaming() && startStatisticTimeForNoData > 0) {
            long curTime = System.currentTimeMillis();
            if (noVideoStartTime > 0 && (curTime > noVideoStartTime)) {
                // Closes an open interval and adds 1500 ms on top of the measured gap: a gap from
                // 10000 to 12000 adds 3500.
                noVideoTotalTime += (curTime - noVideoStartTime) + 1500;
                noVideoStartTime = -1;
            }
        }
    }

    private void livingStatistic() {
        if (this.mVideoPlayer.isLiveStreaming()) {
            recordWaitingTime();
            recordLastMinuteFps();
            // The total starts again at zero for each window.
            noVideoTotalTime = 0;
        }
    }

    private void recordWaitingTime() {
        if (this.mVideoPlayer.isLiveStreaming()) {
            long curTime = System.currentTimeMillis();
            if (noVideoStartTime > 0) {
                // An interval still open at tick time is split: this window counts it up to now,
                // and it restarts at now so the rest counts toward the next window.
                noVideoTotalTime += (curTime - noVideoStartTime);
                noVideoStartTime = curTime;
            }
            lastMinuteNoVideoTime = noVideoTotalTime;
        }
    }

    private void recordLastMinuteFps() {
        int curFrameCnt = getCurrentDecodedFrameCnt();
        long curTime = System.currentTimeMillis();
        if (startStatisticTimeForFps > 0) {
            int duration = (int) (curTime - startStatisticTimeForFps);
            if (duration > 0) {
                // Integer rate from the frame delta: 1500 frames over 60000 ms gives
                // 1500*1000/60000 = 25; fractions are dropped.
                lastMinuteFps = (curFrameCnt - lastDecodedFrameCnt) * 1000 / duration;
            }
        }

        lastDecodedFrameCnt = curFrameCnt;
        startStatisticTimeForFps = curTime;
    }

    private int getCurrentDecodedFrameCnt() {
        return StringUtils.parseInt(mVideoPlayer.getData(8), lastDecodedFrameCnt);
    }

    public void stopSampleData() {
        mHandler.removeMessages(MSG_SMAPLE_DATA);

        // With this back at -1, onNoVideoData and onVideoHaveData do nothing until startSampleData
        // runs again.
        startStatisticTimeForNoData = -1;
        noVideoStartTime = -1;
        noVideoTotalTime = 0;
        lastMinuteNoVideoTime = 0;
        lastMinuteFps = -1;
        lastDecodedFrameCnt = 0;
        startStatisticTimeForFps = -1;
    }
}
