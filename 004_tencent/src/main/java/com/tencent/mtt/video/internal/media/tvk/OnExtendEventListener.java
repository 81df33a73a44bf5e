package com.tencent.mtt.video.internal.media.tvk;

/**
 * Extended events of the video SDK player (the event id says what the data holds).
 */
public interface OnExtendEventListener {
    void OnExtendEvent(int eventType, Object eventData);
}
