/*
 * Shows a splash view over the media controller's video view, then removes it after 2000 ms and
 * calls the controller's onSpalshEnd. Both showing and hiding run as messages on mHandler, so they
 * execute on the thread that built this controller. If showSplash runs before onVideoViewCreate,
 * the view is made at once, but it is attached, and its hide timer started, only once the video
 * view exists. destroy cancels both pending messages.
 */
package com.tencent.mtt.video.internal.player.ui.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;

public class VideoSplashController {
	VideoSplashView mSplashView = null;
	H5VideoMediaController mMediaController;
	Context mContext;
	private static final int MSG_VIDEO_HIDE_PLAYING_SPLASH = 106;

	public static final int MSG_VIDEO_SHOW_PLAYING_SPLASH = 105;

	/**
	 * Set to true once in onVideoViewCreate and never reset, so later shows attach straight away.
	 */
	private boolean mIsVideoViewCreate = false;

	public VideoSplashController(Context context, H5VideoMediaController controller) {
		mMediaController = controller;
		mContext = context;
	}

	public void showSplash() {
		mHandler.sendEmptyMessage(MSG_VIDEO_SHOW_PLAYING_SPLASH);
	}

	private void doHideSplash() {
		mMediaController.removeViewFromVideoView(mSplashView);
		mSplashView = null;
		mMediaController.onSpalshEnd();
	}

	private void doShowSplash() {
		if (mSplashView == null) {
			mSplashView = new VideoSplashView(mContext);
		}
		if (mIsVideoViewCreate) {
			attachSplashView();
		}
	}

	private void attachSplashView() {
		// A pending hide is cleared first, so a repeat attach restarts the 2000 ms countdown
		// rather than letting an earlier hide fire too soon.
		mHandler.removeMessages(MSG_VIDEO_HIDE_PLAYING_SPLASH);
		mMediaController.addViewToVideoView(mSplashView, new ViewGroup.LayoutParams(-1, -1));
		mHandler.sendEmptyMessageDelayed(MSG_VIDEO_HIDE_PLAYING_SPLASH, 2000);
	}


	/**
	 * The no-argument constructor binds this handler to the Looper of the thread that constructs
	 * the controller.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_VIDEO_SHOW_PLAYING_SPLASH:
					VideoSplashController.this.doShowSplash();
					break;
				case MSG_VIDEO_HIDE_PLAYING_SPLASH:
					VideoSplashController.this.doHideSplash();
					break;
				default:
					break;

			}
		}
	};

	public void onVideoViewCreate() {
		mIsVideoViewCreate = true;
		// attach a splash that was created before the video view existed
		if ((mSplashView != null) && (mSplashView.getParent() == null)) {
			attachSplashView();
		}
	}

	public void destroy() {
		doHideSplash();
		mHandler.removeMessages(MSG_VIDEO_SHOW_PLAYING_SPLASH);
		mHandler.removeMessages(MSG_VIDEO_HIDE_PLAYING_SPLASH);
		mContext = null;
	}
}
