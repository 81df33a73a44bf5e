package com.tencent.tbs.video.export;

/**
 * The player as the web core sees it.
 */
public interface IX5VideoPlayer extends IH5VideoPlayer {
}
