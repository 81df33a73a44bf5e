/*
 * Receives a refreshed CDN play URL, or null and -1 values on failure.
 */
package com.tencent.mtt.video.internal.engine;

public interface IFeedsVideoGetNewCdnUrlCompleteObserver
{
    public void onFeedsVideoGetNewCdnUrlComplete(String cdnUrl, long vailedTime, long videoId);
}
