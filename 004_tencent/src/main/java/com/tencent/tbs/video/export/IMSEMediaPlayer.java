package com.tencent.tbs.video.export;

/**
 * A media source extensions player of the web core.
 */
public interface IMSEMediaPlayer {
}
