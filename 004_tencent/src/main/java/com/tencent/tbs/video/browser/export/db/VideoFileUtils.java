package com.tencent.tbs.video.browser.export.db;

/**
 * Stream helpers of the video files.
 */
public class VideoFileUtils {
}
