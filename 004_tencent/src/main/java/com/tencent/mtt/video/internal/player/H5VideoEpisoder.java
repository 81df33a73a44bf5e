/*
 * Tracks the episode record for the video a player is showing and keeps it in step with a local
 * episode store reached through the video data manager. Store lookups, inserts and updates run on
 * the shared async executor. Their results come back as messages to a main-looper handler, which
 * alone swaps in the current episode and refreshes the player controls. The episode URL, request
 * body, current episode and cached next episode are shared state. requestEpisodes resets them and
 * schedules a delayed URL-based request, while requestEpisodeWhenPlayId starts a request keyed by
 * video id.
 */
package com.tencent.mtt.video.internal.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.StringUtils;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.tbs.video.browser.export.data.H5VideoDramaInfo;
import com.tencent.tbs.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.tbs.video.browser.export.data.IVideoDataListener;
import com.tencent.tbs.video.browser.export.data.VideoRequestBoby;
import com.tencent.tbs.video.browser.export.db.VideoDbUtils;
import com.tencent.tbs.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.tbs.video.export.FeatureSupport;
import com.tencent.tbs.video.export.H5VideoInfo;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Serves as both the request-body provider and the completion listener for episode requests, since
 * it passes itself to requestEpisodes, and as the player's source of episode data.
 */
public class H5VideoEpisoder implements IVideoDataListener, IH5VideoEpisoder {

    public static final int ADV_TIME = 90000;
    /**
     * Ten minutes in milliseconds; with proxy type 1, a video at least this long has its position
     * saved even when it has no episodes.
     */
    public static final int LONG_VIDEO = 600000;
    /**
     * Joined with the clarity level before the saved URL, so clarity 2 and URL u are stored as
     * "clarity2" followed by u.
     */
    public static final String CLARITY_PREFIX = "clarity";
    /**
     * With proxy type 1, a video of 60000 ms or less counts as an ad, so neither its position nor
     * its URL is recorded.
     */
    public static final int H5_ADV_TIME = 60000;
    private static final int MSG_CREATE_EPISODEINFO = 5;
    private static final int MSG_GET_NEXT_EPISODEINFO = 7;
    protected static final int MSG_REQUEST_EPISODES_WHEN_PLAY_VIDEO_ID = 1;
    private static final int MSG_SAVE_LAST_PLAY_INFO = 8;
    private static final int MSG_UPDATE_TO_CURRENT = 6;
    protected static final int MSG_REQUEST_EPISODES = 0;
    /**
     * All message codes from 0 to 8 go to one handler, which tests msg.what against each in turn,
     * so every code must stay distinct.
     */
    protected int MSG_EPISODE_GETED = 2;
    protected int MSG_PLAY_EPISODE = 3;
    protected int MSG_SEND_ERROR_UI = 4;

    /**
     * Bound to the main looper; every result from executor work is delivered here before it can
     * change mEpisodeInfo.
     */
    Handler mHandler = null;

    IPlayerControl mVideoPlayer;
    /**
     * True while the active request was started by video id alone; it lets retryReqEpisode resend
     * and is cleared when a reason-3 request returns new data.
     */
    boolean mHasOnlyVideoId = false;
    /**
     * Set when a completed request reports new data; reset does not clear it.
     */
    public boolean mHasMoreDataConfirmed = false;
    /**
     * Combined by OR with the player's own live state when an episode is created manually.
     */
    protected boolean mIsLivingString;
    /**
     * Created lazily by getReqBody and replaced by requestEpisodeWhenPlayId.
     */
    VideoRequestBoby mReqBody;
    FeatureSupport mFeatureSupport = null;
    /**
     * Null until a lookup or a manual creation delivers a record; reset clears it.
     */
    public H5VideoEpisodeInfo mEpisodeInfo;
    /**
     * Key for store lookups; only requestEpisodes sets it, and only to a non-empty value that
     * differs from the current one.
     */
    private String mEpidsodeUrl;
    /**
     * Cached next episode; getNextEpisode schedules a lookup only while this is null.
     */
    H5VideoEpisodeInfo mNextEpisodeInfo = null;

    public H5VideoEpisoder(IPlayerControl videoPlayer, FeatureSupport iFeatureSupport) {
        mFeatureSupport = iFeatureSupport;
        mVideoPlayer = videoPlayer;
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // The delivered episode is adopted first, so doSaveLastPlayInfo has a record when
                // saveLastPlayInfoIfNeed had to look one up.
                if (msg.what == MSG_SAVE_LAST_PLAY_INFO) {
                    updateEpisode(msg);
                    doSaveLastPlayInfo();
                } else if (msg.what == MSG_GET_NEXT_EPISODEINFO) {
                    // Only an episode object overwrites the cache, and the controls are refreshed
                    // only when a next episode exists and the player is alive.
                    if (msg.obj instanceof H5VideoEpisodeInfo) {
                        mNextEpisodeInfo = (H5VideoEpisodeInfo) msg.obj;
                    }
                    if (mNextEpisodeInfo != null && !mVideoPlayer.isDestroyed()) {
                        mVideoPlayer.updateControlView();
                    }

                } else if (msg.what == MSG_UPDATE_TO_CURRENT) {
                    updateEpisode(msg);
                    doUpdateToCurrent(mEpisodeInfo);
                } else if (msg.what == MSG_CREATE_EPISODEINFO) {
                    // A stored episode found by the lookup is adopted. Otherwise a record is built
                    // from the player's title, page URL, source, MIME type and video URL, and the
                    // data manager creates it on the executor.
                    if (msg.obj instanceof H5VideoEpisodeInfo) {
                        updateEpisode(msg);
                    } else {
                        mVideoPlayer.generateVideoTitleAndFrom();
                        H5VideoInfo videoInfo = new H5VideoInfo();
                        videoInfo.mWebTitle = mVideoPlayer.getVideoTitle();
                        videoInfo.mWebUrl = mVideoPlayer.getWebUrl();
                        H5VideoInfo tempInfo = mVideoPlayer.getVideoInfo();
                        // With no player video info, the source falls back to 0 and the MIME type
                        // keeps its default.
                        videoInfo.mFromWhere = tempInfo != null ? tempInfo.mFromWhere : 0;
                        if(tempInfo != null)
                            videoInfo.mMimeType = tempInfo.mMimeType;
                        videoInfo.mVideoUrl = mVideoPlayer.getVideoUrl();
                        boolean bIsLiving = mIsLivingString || mVideoPlayer.isLiveStreaming();
                        final boolean isLivingStream = bIsLiving;
                        // Captured now so the worker uses this URL even if a later requestEpisodes
                        // resets the field.
                        final String episodeUrl = mEpidsodeUrl;
                        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                            @Override
                            public void run() {
                                onEpisodeGeted(VideoManager.getInstance().getH5VideoDataManager().createEpisodeManually(videoInfo,  episodeUrl, isLivingStream), MSG_UPDATE_TO_CURRENT);
                            }
                        });
                    }
                    // After manual creation mEpisodeInfo can still be null here; the created
                    // episode is marked as current when it comes back (MSG_UPDATE_TO_CURRENT).
                    doUpdateToCurrent(mEpisodeInfo);
                } else if (msg.what == MSG_SEND_ERROR_UI) {
                    // Sent when a request by video id completes without new data.
                    mVideoPlayer.sendErrorToUI(208, 0);
                } else if (msg.what == MSG_PLAY_EPISODE) {
                    if (msg.obj instanceof H5VideoEpisodeInfo) {
                        H5VideoEpisodeInfo episodeInfo = (H5VideoEpisodeInfo) msg.obj;
                        int iSrc = VideoDbUtils.getSrcFromDramaId(episodeInfo.mDramaId);
                        // An episode whose drama source id is 14 is opened as a web page instead
                        // of being played in place.
                        if (iSrc == 14) {
                            mVideoPlayer.sniffFailedAndJumpWebPage(episodeInfo.mWebUrl);
                        } else {
                            mVideoPlayer.playEpisode(episodeInfo, false);
                        }
                    }
                } else if (msg.what == MSG_EPISODE_GETED) {
                    updateEpisode(msg);
                } else if (msg.what == MSG_REQUEST_EPISODES) {
                    createEpisodeAndAddHistory();
                } else if (msg.what == MSG_REQUEST_EPISODES_WHEN_PLAY_VIDEO_ID) {
                    doRequestEpisodes(H5VideoEpisoder.this, true);
                }
            }


        };
    }

    /**
     * Reads mReqBody directly, so mReqBody must already exist. The network is forced when the
     * caller asks for it or when the data manager decides so for the captured URL and episode.
     */
    void doRequestEpisodes(final IVideoDataListener l, final boolean forceNetWorkReq) {
        final String mWebUrl = mReqBody.mWebUrl;
        final H5VideoEpisodeInfo episodeInfo = mEpisodeInfo;
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            @Override
            public void run() {
                H5VideoDataManager dataMgr = VideoManager.getInstance().getH5VideoDataManager();
                dataMgr.requestEpisodes(l, forceNetWorkReq || dataMgr.shouldForceNetWorkReq(mWebUrl, episodeInfo));

            }
        });

    }

    /**
     * Looks up the store with the URL current at call time and posts the result under msgWhat even
     * when it is null. Handlers that go through updateEpisode ignore null, and
     * MSG_CREATE_EPISODEINFO treats null as a request to create the record manually.
     */
    public void initEpisodeInfo(final int msgWhat) {
        final String episodeUrl = mEpidsodeUrl;
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            @Override
            public void run() {
                H5VideoEpisodeInfo episodeInfo = getEpisodeInfoByUrl(episodeUrl);
                onEpisodeGeted(episodeInfo, msgWhat);
            }
        });

    }


    private H5VideoEpisodeInfo getEpisodeInfoByUrl(String episodeUrl) {
        return VideoManager.getInstance().getH5VideoDataManager().getEpisodeInfo(episodeUrl);
    }

    /**
     * With no episode yet, marking it current is deferred until the lookup delivers one under
     * MSG_UPDATE_TO_CURRENT.
     */
    public void updateEpisodeToCurrent() {
        if (mEpisodeInfo == null) {
            initEpisodeInfo(MSG_UPDATE_TO_CURRENT);
        } else {
            doUpdateToCurrent(mEpisodeInfo);
        }
    }

    /**
     * Returns the cached value at once, which is null on the first call. The background lookup
     * fills the cache through MSG_GET_NEXT_EPISODEINFO for later calls; for example, a current sub
     * id of 3 looks up sub id 4 of the same drama.
     */
    public H5VideoEpisodeInfo getNextEpisode() {
        if (mEpisodeInfo != null && mEpisodeInfo.hasEpisodes() && mNextEpisodeInfo == null) {
            final H5VideoEpisodeInfo episodeInfo = mEpisodeInfo;
            final String episodeUrl = mEpidsodeUrl;
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                @Override
                public void run() {
                    H5VideoEpisodeInfo episodeInfoNew = episodeInfo;
                    if (episodeInfoNew == null) {
                        episodeInfoNew = getEpisodeInfoByUrl(episodeUrl);
                    }

                    H5VideoEpisodeInfo next = null;
                    if (episodeInfo != null) {
                        // Re-delivers the captured episode; the handler drops it if it still
                        // matches the current drama and sub id.
                        onEpisodeGeted(episodeInfo, MSG_EPISODE_GETED);
                        if (episodeInfoNew != null && episodeInfoNew.hasEpisodes()) {
                            int nextSubId = episodeInfoNew.mSubId + 1;
                            String mDramaId = episodeInfoNew.mDramaId;
                            next = getEpisodeInfoBySubId(nextSubId, mDramaId);
                        }
                    }

                    if (next != null) {
                        onEpisodeGeted(next, MSG_GET_NEXT_EPISODEINFO);
                    }
                }
            });
        }
        return mNextEpisodeInfo;
    }

    private H5VideoEpisodeInfo getEpisodeInfoBySubId(int nextSubId, String mDramaId) {
        return VideoManager.getInstance().getH5VideoDataManager().getEpisodeInfo(mDramaId, nextSubId);
    }


    /**
     * For a live video, writes a drama record of type 5 under the current drama id.
     */
    public void updateLivingIfNeed(boolean isLivingVideo) {
        if (mEpisodeInfo != null && isLivingVideo) {
            final H5VideoDramaInfo dramaInfo = new H5VideoDramaInfo();
            dramaInfo.mDramaId = mEpisodeInfo.mDramaId;
            dramaInfo.mDramaType = 5;
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                @Override
                public void run() {
                    VideoManager.getInstance().getH5VideoDataManager().insertDramaInfo(dramaInfo);
                }
            });
        }
    }

    /**
     * May return null while the lookup it triggers is still pending.
     */
    public H5VideoEpisodeInfo getEpisodeInfo() {
        if (mEpisodeInfo == null) {
            initEpisodeInfo(MSG_EPISODE_GETED);
        }
        return mEpisodeInfo;
    }

    void createEpisodeInfoIfNeed(int what) {
        if (mEpisodeInfo == null) {
            initEpisodeInfo(what);
        }
    }

    @Override
    public void onReqEpisodesCompleted(final boolean hasNewData, int errorCode) {
        if (getReqBody().mReqReason == 0) {
            if (hasNewData) {
                mHasMoreDataConfirmed = true;
                final String episodeUrl = mEpidsodeUrl;
                VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                    @Override
                    public void run() {
                        H5VideoEpisodeInfo episodeInfo = null;
                        if (episodeInfo == null) {
                            episodeInfo = getEpisodeInfoBySubId(getReqBody().mRequestSubId, getReqBody().mDramaId);

                            if (episodeInfo != null) {
                                Message msg = mHandler.obtainMessage(MSG_EPISODE_GETED, episodeInfo);
                                msg.sendToTarget();
                            }
                        }
                        // The URL result is posted even when it is null; the handler then ignores
                        // it.
                        if (episodeInfo == null) {
                            episodeInfo = getEpisodeInfoByUrl(episodeUrl);
                            onEpisodeGeted(episodeInfo, MSG_EPISODE_GETED);
                        }

                        if (episodeInfo != null) {

                            // The current marker receives the negation of isCrossedFromSdk.
                            boolean crossed = !mVideoPlayer.isCrossedFromSdk();
                            String videoId = episodeInfo.mVideoId;
                            String mDrameId = episodeInfo.mDramaId;
                            int mSubId = episodeInfo.mSubId;
                            final boolean isCrossed = crossed;
                            VideoManager.getInstance().getH5VideoDataManager().updateEpisodeToCurrentInternal(videoId, mDrameId, mSubId, isCrossed);
                        }
                    }
                });


            } else {
                createEpisodeAndAddHistory();
            }
        }

        if (getReqBody().mReqReason == 3) {
            if (hasNewData) {
                mHasOnlyVideoId = false;
                mHasMoreDataConfirmed = true;

                VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                    @Override
                    public void run() {
                        H5VideoEpisodeInfo episodeInfo = getEpisodeInfoBySubId(getReqBody().mRequestSubId, getReqBody().mDramaId);
                        if (episodeInfo != null) {
                            Message msg = mHandler.obtainMessage();
                            msg.obj = episodeInfo;
                            msg.what = MSG_PLAY_EPISODE;
                            mHandler.sendMessage(msg);
                        }
                    }
                });

            } else {
                mHandler.sendEmptyMessage(MSG_SEND_ERROR_UI);
            }
        }

        // Tells the player the request finished only when the current drama id maps to a positive
        // video id.
        if (mEpisodeInfo != null) {
            int videoId = (int) VideoDbUtils.getVideoId(mEpisodeInfo.mDramaId);
            if (videoId > 0) {
                mVideoPlayer.onReqEpisodesCompleted();
            }
        }
    }

    private void createEpisodeAndAddHistory() {
        createEpisodeInfoIfNeed(MSG_CREATE_EPISODEINFO);
    }

    /**
     * Unlike updateEpisodeToCurrent, never starts a lookup when no episode is held.
     */
    public void updateEpisodeToCurrentIfNeed() {
        if (mEpisodeInfo != null) {
            updateEpisodeToCurrent();
        }
    }


    /**
     * Whenever the episode URL is non-empty it overwrites mWebUrl, including on a body built by
     * requestEpisodeWhenPlayId.
     */
    @Override
    public VideoRequestBoby getReqBody() {
        if (mReqBody == null) {
            mReqBody = new VideoRequestBoby();
        }
        if (!TextUtils.isEmpty(mEpidsodeUrl)) {
            mReqBody.mWebUrl = mEpidsodeUrl;
        }
        return mReqBody;
    }


    public void saveLastPlayInfoIfNeed() {
        if (mEpisodeInfo == null) {
            createEpisodeInfoIfNeed(MSG_SAVE_LAST_PLAY_INFO);
        } else {
            doSaveLastPlayInfo();
        }
    }

    /**
     * Does nothing without a current episode. For example, with proxy type 1 and a duration of
     * 45000, the video is an ad and only the total time is saved. With a duration of 700000 and a
     * position of 300000, mPlayedTime becomes 300000.
     */
    private void doSaveLastPlayInfo() {
        if (mEpisodeInfo != null) {
            int currentPosition = mVideoPlayer.getCurrentPosition();
            int duration = mVideoPlayer.getDuration();

            //普通的网页视频时间较短，则没必要保存播放进度和播放时间
            boolean shouldSavePlayPostion = false;
            if (mVideoPlayer.getProxyType() == 1) {
                if (mEpisodeInfo.hasEpisodes() || duration >= LONG_VIDEO) {
                    shouldSavePlayPostion = true;
                }
            } else {
                shouldSavePlayPostion = true;
            }

            boolean isAdv = duration <= H5_ADV_TIME && mVideoPlayer.getProxyType() == 1;

            if (!isAdv && shouldSavePlayPostion) {
                // A finished video, or one whose position equals its duration, saves 0 so the next
                // play starts over; a position of 0 keeps the old value.
                if (mVideoPlayer.isCompletioned() || (duration > 0 && currentPosition == duration))
                    mEpisodeInfo.mPlayedTime = 0;
                else if (currentPosition > 0)
                    mEpisodeInfo.mPlayedTime = currentPosition;
            }

            // The total time is written even for ads.
            mEpisodeInfo.mTotalTime = duration;

            //记录视频地址，有清晰度时加上清晰度前缀
            if ((mEpisodeInfo.mDramaType == 1 || mEpisodeInfo.mDramaType == 2) && !isAdv && !mVideoPlayer.isLiveStreaming() && !mVideoPlayer.isSegsUrl()) {
                int clarity = mVideoPlayer.getCurrentHDClarity();
                StringBuffer sb = new StringBuffer();
                // At a clarity of 0 or less, the plain video URL is stored.
                if (clarity > 0) {
                    sb.append(CLARITY_PREFIX);
                    sb.append(clarity);
                }
                sb.append(mVideoPlayer.getVideoUrl());
                mEpisodeInfo.mVideoUrl = sb.toString();
            }

            // Only the reference is captured, so the executor writes the same object the handler
            // keeps changing.
            final H5VideoEpisodeInfo episodeInfo = mEpisodeInfo;
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                @Override
                public void run() {
                    VideoManager.getInstance().getH5VideoDataManager().updateEpisodeInfo(episodeInfo, true);
                }

            });
        }
    }

    /**
     * An empty URL or the current URL is ignored, so repeated calls do not reschedule. A new URL
     * clears the episode state and starts the request 5000 ms later.
     */
    public void requestEpisodes(String epidsodeUrl) {
        if (!TextUtils.isEmpty(epidsodeUrl) && !TextUtils.equals(mEpidsodeUrl, epidsodeUrl)) {
            reset();
            mEpidsodeUrl = epidsodeUrl;
            Message msg = mHandler.obtainMessage(MSG_REQUEST_EPISODES);
            msg.obj = epidsodeUrl;
            mHandler.sendMessageDelayed(msg, 5000);
        }
    }

    /**
     * Replaces a pending delayed request with an immediate one; it does nothing when none is
     * pending.
     */
    public void requestEpisodesIfNeed(String webUrl) {
        if (mHandler.hasMessages(MSG_REQUEST_EPISODES)) {
            Message msg = mHandler.obtainMessage(MSG_REQUEST_EPISODES);
            msg.obj = webUrl;
            mHandler.removeMessages(MSG_REQUEST_EPISODES);
            mHandler.sendMessage(msg);
        }
    }

    public void setIsLiving(boolean isLivingString) {
        this.mIsLivingString = isLivingString;
    }

    /**
     * Builds a fresh body whose video id falls back to 0 when parsing fails. Reason 3 makes the
     * completion play the requested sub id.
     */
    public void requestEpisodeWhenPlayId(String videoId, int iSrc, int subId) {
        mReqBody = new VideoRequestBoby();
        mReqBody.mVideoId = StringUtils.parseLong(videoId, 0);
        mReqBody.iSrc = iSrc;
        mReqBody.mRequestSubId = subId;
        mReqBody.mReqMode = 0;
        mReqBody.mReqReason = 3;
        mHasOnlyVideoId = true;
        mHandler.sendEmptyMessage(MSG_REQUEST_EPISODES_WHEN_PLAY_VIDEO_ID);
    }

    /**
     * Returns false, and sends nothing, unless the active request was by video id.
     */
    public boolean retryReqEpisode() {
        boolean retry = true;
        if (mHasOnlyVideoId) {
            mHandler.sendEmptyMessage(MSG_REQUEST_EPISODES_WHEN_PLAY_VIDEO_ID);
        } else {
            retry = false;
        }
        return retry;
    }

    /**
     * Leaves mReqBody and both flags untouched.
     */
    public void reset() {
        mEpisodeInfo = null;
        mEpidsodeUrl = null;
        mNextEpisodeInfo = null;
    }

    /**
     * Reloads the record from the store only when the held episode has the given video id.
     */
    public void updateEpisodeInfoIfNeed(String videoId) {
        if (mEpisodeInfo != null && TextUtils.equals(mEpisodeInfo.mVideoId, videoId)) {
            final String episodeUrl = mEpidsodeUrl;
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                @Override
                public void run() {
                    H5VideoEpisodeInfo newEpisodeInfo = getEpisodeInfoByUrl(episodeUrl);
                    if (newEpisodeInfo != null) {
                        onEpisodeGeted(newEpisodeInfo, MSG_EPISODE_GETED);
                    }
                }

            });
        }
    }

    /**
     * Skips the same-episode check and the control refresh that handler deliveries go through.
     */
    public void setEpisode(H5VideoEpisodeInfo episodeInfo) {
        mEpisodeInfo = episodeInfo;
    }

    public boolean hasMoreDataConfirmed() {
        return mHasMoreDataConfirmed;
    }


    /**
     * Moves a result from the executor to the main-looper handler; episodeInfo may be null.
     */
    private void onEpisodeGeted(H5VideoEpisodeInfo episodeInfo, int what) {
        Message msg = mHandler.obtainMessage(what, episodeInfo);
        msg.sendToTarget();
    }

    /**
     * A different episode replaces the current one and refreshes the controls. One with the same
     * drama id and sub id is dropped, so the held object stays as it is.
     */
    private void setEpisodeInfoAndUpdate(H5VideoEpisodeInfo episodeinfo) {
        if (!isSameEpisode(episodeinfo)) {
            mEpisodeInfo = episodeinfo;
            if (!mVideoPlayer.isDestroyed()) {
                mVideoPlayer.updateControlView();
            }
        }
    }

    private boolean isSameEpisode(H5VideoEpisodeInfo episodeinfo) {
        if (mEpisodeInfo != null && episodeinfo != null && TextUtils.equals(mEpisodeInfo.mDramaId, episodeinfo.mDramaId) && mEpisodeInfo.mSubId == episodeinfo.mSubId) {
            return true;
        }
        return false;
    }

    private H5VideoEpisodeInfo getEpisodeInfoByUrlSyc(final String episodeUrl) {
        H5VideoEpisodeInfo episodeInfo = getEpisodeInfoInFetureTask(new Callable<H5VideoEpisodeInfo>() {
            @Override
            public H5VideoEpisodeInfo call() throws Exception {
                return VideoManager.getInstance().getH5VideoDataManager().getEpisodeInfo(episodeUrl);
            }
        });
        return episodeInfo;
    }

    /**
     * Blocks the calling thread for up to 500 ms. It returns null on timeout, interruption or
     * failure, and a timed-out task keeps running.
     */
    private H5VideoEpisodeInfo getEpisodeInfoInFetureTask(Callable<H5VideoEpisodeInfo> call) {
        FutureTask<H5VideoEpisodeInfo> futureTask = new FutureTask<H5VideoEpisodeInfo>(call);
        VideoAsyncExecutor.getIntance().excuteFutureTask(futureTask);
        H5VideoEpisodeInfo episodeInfo = null;
        try {
            episodeInfo = futureTask.get(500, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return episodeInfo;
    }

    /**
     * Returns the stored record without adopting it as mEpisodeInfo.
     */
    public H5VideoEpisodeInfo getLastPlayInfoIfNeed() {
        //同步读取，最多等待500毫秒
        return getEpisodeInfoByUrlSyc(mEpidsodeUrl);
    };

    /**
     * The argument only gates the call; the ids come from mEpisodeInfo, which is why callers pass
     * mEpisodeInfo.
     */
    private void doUpdateToCurrent(H5VideoEpisodeInfo episodeinfo) {
        if (episodeinfo != null) {
            boolean crossed = !mVideoPlayer.isCrossedFromSdk();
            String videoId = mEpisodeInfo.mVideoId;
            String mDrameId = mEpisodeInfo.mDramaId;
            int mSubId = mEpisodeInfo.mSubId;
            final boolean isCrossed = crossed;
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                @Override
                public void run() {
                    VideoManager.getInstance().getH5VideoDataManager().updateEpisodeToCurrentInternal(videoId, mDrameId, mSubId, isCrossed);
                }
            });
        }
    }

    /**
     * Ignores a message whose obj is not an episode, including null.
     */
    private void updateEpisode(Message msg) {
        if (msg.obj instanceof H5VideoEpisodeInfo) {
            H5VideoEpisodeInfo episodeinfo = (H5VideoEpisodeInfo) msg.obj;
            setEpisodeInfoAndUpdate(episodeinfo);
        }
    }


}
