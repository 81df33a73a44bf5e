/*
 * Callbacks an IMusicPlayer reports through setEvent: preparation, buffering, completion, errors
 * and seeks, plus a four-step download flow (need, will start, start, progress).
 */
package com.tencent.tbs.video.browser.export.player;

/**
 * Events of the audio player.
 */
public interface IMusicEvent {
    void onMusicPrepare();

    void onPrepareFinished(int result, int errorCode);

    void onMusicBufferingUpdate(int percent);

    void onMusicCompletion();

    void onMusicError(int what, int extra);

    void onMusicSeekCompletion(int position);

    /**
     * Sizes and the file extension arrive as strings.
     */
    void onNeedDownloadWonderPlayer(String ext, String size, boolean isUpdate);

    void onDownloadWillStart();

    void onDownloadStart(int size);

    void onDownloadProgress(int progress);
}
