/*
 * Shows video on an inner SurfaceView subclass, VideoView, which the holder creates, adds to or
 * removes from a parent FrameLayout, and shows or hides. The surface callbacks, registered in
 * createSurface, pass created, changed and destroyed events to the render-view listener kept by
 * the base class. Measuring fits the size given to setVideoSize into the measure spec while
 * keeping its aspect ratio, and full screen prefers the size stored by setLayoutParams.
 * mPreventFromSurfaceDestroy and mNextWindowToken, set through setWindowChanged, decide whether
 * window attach, detach and visibility events reach SurfaceView. After each layout, updateSurface
 * forces a window update through reflection.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;

import java.lang.reflect.Method;

public class VideoSurfaceViewHolder extends VideoSurfaceHolderBase implements IVideoRenderWindowViewHolder, ISurfaceViewController
{
	private static final String LOGTAG = "VideoSurfaceViewHolder";
	
	private VideoView mVideoSurface;
	/**
	 * Stays null until createSurface runs, and isHwDecode treats null as hardware because null is
	 * not SW_SW.
	 */
	private IMediaPlayer.DecodeType mDecodeType;
	
	private int mVideoWidth;
	private int mVideoHeight;
	SurfaceHolder.Callback mSHCallback = null;
	public boolean mPreventFromSurfaceDestroy;
	public String mNextWindowToken;
	
	public Method mTwoArgsMethod;
	public Method mOneArgsMethod;
	public boolean mIsShowingPoster = false;
	
	/**
	 * Full-screen size taken from setLayoutParams; 1x1 means unset, because onMeasure needs a
	 * product above 1.
	 */
	private int mScaledWidth = 1;
	private int mScaledHeight = 1;
	
	public VideoSurfaceViewHolder(Context context, IVideoRenderViewHost hostPlayer)
	{
		super(context, hostPlayer);
		
		mVideoSurface = new VideoView(context);
		mVideoSurface.setId(52);
		mVideoSurface.setBackgroundColor(0x00FFFFFF);
	}
	
	@Override
	public boolean isHwDecode()
	{
		return mDecodeType != IMediaPlayer.DecodeType.SW_SW;
	}
	
	@Override
	public boolean isSufaceValid()
	{
		// Only software decoding checks the real surface; hardware decoding, or a null surface,
		// reports valid.
		if(!isHwDecode())
		{
			Surface s = mVideoSurface.getHolder().getSurface();
			if(s != null)
			{
				return s.isValid();	
			}
			
		}
		return true;
	}
	
	@Override
	public void hideRenderWindowView(int visiablity) {
		
		// INVISIBLE and GONE both clear the next window token, so later window visibility changes
		// reach SurfaceView again; VISIBLE and other values do nothing here.
		if(visiablity == View.INVISIBLE) {
			setWindowChanged(true);
			if(mVideoSurface.getVisibility() == View.VISIBLE) {
				mVideoSurface.setVisibility(View.INVISIBLE);
			}
		}
		
		if(visiablity  == View.GONE) { 
			
			setWindowChanged(true);
			
			if(mVideoSurface != null) {
				mVideoSurface.setVisibility(View.GONE);
			}
			
		}
	}
	
	@Override
	public void showRenderWindowView() {
		
		// Records the host's current window token, so while it is set onWindowVisibilityChanged
		// passes only VISIBLE changes to SurfaceView unless forced.
		setWindowChanged(false);
		
		if(mVideoSurface != null) {
			if(mVideoSurface.getVisibility() != View.VISIBLE) {
				mVideoSurface.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void resetSurfaceViewLayout(FrameLayout.LayoutParams fpara)
	{
		// Changes the caller's params object in place and, unlike setLayoutParams, leaves the
		// stored full-screen size alone.
		fpara.leftMargin = 0;
		fpara.rightMargin = 0;
		mVideoSurface.setLayoutParams(fpara);
		mVideoSurface.requestLayout();
	}
	public class VideoView extends SurfaceView
	{
		/**
		 * Last width reported by surfaceChanged.
		 */
		int mSurfaceWidth = 0;
		/**
		 * Gates updateSurface so the reflective window update runs only while a surface exists.
		 */
		boolean isSurfaceCreated = false;
		public VideoView(Context context)
		{
			super(context);
			// Assigned to the outer holder's field so that createSurface can register it; the
			// callback does nothing until createSurface has run.
			mSHCallback = new SurfaceHolder.Callback()
			{
				public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
				{
					mSurfaceWidth = w;
					if(mRenderViewListener != null)
						mRenderViewListener.onSurfaceChanged(w, h);
				}
			
				public void surfaceCreated(SurfaceHolder holder)
				{
					isSurfaceCreated = true;
					LogUtils.d(LOGTAG, "VideoView,surfaceCreated");
					// A surface created while the view has no parent is not reported to the
					// listener.
					if((mVideoSurface.getParent() != null) && (mRenderViewListener != null)) {
						mRenderViewListener.onSurfaceCreated();
					}
				}
			
				public void surfaceDestroyed(SurfaceHolder holder)
				{
					isSurfaceCreated = false;
					LogUtils.d(LOGTAG, "VideoView,surfaceDestroyed");
					if(mVideoSurface.getParent() != null)
					{
						// Resetting to 1x1 makes full-screen measuring fall back to the computed
						// video size until setLayoutParams runs again.
						mScaledWidth = 1;
						mScaledHeight = 1;
						if(mRenderViewListener != null)
							mRenderViewListener.onSurfaceDestroyed();
					}
				}
			};
		}
		
		@Override
		public void setVisibility(int visibility)
		{
			if(getVisibility() == View.VISIBLE && visibility != View.VISIBLE && null != mRenderViewListener)
			{
				// hiding a visible surface is reported as a destroyed surface
				mRenderViewListener.onSurfaceDestroyed();
			}
			
			super.setVisibility(visibility);

		}
		
		@Override
		protected void onAttachedToWindow() 
		{
			// While the prevent flag is set, SurfaceView's own attach handling is skipped
			// entirely, and the same holds for detach below.
			if( !mPreventFromSurfaceDestroy) 
			{
				super.onAttachedToWindow();
				
			}
		}
		
		@Override
		protected void onDetachedFromWindow()
		{	
			if( ! mPreventFromSurfaceDestroy)
			{
				super.onDetachedFromWindow();
				
			}
			
		}
		
		@Override
		protected void onWindowVisibilityChanged(int visibility) 
		{
			boolean forceSuper = false;
			try {
			// The forced path needs API 19 or later with the host full screen, or API 23 or later,
			// and in both cases the prevent flag must be clear.
			if(DeviceUtils.getSdkVersion() >= 19 && mHostPlayer.isFullScreen() && ! mPreventFromSurfaceDestroy) {
				
				forceSuper = true;
				
			}
			
			if(DeviceUtils.getSdkVersion() >= 23 && ! mPreventFromSurfaceDestroy) {
				
				forceSuper = true;
				
			}
			
				LogUtils.d(LOGTAG, "onWindowVisibilityChanged forceSuper = " + forceSuper);
			// Otherwise SurfaceView hears the change only when no token is set or the window
			// becomes visible; for example, on API 21, not full screen, with a token set, GONE is
			// dropped. Any exception is swallowed.
			if(forceSuper || TextUtils.isEmpty(mNextWindowToken)
					|| ((!TextUtils.isEmpty(mNextWindowToken)) && (visibility == View.VISIBLE)))
			{
				super.onWindowVisibilityChanged(visibility);
				LogUtils.d(LOGTAG, "onWindowVisibilityChanged super");
			}
			}catch(Exception e) {
				
			}
			
		}
		
		@Override
	    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	        super.onLayout(changed, left, top, right, bottom);
	        
			LogUtils.d(LOGTAG, "updateRect onLayout,left    ="+left+",top="+top+",right= "+right+",bottom= "+bottom);
	        
	        // Runs after every layout so the surface window follows the view's new bounds.
	        updateSurface();
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
			int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
			LogUtils.d(LOGTAG, "onMeasure,w="+width+",h="+height);
			
			// In page mode each side is capped at the larger VideoManager dimension.
			if(mHostPlayer.isPageMode()){
				int ww = VideoManager.getInstance().getWidth();
				int hh = VideoManager.getInstance().getHeight();
				int big_h = Math.max(ww, hh);
				if(width > big_h)
					width = big_h;

				if(height > big_h)
					height=big_h;
			}
			
			if(mVideoWidth > 0 && mVideoHeight > 0)
			{
				float video_ratio = (float) mVideoWidth / (float) mVideoHeight;
				float viewport_ratio = (float) width / (float) height;
				// Keeps the video's aspect ratio inside the available box; for example, a
				// 1920x1080 video in a 1080x1080 box gives 1.0 < 1.78, so height becomes
				// 1080*1080/1920 = 607.
				if(viewport_ratio >= video_ratio) {
					width = mVideoWidth * height / mVideoHeight;
				} else {
					height = mVideoHeight * width / mVideoWidth;
				}
			}
			
			// Keeps both measured sides non-zero.
			if(width == 0)
				width = 1;
			if(height == 0)
				height = 3;
			
			if(mHostPlayer.isFullScreen())// full screen
			{
				// Full screen uses the size from setLayoutParams once both stored values are
				// positive and their product exceeds 1.
				if(mScaledWidth > 0 && mScaledHeight > 0 && mScaledWidth * mScaledHeight > 1)
					setMeasuredDimension(mScaledWidth, mScaledHeight);
				else 
					setMeasuredDimension(width, height);
			}
			else
			{
				setMeasuredDimension(width, height);
				
			}
			LogUtils.d(LOGTAG, "onMeasure2,w="+width+",h="+height);
			
			if(null != mHostPlayer)
				mHostPlayer.refreshCtrl();
		}		
	}
	
	@Override
	public void showPoster() 
	{
		LogUtils.d(LOGTAG, "showPoster mIsShowingPoster "+mIsShowingPoster);
		if(!mIsShowingPoster) {
			// Lets the view draw its opaque black background over the video area; the flag makes
			// repeated calls no-ops.
			mVideoSurface.setWillNotDraw(false);
			mVideoSurface.setBackgroundColor(0xFF000000);
			mVideoSurface.invalidate();
			mIsShowingPoster = true;
		}
	}

	@Override
	public void hidePoster() {
		if(mIsShowingPoster) {
			// Turns drawing back off and makes the background transparent, reversing showPoster.
			mVideoSurface.setWillNotDraw(true);
			mVideoSurface.setBackgroundColor(0x00000000);
			mIsShowingPoster = false;
		}
	}
	
	@Override
	public void createSurface(IMediaPlayer.DecodeType videotype, boolean detroyOldSurface)
	{	
		// Opaque format for hardware decoding; software decoding (SW_SW) gets RGBX_8888.
		int format = PixelFormat.OPAQUE;
		
		LogUtils.d(LOGTAG, String.format("VideoSurfaceViewHolder.createSurface videoType = %s, detroyOldSurface = %s",videotype.value(), detroyOldSurface));
		if (videotype == IMediaPlayer.DecodeType.SW_SW) {
			format = PixelFormat.RGBX_8888;
		}
				
		// Read by isHwDecode and isSufaceValid.
		mDecodeType = videotype;

		getHolder().addCallback(mSHCallback);
		
		if(detroyOldSurface)
		{
			// Hides and then reshows the view, setting the format in between. Hiding also reports
			// a destroyed surface through VideoView.setVisibility. Each step has its own try, so a
			// failure while hiding still lets the reshow run.
			setWindowChanged(true);

			try
			{
				if(mVideoSurface.isShown())
					mVideoSurface.setVisibility(View.INVISIBLE);
				
			}
			catch(Exception e)
			{
				
			}

			
			try
			{
			mVideoSurface.getHolder().setFormat(format);
				mVideoSurface.setVisibility(View.VISIBLE);
			}
			catch(Exception e)
			{
			}
			
		}
		else
		{
			mVideoSurface.getHolder().setFormat(format);
		
			// Without destroying the old surface, the view is made visible only while the host is
			// active.
			if(mVideoSurface.getVisibility() != View.VISIBLE && mHostPlayer.isActive())
			{
				mVideoSurface.setVisibility(View.VISIBLE);	
			}
		}

		LogUtils.d(LOGTAG, String.format("VideoSurfaceViewHolder mVideoSurface.getParent = %s", mVideoSurface.getParent()));
		
	}
	
	@Override
	public void releaseSurface() {
		if(mVideoSurface != null) {
			SurfaceHolder holder = mVideoSurface.getHolder();
			if(holder != null) {
				if(holder.getSurface() != null) {
					// Releases the Surface object but leaves the view attached and visible.
					holder.getSurface().release();
				}
			}
		}
	}
	
	
	
	@Override
	public void setFixedSize(int width, int height) {
		mVideoSurface.getHolder().setFixedSize(width, height);
	}

	@Override
	public SurfaceHolder getHolder() {
		
		return mVideoSurface.getHolder();
		
	}
	
	@Override
	public Surface getSurface() {
		
		return mVideoSurface.getHolder() == null ? null : mVideoSurface.getHolder().getSurface();
		
	}

	// Calls SurfaceView's hidden updateWindow through reflection, trying the two-argument form first
	public void updateSurface() {
		
		// The lookups are cached in public fields. The one-argument form is tried only when the
		// two-argument lookup or call throws, and every failure is ignored.
		if(mVideoSurface.isSurfaceCreated) {
			boolean updateSuccess = false;
			try {
				if (null == mTwoArgsMethod) {
					mTwoArgsMethod = SurfaceView.class.getDeclaredMethod("updateWindow", boolean.class, boolean.class);
				}
				if (mTwoArgsMethod != null) {
					mTwoArgsMethod.setAccessible(true);
					mTwoArgsMethod.invoke(mVideoSurface, true, false);
					updateSuccess = true;
				}
			} catch (Exception e) {
				
			}
			try {
				if (!updateSuccess) {
					if (null == mOneArgsMethod) {
						mOneArgsMethod = SurfaceView.class.getDeclaredMethod("updateWindow", boolean.class);
					}
					if (mOneArgsMethod != null) {
						mOneArgsMethod.setAccessible(true);
						mOneArgsMethod.invoke(mVideoSurface, true);
					}
				}
			} catch (Exception e) {
				
			}
		}
	}

	@Override
	public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
		// Stored for full-screen onMeasure, where only positive sizes whose product exceeds 1 are
		// used.
		mScaledWidth = layoutParams.width;
		mScaledHeight = layoutParams.height;
		
		mVideoSurface.setLayoutParams(layoutParams);
	}

	@Override
	public FrameLayout.LayoutParams getLayoutParams() {
		return (FrameLayout.LayoutParams) mVideoSurface.getLayoutParams();
	}

	@Override
	public void setPreventFromSurfaceDestroy(boolean isPrevent) {
		// Gates attach, detach and the forced window-visibility path in VideoView.
		mPreventFromSurfaceDestroy = isPrevent;
	}

	@Override
	public void setWindowChanged(boolean changeWindowToken) {
		// true clears the token; false copies the host's current window token string.
		if(changeWindowToken) {
			mNextWindowToken = null;
		} else {
			mNextWindowToken = mHostPlayer.getWindowTokenString();
		}
	}

	@Override
	public void setVideoSize(int width, int height) {
		
		// Only stored; it takes effect at the next measure, and this method does not request a
		// layout.
		mVideoWidth = width;
		mVideoHeight = height;
	}

	@Override
	public void requestAttachRenderWindowView(FrameLayout parentView, FrameLayout.LayoutParams lp) {
		
		// Does nothing if the view already has a parent. Lite window mode clears the token, and
		// other modes record it. Index 0 places the view beneath the parent's other children.
		if(mVideoSurface.getParent() == null) {
			
			boolean isLiteWndMode = mHostPlayer.isLiteWndMode();
			setWindowChanged(isLiteWndMode);
			parentView.addView(mVideoSurface, 0, lp);
		}
	}

	@Override
	public void setWindowSurfaceListener(IWindowSurfaceListener l) {
		
	}

	@Override
	public void requestDettachRenderWindowView(FrameLayout parentView) {
		
		parentView.removeView(mVideoSurface);
		
	}
	
	
}
