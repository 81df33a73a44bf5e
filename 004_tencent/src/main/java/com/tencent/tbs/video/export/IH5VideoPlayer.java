package com.tencent.tbs.video.export;

/**
 * A page video player as the web core drives it.
 */
public interface IH5VideoPlayer {
    void play(H5VideoInfo videoInfo, int actionFrom);

    void pause(int actionFrom);

    void seek(int pos);

    void switchScreen(int toScreenMode);

    int getScreenMode();

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    String getVideoUrl();

    void active();

    void deactive();

    void doExitPlay(boolean forceClose);
}
