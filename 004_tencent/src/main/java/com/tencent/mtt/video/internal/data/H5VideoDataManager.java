package com.tencent.mtt.video.internal.data;

import android.text.TextUtils;

import com.tencent.tbs.video.browser.export.data.H5VideoDramaInfo;
import com.tencent.tbs.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.tbs.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.tbs.video.browser.export.data.IVideoDataListener;
import com.tencent.tbs.video.browser.export.data.IVideoDataManager;
import com.tencent.tbs.video.browser.export.data.VideoRequestBoby;
import com.tencent.tbs.video.export.H5VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The player's episode and history store, kept in memory for the process: dramas, their episodes
 * (by page address and by drama id and episode number) and the last visit of each video. The
 * episode server of the browser app is not reached here, so a request answers from what is stored.
 */
public class H5VideoDataManager implements IVideoDataManager {
    private static H5VideoDataManager sInstance;

    private final Map<String, H5VideoDramaInfo> mDramas = new HashMap<String, H5VideoDramaInfo>();
    private final List<H5VideoEpisodeInfo> mEpisodes = new ArrayList<H5VideoEpisodeInfo>();
    private final Map<String, H5VideoVisitInfo> mVisits = new HashMap<String, H5VideoVisitInfo>();
    private final Map<String, String> mLiveNames = new HashMap<String, String>();
    private int mNextVideoId = 1;

    public static synchronized H5VideoDataManager getInstance() {
        if (sInstance == null) sInstance = new H5VideoDataManager();
        return sInstance;
    }

    /** An episode of its own drama (source 0) for a page that none of the stored dramas holds. */
    public synchronized H5VideoEpisodeInfo createEpisodeManually(H5VideoInfo videoInfo, String episodeUrl, boolean isLiving) {
        H5VideoEpisodeInfo info = getEpisodeInfo(episodeUrl);
        if (info != null) return info;
        info = new H5VideoEpisodeInfo();
        String videoId = String.valueOf(mNextVideoId++);
        info.mVideoId = videoId;
        info.mDramaId = "0_" + videoId;
        info.mDramaType = isLiving ? 5 : 4;
        info.mSubId = 1;
        info.mWebUrl = episodeUrl;
        info.mVideoUrl = videoInfo.mVideoUrl;
        info.mTitle = videoInfo.mWebTitle;
        info.mDramaName = videoInfo.mWebTitle;
        info.mFromWhere = videoInfo.mFromWhere;
        H5VideoDramaInfo drama = new H5VideoDramaInfo();
        drama.mDramaId = info.mDramaId;
        drama.mDramaName = info.mDramaName;
        drama.mDramaType = info.mDramaType;
        mDramas.put(drama.mDramaId, drama);
        mEpisodes.add(info);
        return info;
    }

    public synchronized H5VideoEpisodeInfo getEpisodeInfo(String episodeUrl) {
        if (TextUtils.isEmpty(episodeUrl)) return null;
        for (H5VideoEpisodeInfo e : mEpisodes) {
            if (episodeUrl.equals(e.mWebUrl)) return e;
        }
        return null;
    }

    public synchronized H5VideoEpisodeInfo getEpisodeInfo(String dramaId, int subId) {
        for (H5VideoEpisodeInfo e : mEpisodes) {
            if (TextUtils.equals(dramaId, e.mDramaId) && e.mSubId == subId) return e;
        }
        return null;
    }

    public synchronized void insertDramaInfo(H5VideoDramaInfo dramaInfo) {
        if (dramaInfo != null && dramaInfo.mDramaId != null) mDramas.put(dramaInfo.mDramaId, dramaInfo);
    }

    /** Adds the episode, or replaces the stored one of the same drama and number. */
    public synchronized void updateEpisodeInfo(H5VideoEpisodeInfo episodeInfo, boolean updatePlayedTime) {
        if (episodeInfo == null) return;
        H5VideoEpisodeInfo old = getEpisodeInfo(episodeInfo.mDramaId, episodeInfo.mSubId);
        if (old != null) {
            if (!updatePlayedTime) {
                episodeInfo.mPlayedTime = old.mPlayedTime;
                episodeInfo.mTotalTime = old.mTotalTime;
            }
            mEpisodes.set(mEpisodes.indexOf(old), episodeInfo);
        } else {
            mEpisodes.add(episodeInfo);
        }
    }

    /** Records the episode as the one last visited of its video. */
    public synchronized void updateEpisodeToCurrentInternal(String videoId, String dramaId, int subId, boolean crossed) {
        H5VideoEpisodeInfo e = getEpisodeInfo(dramaId, subId);
        if (videoId == null || e == null) return;
        H5VideoVisitInfo visit = mVisits.get(videoId);
        if (visit == null) {
            visit = new H5VideoVisitInfo();
            visit.mVideoId = videoId;
            mVisits.put(videoId, visit);
        }
        visit.mWebUrl = e.mWebUrl;
        visit.mVideoUrl = e.mVideoUrl;
        visit.mPostion = e.mPlayedTime;
        visit.mVisitTime = System.currentTimeMillis();
    }

    public synchronized void updateVieoHD(String videoId, int hd) {
        H5VideoVisitInfo visit = mVisits.get(videoId);
        if (visit != null) visit.mDramaHD = hd;
    }

    @Override
    public synchronized H5VideoVisitInfo getVideoVisitInfo(String videoId) {
        return videoId != null ? mVisits.get(videoId) : null;
    }

    /** A network request is due when nothing is stored for the page yet. */
    public synchronized boolean shouldForceNetWorkReq(String webUrl, H5VideoEpisodeInfo episodeInfo) {
        return episodeInfo == null && getEpisodeInfo(webUrl) == null;
    }

    /** Answers from the store: new data when it holds the requested episode of the drama. */
    public void requestEpisodes(IVideoDataListener listener, boolean forceNetWorkReq) {
        if (listener == null) return;
        VideoRequestBoby body = listener.getReqBody();
        boolean found;
        synchronized (this) {
            found = body != null && getEpisodeInfo(body.mDramaId, body.mRequestSubId) != null;
        }
        listener.onReqEpisodesCompleted(found, found ? 0 : -1);
    }

    public synchronized void setLiveName(int classifyId, long liveId, String name) {
        mLiveNames.put(classifyId + "_" + liveId, name);
    }

    public synchronized String getLiveName(int classifyId, long liveId) {
        String name = mLiveNames.get(classifyId + "_" + liveId);
        return name != null ? name : "";
    }
}
