package com.tencent.mtt.video.internal.wc;

/**
 * Tells a downloader what is cached already.
 */
public interface IDownloaderCacheChecker {
    boolean checkCached();
}
