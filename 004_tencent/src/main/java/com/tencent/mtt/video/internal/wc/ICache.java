package com.tencent.mtt.video.internal.wc;

/**
 * A byte cache with read and write positions.
 */
public abstract class ICache {
}
