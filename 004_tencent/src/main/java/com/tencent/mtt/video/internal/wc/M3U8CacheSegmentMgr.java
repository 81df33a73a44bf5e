package com.tencent.mtt.video.internal.wc;

/**
 * Keeps the segments of an M3U8 list.
 */
public class M3U8CacheSegmentMgr {
}
