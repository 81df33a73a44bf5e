package com.tencent.mtt.video.internal.wc;

/**
 * A cache task as the cache code drives it.
 */
public interface IWonderCacheTaskInter extends com.tencent.tbs.video.browser.export.wc.IWonderCacheTask {
}
