/*
 * Callback that reports whether a frame index was parsed successfully.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

public interface GifAction {
    void parseOk(boolean parseStatus, int frameIndex);
}
