package com.tencent.mtt.video.internal.wc.detect;

/**
 * Hears a type detection's result.
 */
public interface IVideoTypeDetectTaskOwner {
    void onDetectTypeError(int errorCode, String msg);
}
