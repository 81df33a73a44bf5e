/*
 * Hosts the video render surface for an H5VideoPlayer and keeps the surface's layout in step with
 * the video size, the chosen frame mode and the player's screen mode. The surface comes from a
 * NativeSurfaceCreator that getNativeSuraceCreator creates lazily; until it exists, the poster,
 * size and frame-mode calls do nothing. setVideoSize stores an aspect-corrected size and calls
 * updateSurfaceSize, which pushes that size to the surface controller and then reapplies the frame
 * mode through updateVideoFrameMode. Window, focus, size and configuration callbacks are forwarded
 * to the player controller, and the surface-destroy prevention and screen-switching flags suppress
 * auto play and pause.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.IRenderWindow;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;

/**
 * 视频渲染容器 View，用来承载 SurfaceView / TextureView
 */
@SuppressLint("DrawAllocation")
public class WonderVideoView extends FrameLayout implements IRenderWindow {
	public final static int MSG_REQUEST = 1;
	private Context mContext;
	public H5VideoPlayer mPlayerController;
	public int mVideoWidth = 0;
	public int mVideoHeight = 0;
	private int mCurrentVideoFrameMode = 2;
	private VideoGestureDispatcher mVideoGestureDispatcher;
	public int mSurfaceLeft;
	public int mSurfaceTop;
	/**
	 * Only stored and read through its accessor pair; nothing in this class acts on it.
	 */
	private boolean canDownloadVideo;
	/**
	 * Holds the last params computed by updateVideoFrameMode's default branch;
	 * getDefaultLayoutParams reuses them while the player is full screen.
	 */
	private LayoutParams mFullScreenLayoutParams;
	/**
	 * Non-null only when the constructor registered it; its presence also tells
	 * onConfigurationChanged not to handle the change a second time.
	 */
	private BroadcastReceiver mConfChangeListener = null;
	private Resources mRes = null;

	/**
	 * Uses the player's activity when one is available and caches that activity's Resources on
	 * first success; until then each call falls back to this view's context resources.
	 */
	Configuration getConfiguration() {
		if (mRes == null) {
			Activity activity = mPlayerController.getActivity();
			if (activity != null)
				mRes = activity.getResources();
		}
		if (mRes != null) {
			return mRes.getConfiguration();
		} else {
			return mContext.getResources().getConfiguration();
		}
	}

	public WonderVideoView(Context context, H5VideoPlayer controller) {
		super(context);
		mContext = context;
		mPlayerController = controller;
		mCurrentVideoFrameMode = 2;
		setBackgroundColor(Color.BLACK);
		IntentFilter confChange = new IntentFilter();
		confChange.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		final String pkgName = mContext.getPackageName();
		// The receiver is registered only when the host package name equals this one value; for
		// every other host, configuration changes arrive through onConfigurationChanged instead.
		if (TextUtils.equals("com.qzone", pkgName)) {
			LogUtils.d("ConfChangeTrace", pkgName + " registerReceiver");
			mConfChangeListener = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
						LogUtils.d("ConfChangeTrace", pkgName + " onReceive ConfigurationChanged");
						doConfigurationChanged(getConfiguration());
					}
				}
			};
			mContext.getApplicationContext().registerReceiver(mConfChangeListener, confChange);
		}

	}

	/**
	 * Must be called when the view is discarded if the receiver was registered, since the
	 * application context holds it until it is unregistered.
	 */
	public void destroy() {
		if (mConfChangeListener != null) {
			mContext.getApplicationContext().unregisterReceiver(mConfChangeListener);
		}
	}

	public void hideSurfaceView() {
		LogUtils.d(LOGTAG, "hideSurfaceView()");
		if (mNativeSurfaceCreator != null)
			mNativeSurfaceCreator.hideSurfaceView();
	}

	/**
	 * In full screen this returns the params last stored by updateVideoFrameMode, if any;
	 * otherwise it builds a fresh centred match-parent params object on each call.
	 */
	protected FrameLayout.LayoutParams getDefaultLayoutParams() {

		LayoutParams lp = null;
		if (mPlayerController.isFullScreen() && mFullScreenLayoutParams != null) {
			LogUtils.d(LOGTAG, "getDefaultLayoutParams():0");
			lp = mFullScreenLayoutParams;
		} else {
			LogUtils.d(LOGTAG, "getDefaultLayoutParams():1");
			lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		}
		return lp;
	}

	public void showRenderWindowView() {
		LogUtils.d(LOGTAG, "showSurfaceView()");
		if (mNativeSurfaceCreator != null)
			mNativeSurfaceCreator.showRenderWindowView();
	}

	public void resetView() {
		mVideoHeight = 0;
		mVideoWidth = 0;
	}

	public void hideRenderWindowView() {
		if (mNativeSurfaceCreator != null)
			mNativeSurfaceCreator.hideRenderWindowView();
	}

	public void hidePoster() {
		ISurfaceViewController controller = getSurfaceViewController();
		if (controller != null)
			controller.hidePoster();
	}

	public void showPoster() {
		if (mPlayerController.isCrossingPlayerPending())
			return;
		ISurfaceViewController controller = getSurfaceViewController();
		if (controller != null)
			controller.showPoster();
	}

	public boolean isCanDownloadVideo() {
		return canDownloadVideo;
	}

	public void setCanDownloadVideo(boolean canDownloadVideo) {
		this.canDownloadVideo = canDownloadVideo;
	}

	/**
	 * Filters params by parent type: with no parent anything is accepted; under an AbsoluteLayout
	 * only AbsoluteLayout params apply; under another parent, when the player reports the view is
	 * in the window manager, only WindowManager params apply. Rejected params are dropped
	 * silently.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams pm) {
		if (getParent() == null) {
			super.setLayoutParams(pm);
		} else if (getParent() instanceof AbsoluteLayout) {
			if (pm instanceof  AbsoluteLayout.LayoutParams) {
				super.setLayoutParams(pm);
			}
		} else {

			if (mPlayerController.isVideoViewInWm()) {
				if (pm instanceof  WindowManager.LayoutParams) {
					super.setLayoutParams(pm);
				}
			} else {
				super.setLayoutParams(pm);
			}
		}

	}


	/**
	 * Returns false without work when the incoming size equals the stored one; the comparison is
	 * made against the stored, possibly aspect-corrected size.
	 */
	public boolean setVideoSize(int width, int height, int sar_x, int sar_y) {
		if (mVideoWidth == width && mVideoHeight == height) {
			return false;
		}
		LogUtils.d(LOGTAG, "setVideoSize,width=" + width + ",height=" + height);
		LogUtils.d(LOGTAG, "setVideoSize,sar_x =" + sar_x + ",sar_y=" + sar_y + ",width=" + width + ",height=" + height);
		// A non-positive or square sample aspect ratio leaves the size as is; otherwise one
		// dimension is shrunk with integer division. For 720x576 with sar 8:9 the width becomes
		// 720*8/9 = 640; with sar 16:15 the height becomes 576*15/16 = 540.
		if (sar_x <= 0 || sar_y <= 0 || sar_x == sar_y) {
			mVideoWidth = width;
			mVideoHeight = height;
		} else if (sar_x < sar_y) {
			mVideoWidth = width * sar_x / sar_y;
			mVideoHeight = height;
		} else {
			mVideoWidth = width;
			mVideoHeight = height * sar_y / sar_x;
		}
		updateSurfaceSize();
		return true;
	}

	/**
	 * Does nothing until both a controller and a positive video size exist, so a call after
	 * resetView has no effect.
	 */
	public void updateSurfaceSize() {
		ISurfaceViewController controller = getSurfaceViewController();
		if (controller != null && mVideoWidth > 0 && mVideoHeight > 0) {
			LogUtils.d(LOGTAG, "updateSurfaceSize:surfaceViewController=" + controller + ",class=" + controller.getClass());
			controller.setFixedSize(mVideoWidth, mVideoHeight);
			controller.setVideoSize(mVideoWidth, mVideoHeight);
			updateVideoFrameMode(mCurrentVideoFrameMode);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Lets the gesture dispatcher advance any running scroll on each draw pass.
		if (mVideoGestureDispatcher != null) {
			mVideoGestureDispatcher.computeScroll(this);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		LogUtils.d("NavBarTrace", "WonderVideoView updateNavigationBarStatus");
		mPlayerController.updateSystemNavigationBar(this);
		// On SDK 19 and above, asks the parent for a layout pass 800 ms later through mHandler;
		// each focus change queues its own message.
		if (DeviceUtils.getSdkVersion() >= 19) {
			mHandler.sendEmptyMessageDelayed(MSG_REQUEST, 800);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		mPlayerController.onViewVisibility(this, visibility);
		// Auto play or pause is skipped in hardware mode and while either the surface-destroy
		// prevention flag or the screen-switching flag is set.
		if (!mPlayerController.isCurrentHardwareMode() && !mPreventFromSurfaceDestroy && !mIsSwitchingScreen) {
			if (visibility == View.VISIBLE) {
				mPlayerController.autoPlayIfNeed();
			} else {
				mPlayerController.autoPauseIfNeed();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		LogUtils.d(LOGTAG, "onAttachedToWindow");
		// Resets the flag first; with no parent the method returns before calling super.
		mIsAttachToTree = false;
		ViewParent parent = getParent();
		if (parent == null) {
			LogUtils.d(LOGTAG, "onAttachedToWindow parent == null so return.");
			return;
		}

		// While surface destruction is being prevented, super is not called, so the frame layout's
		// own attach handling is skipped; onDetachedFromWindow does the same on detach.
		if (!mPreventFromSurfaceDestroy)
			super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (!mPreventFromSurfaceDestroy)
			super.onDetachedFromWindow();
	}

	public void updateVideoFrameMode(int video_scale_mode) {
		LogUtils.d(LOGTAG, "updateVideoFrameMode() frameMode=" + video_scale_mode);
		ISurfaceViewController controller = getSurfaceViewController();
		if (controller == null) {
			return ;
		}
		LogUtils.d(LOGTAG, "updateVideoFrameMode() ScreenMode=" + mPlayerController.getScreenMode());

		// These three screen modes use the default params instead of a size computed from the
		// video.
		switch (mPlayerController.getScreenMode()) {
			case 101:
			case 103:
			case 106:
				controller.resetSurfaceViewLayout(getDefaultLayoutParams());
				break;
			default:
				// Scales against this view's current size. For a 1080x1920 view and 1280x720
				// video: mode 2 takes the smaller ratio 0.84375, giving 1080x607; mode 4 takes the
				// larger ratio, about 2.667, giving about 3413x1920; mode 1 uses 1280x720; mode 3
				// uses 1080x1920.
				if (mVideoWidth > 0 && mVideoHeight > 0) {
					int videoWidth = getWidth();
					int videoHeight = getHeight();
					FrameLayout.LayoutParams originParams = controller.getLayoutParams();
					if (originParams == null)
						break;
					float yScale = 0;
					switch (video_scale_mode) {
						case 4:
							yScale = Math.max(((float) videoWidth) / mVideoWidth, ((float) videoHeight) / mVideoHeight);
							originParams.width = (int) (yScale * ((float) mVideoWidth));
							originParams.height = (int) (yScale * ((float) mVideoHeight));
							break;
						case 2:
							yScale = Math.min(((float) videoWidth) / mVideoWidth, ((float) videoHeight) / mVideoHeight);
							originParams.width = (int) (yScale * ((float) mVideoWidth));
							originParams.height = (int) (yScale * ((float) mVideoHeight));
							break;
						case 1:
							originParams.width = mVideoWidth;
							originParams.height = mVideoHeight;
							break;
						case 3:
							originParams.width = videoWidth;
							originParams.height = videoHeight;
							break;
					}
					// Any other mode value leaves the params unchanged, yet they are still applied
					// and the mode is stored.
					LogUtils.d(LOGTAG, "updateVideoFrameMode() width=" + originParams.width);
					LogUtils.d(LOGTAG, "updateVideoFrameMode() height=" + originParams.height);
					mCurrentVideoFrameMode = video_scale_mode;
					controller.setLayoutParams(originParams);
					mFullScreenLayoutParams = originParams;
				}
				break;
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		LogUtils.d(LOGTAG, "onSizeChanged() w=" + w + ",h=" + h + ",oldw=" + oldw + ",oldh=" + oldh);
		super.onSizeChanged(w, h, oldw, oldh);
		// Only while the player is active, the re-layout is posted to the handler rather than run
		// inline, so it runs after this size callback returns.
		if (mPlayerController.isActive()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					updateVideoFrameMode(mCurrentVideoFrameMode);
				}
			});
		}
	}

	public void setFrameMode(int frameMode) {
		mCurrentVideoFrameMode = frameMode;
	}

	public int getFrameMode() {
		return mCurrentVideoFrameMode;
	}

	public boolean isStartAttachToTree() {
		return mIsAttachToTree || getParent() != null;
	}

	public void setIsAttachToTree(boolean value) {
		mIsAttachToTree = value;
	}


	private void request() {
		if (getParent() != null)
			getParent().requestLayout();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Skips doConfigurationChanged when the broadcast receiver exists, since that receiver
		// already forwards the change.
		if (mConfChangeListener == null) {
			doConfigurationChanged(newConfig);
		}
		if (mPlayerController.isFullScreen()) {
			// The gesture dispatcher is reached only in full screen, and it is set only through
			// setOnTouchListener.
			mVideoGestureDispatcher.onConfigurationChanged();
		}
	}

	protected void doConfigurationChanged(Configuration newConfig) {
		LogUtils.d(LOGTAG, "onConfigurationChanged changed = " + newConfig.orientation);
		mPlayerController.onConfirationChanged(newConfig.orientation);
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
		super.setOnTouchListener(l);
		// Keeps a typed reference so onDraw and onConfigurationChanged can reach the dispatcher;
		// other listeners are installed but not stored.
		if (l instanceof VideoGestureDispatcher) {
			mVideoGestureDispatcher = (VideoGestureDispatcher) l;
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	/**
	 * After adding, restores the z-order of the known ids: 52 (sv) lowest, then 54 (subtitle),
	 * then 53 (control), with 57 (splash) on top. Each bringToFront moves a view above its
	 * siblings, so the calls run from bottom to top.
	 */
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		if (child.getId() == 52) {
			View subtitle = this.findViewById(54);
			View control = findViewById(53);
			View sv = findViewById(52);
			View splash = findViewById(57);

			if (sv != null)
				sv.bringToFront();
			// The subtitle is raised only while it still has a parent.
			if (subtitle != null && subtitle.getParent() != null)
				subtitle.bringToFront();
			if (control != null)
				control.bringToFront();
			if (splash != null)
				splash.bringToFront();
		} else if (child.getId() == 53) {
			View splash = findViewById(57);
			child.bringToFront();
			if (splash != null)
				splash.bringToFront();
		} else if (child.getId() == 54) {
			View control = findViewById(53);
			View sv = findViewById(52);
			View splash = findViewById(57);
			if (sv != null)
				sv.bringToFront();
			child.bringToFront();
			if (control != null)
				control.bringToFront();
			if (splash != null)
				splash.bringToFront();
		} else if (child.getId() == 57) {
			child.bringToFront();
		}
	}
	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		// Exceptions from the superclass dispatch are caught and dropped, so they do not reach the
		// caller.
		try {
			super.dispatchWindowVisibilityChanged(visibility);
		} catch (Exception e) {
		}
	}
	boolean mIsAttachToTree = false;
	/**
	 * Handles the delayed MSG_REQUEST from onWindowFocusChanged by asking the parent to lay out
	 * again; other message codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REQUEST: {
					request();
					break;
				}
			}
		}
	};


	public NativeSurfaceCreator mNativeSurfaceCreator;
	/**
	 * When true, super's attach and detach handling and visibility-driven auto play or pause are
	 * skipped.
	 */
	private boolean mPreventFromSurfaceDestroy = false;
	private boolean mIsSwitchingScreen = false;

	public void setPreventFromSurfaceDestroy(boolean value) {
		mPreventFromSurfaceDestroy = value;
		// The local flag keeps the requested value even when the creator is told false.
		if (mNativeSurfaceCreator != null) {
			// API 29 及以上不阻止 surface 销毁
			mNativeSurfaceCreator.setPreventFromSurfaceDestroy(DeviceUtils.getSdkVersion() >= 29 ? false : value);
		}
	}

	static final String LOGTAG = "WonderVideoView";
	static final int LITESCREEN_OFF = 0;
	static final int LITESCREEN_SURFACECREATING = 1;
	static final int LITESCREEN_SURFACECREATED = 2;

	public void setIsSwitchingScreen(boolean value) {
		mIsSwitchingScreen = value;
	}

	public void setNextWindowToken(boolean isNextWindow) {
		ISurfaceViewController controller = getSurfaceViewController();
		if (controller != null)
			controller.setWindowChanged(isNextWindow);

	}

	/**
	 * Empty override, so calls to setAnimation store nothing on this view.
	 */
	@Override
	public void setAnimation(Animation animation) {

	}

	@Override
	public View getRenderWindowView() {
		return this;
	}

	@Override
	public void setWindowSurfaceListener(IWindowSurfaceListener l) {
		if (mNativeSurfaceCreator != null) {
			mNativeSurfaceCreator.setWindowSurfaceListener(l);
		}
	}

	/**
	 * Returns the creator's current holder only if it also implements ISurfaceViewController;
	 * returns null when the creator is absent or the holder is of another type.
	 */
	private ISurfaceViewController getSurfaceViewController() {
		if (mNativeSurfaceCreator != null) {
			IVideoSurfaceHolder holder = mNativeSurfaceCreator.getCurrentSurfaceHolder();
			if (holder instanceof ISurfaceViewController) {
				return (ISurfaceViewController) holder;
			}
		}

		return null;
	}

	public VideoSurfaceCreatorBase getNativeSuraceCreator() {

		// Creates the creator on the first call and returns the same instance afterwards.
		if (mNativeSurfaceCreator == null) {
			mNativeSurfaceCreator = new NativeSurfaceCreator(mPlayerController, this);
		}
		return mNativeSurfaceCreator;
	}

	public void updateVideoFrameMode() {
		updateVideoFrameMode(mCurrentVideoFrameMode);
	}

}
