package com.tencent.tbs.video.browser.export.data;

/**
 * One episode of a drama or one played video, as the episode list and the history keep it.
 */
public class H5VideoEpisodeInfo {
}
