/*
 * A subclass creates and holds the Surface a player draws into. A listener hears that surface come
 * and go, and reqExtraData is an open key and Bundle channel for other requests.
 */
package com.tencent.mtt.video.internal.vr.interfaces;

import android.os.Bundle;
import android.view.Surface;

import com.tencent.mtt.video.internal.media.IMediaPlayer;

/**
 * Creates the surface a player renders into.
 */
public abstract class VideoSurfaceCreatorBase {
    public abstract void requestCreateSurface(IMediaPlayer.DecodeType decodeType, boolean destroyOldSurface, int displayMode);

    public abstract void setSurfaceListener(IVideoSurfaceListener listener);

    public abstract Surface getSurface();

    public abstract void discardSurface();

    public abstract boolean isSurfaceValid();

    public abstract Bundle reqExtraData(int key, Bundle data);

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void reset() {
    }
}
