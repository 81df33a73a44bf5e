/*
 * A clickable view that centres a loading indicator over a plain background, with the text
 * VideoResources returns for video_progress_wait_for_play; VideoSplashController places it over
 * the video.
 */
package com.tencent.mtt.video.internal.player.ui.splash;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerCenterLoadingView;
import com.tencent.mtt.video.internal.resource.VideoResources;

public class VideoSplashView extends FrameLayout {
	VideoMediaControllerCenterLoadingView mLoadingView;

	public VideoSplashView(Context context) {
		super(context);
		// Because it is clickable, the splash consumes touches so they do not reach the views
		// beneath it.
		setClickable(true);
		setId(57);
		setBackgroundColor(-16777216);

		mLoadingView = new VideoMediaControllerCenterLoadingView(context,
				12);
		if ((mLoadingView != null) && (mLoadingView.getParent() == null)) {
			LayoutParams params = new LayoutParams(mLoadingView.getContentWidth(), mLoadingView.getContentHeight());
			params.gravity = 17;
			addView(mLoadingView, 0, params);
			mLoadingView.setAttachText(VideoResources.getString("video_progress_wait_for_play"));
		}
	}
}
