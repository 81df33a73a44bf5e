package com.tencent.tbs.video.browser.export.data;

/**
 * A request for a drama's episodes.
 */
public class VideoRequestBoby {
}
