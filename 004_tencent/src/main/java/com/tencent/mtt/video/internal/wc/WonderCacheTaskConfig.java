package com.tencent.mtt.video.internal.wc;

/**
 * Settings of one cache task.
 */
public class WonderCacheTaskConfig {
}
