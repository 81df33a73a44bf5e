/*
 * Turns an integer render type into a render holder: 1, 2 and 3 build surface-view, VR and
 * texture-view holders, and any other value gives null. createRenderWindowViewHolder builds a
 * holder only for type 2 and returns null for every other type.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;

public class VideoRenderViewFactory {
	public static IVideoSurfaceHolder createSurfaceHolder(Context ctx, int renderType, IVideoRenderViewHost videHostPlayer)
	{
		IVideoSurfaceHolder factoryResultHolder = null;
		if(renderType == 1)
		{
			factoryResultHolder = new VideoSurfaceViewHolder(ctx, videHostPlayer);
		}
		else if(renderType == 2)
		{
			factoryResultHolder = new VRVideoSurfaceHolder(ctx, videHostPlayer);
		}
		else if(renderType == 3)
		{
			factoryResultHolder = new VideoTextureViewHolder(ctx, videHostPlayer);
		}

		return factoryResultHolder;
	}	
	
	public static IVideoRenderWindowViewHolder createRenderWindowViewHolder(Context ctx, int renderType)
	{
		IVideoRenderWindowViewHolder factoryResultHolder = null;
		if(renderType == 2)
		{
			factoryResultHolder = new VRRenderWindowViewHolder(ctx);
		}
		return factoryResultHolder;
	}
}
