package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

/**
 * Video SDK stand-in: the SDK's player and its listeners. The SDK is not available here, so no
 * player is ever created (see TVK_SDKMgr).
 */
public interface TVK_IMediaPlayer {
    interface OnVideoPreparingListener {
        void onVideoPreparing(TVK_IMediaPlayer player);
    }

    interface OnVideoPreparedListener {
        void onVideoPrepared(TVK_IMediaPlayer player);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(TVK_IMediaPlayer player);
    }

    interface OnPermissionTimeoutListener {
        void onPermissionTimeout(TVK_IMediaPlayer player);
    }

    interface OnErrorListener {
        boolean onError(TVK_IMediaPlayer player, int model, int what, int extra, String detail, Object info);
    }

    interface OnInfoListener {
        boolean onInfo(TVK_IMediaPlayer player, int what, Object info);
    }

    interface OnAdClickedListener {
        void onAdReturnClick(TVK_IMediaPlayer player);

        void onAdSkipClick(TVK_IMediaPlayer player, boolean skip);

        void onAdFullScreenClick(TVK_IMediaPlayer player);

        void onAdExitFullScreenClick(TVK_IMediaPlayer player);

        void onAdDetailClick(TVK_IMediaPlayer player, TVK_NetVideoInfo.ADPageInfo pageInfo);

        void onAdWarnerTipClick(TVK_IMediaPlayer player);

        void onLandingViewClosed(TVK_IMediaPlayer player);
    }

    interface OnPreAdListener {
        void onPreAdPreparing(TVK_IMediaPlayer player);

        void onPreAdPrepared(TVK_IMediaPlayer player, long adDuration);
    }

    void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition,
                         long startPosition, long skipEndPosition);

    void setDisplay(SurfaceHolder holder);

    void setDisplay(Surface surface);

    /** The view group the SDK puts its ad views in. */
    void setView(ViewGroup view);

    void start();

    void pause();

    void stop();

    void release();

    boolean isPlaying();

    void seekTo(int position);

    long getCurrentPostion();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    String getData(int type);

    byte[] getByteData(int type);

    Object getExtendMediaInfo(int type, Object arg);

    void setOnExtendEventListener(Object listener);

    void setOnVideoPreparingListener(OnVideoPreparingListener l);

    void setOnVideoPreparedListener(OnVideoPreparedListener l);

    void setOnSeekCompleteListener(OnSeekCompleteListener l);

    void setOnErrorListener(OnErrorListener l);

    void setOnInfoListener(OnInfoListener l);

    void setOnPermissionTimeoutListener(OnPermissionTimeoutListener l);

    void setOnAdClickedListener(OnAdClickedListener l);

    void setOnPreAdListener(OnPreAdListener l);
}
