package com.tencent.tbs.video.browser.export.player;

import com.tencent.tbs.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.tbs.video.export.H5VideoInfo;

/**
 * Lists the local video files beside a played one.
 */
public interface ILocalFileLister {
    /** Finds the next local video beside the played one; true when there is one. */
    boolean fetchNextLocalInfo();

    H5VideoInfo getNextVideoInfo();

    H5VideoEpisodeInfo getLocalFileToEpisodeInfo();

    boolean isLocalFile();

    void reset();
}
