package com.tencent.mtt.video.internal.controller.vr;

import com.tencent.mtt.video.internal.media.ITVKCreatePlayerRequester;

/**
 * The VR plugin session. The VR plugin is not available here: every request to create its
 * renderer answers at once with no instance.
 */
public class VRPluginSession {
    private static VRPluginSession sInstance;

    public static synchronized VRPluginSession getInstance() {
        if (sInstance == null) sInstance = new VRPluginSession();
        return sInstance;
    }

    public void reqCreatePlayer(ITVKCreatePlayerRequester requester) {
        if (requester != null) {
            requester.onTVKPlayerCreated(null, new UnsupportedOperationException("VR plugin not available"), -1, -1);
        }
    }
}
