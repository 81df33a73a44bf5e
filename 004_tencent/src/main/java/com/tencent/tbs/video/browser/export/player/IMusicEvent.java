package com.tencent.tbs.video.browser.export.player;

/**
 * Events of the audio player.
 */
public interface IMusicEvent {
}
