package com.tencent.tbs.video.browser.export.data;

import com.tencent.tbs.video.export.H5VideoInfo;

/**
 * A played video as the history keeps it.
 */
public class H5VideoVisitInfo extends H5VideoInfo {
    public String mVideoId;
    public boolean mFavorite;

    public boolean isFavorite() {
        return mFavorite;
    }
}
