package com.tencent.mtt.video.internal.media;

/**
 * Lets a player's owner release its UI when the decoder goes.
 */
public interface ICallBackForReleaseUI {
    void releaseVideo(int playerType, boolean force);
}
