package com.tencent.tbs.video.browser.export.wc;

/**
 * Creates and finds the cache tasks.
 */
public interface IWonderCacheTaskMgr {
}
