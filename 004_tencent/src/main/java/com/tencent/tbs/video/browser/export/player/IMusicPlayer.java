/*
 * Audio playback contract: setEvent takes the IMusicEvent sink and setMusicPath the source, then
 * start, pause, stop and seekTo drive playback until release.
 */
package com.tencent.tbs.video.browser.export.player;

/**
 * An audio player the reader uses.
 */
public interface IMusicPlayer {
    void setEvent(IMusicEvent event);

    void setMusicPath(String path);

    void preLoad(boolean load);

    void start();

    void pause();

    void stop();

    boolean isPlaying();

    void release();

    void seekTo(int msec);

    int getCurrentPosition();

    int getDuration();
}
