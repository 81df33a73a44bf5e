/*
 * Adapts a VideoSurfaceCreatorBase to the player's surface-holder contract. Creation, the Surface
 * itself and validity checks are all delegated to the creator. This holder registers itself as the
 * creator's listener, so creator events reach mRenderViewListener when one is set.
 * setSurfaceCreator must run before createSurface, getSurface or isSufaceValid, which use the
 * creator without a null check.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Surface;

import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.vr.interfaces.IVideoSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;

public class VRVideoSurfaceHolder extends VideoSurfaceHolderBase implements IVideoSurfaceListener
{

    private VideoSurfaceCreatorBase mSurfaceCreator;

    public VRVideoSurfaceHolder(Context context, IVideoRenderViewHost hostPlayer) {
        super(context, hostPlayer);
    }

    @Override
    public void setSurfaceCreator(VideoSurfaceCreatorBase creator)
    {
        mSurfaceCreator = creator;
        // Registering here routes the creator's created, changed, destroyed and extended events
        // back into the callbacks below.
        mSurfaceCreator.setSurfaceListener(this);
    }
    @Override
    public void createSurface(IMediaPlayer.DecodeType videotype, boolean detroyOldSurface) {
        mSurfaceCreator.requestCreateSurface(videotype, detroyOldSurface, 0);
    }
    @Override
    public Surface getSurface() {
        return mSurfaceCreator.getSurface();
    }
    @Override
    public void onSurfaceCreated()
    {
        if (mRenderViewListener != null) {
            mRenderViewListener.onSurfaceCreated();
        }
    }
    @Override
    public boolean isSufaceValid()
    {
        return mSurfaceCreator.isSurfaceValid();
    }
    @Override
    public void onSurfaceChanged(int w, int h)
    {
        if (mRenderViewListener != null) {
            mRenderViewListener.onSurfaceChanged(w, h);
        }
    }
    @Override
    public void onSurfaceDestroyed()
    {
        if (mRenderViewListener != null) {
            mRenderViewListener.onSurfaceDestroyed();
        }
    }
    @Override
    public void onExtendEvent(int eventType, Bundle data)
    {
        // The data Bundle is not read, and every event type other than 1 is ignored.
        if (mRenderViewListener != null) {
            // event 1: surface creation failed
            if (eventType == 1) {
                mRenderViewListener.onSurfaceCreateFailed();
            }
        }
    }
}
