package com.tencent.mtt.video.internal.wc;

/**
 * The app context a cache task needs.
 */
public interface IQQBrowserContext {
}
