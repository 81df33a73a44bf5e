/*
 * Adapts the TVK player's callbacks to the IMediaPlayerInter listener interfaces, forwarding only
 * prepared, seek-complete and error events. Each forwarded event is posted to the main thread, and
 * listeners receive the stored wrapper instead of the raw TVK player. setTVKMediaPlayer must be
 * called first; until then, prepared and seek events are dropped and errors reach no listener.
 * Preparing, permission-timeout and info callbacks are ignored.
 */
package com.tencent.mtt.video.internal.media.tvk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;

public class TVKMediaListener
        implements TVK_IMediaPlayer.OnInfoListener, TVK_IMediaPlayer.OnErrorListener,
        TVK_IMediaPlayer.OnPermissionTimeoutListener, TVK_IMediaPlayer.OnSeekCompleteListener,
        TVK_IMediaPlayer.OnVideoPreparedListener, TVK_IMediaPlayer.OnVideoPreparingListener {
    /**
     * Bound to the main looper, so every forwarded listener call runs on the main thread whatever
     * thread the player calls back on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private IMediaPlayerInter.OnErrorListener mOnErrorListener;
    private IMediaPlayerInter.OnPreparedListener mOnPreparedListener;
    private IMediaPlayerInter.OnSeekCompleteListener mOnSeekCompleteListener;
    private TVKMediaPlayerWrapper mTVKMediaPlayerWrapper;
    /**
     * Set by destroy and checked inside each posted runnable, so events queued before destroy but
     * not yet run are discarded; nothing in this class clears it.
     */
    private boolean mIsDestroyed;
    public void setTVKMediaPlayer(TVKMediaPlayerWrapper tvkMediaPlayerWrapper) {
        mTVKMediaPlayerWrapper = tvkMediaPlayerWrapper;
    }

    @Override
    public void onVideoPreparing(TVK_IMediaPlayer tvk_iMediaPlayer) {

    }

    public void destroy() {
        mIsDestroyed = true;
    }

    @Override
    public void onVideoPrepared(TVK_IMediaPlayer tvk_iMediaPlayer) {

        // The listener and wrapper are checked again inside the runnable because the setters may
        // replace them before the post runs.
        if (mOnPreparedListener != null && mTVKMediaPlayerWrapper != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsDestroyed) {
                        if (mOnPreparedListener != null && mTVKMediaPlayerWrapper != null) {
                            mOnPreparedListener.onPrepared(mTVKMediaPlayerWrapper);
                        }
                    }
                }
            });
        }


    }

    @Override
    public void onSeekComplete(TVK_IMediaPlayer tvk_iMediaPlayer) {

        if (mOnSeekCompleteListener != null && mTVKMediaPlayerWrapper != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (!mIsDestroyed) {
                        if (mOnSeekCompleteListener != null && mTVKMediaPlayerWrapper != null) {
                            mOnSeekCompleteListener.onSeekComplete(mTVKMediaPlayerWrapper);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPermissionTimeout(TVK_IMediaPlayer tvk_iMediaPlayer) {

    }


    public void setOnErrorListener(IMediaPlayerInter.OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    @Override
    public boolean onError(TVK_IMediaPlayer tvk_iMediaPlayer, final int model, final int what, int extra,
                           String detail, Object info) {
        Log.e("TVK", "onError model= " + model + ",what=" + what);
        // Combine module and error code into a single negative code
        final int errorCode = -(Math.abs(what) + model * 100000);
        // Unlike prepared and seek, the error is posted even with no listener set; the check
        // happens only when the runnable runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (!mIsDestroyed) {
                    if (mOnErrorListener != null && mTVKMediaPlayerWrapper != null) {
                        // extra, detail and info are not passed on; the listener always gets 0 and
                        // null for them.
                        mOnErrorListener.onError(mTVKMediaPlayerWrapper, errorCode, 0, null);
                    }
                }

            }
        });
        // Returns true whether or not any listener will receive the error.
        return true;
    }

    @Override
    public boolean onInfo(TVK_IMediaPlayer tvk_iMediaPlayer, int what, Object info) {

        return false;
    }


    public void setOnPreparedListener(IMediaPlayerInter.OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    public void setOnSeekCompleteListener(IMediaPlayerInter.OnSeekCompleteListener onSeekCompleteListener) {
        mOnSeekCompleteListener = onSeekCompleteListener;
    }

}
