/*
 * Callback fired when hardware decoding becomes available.
 */
package com.tencent.mtt.video.internal.media;

public interface IHWDecodeAvailableListenter {
	void onHwDecodeAvailable();
}
