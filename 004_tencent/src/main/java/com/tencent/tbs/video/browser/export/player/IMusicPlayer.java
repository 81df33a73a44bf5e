package com.tencent.tbs.video.browser.export.player;

/**
 * An audio player the reader uses.
 */
public interface IMusicPlayer {
}
