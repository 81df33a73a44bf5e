/*
 * Queries the panel for the current video, page, title and position, and offers two actions:
 * exiting playback and setting a button's status by index.
 */
package com.tencent.tbs.video.browser.export.player.ui;

/**
 * The control panel as ability controllers see it.
 */
public interface IH5VideoMediaController {
    boolean isLiveStreaming();

    String getVideoUrl();

    String getWebUrl();

    void doExitPlay(boolean immediately);

    int getPlayerScreenMode();

    boolean isLocalVideo();

    String getVideoTitle();

    int getCurrentPosition();

    void setControllerBtnStatus(int index, int status);
}
