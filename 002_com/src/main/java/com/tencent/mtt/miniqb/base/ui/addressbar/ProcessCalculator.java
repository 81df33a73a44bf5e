/*
 * Simulates page-load progress as a percentage that grows with elapsed time, and drives a
 * ProcessBarView from it. Callers move a status (loading, first part finished, normal, uploading)
 * through enterStatus or setProgress, and each change sets the internal loading state and a rate
 * in percent per millisecond, then calls refreshUI. refreshUI advances the percentage, converts it
 * to pixels with the width the view supplies, moves a highlight, invalidates the view and, unless
 * the loading state is finished, schedules itself again on the main thread every mRefreshTime ms.
 * The nested FinishTimeGenerator keeps recent phase durations, and its predictions set how fast
 * the first two parts run.
 */
package com.tencent.mtt.miniqb.base.ui.addressbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.evlabex.tencent.common.http.Apn;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

public class ProcessCalculator {

    private static final String TAG = "ProcessCalculator";
    /**
     * Highlight speed is 100 / 6000, or 1/60 percent per millisecond.
     */
    private static final float HIGHTLIGHT_TIME = 6000.0f;
    /**
     * Restart point of the highlight, in percent relative to current progress.
     */
    private static final float HIGHTLIGHT_START_RATE = -60.0f;

    public static final int ACCELERATE_FINISH_TIME = 300;
    private static final float ACCELERATE_TIME = 300.0f;
    /**
     * The final rate is 40 percent over 300 ms, plus 0.5 percent for each point the progress is
     * below 60.
     */
    private static final float ACCELERATE_MAX_RATE = 40.0f;
    private static final float ACCELERATE_RATE = 0.5f;
    //unit ms
    public static int mRefreshTime = 20;
    private float mHightLightRate;
    /**
     * Alpha left when the accelerated bar reaches 100 from above 60; see finishLoading.
     */
    private static final float END_ALPHA = 10.0f;

    private int mWidth = 0;
    /**
     * Built on the main looper, so ticks run refreshUI on the UI thread whichever thread creates
     * this object.
     */
    private Handler mHandler = new MttCtrlProgressBarHandler();
    /**
     * Caller-facing STATUS_* value, separate from mLoadingState, which picks the animation step;
     * -1 until a status is entered.
     */
    private byte mStatus = -1;
    /**
     * When true, the final acceleration clamps at full width instead of fading out.
     */
    private boolean mFinishAllWidth = false;
    private int mUploadProgress = 0;

    public static final int MSG_PROGRESS_ANIMATION = 100;

    public void setFinishAllWidth(boolean value){
        mFinishAllWidth = value;
    }

    /**
     * Highlight position in pixels, truncated.
     */
    public int getCurrtHightLightX(){
        return (int)mHightLightShowX;
    }

    public byte getLoadingState(){
        return mLoadingState;
    }

    /**
     * Bar width in pixels, derived from the percentage and mWidth.
     */
    public float getCurrWidth(){
        return mCurrWidth;
    }

    public int getAlpha(){
        return  mAlpha;
    }

    private class MttCtrlProgressBarHandler extends Handler {
        public MttCtrlProgressBarHandler() {
            super(Looper.getMainLooper());
        }

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_ANIMATION: {
                    refreshUI();
                }
                break;
            }
        }
    }

    /**
     * Null detaches, so refreshUI stops invalidating a view.
     */
    public void setProcessBar(ProcessBarView processBar){
        mProcessBar = processBar;
    }

    /**
     * Hides the bar, then finishes as for STATUS_NORMAL.
     */
    public void stopCalculator(){
        if (mProcessBar != null){
            mProcessBar.setVisibility(View.GONE);
        }
        enterStatusNormal();
    }

    public void setProcessBarWidth(int w){
        mWidth = w;
    }

    private float mCurrWidth;
    private float mStartWidth;
    /**
     * 上传进度条
     * @param progress
     */
    public void setUploadProgress(int progress){
        // Read by the uploading step of refreshUI to fill the width left over when the upload
        // began.
        mUploadProgress = progress;
    }

    /**
     * @param status
     */
    public void enterStatus(byte status){
        LogUtils.d(TAG,"X5ProcessBarCalculator.enterStatus(): " + status);
        switch (status){
            case STATUS_LOADING:
                enterStatusLoading();
                break;
            case STATUS_NORMAL:
                enterStatusNormal();
                break;
            case STATUS_PART1_FINISH:
                finishPart1Loading();
                break;
            case STATUS_UPLOADING_START:
                enterUploading();//上传状态
                break;
            case STATUS_UPLOADING_FINISH:
                stopUploading();
            default:
                break;
        }
    }

    /**
     * Back to the finished state, so the forced refresh only invalidates the view and queues no
     * further tick.
     */
    private void stopUploading(){
        mUploadProgress = 0;
        reset();
        refreshUI();
    }
    /**
     * Sets the loading state only; the next refreshUI tick records the width reached so far as the
     * base the upload fills from.
     */
    private void enterUploading(){
        mStatus = STATUS_UPLOADING_START;
        mLoadingState = LOADING_STATE_UPLOAD_START;
        mAlpha = 255;
        mStartLoadingTime = System.currentTimeMillis();
        refreshUI();
    }

    public void setStatus(byte status){
        mStatus = status;
    }
    public byte getCurStatus(){
        return mStatus;
    }
    private void enterStatusLoading(){
        // A repeated loading status is ignored so the animation does not restart from zero.
        if (STATUS_LOADING == mStatus) {
            LogUtils.d(TAG, "SHOULD NOT X5ProcessBarCalculator.enterStatusLoading() again!!!");
            return;
        }
        mStatus = STATUS_LOADING;
        LogUtils.d(TAG,"X5ProcessBarCalculator.enterStatusLoading()");
        startLoading();
    }

    private void enterStatusNormal(){
        // Only a load in progress goes into the final acceleration; from any other status just the
        // status changes.
        if (mStatus == STATUS_LOADING
            || mStatus == STATUS_PART1_FINISH){
            LogUtils.d(TAG, "X5ProcessBarCalculator.enterStatusNormal() for finishLoading");
            finishLoading();
        }else {
            LogUtils.d(TAG, "X5ProcessBarCalculator.enterStatusNormal(), but current status is not loading.");
        }

        LogUtils.d(TAG, "X5ProcessBarCalculator state:" + mStatus);
        mStatus = STATUS_NORMAL;
    }

    private ProcessBarView mProcessBar = null;
    private long mStartLoadingTime;
    private long mHightLightStartTime;
    private float mCurrProcess;

    /**
     * Part 1 ends at 20 percent and its rate then drops fivefold; part 2 ends at 80 percent and
     * drops twentyfold.
     */
    private float mPart1FinishProgress = 20.0f;
    private int mPart1SpeedReduceRate = 5;
    private float mPart2FinishProgress = 80.0f;
    private int mPart2SpeedReduceRate = 20;
    private static final byte LOADING_STATE_PART1 = 0;
    private static final byte LOADING_STATE_PART1_WAIT = 1;
    private static final byte LOADING_STATE_PART2 = 2;
    private static final byte LOADING_STATE_PART2_WAIT = 3;
    private static final byte LOADING_STATE_WAIT_FINISH = 4;
    private static final byte LOADING_STATE_ACCELERATE = 5;
    public static final byte LOADING_STATE_FINISH = 6;
    private static final byte LOADING_STATE_UPLOAD_START = 7;//上传状态
    private static final byte LOADING_STATE_UPLOADING = 8;//上传状态
    private static final byte LOADING_STATE_UPLOAD_FINISH = 9;//上传状态


    private float mCurrProcessRate;
    private float mHightLightX;
    private float mHightLightShowX;
    private float mCurrAlphaRate;
    private float mKeepCurrWidth;

    /**
     * Both waiting steps stop climbing at this percentage.
     */
    private int mLastFinishWaitProgress = 98;
    private byte mLoadingState = LOADING_STATE_FINISH;
    private int mAlpha = 255;

    /**
     * Used when no prediction is available, and kept from one load to the next.
     */
    private int mExpectedFinishTime = 2000; //ms

    public int getCurRate(){
        return (int)mCurrProcess;
    }

    private int mStartRate = 0;

    public static final byte STATUS_LOADING = 0;
    public static final byte STATUS_NORMAL = 1;
    public static final byte STATUS_PART1_FINISH  = 2;
    public static final byte STATUS_UPLOADING_START = 3;//上传状态
    public static final byte STATUS_UPLOADING_FINISH = 4;//上传状态结束

    /**
     * @param progress [0, 100]
     * @param isUpload
     */
    public void setProgress(int progress, boolean isUpload){
        if (isUpload){
            // Upload progress 0 starts the upload, 100 or more ends it, and values between are
            // stored for the next tick; page progress below 100 is ignored because the bar runs on
            // its own timing, and 100 or more finishes the load.
            if (progress == 0){
                enterStatus(ProcessCalculator.STATUS_UPLOADING_START);
            } else if(progress >= 100){
                enterStatus(ProcessCalculator.STATUS_UPLOADING_FINISH);
            } else {
                setUploadProgress(progress);
            }
        } else {
            if (progress >= 100){
                enterStatus(ProcessCalculator.STATUS_NORMAL);
                refreshUI();
            }
        }
    }


    /**
     * 页面开始加载
     */
    public void startLoading(){

        // 分析期望完成的时间
        LogUtils.d(TAG, "X5ProcessBarCalculator startLoading");
        // A prediction of 0 keeps mExpectedFinishTime from the previous load, 2000 ms at first;
        // the mode default is used only if that value is not positive.
        int redictedExpectedFinishTime = FinishTimeGenerator.getInstance(FinishTimeGenerator.PHASE_TYPE_BEFORE_COMMIT_LOAD).start();
        if (redictedExpectedFinishTime > 0){
            LogUtils.d(TAG, "expected finish time for phase one = " + redictedExpectedFinishTime);
            mExpectedFinishTime = redictedExpectedFinishTime;
        }
        if (mExpectedFinishTime <= 0){
            mExpectedFinishTime =
                    FinishTimeGenerator.getInstance(FinishTimeGenerator.PHASE_TYPE_BEFORE_COMMIT_LOAD).getDefaultExpectedFinishTime();
        }
        // While an upload is shown, a new page load does not restart the bar.
        if(!(mLoadingState == LOADING_STATE_UPLOAD_START
                || mLoadingState == LOADING_STATE_UPLOADING
                || mLoadingState == LOADING_STATE_UPLOAD_FINISH)){
            // Part 1 covers 20 percent over the expected time: for 1800 ms the rate is 20/1800,
            // about 0.011 percent per ms or 0.22 per 20 ms tick.
            mCurrProcessRate = (mPart1FinishProgress)/(float)mExpectedFinishTime;
            mHightLightX = -10.0f;
            mHightLightRate = 100.0f / HIGHTLIGHT_TIME;

            mCurrProcess = mStartRate;
            if(mLoadingState != LOADING_STATE_FINISH){
            }
            mLoadingState = LOADING_STATE_PART1;
            mCurrWidth = mStartWidth;
            mAlpha = 255;
            // Both clocks start now; refreshUI measures elapsed time from them.
            mHightLightStartTime = System.currentTimeMillis();
            mStartLoadingTime = System.currentTimeMillis();

            if (mProcessBar != null) {
                mProcessBar.setVisibility(View.VISIBLE);
            }
            refreshUI();
        }
    }

    /**
     * 第一段结束
     * 为后面冲高做准备
     */
    public void finishPart1Loading(){
        LogUtils.d(TAG, "X5ProcessBarCalculator finishPart1Loading");
        // Closing phase one's timer records its duration for later predictions before phase two's
        // timer starts.
        FinishTimeGenerator.getInstance(FinishTimeGenerator.PHASE_TYPE_BEFORE_COMMIT_LOAD).finish();
        int redictedExpectedFinishTime = FinishTimeGenerator.getInstance(FinishTimeGenerator.PHASE_TYPE_AFTER_COMMIT_LOAD).start();
        if (redictedExpectedFinishTime > 0){
            LogUtils.d(TAG, "expected finish time for phase two = " + redictedExpectedFinishTime);
            mExpectedFinishTime = redictedExpectedFinishTime;
        }
        if (mExpectedFinishTime <= 0){
            mExpectedFinishTime =
                    FinishTimeGenerator.getInstance(FinishTimeGenerator.PHASE_TYPE_AFTER_COMMIT_LOAD).getDefaultExpectedFinishTime();
        }
        // Part 2 spans 20 to 80 percent: 1200 ms expected gives 60/1200 = 0.05 percent per ms,
        // applied from wherever the bar is now.
        mCurrProcessRate = (mPart2FinishProgress - mPart1FinishProgress)/(float)mExpectedFinishTime;
        mStartLoadingTime = System.currentTimeMillis();
        mLoadingState = LOADING_STATE_PART2;
        mStatus = STATUS_PART1_FINISH;
        refreshUI();
    }

    /**
     * 进度条迅速加速到100
     */
    public void finishLoading(){
        LogUtils.d(TAG, "X5ProcessBarCalculator finishLoading");
        // Phase two's duration is recorded, then a fast rate carries the bar towards 100.
        FinishTimeGenerator.getInstance(FinishTimeGenerator.PHASE_TYPE_AFTER_COMMIT_LOAD).finish();
        mStartLoadingTime = System.currentTimeMillis();
        mLoadingState = LOADING_STATE_ACCELERATE;
        mCurrProcessRate = ACCELERATE_MAX_RATE / ACCELERATE_TIME;
        // The highlight also moves three times as fast while accelerating.
        mHightLightRate *= 3;

        // At 40 percent the rate is (40 + 20 * 0.5) / 300, about 0.167 per ms, and alpha falls
        // 245/300 per ms, so alpha runs out after about 312 ms near 92 percent. At 80 percent the
        // rate is 40/300 and alpha falls 245 * 0.133 / 20, about 1.63 per ms, so over the 150 ms
        // to 100 it drops by 245 and ends near 10.
        if (mCurrProcess <= 60.f){
            mCurrProcessRate = (ACCELERATE_MAX_RATE + (60 - mCurrProcess) * ACCELERATE_RATE)/ACCELERATE_TIME;
            mCurrAlphaRate = (255 - END_ALPHA)/ACCELERATE_TIME;
        }else{
            mCurrAlphaRate = (255 - END_ALPHA) * mCurrProcessRate/(100.f - mCurrProcess);
        }

        refreshUI();
    }
    /**
     * Progress returns to mStartRate and mStartWidth to its pixel width, where the next
     * startLoading begins; the finished state stops refreshUI from rescheduling and the view from
     * drawing.
     */
    public void reset(){
        mLoadingState = LOADING_STATE_FINISH;
        mCurrProcess = mStartRate;
        mStartWidth =  (int)(mCurrProcess * mWidth/100f);
        mAlpha  = 255;
        mStartLoadingTime = System.currentTimeMillis();
    }

    protected void refreshUI() {
        // In the finished state nothing advances and no tick is queued, which ends the animation
        // loop; the view is still invalidated below.
        if (mLoadingState != LOADING_STATE_FINISH) {
            long currTime = System.currentTimeMillis();
            // progress has reached 100%, so stop and reset
            if(mCurrProcess >= 100){
                reset();
            }
            else {
                long useTime;
                switch (mLoadingState) {
                    case LOADING_STATE_PART1:
                        useTime = currTime - mStartLoadingTime;
                        // Each step counts at most 30 ms, so a late tick slows the bar instead of
                        // making it jump.
                        useTime = smoothUseTime(useTime);
                        // Progress accumulates elapsed time times the current rate, and the clock
                        // moves to now so the next tick measures only its own interval.
                        mCurrProcess += useTime * mCurrProcessRate;
                        mStartLoadingTime = currTime;
                        if (mCurrProcess >= mPart1FinishProgress) {
                            mStartLoadingTime = currTime;
                            mLoadingState = LOADING_STATE_PART1_WAIT;
                            // Past 20 percent the rate drops to a fifth and creeps towards 98:
                            // 0.011 per ms becomes about 0.044 percent per 20 ms tick.
                            mCurrProcessRate /= mPart1SpeedReduceRate;
                        }
                        mCurrWidth = mWidth * mCurrProcess / 100f;
                        break;
                    case LOADING_STATE_PART1_WAIT:
                        useTime = currTime - mStartLoadingTime;
                        useTime = smoothUseTime(useTime);
                        mCurrProcess += useTime * mCurrProcessRate;
                        mStartLoadingTime = currTime;
                        // The wait ends pinned at 98 with rate 0, holding until finishLoading
                        // accelerates.
                        if (mCurrProcess >= mLastFinishWaitProgress) {
                            mStartLoadingTime = currTime;
                            mLoadingState = LOADING_STATE_WAIT_FINISH;
                            mCurrProcess = mLastFinishWaitProgress;
                            mCurrProcessRate = 0;
                        }
                        mCurrWidth = mWidth * mCurrProcess / 100f;
                        break;
                    case LOADING_STATE_PART2:
                        useTime = currTime - mStartLoadingTime;
                        useTime = smoothUseTime(useTime);
                        mCurrProcess += useTime * mCurrProcessRate;
                        mStartLoadingTime = currTime;
                        if (mCurrProcess >= mPart2FinishProgress) {
                            mStartLoadingTime = currTime;
                            mLoadingState = LOADING_STATE_PART2_WAIT;
                            // Past 80 percent the rate drops to a twentieth: 0.05 becomes 0.0025
                            // percent per ms.
                            mCurrProcessRate /= mPart2SpeedReduceRate;
                        }
                        mCurrWidth = mWidth * mCurrProcess / 100f;
                        break;
                    case LOADING_STATE_PART2_WAIT:
                        useTime = currTime - mStartLoadingTime;
                        useTime = smoothUseTime(useTime);
                        mCurrProcess += useTime * mCurrProcessRate;
                        mStartLoadingTime = currTime;
                        // Here progress is not snapped back to 98, so it can sit slightly above
                        // it.
                        if (mCurrProcess >= mLastFinishWaitProgress) {
                            mStartLoadingTime = currTime;
                            mLoadingState = LOADING_STATE_WAIT_FINISH;
                            mCurrProcessRate = 0;
                        }
                        mCurrWidth = mWidth * mCurrProcess / 100f;
                        break;
                    case LOADING_STATE_WAIT_FINISH:
                        mCurrWidth = mWidth * mCurrProcess / 100f;
                        break;
                    case LOADING_STATE_ACCELERATE:
                        useTime = currTime - mStartLoadingTime;
                        useTime = smoothUseTime(useTime);
                        mCurrProcess += useTime * mCurrProcessRate;
                        mStartLoadingTime = currTime;
                        mCurrWidth = mWidth * mCurrProcess / 100f;
                        if (mFinishAllWidth) {
                            if (mCurrWidth >= mWidth) {
                                mCurrWidth = mWidth;
                            }
                        } else {
                            // The fade is truncated per tick: 20 ms at about 0.817 per ms removes
                            // 16. At zero, reset restores 255 and alpha is forced back to 0 so the
                            // last frame is invisible.
                            mAlpha -= (int) (useTime * mCurrAlphaRate);
                            if (mAlpha <= 0) {
                                reset();
                                mAlpha = 0;
                            }
                        }
                        break;
                    // The first upload tick keeps the current width as the base and clears the
                    // upload percentage.
                    case LOADING_STATE_UPLOAD_START:
                        mLoadingState = LOADING_STATE_UPLOADING;
                        mUploadProgress = 0;
                        mKeepCurrWidth = mCurrWidth;
                        break;
                    case LOADING_STATE_UPLOADING:
                        // Fills the width beyond the base in proportion to upload progress: base
                        // 200 px, width 1000 and progress 50 give 200 + 800 * 50 / 100 = 600.
                        mCurrWidth = mKeepCurrWidth + (mWidth - mKeepCurrWidth) * mUploadProgress / 100;
                        break;
                    case LOADING_STATE_UPLOAD_FINISH: //只是文件上传完毕，但是页面没有加载完毕。
                        break;
                    default:
                        break;
                }
            }
            // mHightLightStartTime is set only in startLoading, so after the first 30 ms the cap
            // makes each tick add a full 30 ms of movement: 0.5 percent per tick at the starting
            // rate.
            long useTime = currTime - mHightLightStartTime;
            useTime = smoothUseTime(useTime);
            mHightLightX += mHightLightRate * useTime;
            mHightLightShowX = mHightLightX*mWidth/100;
            // Once 10 points ahead of progress the highlight wraps to 60 points behind it, so it
            // keeps sweeping over the filled part.
            if (mHightLightX > mCurrProcess + 10) {
                mHightLightX = mCurrProcess + HIGHTLIGHT_START_RATE;
            }
            // Removing the pending tick first keeps only one queued when status changes call
            // refreshUI directly.
            mHandler.removeMessages(MSG_PROGRESS_ANIMATION);
            mHandler.sendEmptyMessageDelayed(MSG_PROGRESS_ANIMATION, mRefreshTime);
        }
        if (mProcessBar != null){
            mProcessBar.invalidate();
        }
    }

    // caps the elapsed time per step at 30ms
    private long smoothUseTime(long useTime){
        if(useTime>30){
            return 30;
        }
        return useTime;
    }

    /**
     * Predicts how long a load phase takes from up to three recent durations, one lazily created
     * instance per phase; a network-mode change clears the history and falls back to fixed
     * defaults of 9000 and 6000 ms on 2G, 1800 and 1200 ms otherwise.
     */
    private static class FinishTimeGenerator{
        public final static int PHASE_TYPE_BEFORE_COMMIT_LOAD = 0; //指开始加载到加载完毕
        public final static int PHASE_TYPE_AFTER_COMMIT_LOAD = 1; //开始加载到页面全部渲染完毕

        private final static int APN_MODE_UNKNOWN = 0;
        private final static int APN_MODE_2G = 1;
        private final static int APN_MODE_OTHER = 2;

        private final static int DEFAULT_EXPECTED_FINISH_TIME_FOR_2GMODE_PHASEONE = 9000; // 第一阶段时间
        private final static int DEFAULT_EXPECTED_FINISH_TIME_FOR_2GMODE_PHASETWO = 6000; // 第二阶段时间
        private final static int DEFAULT_EXPECTED_FINISH_TIME_FOR_OTHERMODE_PHASEONE = 1800;
        private final static int DEFAULT_EXPECTED_FINISH_TIME_FOR_OTHERMODE_PHASETWO = 1200;


        /**
         * Durations of 100 ms or less are not recorded.
         */
        private final static int MIN_EXPECTED_FINISH_TIME = 100;// 100ms

        private final static int MAX_STATISTICS_COUNT = 3; // 加入平均值计算的最多个数
        private final static int FINISHED_TIME_MAX_FACTOR = 3; // 加入平均值计算的数值不能超过平均值的这个倍数

        private static FinishTimeGenerator mInstancePhaseOne = null;
        private static FinishTimeGenerator mInstancePhaseTwo = null;

        private int mApnMode = APN_MODE_UNKNOWN;
        private int mPhaseType = PHASE_TYPE_BEFORE_COMMIT_LOAD; //加载阶段
        private int mDefaultExpectedFinishTimeFor2GMode = DEFAULT_EXPECTED_FINISH_TIME_FOR_2GMODE_PHASEONE;
        private int mDefaultExpectedFinishTimeForOtherMode = DEFAULT_EXPECTED_FINISH_TIME_FOR_OTHERMODE_PHASEONE;

        private int[] mFinishedTimes = new int[MAX_STATISTICS_COUNT];
        private long mStartingTime;
        private int mLastFinishedTimeIdx;

        public int getDefaultExpectedFinishTime(){
            if (APN_MODE_2G == mApnMode){
                return mDefaultExpectedFinishTimeFor2GMode;
            }
            return mDefaultExpectedFinishTimeForOtherMode;
        }
        /**
         * Any phase type other than the first maps to the phase-two instance.
         */
        public static FinishTimeGenerator getInstance(int phaseType){
            if (phaseType == PHASE_TYPE_BEFORE_COMMIT_LOAD){
                if (mInstancePhaseOne == null){
                    mInstancePhaseOne = new FinishTimeGenerator(PHASE_TYPE_BEFORE_COMMIT_LOAD);
                }
                return mInstancePhaseOne;
            }
            if (mInstancePhaseTwo == null){
                mInstancePhaseTwo = new FinishTimeGenerator(PHASE_TYPE_AFTER_COMMIT_LOAD);
            }
            return mInstancePhaseTwo;
        }
        private FinishTimeGenerator(int phaseType){
            mApnMode = APN_MODE_UNKNOWN;
            mPhaseType = phaseType;
            if (mPhaseType == PHASE_TYPE_BEFORE_COMMIT_LOAD){
                mDefaultExpectedFinishTimeFor2GMode = DEFAULT_EXPECTED_FINISH_TIME_FOR_2GMODE_PHASEONE;
                mDefaultExpectedFinishTimeForOtherMode = DEFAULT_EXPECTED_FINISH_TIME_FOR_OTHERMODE_PHASEONE;
            }else{
                mDefaultExpectedFinishTimeFor2GMode = DEFAULT_EXPECTED_FINISH_TIME_FOR_2GMODE_PHASETWO;
                mDefaultExpectedFinishTimeForOtherMode = DEFAULT_EXPECTED_FINISH_TIME_FOR_OTHERMODE_PHASETWO;
            }
            mStartingTime = 0;

            mLastFinishedTimeIdx = 0;
            mFinishedTimes = new int[MAX_STATISTICS_COUNT];
            for (int i = 0; i < MAX_STATISTICS_COUNT; i++){
                mFinishedTimes[i] = 0;
            }
        }
        /**
         * Averages only non-zero slots: {1200, 2400, 0} gives 1800, and an empty history gives 0.
         */
        private int getAverageFinishedTime(){
            int count = 0;
            int number = 0;
            for (int i = 0; i < MAX_STATISTICS_COUNT; i++){
                if (mFinishedTimes[i] > 0){
                    count += 1;
                    number += mFinishedTimes[i];
                }
            }
            return count > 0 ? number / count : 0;
        }

        private void clearFinishedTimes(){
            for (int i = 0; i < MAX_STATISTICS_COUNT; i++){
                mFinishedTimes[i] = 0;
            }
            mLastFinishedTimeIdx = 0;
        }
        int start(){
            mStartingTime = System.currentTimeMillis();
            // The mode starts unknown, so the first call always counts as a change and returns the
            // default for the detected mode.
            int apnMode = Apn.is2GMode() ? APN_MODE_2G : APN_MODE_OTHER;
            boolean isApnModeChanged = mApnMode != apnMode;
            mApnMode = apnMode;
            if (isApnModeChanged){
                 int predictFinishTime = 0;
                if (APN_MODE_2G == mApnMode){
                    predictFinishTime = mDefaultExpectedFinishTimeFor2GMode;
                }else{
                    predictFinishTime = mDefaultExpectedFinishTimeForOtherMode;
                }
                clearFinishedTimes();
                return predictFinishTime;
            }

            // Same mode: the average of recorded durations, or 0 while none is recorded.
            int average = getAverageFinishedTime();
            if (average > 0){
                return average;
            }
            return 0;
        }


        void finish(){
            int count = (int)(System.currentTimeMillis() - mStartingTime);
            int average = getAverageFinishedTime();
            int defaultExpectedFinishTimeForApnMode = 0;
            if (APN_MODE_2G == mApnMode){
                defaultExpectedFinishTimeForApnMode = mDefaultExpectedFinishTimeFor2GMode;
            }else{
                defaultExpectedFinishTimeForApnMode = mDefaultExpectedFinishTimeForOtherMode;
            }
            // Cap on a recorded duration: three times the average, or three times the mode default
            // while history is empty.
            int max = average == 0 ? defaultExpectedFinishTimeForApnMode * FINISHED_TIME_MAX_FACTOR :
                    average * FINISHED_TIME_MAX_FACTOR;
            if (count > MIN_EXPECTED_FINISH_TIME){
                count = count > max ? max : count;
                // Example: average 1000 ms and a 4000 ms phase store min(4000, 3000) * 1.2 = 3600;
                // slots are overwritten in ring order 0, 1, 2, 0.
                mFinishedTimes[mLastFinishedTimeIdx] = (int)(count * 1.2f); //乘以1.2的系数
                mLastFinishedTimeIdx = (mLastFinishedTimeIdx + 1) % MAX_STATISTICS_COUNT;
            }
        }
    }
}
