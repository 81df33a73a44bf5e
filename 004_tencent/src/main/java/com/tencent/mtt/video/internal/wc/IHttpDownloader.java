package com.tencent.mtt.video.internal.wc;

/**
 * Downloads a range of a video URL into a cache.
 */
public interface IHttpDownloader {
}
