package com.tencent.tbs.video.browser.export.player;

/**
 * Episode list of the playing video.
 */
public interface IH5VideoEpisoder {
}
