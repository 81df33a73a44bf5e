package com.tencent.mtt.video.internal.vr.interfaces;

import android.os.Bundle;

/**
 * Hears the video surface come and go.
 */
public interface IVideoSurfaceListener {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroyed();

    void onExtendEvent(int eventId, Bundle extraData);
}
