/*
 * Keeps the surface creator the player currently offers, registers itself as that creator's
 * listener and forwards surface events to the player. When the player switches creator,
 * requestCreateSurface tears down the old one before asking the new one for a surface. The
 * remaining methods query or release whichever creator was used last.
 */
package com.tencent.mtt.video.internal.player;

import android.os.Bundle;
import android.view.Surface;

import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.vr.interfaces.IVideoSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;
import com.tencent.tbs.video.export.VideoProxyDefault;

public class VideoSurfaceManager implements IVideoSurfaceListener
{
    VideoProxyDefault mCurProxy = null;
    H5VideoPlayer mPlayer;
    VideoSurfaceCreatorBase mCurrentSurfaceCreator = null;
    
    public VideoSurfaceManager(H5VideoPlayer player, VideoProxyDefault proxy) {
        mCurProxy = proxy;
        mPlayer = player;
    }
    
    /**
     * The old creator's listener is cleared before its reset, so its callbacks no longer reach
     * this manager, and the player gets one onSurfaceDestroyed instead. getVideoSurfaceCreator
     * must not return null, since the result is dereferenced.
     */
    public void requestCreateSurface(IMediaPlayer.DecodeType decodeType, boolean detroyOldSurface, boolean isVRMode) {
        VideoSurfaceCreatorBase oldSurfaceCreator = mCurrentSurfaceCreator;
        VideoSurfaceCreatorBase newSurfaceCreator = mPlayer.getVideoSurfaceCreator();

        if (oldSurfaceCreator != null && newSurfaceCreator != oldSurfaceCreator)
        {
            oldSurfaceCreator.setSurfaceListener(null);
            mPlayer.onSurfaceDestroyed();
            oldSurfaceCreator.reset();
        }
        mCurrentSurfaceCreator = newSurfaceCreator;
        mCurrentSurfaceCreator.setSurfaceListener(this);
        
        // Mode 1 by default, 3 when the view can use hardware, and 2 in VR mode, which wins over
        // 3: a hardware view in VR gets 2.
        int surfaceMode = 1;
        if (mPlayer.canViewUseHardware() && (DeviceUtils.getSdkVersion() >= 29 || DeviceUtils.getSdkVersion() >= 16))
        {
            surfaceMode = 3;
        }
        if (isVRMode)
        {
            surfaceMode = 2;
        }
        
        mCurrentSurfaceCreator.requestCreateSurface(decodeType, detroyOldSurface, surfaceMode);
    }

    

    @Override
    public void onSurfaceCreated()
    {
        mPlayer.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(int w, int h)
    {
        mPlayer.onSurfaceChanged(w, h);
    }

    @Override
    public void onSurfaceDestroyed()
    {
        mPlayer.onSurfaceDestroyed();
    }

    /**
     * Extended events are ignored.
     */
    @Override
    public void onExtendEvent(int eventId, Bundle extraData)
    {
    }
    
    /**
     * Null until the first requestCreateSurface.
     */
    public Surface getSurface() 
    {
        return mCurrentSurfaceCreator != null ? mCurrentSurfaceCreator.getSurface() : null;
    }
    
    public void releaseSurface() 
    {
        if (mCurrentSurfaceCreator != null)
        {
            mCurrentSurfaceCreator.discardSurface();
        }
    }
    
    public boolean isSurfaceValid() 
    {
        return mCurrentSurfaceCreator != null ? mCurrentSurfaceCreator.isSurfaceValid() : false;
    }
    
    /**
     * Keeps the creator reference, so later calls still reach it.
     */
    void reset() {
        if (mCurrentSurfaceCreator != null)
            mCurrentSurfaceCreator.reset();
        
    }
}
