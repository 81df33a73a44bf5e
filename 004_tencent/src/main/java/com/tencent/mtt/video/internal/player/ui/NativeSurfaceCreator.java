/*
 * Chooses and wires the surface holder and the render-window holder that a player uses for a given
 * surface mode, and relays their callbacks. requestCreateSurface picks holders for the mode,
 * unhooks and detaches any holder that was replaced, resizes the container and tells the player
 * the old surface is gone. It then hooks the new holders, asks the surface holder to create a
 * surface and has the window holder attach to the container. Surface callbacks arrive through the
 * IVideoRenderViewListener methods and are passed on to the registered IVideoSurfaceListener. Host
 * queries are answered from the H5VideoPlayer's state, and holders stay cached per mode until
 * reset drops them.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Bundle;
import android.os.IBinder;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.vr.interfaces.IVideoSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;

public class NativeSurfaceCreator extends VideoSurfaceCreatorBase implements IVideoRenderViewListener, IVideoRenderViewHost {
    private static final String LOGTAG = "NativeSurfaceCreator";

    /**
     * Holder picked by the last requestCreateSurface; it is null before the first request and
     * after reset.
     */
    public IVideoSurfaceHolder mCurrentSurfaceHolder = null;
    /**
     * Cached holders, one for modes 1 and 3 and one for mode 2; each is created at most once
     * between resets.
     */
    public IVideoSurfaceHolder mVideoSurfaceViewHolder = null;
    public IVideoSurfaceHolder mVideoVRSurfaceHolder = null;
    private IVideoRenderWindowViewHolder mCurrentWindowViewHolder = null;

    /**
     * Window holder that the show, hide and setPreventFromSurfaceDestroy calls act on. In modes 1
     * and 3 it is the surface holder itself, cast to IVideoRenderWindowViewHolder.
     */
    private IVideoRenderWindowViewHolder mRenderSurfaceViewHolder = null;

    /**
     * Kept so that each newly selected window holder gets the same listener in
     * requestCreateSurface.
     */
    private IWindowSurfaceListener mWindowSurfaceListener = null;

    IVideoSurfaceListener mVideoSurfaceListener = null;

    private H5VideoPlayer mPlayerController;
    WonderVideoView mRenderViewContainer;
    public NativeSurfaceCreator(H5VideoPlayer player,WonderVideoView render){
        mPlayerController = player;
        mRenderViewContainer = render;
    }

    /**
     * A null decodeType makes the call do nothing. selectSurfaceHolder must run before
     * selectRenderWindowViewHolder, because modes 1 and 3 cast the surface holder that was just
     * chosen. The mode is expected to be 1, 2 or 3, since other values select no holder.
     */
    @Override
    public void requestCreateSurface(IMediaPlayer.DecodeType decodeType, boolean detroyOldSurface, int surfaceMode)
    {
        if (decodeType != null)
        {
            boolean existOldSurfaceViewToRemove = false;
            IVideoSurfaceHolder oldCurrentSurfaceHolder = mCurrentSurfaceHolder;

            mCurrentSurfaceHolder = selectSurfaceHolder(surfaceMode);
            if(oldCurrentSurfaceHolder != null && oldCurrentSurfaceHolder != mCurrentSurfaceHolder)
            {
                oldCurrentSurfaceHolder.setVideoSurfaceListener(null);
                existOldSurfaceViewToRemove = true;
            }

            IVideoRenderWindowViewHolder oldWindowViewHolder = mCurrentWindowViewHolder;
            mCurrentWindowViewHolder = selectRenderWindowViewHolder(surfaceMode);
            if(oldWindowViewHolder != null && oldWindowViewHolder != mCurrentWindowViewHolder)
            {
                oldWindowViewHolder.setWindowSurfaceListener(null);
                oldWindowViewHolder.requestDettachRenderWindowView(mRenderViewContainer);
                existOldSurfaceViewToRemove = true;
            }
            // When either holder was replaced, the container recomputes its surface size and the
            // player is told the old surface is gone before the new surface is requested.
            if(existOldSurfaceViewToRemove)
            {
                mRenderViewContainer.updateSurfaceSize();
                mPlayerController.onSurfaceDestroyed();
            }

            mCurrentSurfaceHolder.setVideoSurfaceListener(this);
            mCurrentWindowViewHolder.setWindowSurfaceListener(mWindowSurfaceListener);
            createSurface(decodeType, detroyOldSurface);
        }
    }
    @Override
    public Bundle reqExtraData(int dataType, Bundle param) {
        return null;
    }
    @Override
    public void setSurfaceListener(IVideoSurfaceListener videoSurfaceListener){
        mVideoSurfaceListener = videoSurfaceListener;
    }
    @Override
    public void discardSurface(){
        mRenderViewContainer.setNextWindowToken(true);
        if(mCurrentSurfaceHolder != null)
            mCurrentSurfaceHolder.releaseSurface();
    }
    /**
     * The window holder attaches to the container, using the container's default layout params,
     * only after the surface holder has been asked to create its surface.
     */
    private void createSurface(IMediaPlayer.DecodeType videotype, boolean detroyOldSurface)
    {
        LogUtils.d(LOGTAG, String.format("WonderVideoView.createSurface videoType = %s, destroyOldSurface = %s", videotype, detroyOldSurface));
        //noinspection ConstantConditions
        mCurrentSurfaceHolder.createSurface(videotype, detroyOldSurface);

        if(mCurrentWindowViewHolder != null)
            mCurrentWindowViewHolder.requestAttachRenderWindowView(mRenderViewContainer, mRenderViewContainer.getDefaultLayoutParams());
    }

    /**
     * Relies on mCurrentSurfaceHolder already being set for the same mode, and returns null for
     * any mode other than 1, 2 and 3.
     */
    private IVideoRenderWindowViewHolder selectRenderWindowViewHolder(int surfaceMode){
        IVideoRenderWindowViewHolder renderWindowViewHolder = null;
        switch (surfaceMode)
        {
            case 1:
            case 3:
                // in these modes the surface holder is also the render window view holder
                mRenderSurfaceViewHolder = (IVideoRenderWindowViewHolder) mCurrentSurfaceHolder;
                renderWindowViewHolder = mRenderSurfaceViewHolder;
                break;
            case 2:
                // This window holder is created once and reused by later mode 2 requests, unless a
                // mode 1 or 3 request has put the surface view holder in its place.
                if (mRenderSurfaceViewHolder == null || mRenderSurfaceViewHolder == mVideoSurfaceViewHolder)
                    mRenderSurfaceViewHolder = VideoRenderViewFactory.createRenderWindowViewHolder(mRenderViewContainer.getContext(),
                            surfaceMode);
                renderWindowViewHolder = mRenderSurfaceViewHolder;
                break;
        }
        return renderWindowViewHolder;
    }

    /**
     * Modes 1 and 3 share one cached holder, and mode 2 has its own. Each mode 2 selection sets
     * that holder's surface creator again from the player, even when the holder is reused.
     */
    private IVideoSurfaceHolder selectSurfaceHolder(int surfaceMode){
        IVideoSurfaceHolder surfaceHolder = null;
        switch (surfaceMode)
        {
            case 1:
            case 3:
                if (mVideoSurfaceViewHolder == null)
                    mVideoSurfaceViewHolder = VideoRenderViewFactory.createSurfaceHolder(mRenderViewContainer.getContext(),
                            surfaceMode, this);
                surfaceHolder = mVideoSurfaceViewHolder;
                break;
            case 2:
                if (mVideoVRSurfaceHolder == null)
                    mVideoVRSurfaceHolder = VideoRenderViewFactory.createSurfaceHolder(mRenderViewContainer.getContext(),
                            surfaceMode, this);

                mVideoVRSurfaceHolder.setSurfaceCreator(mPlayerController.getVRSurfaceCreator());
                surfaceHolder = mVideoVRSurfaceHolder;
                break;
        }
        return surfaceHolder;
    }
    @Override
    public void onSurfaceDestroyed() {
        if(mVideoSurfaceListener != null)
            mVideoSurfaceListener.onSurfaceDestroyed();
    }

    @Override
    public void onSurfaceCreated() {
        // hide the poster once a surface exists for a video that is already playing
        if (mPlayerController.isWonderPlayer()
                && mPlayerController.isPlayedState())
        {
            mRenderViewContainer.hidePoster();
        }
        mRenderViewContainer.updateVideoFrameMode();
        if(mVideoSurfaceListener != null)
            mVideoSurfaceListener.onSurfaceCreated();
        // Passes true only when the screen mode is 103, the same value isLiteWndMode tests.
        mRenderViewContainer.setNextWindowToken(mPlayerController.getScreenMode() == 103);
    }

    @Override
    public void onSurfaceChanged(int w, int h) {
        if(mVideoSurfaceListener != null)
            mVideoSurfaceListener.onSurfaceChanged(w, h);
    }

    @Override
    public boolean isFullScreen() {
        return mPlayerController.isFullScreen();
    }

    @Override
    public boolean isActive() {
        return mPlayerController.isActive();
    }

    @Override
    public boolean isLiteWndMode() {
        return mPlayerController.getScreenMode() == 103;
    }

    @Override
    public void refreshCtrl() {
        mPlayerController.refreshCtrl();
    }

    @Override
    public boolean isPageMode() {
        return mPlayerController.getScreenMode() == 101;
    }

    /**
     * Returns the string form of the container's window token, or null when there is no container
     * or the container is not attached to a window.
     */
    @Override
    public String getWindowTokenString() {
        String token = null;
        ViewGroup container = mPlayerController.getViewContainer();
        if(container != null)
        {
            IBinder windowToken = container.getWindowToken();
            if(windowToken != null)
            {
                token = windowToken.toString();
            }
        }
        return token;
    }

    @Override
    public boolean isSurfaceValid() {
        return mCurrentSurfaceHolder != null ? mCurrentSurfaceHolder.isSufaceValid() : false;
    }

    @Override
    public Surface getSurface() {
        return mCurrentSurfaceHolder != null ? mCurrentSurfaceHolder.getSurface() : null;
    }

    public IVideoSurfaceHolder getCurrentSurfaceHolder()
    {
        return mCurrentSurfaceHolder;
    }

    public void showRenderWindowView()
    {
        LogUtils.d(LOGTAG, "showSurfaceView()");
        if(mRenderSurfaceViewHolder != null)
            mRenderSurfaceViewHolder.showRenderWindowView();
    }

    /**
     * Both hide methods act on the same window holder: this one passes GONE, so the view gives up
     * its layout space, while hideSurfaceView passes INVISIBLE, which keeps that space.
     */
    public void hideRenderWindowView()
    {
        if(mRenderSurfaceViewHolder != null)
            mRenderSurfaceViewHolder.hideRenderWindowView(View.GONE);
    }

    public void hideSurfaceView()
    {
        LogUtils.d(LOGTAG, "hideSurfaceView()");
        if(mRenderSurfaceViewHolder != null)
            mRenderSurfaceViewHolder.hideRenderWindowView(View.INVISIBLE);
    }

    /**
     * Stored for later requests and also applied at once to the current window holder, so it takes
     * effect whether it is set before or after requestCreateSurface.
     */
    public void setWindowSurfaceListener(IWindowSurfaceListener windowSurfaceListener)
    {
        mWindowSurfaceListener = windowSurfaceListener;
        if(mCurrentWindowViewHolder != null)
            mCurrentWindowViewHolder.setWindowSurfaceListener(windowSurfaceListener);
    }
    /**
     * Unhooks and destroys the current surface holder and detaches the current window holder, then
     * drops every cached holder and the window listener. The next request therefore builds new
     * holders, and setWindowSurfaceListener must be called again.
     */
    @Override
    public void reset(){
        if(mCurrentSurfaceHolder != null)
        {
            mCurrentSurfaceHolder.setVideoSurfaceListener(null);
            mCurrentSurfaceHolder.destroy();
        }

        if(mCurrentWindowViewHolder != null)
        {
            mCurrentWindowViewHolder.setWindowSurfaceListener(null);
            mCurrentWindowViewHolder.requestDettachRenderWindowView(mRenderViewContainer);
        }

        mCurrentWindowViewHolder = null;
        mCurrentSurfaceHolder = null;
        mVideoVRSurfaceHolder = null;
        mRenderSurfaceViewHolder = null;
        mWindowSurfaceListener = null;
        mVideoSurfaceViewHolder = null;
    }
    @Override
    public void onSurfaceCreateFailed() {
        mPlayerController.onSurfaceCreateFailed();
    }
    
    /**
     * Has no effect until a window holder has been selected.
     */
    public void setPreventFromSurfaceDestroy(boolean preventFromSurfaceDestroy)
    {
        if(mRenderSurfaceViewHolder != null)
            mRenderSurfaceViewHolder.setPreventFromSurfaceDestroy(preventFromSurfaceDestroy);
    }
}
