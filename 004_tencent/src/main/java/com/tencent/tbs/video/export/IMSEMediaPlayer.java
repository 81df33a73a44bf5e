/*
 * A caller registers an IListener through setListener and then drives the player with media-player
 * style calls: prepareAsync, start, pause, seekTo, stop, reset and release, with setSurface for
 * output. The remaining methods report download, cache and playback figures, switch audio tracks
 * or streams, and pause or resume the cache task.
 */
package com.tencent.tbs.video.export;

import android.content.Context;
import android.os.Bundle;
import android.view.Surface;

/**
 * A player the page itself provides (media source extensions): the web core hands it over and the
 * video player drives it like its own decoders.
 */
public interface IMSEMediaPlayer {
    interface IListener {
        void onPrepared(IMSEMediaPlayer mp);

        void onCompletion(IMSEMediaPlayer mp);

        /**
         * onInfo and onError return a boolean to the caller; onError also receives a Throwable
         * next to the two codes.
         */
        boolean onInfo(IMSEMediaPlayer mp, int what, int extra);

        void onBufferingUpdate(IMSEMediaPlayer mp, int percent);

        void onSeekComplete(IMSEMediaPlayer mp);

        void onVideoSizeChanged(IMSEMediaPlayer mp, int width, int height);

        boolean onError(IMSEMediaPlayer mp, int what, int extra, Throwable throwable);

        void onVideoStartShowing(IMSEMediaPlayer mp);

        void onNoVideoData(IMSEMediaPlayer mp);

        void onHaveVideoData(IMSEMediaPlayer mp);

        void onTimedText(IMSEMediaPlayer mp, String text);

        void onDepInfo(IMSEMediaPlayer mp, String info);

        /**
         * The only callback without the player argument; it gets a message id, a string holding an
         * error or JSON, and a Bundle.
         */
        void onCacheStatusInfo(int msgId, String errOrJson, Bundle extra);

        /**
         * Takes no arguments at all.
         */
        void onMediaPlayerCreated();
    }

    void setListener(IListener listener);

    /**
     * getByteData and getData both pick what to return by an int type.
     */
    byte[] getByteData(int type);

    long getCacheReadPosition();

    long getConnTime();

    int getCurAudioTrackIdxWrap();

    int getCurrentPosition();

    int getCurrentSpeed();

    String getData(int type);

    long getDownloadCostTime();

    long getDownloadedSize();

    int getDuration();

    long getFileSize();

    int getHttpStatus();

    /**
     * trackinfo is typed as Object, so the caller must know what to pass.
     */
    String getJumpUrl(Object trackinfo);

    void getMetadata(boolean update_only, boolean apply_filter);

    long getPlayTime();

    long getRealTimeDownloadedLen();

    /**
     * Returns loosely typed titles; their index is what setAudioTrack takes.
     */
    Object[] getValidAudioTrackTitlesWrap();

    int getVideoHeight();

    int getVideoWidth();

    boolean isLiveStreaming();

    boolean isPlaying();

    /**
     * A catch-all entry point keyed by an int method id, with Bundle arguments and an Object
     * result.
     */
    Object misCallMothed(int method, Bundle data);

    void pause();

    /**
     * Both cache-task controls take a network-change flag, as IWonderCacheTask's pause does.
     */
    void pauseCacheTask(boolean networkchanged);

    void pause_player_and_download();

    void prepareAsync();

    void prepareAsyncEx();

    void release();

    void reset();

    void resumeCacheTask(boolean ignorNetworkChanged);

    void seekTo(int msec);

    boolean setAudioTrack(int index);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setSurface(Surface surface);

    /**
     * Switching reports success as a boolean and takes a new bit rate and an index.
     */
    boolean setSwitchStream(int new_bit_rate, int idx);

    void setVideoVolume(float leftVolume, float rightVolume);

    void setWakeMode(Context context, int mode);

    void set_pause_when_back();

    void setupDecode(int type, int pkt_info);

    void start();

    void stop();
}
