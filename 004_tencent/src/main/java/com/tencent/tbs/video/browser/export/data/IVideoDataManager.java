package com.tencent.tbs.video.browser.export.data;

/**
 * The player's episode and history store.
 */
public interface IVideoDataManager {
    H5VideoVisitInfo getVideoVisitInfo(String videoId);
}
