package com.tencent.mtt.video.internal.wc.detect;

import com.tencent.tbs.video.browser.export.wc.IWonderCacheTaskOwner;

/**
 * Hears a type detection's result.
 */
public interface IVideoTypeDetectTaskOwner {
    /** The owner of the cache task started once the type is known. */
    IWonderCacheTaskOwner getTaskOwner();

    void onDetectTypeError(int errorCode, String msg);
}
