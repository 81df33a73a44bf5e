/*
 * Callbacks a cache task reports to its owner (data received, progress, completion, errors, task
 * info and status) plus questions the task side asks of the owner: its type, priority, memory
 * caching, parallel download and a jump URL for an original one.
 */
package com.tencent.tbs.video.browser.export.wc;

import android.os.Bundle;

/**
 * Owner of a cache task, told of its progress.
 */
public interface IWonderCacheTaskOwner {
    void onDataReceived(int size);

    /**
     * Progress gives a play percent and a buffer percent as separate ints, next to the loaded byte
     * count.
     */
    void onCacheProgress(IWonderCacheTask task, int percent, long loadSize, int bufferPercent);

    /**
     * Completion reports the loaded and total sizes and whether the task succeeded.
     */
    void onCacheCompletion(IWonderCacheTask task, long loadSize, long totalSize, boolean success);

    void onCacheError(IWonderCacheTask task, int errorCode, String msg);

    int getOwnType();

    void onCacheInfo(IWonderCacheTask task);

    void onWonderCacheTaskCreated(IWonderCacheTask task);

    boolean canMemoryCache();

    int getPriority();

    boolean supportParallelDownload();

    void onCacheStatusInfo(int what, String url, Bundle extraInfo);

    String getJumpUrl(String orgUrl);
}
