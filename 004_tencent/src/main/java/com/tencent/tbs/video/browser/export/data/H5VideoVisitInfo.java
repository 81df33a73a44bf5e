package com.tencent.tbs.video.browser.export.data;

/**
 * A played video as the history keeps it.
 */
public class H5VideoVisitInfo extends com.tencent.tbs.video.export.H5VideoInfo {
}
