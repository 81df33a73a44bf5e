package com.tencent.mtt.video.internal.wc;

/**
 * Creates and keeps the cache tasks.
 */
public class WonderCacheManager implements com.tencent.tbs.video.browser.export.wc.IWonderCacheTaskMgr {
}
