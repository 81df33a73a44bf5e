/*
 * Plays video into a TextureView that keeps one shared surface texture installed across visibility
 * changes and window attach and detach. The view's visibility and attach callbacks, the texture
 * listener and the surface calls all reinstall that texture through attachSurfaceTextureIfNeed.
 * createSurface and showRenderWindowView wrap it in a Surface once and notify the render listener.
 * Measuring fits the video's aspect ratio into the measure spec and, in full screen, prefers the
 * size last passed to setLayoutParams. destroy releases the texture and then the Surface.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.player.ui.base.VideoSurfaceTexture;
import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;

public class VideoTextureViewHolder extends VideoSurfaceHolderBase implements IVideoRenderWindowViewHolder, ISurfaceViewController, TextureView.SurfaceTextureListener {
	private static final String TAG = "VideoTextureViewHolder";
	TextureView mTextureView = null;
	/**
	 * The single texture shared by the view and mSurface; created lazily and released only through
	 * destroy.
	 */
	private VideoSurfaceTexture mSurfaceTexture = null;
	private IMediaPlayer.DecodeType mDecodeType;
	private int mVideoWidth;
	private int mVideoHeight;

	/**
	 * Size from the last setLayoutParams call; 1x1 means none set, and it is reset to 1x1 when the
	 * view's texture is destroyed.
	 */
	private int mScaledWidth = 1;
	private int mScaledHeight = 1;

	/**
	 * Wraps mSurfaceTexture and is returned by getSurface; null until notifySurfaceCreated runs or
	 * after releaseSurface.
	 */
	private Surface mSurface;

	public VideoTextureViewHolder(Context context, IVideoRenderViewHost hostPlayer) {
		super(context, hostPlayer);
		mTextureView = new TextureView(context){
			@Override
			protected void onWindowVisibilityChanged(int visibility) {
				if (visibility  == View.VISIBLE) {
					attachSurfaceTextureIfNeed();
				}

				super.onWindowVisibilityChanged(visibility);
			}

			@Override
			protected void onVisibilityChanged(View changedView, int visibility) {
				if (visibility  == View.VISIBLE) {
					attachSurfaceTextureIfNeed();
				}

				super.onVisibilityChanged(changedView, visibility);
			}

			@Override
			protected void onAttachedToWindow()
			{
				super.onAttachedToWindow();
				attachSurfaceTextureIfNeed();
			}

			@Override
			protected void onDetachedFromWindow() {
				try
				{
					super.onDetachedFromWindow();
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}

			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

				// getDefaultSize returns the video size only for an UNSPECIFIED spec and the spec
				// size otherwise.
				int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
				int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
				LogUtils.d(TAG, "onMeasure,w=" + width + ",h=" + height);
				if (mHostPlayer.isPageMode())
				{
					int swidth = VideoManager.getInstance().getWidth();
					int sheight = VideoManager.getInstance().getHeight();
					int screenW = Math.max(swidth, sheight);
					
					// clamp to the longer screen side
					if (width > screenW)
						width = screenW;
					if (height > screenW)
						height = screenW;
						
				}
				
				// Shrinks one side to keep the video ratio, e.g. video 1920x1080 in a 1080x1080
				// viewport gives ratios 1.0 < 1.78, so height = 1080*1080/1920 = 607.
				if (mVideoWidth > 0 && mVideoHeight > 0) {
					float videoRatio = (float) mVideoWidth / mVideoHeight;
					float viewPortRatio = (float) width / height;
					if (viewPortRatio >= videoRatio) {
						width = mVideoWidth * height / mVideoHeight;
					} else {
						height = mVideoHeight * width / mVideoWidth;
					}
				}

				// A zero side is replaced by a small nonzero value before measuring.
				if (width == 0)
					width = 1;
				if (height == 0)
					height = 3;

				if(mHostPlayer.isFullScreen()) {
					// The layout-param size overrides the fitted size only when both sides are
					// positive and their product exceeds 1. The 1x1 default means no scaled size
					// has been set yet.
					if (mScaledWidth > 0 && mScaledHeight > 0 && mScaledWidth * mScaledHeight > 1) {
						setMeasuredDimension(mScaledWidth, mScaledHeight);
					}
					else {
						setMeasuredDimension(width, height);
					}
				} else {
					setMeasuredDimension(width, height);
				}
				LogUtils.d(TAG, "onMeasure2,w=" + width + ",h=" + height);

				
				//refresh controller postion
				if(mHostPlayer != null)
					mHostPlayer.refreshCtrl();
			}
		};
		// Installed before the listener is set, so the view starts out holding the shared texture.
		attachSurfaceTextureIfNeed();
		mTextureView.setSurfaceTextureListener(this);
	}

	void attachSurfaceTextureIfNeed() {

		// Created only while none exists, so every later call reuses the same instance until
		// destroy.
		if (mSurfaceTexture == null) {
			mSurfaceTexture = new VideoSurfaceTexture(0);
			mSurfaceTexture.doDetachFromGLContext();
		}
		// Reinstalls only when the view holds a different texture, so repeated callbacks are
		// harmless.
		if(mTextureView.getSurfaceTexture() != mSurfaceTexture)
			mTextureView.setSurfaceTexture(mSurfaceTexture);
	}

	@Override
	public Surface getSurface() {
		return mSurface;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		LogUtils.d(TAG, "onSurfaceTextureAvailable surfaceTexture:" + surface + ","
				+ "mSurfaceTexture:" + mSurfaceTexture);

		attachSurfaceTextureIfNeed();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Forgets the layout-param size, so full-screen measuring falls back to the fitted size.
		mScaledWidth = 1;
		mScaledHeight = 1;
		LogUtils.d(TAG, "onSurfaceTextureAvailable");

		// Returning false tells TextureView not to release the texture; this holder releases it in
		// destroy.
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		if (mRenderViewListener != null) {
			mRenderViewListener.onSurfaceChanged(width, height);
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@Override
	public boolean isSufaceValid() {
		return mSurface != null ? mSurface.isValid() : false;
	}

	@Override
	public void createSurface(IMediaPlayer.DecodeType videotype, boolean detroyOldSurface) {
		mDecodeType = videotype;
		
		attachSurfaceTextureIfNeed();
		notifySurfaceCreated();
	}

	private void notifySurfaceCreated() {
		// The Surface and the listener's onSurfaceCreated happen once; later calls do nothing
		// while mSurface exists.
		if (mSurface == null) {
			mSurface = new Surface(mSurfaceTexture);
			if (mRenderViewListener != null) {
				mRenderViewListener.onSurfaceCreated();
			}
		}
	}

	@Override
	public void showPoster() {

	}

	@Override
	public void hidePoster() {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public SurfaceHolder getHolder() {
		return null;
	}


	@Override
	public FrameLayout.LayoutParams getLayoutParams() {
		return (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
	}

	@Override
	public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
		// MATCH_PARENT (-1) or WRAP_CONTENT (-2) fails the positive check in onMeasure, so the
		// fitted size is used instead.
		mScaledWidth = layoutParams.width;
		mScaledHeight = layoutParams.height;
		mTextureView.setLayoutParams(layoutParams);
	}

	@Override
	public void setPreventFromSurfaceDestroy(boolean isPrevent) {
	}

	@Override
	public boolean isHwDecode() {
		return false;
	}

	@Override
	public void setWindowChanged(boolean changeWindowToken) {
	}

	@Override
	public void setVideoSize(int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
	}

	@Override
	public void resetSurfaceViewLayout(FrameLayout.LayoutParams defaultLayoutParams) {
		// Horizontal margins are cleared before the default params are reapplied.
		defaultLayoutParams.leftMargin = 0;
		defaultLayoutParams.rightMargin = 0;
		mTextureView.setLayoutParams(defaultLayoutParams);
		mTextureView.requestLayout();
	}

	@Override
	public void requestAttachRenderWindowView(FrameLayout parentView, FrameLayout.LayoutParams lp) {
		// Adds only when the view has no parent; index 0 places it behind the parent's other
		// children.
		if(mTextureView.getParent() == null) {
			LogUtils.d("createSurface", "createSurface width: "+lp.width + " lp.height:" + lp.height);
			parentView.addView(mTextureView, 0, lp);
		}
	}

	@Override
	public void setWindowSurfaceListener(IWindowSurfaceListener listener) {
	}

	@Override
	public void requestDettachRenderWindowView(FrameLayout parentView) {
		parentView.removeView(mTextureView);
	}

	/**
	 * The texture is released before the Surface that wraps it.
	 */
	private void releaseSurfaceTextrue() {
		if(mSurfaceTexture!= null) {
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
		releaseSurface();
		mSurface = null;
	}

	@Override
	public void hideRenderWindowView(int visiability) {
		if (mRenderViewListener != null) {
			// Only notifies the listener; the Surface and the texture are kept.
			mRenderViewListener.onSurfaceDestroyed();
		}
	}

	@Override
	public void showRenderWindowView() {
		// Rebuilds the Surface only after releaseSurface or destroy cleared it.
		if (mSurface == null) {
			attachSurfaceTextureIfNeed();
			notifySurfaceCreated();
		}
	}

	@Override
	public void releaseSurface() {
		// Releases the Surface but keeps the texture, so showRenderWindowView can wrap the same
		// texture again.
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
	}

	@Override
	public void destroy() {
		// After this, any later call that reinstalls the texture creates a new one.
		releaseSurfaceTextrue();
	}
}
