/*
 * Hands a SurfaceTexture supplied by the proxy to the player's surface listener.
 * requestCreateSurface either reports a texture already held or asks the proxy to create one. The
 * proxy's answer arrives in onSurfaceTextureCreated, which stores it and posts onSurfaceCreated to
 * the main thread. getSurface wraps the stored texture in a new Surface. discardSurface drops both
 * and asks the proxy to release the texture, unless a replacement is under way.
 */
package com.tencent.mtt.video.internal.player;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.vr.interfaces.IVideoSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;
import com.tencent.tbs.video.export.VideoProxyDefault;

public class H5VideoSurfaceCreator extends VideoSurfaceCreatorBase
{
    private static final String TAG = "H5VideoSurfaceCreator";

    protected Object mSurfaceTexture;
    VideoProxyDefault mH5VideoProxy = null;
    private IVideoSurfaceListener mVideoSurfaceListener;
    private IMediaPlayer.DecodeType mDecodeType;
    private Runnable mSurfaceCreateRunnable;
    /**
     * True only while onSurfaceTextureCreated is calling onSurfaceDestroyed, so a discardSurface
     * made from that callback does not release the texture through the proxy.
     */
    private boolean mWebCoreReplaceSurfaceTexture = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    H5VideoPlayer mPlayer;

    private Surface mSurface = null;

    public H5VideoSurfaceCreator(VideoProxyDefault h5VideoProxy, H5VideoPlayer player)
    {
        mH5VideoProxy = h5VideoProxy;
        mPlayer = player;
    }

    @Override
    public void requestCreateSurface(IMediaPlayer.DecodeType decodeType, boolean detroyOldSurface, int displayMode)
    {
        mDecodeType = decodeType;
        // With a texture already held, any pending posted notification is cancelled and the
        // listener is told at once, so it does not get onSurfaceCreated twice.
        if (mSurfaceTexture != null) {
            if (mSurfaceCreateRunnable != null) {
                mHandler.removeCallbacks(mSurfaceCreateRunnable);
            }
            LogUtils.d(TAG, "requestCreateSurface return mSurfaceTexture :" + mSurfaceTexture);
            mVideoSurfaceListener.onSurfaceCreated();
        } else {
            mH5VideoProxy.createSurfaceTexture();
        }
    }

    @Override
    public void setSurfaceListener(IVideoSurfaceListener listener)
    {
        mVideoSurfaceListener = listener;
    }

    @Override
    public Surface getSurface()
    {
        // Each call releases the previous Surface, so a Surface returned earlier must not be used
        // after calling again; mSurfaceTexture must already hold a SurfaceTexture.
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = new Surface((SurfaceTexture) mSurfaceTexture);
        return mSurface;
    }

    @Override
    public void discardSurface() {
        if (mSurfaceTexture != null) {
            if (mSurface != null) {
                mSurface.release();
            }
            mSurfaceTexture = null;
            mSurface = null;
            if (!mWebCoreReplaceSurfaceTexture) {
                mH5VideoProxy.releaseSurfaceTexture();
            }
        }
    }

    public void onSurfaceTextureCreated(Object surfaceTexture)
    {
        LogUtils.d(TAG, "NEW surfaceTexture:" + surfaceTexture + ",mSurfaceTexture : " + mSurfaceTexture);
        // Passing the texture already held does nothing. A null texture, or a different one while
        // one is held, first reports onSurfaceDestroyed: texture A then B gives destroyed then
        // created, and A then null gives only destroyed.
        if (mSurfaceTexture == null
                || mSurfaceTexture != surfaceTexture) {
            if (surfaceTexture == null || (mSurfaceTexture != null && mSurfaceTexture != surfaceTexture)) {
                mWebCoreReplaceSurfaceTexture = true;
                if (mVideoSurfaceListener != null) {
                    mVideoSurfaceListener.onSurfaceDestroyed();
                }
                mWebCoreReplaceSurfaceTexture = false;
            }
            mSurfaceTexture = surfaceTexture;
            if (mSurfaceTexture != null) {
                // Cancelling before posting keeps at most one notification queued. The reused
                // runnable re-checks the texture when it runs, so a discard in between suppresses
                // it.
                if (mSurfaceCreateRunnable != null) {
                    mHandler.removeCallbacks(mSurfaceCreateRunnable);
                }
                if (mSurfaceCreateRunnable == null) {
                    mSurfaceCreateRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (mSurfaceTexture != null
                                    && mVideoSurfaceListener != null) {
                                mVideoSurfaceListener.onSurfaceCreated();
                            }
                        }
                    };
                }
                mHandler.post(mSurfaceCreateRunnable);
            }
        }
    }

    @Override
    public boolean isSurfaceValid() {
        // False until getSurface has run, and false again after discardSurface.
        return mSurface != null ? mSurface.isValid() : false;
    }

    @Override
    public Bundle reqExtraData(int key, Bundle data) {
        return null;
    }
}
