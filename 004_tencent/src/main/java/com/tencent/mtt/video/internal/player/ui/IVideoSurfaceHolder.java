/*
 * Creates and releases a playback surface for a given decode type through a pluggable surface
 * creator, reports whether the surface is valid, and forwards surface events to an
 * IVideoRenderViewListener.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.view.Surface;

import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;

public interface IVideoSurfaceHolder {

	void setSurfaceCreator(VideoSurfaceCreatorBase videosurfacecreator);

	void setVideoSurfaceListener(IVideoRenderViewListener videorenderviewliistener);
	
	void createSurface(IMediaPlayer.DecodeType decodetype, boolean hidePlayInBackground);
	
	void releaseSurface();

	Surface getSurface();

    boolean isSufaceValid();

    void destroy();
}
