package com.tencent.tbs.video.browser.export.data;

/**
 * Hears the episode data a request brings.
 */
public interface IVideoDataListener {
    void onReqEpisodesCompleted(boolean hasNewData, int errorCode);

    VideoRequestBoby getReqBody();
}
