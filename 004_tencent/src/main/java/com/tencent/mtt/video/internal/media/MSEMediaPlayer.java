/*
 * Adapts a supplied IMSEMediaPlayer to the IMediaPlayerInter interface, so code written against
 * IMediaPlayerInter can drive it. Playback, query and statistics calls are handed straight to the
 * wrapped player, and many of them write a debug log line first. Events travel the other way. The
 * constructor installs a single IListener on the wrapped player, and that listener forwards each
 * event to whichever matching listener field has been set, passing this wrapper instead of the
 * wrapped player as the source. The setters only store listeners in fields, so they can be called
 * at any time after construction. An event that arrives while its field is null is dropped.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.tbs.video.export.IMSEMediaPlayer;

import java.io.IOException;
import java.util.Map;

/**
 * Keeps no playback state of its own. Every query result comes from the wrapped player at the time
 * of the call, so values such as position or duration are only as current as that player's answer.
 */
public class MSEMediaPlayer implements IMediaPlayerInter {
    private static final String TAG = "MSEMediaPlayer";

    /**
     * Assigned once in the constructor and used by every forwarding method. The constructor calls
     * setListener on it straight away, so a null argument fails there with a NullPointerException.
     */
    private IMSEMediaPlayer mMSEMediaPlayer;

    /**
     * Each listener field below starts as null and holds at most one listener. A later setter call
     * replaces the earlier listener, and setting null stops delivery of that event.
     */
    private IMediaPlayerInter.OnPreparedListener mOnPreparedListener;
    private IMediaPlayerInter.OnCompletionListener mOnCompectionListener;
    private IMediaPlayerInter.OnInfoListener mOnInfoListener;
    private IMediaPlayerInter.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayerInter.OnSeekCompleteListener mOnSeekCompleteListener;
    private IMediaPlayerInter.OnVideoSizeChangedListener mOnVideoSizeChangeListener;
    private IMediaPlayerInter.OnUpdateSurfaceListener mOnUpdateSurfaceListener;
    private IMediaPlayerInter.OnErrorListener mOnErrorListener;
    private IMediaPlayerInter.OnVideoStartShowingListener mOnVideoStartShowingListener;
    private IMediaPlayerInter.PlayerListener mPlayerListener;

    private IMediaPlayerInter.OnTimedTextListener mOnTimedTextListener;
    private IMediaPlayerInter.OnDepInfoListener mOnDepInfoListener;

    /**
     * These two listeners are called without any player reference, because the wrapped player's
     * matching callbacks carry none.
     */
    private IOnCacheStatusInfoListener mOnCahceStatusInfoListener;
    private IOnMediaPlayerCreatedListener mOnMediaPlayerCreatedListener;

    private ITvkAdvListener mTvkAdvListener;

    public MSEMediaPlayer(IMSEMediaPlayer msePlayer) {
        LogUtils.d(TAG, "MSEMediaPlayer");
        mMSEMediaPlayer = msePlayer;
        // Only one IListener is registered. Its callbacks ignore their own mp argument and pass
        // MSEMediaPlayer.this instead, so receivers can compare the source against this wrapper.
        mMSEMediaPlayer.setListener(new IMSEMediaPlayer.IListener() {
            @Override
            public void onPrepared(IMSEMediaPlayer mp) {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(MSEMediaPlayer.this);
                }
            }

            @Override
            public void onCompletion(IMSEMediaPlayer mp) {
                if (mOnCompectionListener != null) {
                    mOnCompectionListener.onCompletion(MSEMediaPlayer.this);
                }
            }

            @Override
            public boolean onInfo(IMSEMediaPlayer mp, int what, int extra) {
                // Returns false when no info listener is set. Otherwise it returns that listener's
                // answer. The && short-circuits, so the listener is never reached when the field
                // is null.
                return mOnInfoListener != null && mOnInfoListener.onInfo(MSEMediaPlayer.this, what, extra);
            }

            @Override
            public void onBufferingUpdate(IMSEMediaPlayer mp, int percent) {
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(MSEMediaPlayer.this, percent);
                }
            }

            @Override
            public void onSeekComplete(IMSEMediaPlayer mp) {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete(MSEMediaPlayer.this);
                }
            }

            @Override
            public void onVideoSizeChanged(IMSEMediaPlayer mp, int width, int height) {
                if (mOnVideoSizeChangeListener != null) {
                    mOnVideoSizeChangeListener.onVideoSizeChanged(MSEMediaPlayer.this, width, height);
                }
            }

            @Override
            public boolean onError(IMSEMediaPlayer mp, int what, int extra, Throwable throwable) {
                // Same pattern as onInfo. The result is false when nothing is registered, and the
                // throwable goes to the listener unchanged along with what and extra.
                return mOnErrorListener != null && mOnErrorListener.onError(MSEMediaPlayer.this, what, extra, throwable);
            }

            @Override
            public void onVideoStartShowing(IMSEMediaPlayer mp) {
                if (mOnVideoStartShowingListener != null) {
                    mOnVideoStartShowingListener.onVideoStartShowing(MSEMediaPlayer.this);
                }
            }

            // onNoVideoData and onHaveVideoData both go to the single mPlayerListener. Setting
            // that one listener receives both events.
            @Override
            public void onNoVideoData(IMSEMediaPlayer mp) {
                if (mPlayerListener != null) {
                    mPlayerListener.onNoVideoData(MSEMediaPlayer.this);
                }
            }

            @Override
            public void onHaveVideoData(IMSEMediaPlayer mp) {
                if (mPlayerListener != null) {
                    mPlayerListener.onHaveVideoData(MSEMediaPlayer.this);
                }
            }

            @Override
            public void onTimedText(IMSEMediaPlayer mp, String text) {
                if (mOnTimedTextListener != null) {
                    mOnTimedTextListener.onTimedText(MSEMediaPlayer.this, text);
                }
            }

            @Override
            public void onDepInfo(IMSEMediaPlayer mp, String info) {
                if (mOnDepInfoListener != null) {
                    mOnDepInfoListener.onDepInfo(MSEMediaPlayer.this, info);
                }
            }

            // The message id, the error-or-JSON string and the Bundle are passed through as
            // received, with no parsing here.
            @Override
            public void onCacheStatusInfo(int vMsgId, String vErrOrJson, Bundle extra) {
                if (mOnCahceStatusInfoListener != null) {
                    mOnCahceStatusInfoListener.onCacheStatusInfo(vMsgId, vErrOrJson, extra);
                }
            }

            @Override
            public void onMediaPlayerCreated() {
                if (mOnMediaPlayerCreatedListener != null) {
                    mOnMediaPlayerCreatedListener.onMediaPlayerCreated();
                }
            }
        });
    }

    @Override
    public IMediaPlayer.PlayerType getPlayerType() {
        // Reports the same constant on every call, whatever state the wrapped player is in.
        return IMediaPlayer.PlayerType.OUTSIDE_PLAYER;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        LogUtils.d(TAG, "setDisplay() called with: sh = [" + sh + "]");
        // A null holder is ignored and the surface stays unchanged. setSurface below instead
        // forwards null as given.
        if (sh != null) {
            mMSEMediaPlayer.setSurface(sh.getSurface());
        }
    }

    @Override
    public void setSurface(Surface surface) {
        LogUtils.d(TAG, "setSurface surface = " + surface);
        // Passes the surface exactly as given, including null, so it is the wrapped player that
        // decides what a null surface means.
        mMSEMediaPlayer.setSurface(surface);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mMSEMediaPlayer.setWakeMode(context, mode);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        LogUtils.d(TAG, "setDataSource() called with: context = [" + context + "], uri = [" + uri + "], headers = [" + headers + "]");
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        LogUtils.d(TAG, "prepareAsync()");
        // Preparation finishes asynchronously. Completion reaches mOnPreparedListener through the
        // onPrepared callback installed in the constructor.
        mMSEMediaPlayer.prepareAsync();
    }

    @Override
    public void prepareAsyncEx() throws IllegalStateException {
        LogUtils.d(TAG, "prepareAsyncEx() called");
        mMSEMediaPlayer.prepareAsyncEx();
    }

    @Override
    public void getMetadata(boolean update_only, boolean apply_filter) {
        mMSEMediaPlayer.getMetadata(update_only, apply_filter);
    }

    @Override
    public void start() {
        // Calls wrapped-player control methods in whatever order the caller uses. Nothing here
        // checks for an earlier prepare.
        LogUtils.d(TAG, "start() called");
        mMSEMediaPlayer.start();
    }

    @Override
    public void stop() {
        LogUtils.d(TAG, "stop");
        mMSEMediaPlayer.stop();
    }

    @Override
    public void pause() {
        LogUtils.d(TAG, "pause");
        mMSEMediaPlayer.pause();
    }

    @Override
    public void pause_player_and_download() {
        LogUtils.d(TAG, "pause_player_and_download() called");
        mMSEMediaPlayer.pause_player_and_download();
    }

    @Override
    public void set_pause_when_back() {
        LogUtils.d(TAG, "set_pause_when_back() called");
        mMSEMediaPlayer.set_pause_when_back();
    }

    @Override
    public void release() {
        LogUtils.d(TAG, "release() called");
        mMSEMediaPlayer.release();
    }

    @Override
    public void reset() {
        LogUtils.d(TAG, "reset() called");
        mMSEMediaPlayer.reset();
    }

    @Override
    public boolean isPlaying() {
        // Logs on every call. Frequent polling will produce one log line per poll.
        LogUtils.d(TAG, "isPlaying() called");
        return mMSEMediaPlayer.isPlaying();
    }

    @Override
    public boolean isLiveStreaming() {
        LogUtils.d(TAG, "isLiveStreaming() called");
        return mMSEMediaPlayer.isLiveStreaming();
    }

    @Override
    public void seekTo(int msec) {
        // The millisecond value is forwarded unchecked. Completion is reported later through
        // onSeekComplete to mOnSeekCompleteListener.
        LogUtils.d(TAG, "seekTo() called with: msec = [" + msec + "]");
        mMSEMediaPlayer.seekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        // Logs on each call, unlike getDuration below, which forwards silently.
        LogUtils.d(TAG, "getCurrentPosition() called");
        return mMSEMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMSEMediaPlayer.getDuration();
    }

    @Override
    public void setupDecode(int audioType, int videoType) {
        LogUtils.d(TAG, "setupDecode() called with: audioType = [" + audioType + "], videoType = [" + videoType + "]");
        // Both decode type codes go to the wrapped player as given.
        mMSEMediaPlayer.setupDecode(audioType, videoType);
    }

    @Override
    public int getVideoWidth() {
        return mMSEMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMSEMediaPlayer.getVideoHeight();
    }

    @Override
    public String getData(int type) {
        return mMSEMediaPlayer.getData(type);
    }

    @Override
    public byte[] getByteData(int type) {
        return mMSEMediaPlayer.getByteData(type);
    }

    @Override
    public boolean setSwitchStream(int type, int index) {
        LogUtils.d(TAG, "setSwitchStream() called with: type = [" + type + "], idx = [" + index + "]");
        // The return value is the wrapped player's own answer on whether the switch was accepted.
        return mMSEMediaPlayer.setSwitchStream(type, index);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        LogUtils.d(TAG, "setScreenOnWhilePlaying() called with: screenOn = [" + screenOn + "]");
        mMSEMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * The only listener setter that logs. The other setters just assign the field.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        LogUtils.d(TAG, "setOnPreparedListener() called with: listener = [" + listener + "]");
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompectionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangeListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnVideoStartShowingListener(OnVideoStartShowingListener listener) {
        mOnVideoStartShowingListener = listener;
    }

    @Override
    public void setPlayerListener(PlayerListener listener) {
        mPlayerListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnUpdateSurfaceListener(OnUpdateSurfaceListener listener) {
        mOnUpdateSurfaceListener = listener;
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        mOnTimedTextListener = listener;
    }

    @Override
    public void setOnDepInfoListener(OnDepInfoListener listener) {
        mOnDepInfoListener = listener;
    }


    @Override
    public void onActiveChanged(boolean isActive) {

    }

    @Override
    public void setOnMediaPlayerCreatedListener(IOnMediaPlayerCreatedListener l) {
        mOnMediaPlayerCreatedListener = l;
    }

    @Override
    public void setOnCacheStatusInfoListener(IOnCacheStatusInfoListener l) {
        mOnCahceStatusInfoListener = l;
    }

    @Override
    public void setTvkAdvListener(ITvkAdvListener l) {
        mTvkAdvListener = l;
    }

    @Override
    public IMediaPlayer.DecodeType getCurPlayerDecodeType() {
        return null;
    }

    @Override
    public long getDownloadedSize() {
        // The download and network statistics getters from here down return the wrapped player's
        // values without conversion or caching.
        return mMSEMediaPlayer.getDownloadedSize();
    }

    @Override
    public long getDownloadCostTime() {
        return mMSEMediaPlayer.getDownloadCostTime();
    }

    @Override
    public int getHttpStatus() {
        return mMSEMediaPlayer.getHttpStatus();
    }

    @Override
    public long getRealTimeDownloadedLen() {
        return mMSEMediaPlayer.getRealTimeDownloadedLen();
    }

    @Override
    public long getConnTime() {
        return mMSEMediaPlayer.getConnTime();
    }

    @Override
    public int getCurAudioTrackIdxWrap() {
        // The track index, together with setAudioTrack and the titles array below, is passed
        // between caller and wrapped player unchanged.
        return mMSEMediaPlayer.getCurAudioTrackIdxWrap();
    }

    @Override
    public boolean setAudioTrack(int idx) {
        return mMSEMediaPlayer.setAudioTrack(idx);
    }

    @Override
    public Object[] getValidAudioTrackTitlesWrap() {
        return mMSEMediaPlayer.getValidAudioTrackTitlesWrap();
    }

    @Override
    public String getJumpUrl(Object trackinfo) {
        return mMSEMediaPlayer.getJumpUrl(trackinfo);
    }

    @Override
    public int getCurrentSpeed() {
        return mMSEMediaPlayer.getCurrentSpeed();
    }

    @Override
    public long getFileSize() {
        return mMSEMediaPlayer.getFileSize();
    }

    @Override
    public void pauseCacheTask(boolean networkchanged) {
        // The networkchanged flag is forwarded as given. resumeCacheTask below forwards its own
        // flag in the same way.
        mMSEMediaPlayer.pauseCacheTask(networkchanged);
    }

    @Override
    public void resumeCacheTask(boolean ignorNetworkChanged) {
        mMSEMediaPlayer.resumeCacheTask(ignorNetworkChanged);
    }

    @Override
    public long getCacheReadPosition() {
        return mMSEMediaPlayer.getCacheReadPosition();
    }

    @Override
    public long getPlayTime() {
        return mMSEMediaPlayer.getPlayTime();
    }

    @Override
    public void setVideoVolume(float leftVolume, float rightVolume) {
        // The left and right volumes are passed through without clamping.
        mMSEMediaPlayer.setVideoVolume(leftVolume, rightVolume);
    }

    @Override
    public void setPlaySpeed(float speed) {

    }

    @Override
    public Object misCallMothed(int method, Bundle data) {
        LogUtils.d(TAG, "misCallMothed() called with: type = [" + method + "], data = [" + data + "]");
        // Forwards the method id and Bundle and returns the wrapped player's result as is. The
        // caller must know what type that Object is for each id.
        return mMSEMediaPlayer.misCallMothed(method, data);
    }

    @Override
    public void setTvkAdvViewContainer(ViewGroup container) {
        LogUtils.d(TAG, "setTvkAdvViewContainer() called with: view = [" + container + "]");
    }
}
