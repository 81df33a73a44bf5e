package com.tencent.tbs.video.browser.export.wc;

/**
 * A cache task of one video URL.
 */
public interface IWonderCacheTask {
}
