/*
 * Default implementation of IVideoSurfaceHolder that keeps the context and host player passed to
 * the constructor and the render-view listener set later. It reports no usable surface (false and
 * null), and its surface lifecycle methods do nothing, so subclasses override only the parts they
 * support.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.view.Surface;

import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;

public class VideoSurfaceHolderBase implements IVideoSurfaceHolder
{
	protected Context mContext = null;
	protected IVideoRenderViewListener mRenderViewListener; 
	protected IVideoRenderViewHost mHostPlayer;
	
	public VideoSurfaceHolderBase(Context context, IVideoRenderViewHost hostPlayer)
	{
		mContext = context;
		mHostPlayer = hostPlayer;
	}

	@Override
	public boolean isSufaceValid() {
		return false;
	}

	@Override
	public void releaseSurface() {
		
	}

	@Override
	public void setSurfaceCreator(VideoSurfaceCreatorBase surfaceCreator) {
		
	}

	@Override
	public void createSurface(IMediaPlayer.DecodeType videotype, boolean detroyOldSurface) {
		
	}

	@Override
	public void setVideoSurfaceListener(IVideoRenderViewListener l) {
		mRenderViewListener = l;
	}

	@Override
	public Surface getSurface() {
		return null;
	}
	
	@Override
	public void destroy() 
	{
		
	}
	
}
