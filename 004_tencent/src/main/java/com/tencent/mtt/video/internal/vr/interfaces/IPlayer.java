package com.tencent.mtt.video.internal.vr.interfaces;

/**
 * A player as the VR renderer sees it.
 */
public interface IPlayer {
    /** Play state changes the renderer follows. */
    interface IPlayerCallback {
        void onStart();

        void onPause();

        void onSeekCompleted();

        void onCompletion();

        void onVideoSizeChanged(int width, int height);
    }
}
