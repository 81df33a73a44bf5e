package com.tencent.mtt.video.internal.wc;

/**
 * The app context a cache task needs.
 */
public interface IQQBrowserContext {
    IHttpDownloader createDownloader(String url, String jumpUrl, long startPos, int flags);

    long getDownloadSdcardFreeSpace(String path);
}
