package com.tencent.tbs.video.browser.export.db;

/**
 * Id helpers of the video history.
 */
public class VideoDbUtils {
}
