package com.tencent.tbs.video.browser.export.data;

import android.os.Bundle;

/**
 * One episode of a drama, or one played video, as the episode list and the history keep it. A
 * drama id names the drama as "source_videoId" (see VideoDbUtils).
 */
public class H5VideoEpisodeInfo {
    public String mWebUrl;
    public String mVideoUrl;
    public String mTitle;
    public String mWebTitle;
    public String mDramaId;
    public String mDramaName;
    /** 1 series, 2 variety, 3 film, 4 other site video, 5 live, 6/7 player plugins. */
    public int mDramaType;
    public int mSubId;
    public String mVideoId;
    public String mVideoFrom;
    public int mFromWhere;
    public int mPostion;
    public int mPlayedTime;
    public int mTotalTime;
    public Bundle mExtraData;

    public boolean hasEpisodes() {
        return mDramaType == 1 || mDramaType == 2;
    }
}
