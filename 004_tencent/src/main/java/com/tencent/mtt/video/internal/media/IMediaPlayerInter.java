/*
 * Declares the calls a caller uses to drive a decoder, and the nested callback interfaces a player
 * uses to report back. A caller registers listeners through the setOn...Listener setters. It gives
 * the player a display or surface and a data source, prepares it, and then controls playback with
 * start, pause, seekTo and stop. Many names follow android.media.MediaPlayer; the other calls add
 * cache, download, audio-track and stream-switch queries. Every callback except the surface,
 * cache-status, created and video SDK ad ones receives the player as its first argument, so one
 * listener object can serve several players.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.Map;

/**
 * The player contract every decoder (system, native, MSE, video SDK) implements; MediaPlayerBase
 * holds its defaults.
 */
public interface IMediaPlayerInter {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayerInter mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayerInter mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayerInter mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayerInter mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayerInter mp, int width, int height);
    }

    interface OnErrorListener {
        /**
         * Unlike the platform error callback, this one also carries a Throwable beside the
         * what/extra codes.
         */
        boolean onError(IMediaPlayerInter mp, int what, int extra, Throwable e);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayerInter mp, int what, int extra);
    }

    interface OnVideoStartShowingListener {
        void onVideoStartShowing(IMediaPlayerInter mp);
    }

    interface OnUpdateSurfaceListener {
        /**
         * No player argument is passed here, so the listener tells the source apart only by player
         * type, decode type and the two integer codes.
         */
        void onUpdateSurface(IMediaPlayer.PlayerType playerType, int decodeType, int errorCode, int windowVar);
    }

    interface OnTimedTextListener {
        void onTimedText(IMediaPlayerInter mp, String text);
    }

    interface OnDepInfoListener {
        void onDepInfo(IMediaPlayerInter mp, String info);
    }

    /**
     * A pair of callbacks, one for when video data stops and one for when it is present again.
     */
    interface PlayerListener {
        void onNoVideoData(IMediaPlayerInter mp);

        void onHaveVideoData(IMediaPlayerInter mp);
    }

    interface IOnCacheStatusInfoListener {
        void onCacheStatusInfo(int what, String info, Bundle extra);
    }

    interface IOnMediaPlayerCreatedListener {
        void onMediaPlayerCreated();
    }

    interface ITvkAdvListener {
        void onTvkAdvEvent(int eventType, Bundle data);
    }

    IMediaPlayer.PlayerType getPlayerType();

    void setDisplay(SurfaceHolder sh);

    void setSurface(Surface surface);

    void setWakeMode(Context context, int mode);

    /**
     * The declared exceptions match the platform setDataSource, so callers must handle IOException
     * as well as the unchecked state and security failures.
     */
    void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

    void prepareAsync() throws IllegalStateException;

    void prepareAsyncEx() throws IllegalStateException;

    void getMetadata(boolean update_only, boolean apply_filter);

    void start();

    void stop();

    void pause();

    void pause_player_and_download();

    void set_pause_when_back();

    void release();

    void reset();

    boolean isPlaying();

    boolean isLiveStreaming();

    /**
     * The target position is in milliseconds, as the parameter name says.
     */
    void seekTo(int msec);

    int getCurrentPosition();

    int getDuration();

    void setupDecode(int type, int pkt_info);

    int getVideoWidth();

    int getVideoHeight();

    String getData(int type);

    byte[] getByteData(int type);

    /**
     * The boolean result lets the caller learn whether the switch to the new bit rate and stream
     * index was accepted.
     */
    boolean setSwitchStream(int new_bit_rate, int idx);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnVideoStartShowingListener(OnVideoStartShowingListener listener);

    void setPlayerListener(PlayerListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnUpdateSurfaceListener(OnUpdateSurfaceListener listener);

    void setOnTimedTextListener(OnTimedTextListener listener);

    void setOnDepInfoListener(OnDepInfoListener listener);

    void onActiveChanged(boolean isActive);

    void setOnCacheStatusInfoListener(IOnCacheStatusInfoListener l);

    IMediaPlayer.DecodeType getCurPlayerDecodeType();

    long getCacheReadPosition();

    int getCurAudioTrackIdxWrap();

    long getFileSize();

    int getCurrentSpeed();

    String getJumpUrl(Object trackinfo);

    Object[] getValidAudioTrackTitlesWrap();

    long getConnTime();

    void pauseCacheTask(boolean networkchanged);

    long getDownloadedSize();

    long getDownloadCostTime();

    int getHttpStatus();

    long getRealTimeDownloadedLen();

    /**
     * Returns whether the player took the requested audio track index.
     */
    boolean setAudioTrack(int index);

    void resumeCacheTask(boolean ignorNetworkChanged);

    void setOnMediaPlayerCreatedListener(IOnMediaPlayerCreatedListener l);

    /**
     * MediaPlayerImpl answers this with the milliseconds elapsed since that wrapper was
     * constructed.
     */
    long getPlayTime();

    void setVideoVolume(float leftVolume, float rightVolume);

    void setPlaySpeed(float speedRatio);

    /**
     * A generic entry point keyed by an integer method id with a Bundle of arguments; the returned
     * Object's type depends on that id.
     */
    Object misCallMothed(int method, Bundle data);

    void setTvkAdvViewContainer(ViewGroup container);

    void setTvkAdvListener(ITvkAdvListener l);

}
