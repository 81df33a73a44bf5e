package com.tencent.mtt.video.internal.wc;

/**
 * One segment of an M3U8 list.
 */
public class M3U8CacheSegment {
}
