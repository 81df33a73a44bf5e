package com.tencent.tbs.video.export;

/**
 * The player as the browser app's own callers see it.
 */
public interface IMTTVideoPlayer extends IH5VideoPlayer {
}
