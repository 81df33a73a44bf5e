package com.tencent.mtt.video.internal.data;

/**
 * The player's episode and history store.
 */
public class H5VideoDataManager implements com.tencent.tbs.video.browser.export.data.IVideoDataManager {
}
