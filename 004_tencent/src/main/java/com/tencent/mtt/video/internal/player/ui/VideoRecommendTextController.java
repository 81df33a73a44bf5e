/*
 * Fetches a list of recommended videos once per playback and rotates their titles through the
 * player panel every 30 seconds, while recording which ones were shown or clicked.
 * requestRecommendTextIfNeed sends one request through H5FeedsVideoDataManager unless the media
 * controller rules it out. The callback is posted to the main-thread handler, which stores the
 * list and starts the rotation through updateUI. Text only appears if setPanelView has supplied a
 * panel by the time data or a tick arrives. resetParams stops the rotation, reports the collected
 * exposures and clicks, and clears the state so a later request can go out again.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.H5FeedsVideoDataManager;
import com.tencent.mtt.video.internal.engine.IStaticRecommendCompleteListener;
import com.tencent.mtt.video.internal.jce.MTT.FeedsRecommendedVideo;
import com.tencent.mtt.video.internal.jce.MTT.RecommendedVideo;
import com.tencent.mtt.video.internal.jce.MTT.ReportTbsRecommendationVideo;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerView;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.DomainUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoRecommendTextController {
    public static final String KEY_VIDEO_TITLE = "title";
    public static final String KEY_VIDEO_VID   = "vid";
    public static final String KEY_VIDEO_WEB_URL = "webUrl";

    // 控制推荐文字轮播时间， 单位：ms
    private static final int DELAY_TIME = 30000;

    // handler msg
    private static final int MSG_SHOW_NEXT_RECOMMEND_TEXT = 1;

    public static final String TAG = "VideoStaticRecommendController";

    // 是否请求了推荐信息,本次有效播放器只发送一次请求
    private boolean mIsRecommReqSended = false;

    // 竖屏推荐文字显示列表
    private ArrayList<FeedsRecommendedVideo> mRecommendTextList = new ArrayList<FeedsRecommendedVideo>();
    /**
     * Bound to the main looper, so both the data callback and every rotation tick run on the main
     * thread.
     */
    private Handler                          mHandler;
    private H5VideoMediaController           mMediaController;
    private H5VideoProductOperationController mOptController;
    private VideoMediaControllerView           mPanelView            = null;
    // 推荐列表循环播放的推荐文字
    private int                                mCurrentIndex         = -1;
    // 记录已经点击过得推荐
    private ArrayList<Long> mClickedRecommends    = new ArrayList<Long>();
    // 记录曝光过的推荐
    private ArrayList<Long> mExposuredRecommends = new ArrayList<Long>();

    public VideoRecommendTextController(H5VideoMediaController mediaControllerInstance,
            H5VideoProductOperationController h5VideoProductOperationController) {
        mMediaController =mediaControllerInstance;
        mOptController = h5VideoProductOperationController;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_SHOW_NEXT_RECOMMEND_TEXT:
                    updateUI();
                    break;
                default:
                    break;
                }
            }
        };
    }

    public void requestRecommendTextIfNeed(HashMap<String, String> pageInfo) {
        sendRecommendTextIfNeed(pageInfo);
    }

    // Promise we never send recommend request for the second time.
    private void sendRecommendTextIfNeed(HashMap<String, String> pageInfo) {
        // A list that is already non-empty also blocks the request, as does a request already sent
        // in this session.
        if (mMediaController.isLocalVideo() || mMediaController.isCurrentHardwareMode()
                || mMediaController.isLiveStreaming() || mRecommendTextList.size() > 0
                || CommonUtils.isWeinXinButNotToolsProcess()
                || DomainUtils.isDisableRecommendText(mMediaController.getWebUrl())
                || !mMediaController.supportOpt() || mIsRecommReqSended) {
            return;
        }
        // Set before the request goes out, so repeated calls while a reply is pending do not send
        // a second one.
        mIsRecommReqSended = true;
        H5FeedsVideoDataManager.getInstance().requestStaticRecommend(mMediaController.getVideoTitle(),
                mMediaController.getWebUrl(), pageInfo, new IStaticRecommendCompleteListener() {
            @Override
            public void onStaticRecommendComplete(final ArrayList<FeedsRecommendedVideo> recommendVideoList) {
                // The listener's calling thread is not fixed here, so posting moves onData onto
                // the main looper, the same thread that drives the rotation.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onData(recommendVideoList);
                    }
                });
            }
        });
    }

    private void onData(ArrayList<FeedsRecommendedVideo> recommendVideoList) {
        // An empty reply leaves the list empty and the sent flag set, so nothing more is requested
        // until resetParams.
        if (recommendVideoList.size() > 0) {
            // The callback's list object itself is kept, so the clear in resetParams empties that
            // same object.
            mRecommendTextList = recommendVideoList;
            updateUI();
        }
    }

    private void updateUI() {
        if (mPanelView != null) {
            mPanelView.setPortraitRecommendType(3);
            mPanelView.setLandscapeRecommendType(3);
            mPanelView.addRecommendTextViewIfNeed();
            mPanelView.updatePortraitRecommendVisibility();
            mMediaController.updateLandscapeRecommendVisibility();
            mPanelView.updateRecommendData(nextRecommend());
            // handleMessage calls updateUI again, which reschedules itself, so the text changes
            // every 30 s until resetParams removes the message. With a null panel, no tick is
            // queued and the rotation stops.
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_RECOMMEND_TEXT, DELAY_TIME);
        }
    }

    public boolean canShowRecommendText() {
        return mRecommendTextList.size() > 0;
    }

    public void destroy() {
    }

    public void resetParams() {
        // The pending tick is removed first, so no rotation runs against the list while it is
        // being reported and cleared.
        mHandler.removeMessages(MSG_SHOW_NEXT_RECOMMEND_TEXT);
        mIsRecommReqSended = false;
        //上报曝光
        ArrayList<ReportTbsRecommendationVideo> vList = new ArrayList<ReportTbsRecommendationVideo>();
        // Each vid is looked up in the current list, and vids not found there are skipped. This is
        // why the reports must run before the list is cleared.
        for (long vid : mExposuredRecommends) {
            RecommendedVideo video = getVideoByVid(vid);
            if (null != video) {
                LogUtils.d(TAG, "resetParams 曝光上报 [vid = " + vid + ", src = " + video.iSrc + ", type = " + video.iType+ "]");
                ReportTbsRecommendationVideo vd = new ReportTbsRecommendationVideo();
                vd.vid = vid;
                vd.src = video.iSrc;
                vd.type = video.iType;
                vd.url = video.sPageUrl;
                vd.strategyId = 0;
                vd.modelId = 0;
                vList.add(vd);
            }
        }
        // The report call is made even when vList is empty.
        H5FeedsVideoDataManager.getInstance().reportRecommendExposure(vList);

        //上报点击
        vList = new ArrayList<ReportTbsRecommendationVideo>();
        // recommendClick does not dedupe, so a video clicked twice appears twice in this report.
        for (long vid : mClickedRecommends) {
            RecommendedVideo video = getVideoByVid(vid);
            if (null != video) {
                LogUtils.d(TAG, "resetParams 点击上报 [vid = " + vid + ", src = " + video.iSrc + ", type = " + video.iType+ "]");
                ReportTbsRecommendationVideo vd = new ReportTbsRecommendationVideo();
                vd.vid = vid;
                vd.src = video.iSrc;
                vd.type = video.iType;
                vd.url = video.sPageUrl;
                vd.strategyId = 0;
                vd.modelId = 0;
                vList.add(vd);
            }
        }
        H5FeedsVideoDataManager.getInstance().reportRecommendClick(vList);

        mRecommendTextList.clear();
        mClickedRecommends.clear();
        mExposuredRecommends.clear();
    }

    public void setPanelView(VideoMediaControllerView panelView) {
        mPanelView = panelView;
    }

    private Bundle nextRecommend() {
        // With 3 entries and the index at 2, it becomes 3, hits the size check and wraps to 0.
        // Callers reach this only after onData stored a non-empty list.
        mCurrentIndex++;
        if (mCurrentIndex >= mRecommendTextList.size()) {
            mCurrentIndex = 0;
        }
        RecommendedVideo video = mRecommendTextList.get(mCurrentIndex).video;
        Bundle data = new Bundle();
        // An entry whose video is null yields an empty Bundle.
        if (video != null) {
            data.putLong(VideoRecommendTextController.KEY_VIDEO_VID, video.vid);
            data.putString(VideoRecommendTextController.KEY_VIDEO_TITLE, video.sTitle);
            data.putString(VideoRecommendTextController.KEY_VIDEO_WEB_URL, video.sPageUrl);
        }
        return data;
    }

    public void onPanelShow() {
        if (mPanelView != null) {
            mPanelView.updatePortraitRecommendVisibility();
        }
    }

    public void onPanelHide() {
        if (mPanelView != null) {
            mPanelView.updatePortraitRecommendVisibility();
        }
    }

    public void onScreenModeChanged(int oldScreenMode, int newSceenMode) {
        // The portrait button is added only when there is data and a panel is set.
        if (newSceenMode == 104
                && mRecommendTextList.size() > 0 && mPanelView != null) {
            mPanelView.addPortraitRecommendBtnIfNeed();
        }
    }

    public void onPanelLock() {
        if (mPanelView != null) {
            mPanelView.updatePortraitRecommendVisibility();
        }
    }

    public void onPanelUnlock() {
        if (mPanelView != null) {
            mPanelView.updatePortraitRecommendVisibility();
        }
    }

    public void onCompletion() {
        if (mPanelView != null) {
            mPanelView.updatePortraitRecommendVisibility();
        }
    }

    public void onConfirationChanged(int newConfig) {
        if (mPanelView != null) {
            mPanelView.updatePortraitRecommendVisibility();
        }
    }

    /**
     * 用于记录推荐文章点击
     * @param vid
     */
    public void recommendClick(long vid) {
        // No duplicate check, unlike recommendExposure, so every click is kept.
        mClickedRecommends.add(vid);
        LogUtils.d(TAG, "recommendClick 添加点击 vid = " + vid);
    }

    /**
     * 用于记录推荐文章曝光
     * @param vid
     */
    public void recommendExposure(long vid) {
        // This is a linear scan over boxed Longs, and it keeps each vid at most once so an
        // exposure is reported only once.
        if (mExposuredRecommends.contains(vid)) {
            LogUtils.d(TAG, "recommendExposure 已经记录 vid = " + vid);
        } else {
            mExposuredRecommends.add(vid);
            LogUtils.d(TAG, "recommendClick 添加曝光 vid = " + vid);
        }
    }

    public RecommendedVideo getVideoByVid(long vid) {
        // Returns the first entry with a matching vid, or null if none matches or the list has
        // been cleared.
        for (FeedsRecommendedVideo feedsVideo : mRecommendTextList) {
            if (feedsVideo.video != null && feedsVideo.video.vid == vid) {
                return feedsVideo.video;
            }
        }

        return null;
    }
}
