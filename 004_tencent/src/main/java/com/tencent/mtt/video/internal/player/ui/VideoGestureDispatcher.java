/*
 * Turns raw touches on the video view into player gestures: taps and double taps, vertical drags
 * for volume and brightness, horizontal drags for seeking, and in screen mode 103 dragging,
 * flinging and corner or two-finger zooming of the small window. onTouch is the single entry
 * point. It filters and buffers events, runs the mode-103 drag/zoom state machine itself, and
 * forwards single-pointer events to a GestureDetector whose callbacks do the rest. Work that must
 * happen later (delayed taps, the final seek, coalesced window moves, zoom steps) is posted to a
 * main-looper Handler. Animated window moves are stepped by computeScroll, which the owning view
 * must call from its own scroll pass; each step invalidates the view to request the next one.
 * Flags such as mIsMoveing, mIsFling, mIsZooming and mTouchPending tie these paths together and
 * are all reset by restoreControlView.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.ScreenBrightnessManager;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ILiteWndGestureEventHandler;
import com.tencent.mtt.video.internal.player.ui.floatelement.VideoTipsController;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

import java.util.ArrayList;

public class VideoGestureDispatcher implements View.OnTouchListener {

	private static final String TAG = "VideoGestureDispatcher";
	static final int GESTURE_ACTION_UNKNOWN = 3;
	static final int GESTURE_ACTION_ADJUST_VOLUME = 4;
	static final int GESTURE_ACTION_ADJUST_BRIGHTNESS = 5;
	static final int GESTURE_ACTION_ADJUST_PLAY_PROGRESS = 6;
	static final int GESTURE_ACTION_ZOOM_LITE_WINDOW = 7;
	static final int GESTURE_ACTION_DRAG_LITE_WINDOW = 8;
	static final int GESTURE_ACTION_FLING_LITE_WINDOW = 9;

	static final int GESTURE_SEEK_FINISHED = 10;
	static final int MSG_SINGLE_TABUP = 13;
	static final int MSG_DOUBLE_CLICK = 14;
	private H5VideoPlayer mPlayerController;
	private H5VideoMediaController mMediaController;
	/**
	 * Current gesture kind, one of the GESTURE_ACTION_* values; onDown and a mode-103 ACTION_DOWN
	 * reset it to UNKNOWN, and the first adjustment that claims it keeps it for the rest of the
	 * gesture, so one drag can't mix volume, brightness and seeking.
	 */
	int mGestureAction = -1;
	private VideoTipsController mTipsController;
	Handler mHandler = null;
	private Context mAppContext;
	/**
	 * Target position in ms built up by horizontal drags; -1 means no seek is pending.
	 * gestureSeekPosOri keeps the starting position so the UI can tell forward from backward.
	 */
	int gestureSeekPos = -1;
	int gestureSeekPosOri = -1;
	int count = 0;
	protected long mLastClickTime;
	/**
	 * Pixel distance a finger may move and still count as a click; the constructor replaces the
	 * default with 7 or 12 depending on screen density.
	 */
	int mClickThreshold = 10;
	private WonderVideoView mWonderVideoView;
	boolean mDownInStatusBarArea = false;
	/**
	 * Copies of events held back in screen mode 101 until the touch either moves far enough to be
	 * replayed to the page or ends; every entry is recycled by clearEventArray.
	 */
	ArrayList<MotionEvent> mEventArray = new ArrayList<MotionEvent>();
	private GestureDetector mGestureDetector;
	
	protected boolean mIsMoved;
	protected boolean mIsFling;
	private int mScreenWidth;
	int mScreenHeight;
	private float mAudioPercentPerPix;
	protected int mFlingTimes;
	protected float mDeltaFlingX;
	protected float mDeltaFlingY;
	private boolean mIsZooming;
	private Scroller mScroller;
	private Scroller mRevertPosScroller; // 迷你模式下，还原位置
	private Scroller mRevertSizeScroller; // 迷你模式下，还原大小
	int mMinimumVelocity;
	int mMaximumVelocity;
	private boolean mIsMoveing;
	private boolean mIsRevertingPos;
	private int mLastScrollerX;
	private int mLastScrollerY;
	private boolean mIsRevertScrolling = false;
	private int mLastRevertCurScrollX = 0;
	protected int mZoomBoarderDimen = 0;
	/**
	 * When true, the end of a position-revert animation ends the window move through
	 * moveLiteWndEnd instead of restoring the view.
	 */
	private boolean mIsFakeHit;
	public static final int TOUCH_AREA_LEFT_TOP = 0;
	public static final int TOUCH_AREA_LEFT = 1;
	public static final int TOUCH_AREA_TOP = 2;
	public static final int TOUCH_AREA_RIGHT_TOP = 4;
	public static final int TOUCH_AREA_RIGHT = 5;
	public static final int TOUCH_AREA_LEFT_BOTTOM = 6;
	public static final int TOUCH_AREA_BOTTOM = 7;
	public static final int TOUCH_AREA_RIGHT_BOTTOM = 8;
	public static final int TOUCH_AREA_UNKNOWN = -1;
	/**
	 * Corner chosen for a corner-drag zoom, one of the TOUCH_AREA_* values; two-finger zoom sets
	 * it to TOUCH_AREA_UNKNOWN, and revert-size steps pass it on to the handler.
	 */
	int mTouchArea;
	protected boolean mIsRightMove;
	protected boolean mIsDownMove;
	static final int MSG_MOVE_LITE_WND = 17;
	static final int MSG_ZOOM_LITE_WND = 18;
	float mTouchStartX;
	float mTouchStartY;
	/**
	 * Raw-pixel distance from the down point before a mode-103 touch counts as moved; the
	 * constructor overwrites this default from resources.
	 */
	protected int mTouchThreshDimen = 21;
	/**
	 * Event time of the last ACTION_DOWN handled, so the same down delivered twice does not reset
	 * the gesture start a second time.
	 */
	long mLastDownEventTime = -1;
	float mOldDist;
	/** 是否可以有手指点击 */
	boolean mDisableTouch = true;
	/**
	 * Number of fingers down in mode 103: set to 1 on ACTION_DOWN, raised and lowered by pointer
	 * down/up, and reset to 0 on ACTION_UP.
	 */
	int mTouchMode;
	int mMaxVelocity;
	int mInitVelocityX;
	int mInitVelocityY;
	protected float mStartRawX = -1;
	protected float mStartRawY = -1;
	protected float mLastRawX = -1;
	protected float mLastRawY = -1;
	float mRawX;
	float mRawY;
	VelocityTracker mVelocityTracker;
	/**
	 * While true, onTouch consumes every event without acting on it; it is set when a finger lifts
	 * while the small window is still animating, and only restoreControlView clears it.
	 */
	protected boolean mTouchPending;
	private ILiteWndGestureEventHandler mLiteWndGestureEventHandler = null;
	private boolean mIsPositionChangeEnabled = true;
	boolean mIsTwoFingerMode;
	/**
	 * Visible display frame of the video view, filled off the UI thread by onConfigurationChanged;
	 * while its right edge is 0 the fullscreen status-bar check in onTouch is skipped.
	 */
	private Rect mVideoViewDisplayRect = new Rect(0, 0, 0, 0);

	public void setLiteWndGestureEventHandler(
			ILiteWndGestureEventHandler liteWndGestureEventHandler) {
		mLiteWndGestureEventHandler = liteWndGestureEventHandler;
	}

	/**
	 * Scroller.startScroll takes its third and fourth arguments as distances, so the window moves
	 * from (startX, startY) to (startX + endX, startY + endY) over 400 ms; computeScroll applies
	 * each step and decides at the end whether to finish the move or restore the view.
	 */
	public void revertWndPostion(boolean isFakeHit, int startX, int startY,
			int endX, int endY) {
		mIsFakeHit = isFakeHit;
		if (!mRevertPosScroller.isFinished())
			mRevertPosScroller.abortAnimation();

		mRevertPosScroller
				.startScroll(startX, startY, endX, endY, 400);

		mIsRevertingPos = true;
		mWonderVideoView.invalidate();
	}

	/**
	 * Animates a size change of distance along the scroller's X axis over 300 ms; computeScroll
	 * feeds the per-frame increments, not the running total, which is why mLastRevertCurScrollX
	 * starts at 0.
	 */
	public void revertWndSize(int distance) {
		LogUtils.d(TAG, "revertWndSize = " + distance);
		mIsRevertScrolling = true;
		mLastRevertCurScrollX = 0;
		mRevertSizeScroller.startScroll(0, 0, distance, 0, 300);
		mWonderVideoView.invalidate();
	}

	/**
	 * Clears every animation and pending flag together, which also makes isLiteWndChanging false
	 * and lets onTouch accept events again.
	 */
	public void restoreControlView() {
		mIsFling = false;
		mIsMoveing = false;
		mIsRevertScrolling = false;
		mIsRevertingPos = false;
		mIsZooming = false;
		mTouchPending = false;
		mMediaController.restoreControlView();
	}

	/**
	 * Registers itself both with the player and as the touch listener of the player's video view,
	 * so the view must already exist when this runs. It builds three scrollers (fling, position
	 * revert, size revert), reads fling velocity limits and dimension resources, and sizes the
	 * screen for the current mode.
	 */
	public VideoGestureDispatcher(Context context,
			H5VideoPlayer h5VideoPlayer, H5VideoMediaController mediaController,
			VideoTipsController tipsController) {
		mAppContext = context;
		mPlayerController = h5VideoPlayer;
		mTipsController = tipsController;
		mPlayerController.setGestrueDispatcher(this);
		mMediaController = mediaController;

		this.mWonderVideoView = (WonderVideoView) h5VideoPlayer.getVideoView();
		mWonderVideoView.setOnTouchListener(this);
		
		mScroller = new Scroller(mAppContext, new DecelerateInterpolator());
		mRevertPosScroller = new Scroller(mAppContext,
				new DecelerateInterpolator());
		mRevertSizeScroller = new Scroller(mAppContext);
		final ViewConfiguration configuration = ViewConfiguration
				.get(mAppContext);
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mTouchThreshDimen = VideoResources.getDimensionPixelSize("video_dp_14");
		
		mZoomBoarderDimen = VideoResources
				.getDimensionPixelSize("video_dp_50");
		// Bound to the main looper, so every message runs on the UI thread regardless of which
		// thread posted it.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_SINGLE_TABUP : {
						// 单击显示或隐藏控制条
						mMediaController.doSigleTapUp();
						break;
					}
					case GESTURE_SEEK_FINISHED : {
						// onDown resets gestureSeekPos to -1, so a new touch landing within the
						// 200 ms delay cancels the pending seek.
						if (gestureSeekPos != -1) {
							count = 0;
							LogUtils.d(TAG, "gestureSeek,seekTo(gestureSeekPos) = "
									+ gestureSeekPos);
							mPlayerController.seekTo(gestureSeekPos, true);
						}
						break;
					}
					case MSG_DOUBLE_CLICK : {
						// 双击播放或暂停视频
						if (!mMediaController.isInStopRecommandStatus()) {
							mMediaController.doDoubleClick();
							mMediaController.showBarIfNeed();
						}
						break;
					}
					case MSG_MOVE_LITE_WND : {
						// Reads the latest position stored by onScroll rather than data from the
						// message, so after sendMoveWndMsg drops older messages only the newest
						// position is applied.
						int rawX = (int) mRawX;
						int rawY = (int) mRawY;
						moveLiteWindow(rawX, rawY, GESTURE_ACTION_DRAG_LITE_WINDOW);
						break;
					}
					case MSG_ZOOM_LITE_WND : {
						float dist = (Float) msg.obj;
						zoomLiteWindow(dist, mTouchArea);

						break;
					}
					default :
						break;
				}
			}
		};
		mGestureDetector = new GestureDetector(mAppContext,
				new GestureDetector.OnGestureListener() {

			
					// Compares against the previous tap's time: two taps under 275 ms apart make a
					// double tap. In mode 103 a single tap is delayed 275 ms so a second tap can
					// cancel it and switch between small window and fullscreen instead. In other
					// modes the first tap acts at once, and a fullscreen double tap posts
					// MSG_DOUBLE_CLICK after removing any queued tap messages.
					@Override
					public boolean onSingleTapUp(MotionEvent e) {

						LogUtils.d(TAG, "onSingleTapUp");

						clearEventArray(false);
						
						boolean doubleClick = false;
						if (Math.abs(System.currentTimeMillis() - mLastClickTime) < 275) {
							doubleClick = true;
						}
						mLastClickTime = System.currentTimeMillis();
						boolean ret = false;

						// 小窗模式
						if (mPlayerController.getScreenMode() == 103) {
							if (doubleClick) {
								ret = true;
								mHandler.removeMessages(MSG_SINGLE_TABUP);
								mMediaController.doLiteOrFullScreen();
								TBSStatManager.getInstance().userBehaviorStatistics("N339");
								
							} else {
								mHandler.sendEmptyMessageDelayed(
										MSG_SINGLE_TABUP, 275);
							}
						} else {
							// 如果当前是全屏状态，双击暂停或开始播放
							if (doubleClick && mMediaController.isFullscreen()) {
								mHandler.removeMessages(MSG_SINGLE_TABUP);
								mHandler.removeMessages(MSG_DOUBLE_CLICK);
								mHandler.sendEmptyMessage(MSG_DOUBLE_CLICK);
							} else {
								// 单击显示或隐藏控制条
								mMediaController.doSigleTapUp();
							}
						}

						return ret;
					}

					@Override
					public void onShowPress(MotionEvent e) {
						LogUtils.d(TAG,  "onShowPress");
					}

					// In mode 103 the movement becomes a window drag once it passes
					// mClickThreshold from the down point. Otherwise, in unlocked fullscreen with
					// the touch not starting at the top or right edge, a mostly vertical drag
					// changes volume on the right half of the screen and brightness on the left. A
					// mostly horizontal drag of more than 20 px seeks, but only while the gesture
					// is unclaimed or already seeking.
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {

						if (mPlayerController.getScreenMode() == 103) {
							if (e2 != null) {
								mRawX = e2.getRawX();
								mRawY = e2.getRawY();
								if(mGestureAction == GESTURE_ACTION_DRAG_LITE_WINDOW) {
									sendMoveWndMsg();
								} else if (Math.abs(mRawX - mTouchStartX) > mClickThreshold
										|| Math.abs(mRawY - mTouchStartY) > mClickThreshold) {
									mGestureAction = GESTURE_ACTION_DRAG_LITE_WINDOW;
									moveLiteWndBegin();
									sendMoveWndMsg();
								}

							}
						} else if (!mMediaController.isLocked()
								&& !mDownInStatusBarArea
								&& mMediaController.isFullscreen()
								&& e2 != null && e1 != null) {

							if (Math.abs(e1.getX() - e2.getX()) < Math.abs(e1
									.getY()
									- e2.getY())
									&& !mMediaController.getIsCompletioned()) {
								if (e1.getX() > mScreenWidth / 2) {
									changeVolumn(distanceY);
								} else // 左边,调整亮度
								{
									changeBrightness(distanceY);
								}
							} else if(Math.abs(e1.getX() - e2.getX()) > Math.abs(e1
									.getY()
									- e2.getY()) && Math.abs(e1.getX() - e2.getX())>20 && (mGestureAction == GESTURE_ACTION_ADJUST_PLAY_PROGRESS || mGestureAction == GESTURE_ACTION_UNKNOWN) && mPlayerController.isPlayedState()){
								// 手势移动距离不能太小
								changePostion(distanceX);
							}
						}
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						LogUtils.d(TAG, "onLongPress");
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return false;
					}

					// Returning true here is needed for GestureDetector to deliver the onScroll
					// and onSingleTapUp calls that follow.
					@Override
					public boolean onDown(MotionEvent e) {
						LogUtils.d(TAG, "onDown");
						mGestureAction = GESTURE_ACTION_UNKNOWN;
						gestureSeekPos = -1;
						gestureSeekPosOri = -1;
						return true;
					}
				});

		WindowManager wm = (WindowManager) mAppContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Low-density screens (240 dpi or less) get a smaller click threshold because the same
		// finger movement covers fewer pixels there.
		if (dm.densityDpi <= 240) {
			mClickThreshold = 7;
		} else {
			mClickThreshold = 12;
		}

		// Proxy type 1 and mode 102 put the longer display side in width, mode 104 the shorter
		// one, and any other mode keeps the display's own orientation; for example a 1080x2340
		// display in mode 102 gives width 2340 and height 1080.
		int width = 0;
		int height = 0;
		if (mPlayerController.getProxyType() == 1) {
			width = Math.max(wm.getDefaultDisplay().getWidth(), wm
					.getDefaultDisplay().getHeight());
			height = Math.min(wm.getDefaultDisplay().getWidth(), wm
					.getDefaultDisplay().getHeight());
		} else if (mPlayerController.getScreenMode() == 102) {
			width = Math.max(wm.getDefaultDisplay().getWidth(), wm
					.getDefaultDisplay().getHeight());
			height = Math.min(wm.getDefaultDisplay().getWidth(), wm
					.getDefaultDisplay().getHeight());
		} else if (mPlayerController.getScreenMode() == 104) {
			width = Math.min(wm.getDefaultDisplay().getWidth(), wm
					.getDefaultDisplay().getHeight());
			height = Math.max(wm.getDefaultDisplay().getWidth(), wm
					.getDefaultDisplay().getHeight());
		} else {
			width = wm.getDefaultDisplay().getWidth();
			height = wm.getDefaultDisplay().getHeight();
		}
		setScreenSize(width, height);

	}

	/**
	 * Converts a raw screen position into the window offset by subtracting the status bar height
	 * and the view-local down point. For example raw (500, 900), a 60 px status bar and a down
	 * point of (40, 30) pass (460, 810) to the handler. A false result from the handler stops a
	 * running fling in computeScroll.
	 */
	boolean moveLiteWindow(int rawX, int rawY, int gestureAction) {
		rawY = rawY - getStatusBarHeight();
		LogUtils.d(TAG, "moveLiteWindow,mRawX = " + rawX + ",mTouchStartX = " + mTouchStartX);
		LogUtils.d(TAG, "moveLiteWindow,mRawY = " + rawY + ",mTouchStartY = " + mTouchStartY);
		boolean ret = mLiteWndGestureEventHandler.moveLiteWnd((int)(rawX - mTouchStartX), (int)(rawY - mTouchStartY), false);

		mGestureAction = gestureAction;
		return ret;
	}

	/**
	 * Hands the release velocity to the handler, which finishes the move; canMoveOutside is passed
	 * through as given.
	 */
	void moveLiteWndEnd(boolean canMoveOutside, int initVelocityX,
			int initVelocityY) {

		LogUtils.d(TAG, "moveLiteWndEnd");

		mIsMoved = false;
		mLiteWndGestureEventHandler.moveLiteWndEnd(canMoveOutside, initVelocityX,
				initVelocityY);
	}

	/**
	 * Returning false lets the view system handle the event elsewhere; returning true consumes it.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Cleared before any early return so the status-bar flag can't outlive the gesture that
		// set it.
		if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_UP) {

			mDownInStatusBarArea = false;
		}

		// While a switch to fullscreen is pending, or the window is still animating from the
		// previous gesture, touches are swallowed so they can't start a new move or zoom.
		if (mPlayerController.getScreenMode() == 103
				&& mPlayerController.isSwitchFullScreenPending()) {
			return true;
		} else if (mTouchPending) {
			LogUtils.d(TAG, "onTouch mTouchPending = true  return.");
			return true;
		}

		// A fullscreen touch starting above the status bar height or within a strip at the right
		// edge of the visible frame is marked so that onScroll ignores it.
		if (mMediaController.isFullscreen() && event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mVideoViewDisplayRect.right != 0
					&& (event.getY() < VideoManager.getInstance().getVideoHost()
							.getStatusBarHeight()
							|| event.getX() > mVideoViewDisplayRect.right
							- VideoResources.getDimensionPixelSize("video_dp_26"))) {
				mDownInStatusBarArea = true;
			}
			LogUtils.d(TAG, "onDown,downInStatusBarArea");
		}

		// The tracker is created lazily and recycled on a mode-103 ACTION_UP, so each gesture
		// starts with fresh samples.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		// Comparing event times ignores a duplicate ACTION_DOWN. Starting a new gesture re-enables
		// handling and drops any events still buffered from the last one without sending them to
		// the page.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& mLastDownEventTime != event.getEventTime()) {
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			mIsMoved = false;
			mDisableTouch = true;
			mLastDownEventTime = event.getEventTime();
			clearEventArray(false);
		}

		// Once a mode-101 touch has been handed back to the page, the rest of that gesture is
		// returned as unhandled.
		if (!mDisableTouch) {
			// 当启动手势事件后 后面的事件就不继续往下走了
			return false;
		}

		/* 如果是单指操作有少量移动,不激活手势操作 */
		if (mPlayerController.getScreenMode() == 101) {

			// In mode 101 each event is copied into the buffer. When the finger leaves the click
			// threshold, the buffered events are replayed to the player in order, and everything
			// from then on goes to the page; a touch that never moves far stays here as a tap.
			boolean hasMoved = false;
			float curX = event.getX();
			float curY = event.getY();
			mEventArray.add(MotionEvent.obtainNoHistory(event));

			LogUtils.d(TAG, "dispatchTouchEvent mClickThreshold= " + mClickThreshold);
			if (Math.abs(curX - mTouchStartX) > mClickThreshold
					|| Math.abs(curY - mTouchStartY) > mClickThreshold) {
				hasMoved = true;
			}

			if (hasMoved) {
				LogUtils.d(TAG, "dispatchTouchEvent mTouchStartX= " + mTouchStartX
						+ ",mTouchStartY = " + mTouchStartY);
				mDisableTouch = false;
				if (clearEventArray(true)) {
					return true;
				}
			}

		}

		float x = event.getX();
		float y = event.getY();
		// Mode 103 runs its own drag, fling and zoom logic from raw screen coordinates before
		// anything goes to the GestureDetector.
		if (mPlayerController.getScreenMode() == 103) {
			LogUtils.d(TAG, "ACTION MASK = "+(event.getAction() & MotionEvent.ACTION_MASK));
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// Start and last raw positions are reset here; the zoom branch below overwrites
				// mStartRawX/Y on every move, so during a zoom they hold the previous move's
				// position, not the down point.
				case MotionEvent.ACTION_DOWN : // 触屏开始
					mTouchMode = 1;
					mMaxVelocity = 0;
					mInitVelocityX = 0;
					mInitVelocityY = 0;

					mStartRawX = event.getRawX();
					mStartRawY = event.getRawY();
					mLastRawX = event.getRawX();
					mLastRawY = event.getRawY();

					mGestureAction = GESTURE_ACTION_UNKNOWN;
					break;
				// A second pointer starts zooming at once; the spacing between the two pointers
				// becomes the reference for later moves.
				case MotionEvent.ACTION_POINTER_DOWN :
					mOldDist = spacing(event);
					mTouchMode++;
					if (mTouchMode >= 2) {
						// 两个手指落下时开始缩放小窗口
						mIsTwoFingerMode = true;
						zoomLiteWndBegin();
					}
					break;
				// Direction is taken only from the latest move step; fling uses these flags to fix
				// the sign of the release velocity.
				case MotionEvent.ACTION_MOVE : { // 触屏，手指移动
					mIsRightMove = event.getRawX() - mLastRawX >= 0 ? true : false;
					mIsDownMove = event.getRawY() - mLastRawY >= 0 ? true : false;

					mLastRawX = event.getRawX();
					mLastRawY = event.getRawY();

					// Crossing the raw threshold marks the touch as moved, and the first such move
					// checks whether it began in a zoom corner.
					if (Math.abs(event.getRawX() - mStartRawX) > mTouchThreshDimen
							|| Math.abs(event.getRawY() - mStartRawY) > mTouchThreshDimen) {
						mIsMoved = true;
						if (mGestureAction == GESTURE_ACTION_UNKNOWN) {
							findZoomTouchArea(x, y);
						}

					}

					// Each move uses only its own step, and the larger axis sets the size: a step
					// of dx = -6, dy = -8 gives max(36, 64) = 64, so dist = 8. The sign depends on
					// the corner. For TOUCH_AREA_LEFT_TOP, moving up-left on both axes gives +8
					// and moving down-right on both gives -8. A mixed direction such as dx = 5, dy
					// = -3 gives 0, so no zoom message is sent and the event carries on.
					if (mGestureAction == GESTURE_ACTION_ZOOM_LITE_WINDOW) {
						float curX = event.getRawX();
						float curY = event.getRawY();
						float distanceX = curX - mStartRawX;
						float distanceY = curY - mStartRawY;
						mStartRawX = curX;
						mStartRawY = curY;

						float max = Math.max(distanceX * distanceX, distanceY * distanceY);
						float dist = (float) Math.sqrt(max);

						float retVal = 0;
						switch (mTouchArea) {
							case TOUCH_AREA_LEFT_TOP : {

								if (distanceX <= 0 && distanceY <= 0) {
									// 缩小
									retVal = dist;
								} else if (distanceX > 0 && distanceY > 0) {
									// 放大
									retVal = -dist;
								}
								break;
							}
							case TOUCH_AREA_LEFT_BOTTOM : {
								if (distanceX <= 0 && distanceY >= 0) {
									// 缩小
									retVal = dist;
								} else if (distanceX > 0 && distanceY < 0) {
									// 放大
									retVal = -dist;
								}
								break;
							}
							case TOUCH_AREA_RIGHT_TOP : {
								if (distanceX >= 0 && distanceY <= 0) {
									// 缩小
									retVal = dist;
								} else if (distanceX < 0 && distanceY > 0) {
									// 放大
									retVal = -dist;
								}
								break;
							}
							case TOUCH_AREA_RIGHT_BOTTOM : {
								if (distanceX >= 0 && distanceY >= 0) {
									// 缩小
									retVal = dist;
								} else if (distanceX < 0 && distanceY < 0) {
									// 放大
									retVal = -dist;
								}
								break;
							}
						}
						LogUtils.d(TAG, "distanceaaa = "+retVal);
						// Posted at the front of the queue so a zoom step is not left waiting
						// behind queued window-move messages.
						if (Math.abs(retVal) > 0) {
							Message msg = mHandler.obtainMessage(MSG_ZOOM_LITE_WND);
							msg.obj = retVal;
							mHandler.sendMessageAtFrontOfQueue(msg);
							return true;
						}

					}

					// 多手指在小窗口模式调整窗口大小
					if (mTouchMode >= 2) {
						// Two-finger zoom uses the change in spacing since the last move: spacing
						// going from 200 to 215 px sends +15 with no corner, and the new spacing
						// becomes the next reference.
						float newDist = spacing(event);
						float dist = newDist - mOldDist;

						if (Math.abs(dist) > 0) {
							// 根据两指距离的变化放大或缩小
							mTouchArea = TOUCH_AREA_UNKNOWN;
							zoomLiteWindow(dist, mTouchArea);
						}
						mOldDist = newDist;

						return true;
					}
					break;

				}
				case MotionEvent.ACTION_POINTER_UP : {
					mTouchMode--;
					break;
				}
				case MotionEvent.ACTION_UP : // 触屏松开手指
				{
					// Velocity is in pixels per second, capped at the platform's maximum fling
					// velocity; it is read before the tracker is recycled.
					VelocityTracker tracker = mVelocityTracker;
					tracker.computeCurrentVelocity(1000, mMaximumVelocity);
					int velocityX = (int) tracker.getXVelocity();
					int velocityY = (int) tracker.getYVelocity();
					
					LogUtils.d(TAG, "ACTION_UP,VelocityY= " + velocityY + ",VelocityX = "+velocityX);
					LogUtils.d(TAG, "ACTION_UP,mIsMoved = " + mIsMoved);
					LogUtils.d(TAG, "ACTION_UP,mGestrueAction = " + mGestureAction);
					if (mVelocityTracker != null) {
						mVelocityTracker.recycle();
						mVelocityTracker = null;
					}

					// A two-finger gesture ends the zoom and returns false without reaching the
					// fling or seek handling below.
					if (mIsTwoFingerMode) {
						mTouchMode = 0;
						mIsTwoFingerMode = false;
						
						zoomLiteWndFinish();
						if (isLiteWndChanging()) {
							mTouchPending = true;
						}
						return false;
					}

					mTouchMode = 0;
					mIsTwoFingerMode = false;
					
				
					// A corner-drag zoom ends the same way but consumes the event.
					if (mGestureAction == GESTURE_ACTION_ZOOM_LITE_WINDOW) {
						zoomLiteWndFinish();
						if (isLiteWndChanging()) {
							mTouchPending = true;
						}
						return true;
					}
					
					// A fast release after a real move starts a fling; a slow release after a drag
					// ends the move at once with zero velocity.
					if(mIsMoved && (Math.abs(velocityY) > mMinimumVelocity || Math.abs(velocityX) > mMinimumVelocity)) {
						fling(velocityX, velocityY);
					} else if(mGestureAction == GESTURE_ACTION_DRAG_LITE_WINDOW) {
						moveLiteWndEnd(true, 0, 0);
					}

					// Blocks later touches until restoreControlView runs, if a fling or other
					// window change is still going on.
					if (isLiteWndChanging()) {
						mTouchPending = true;
					}

					break;
				}

			}

			// Two-finger and zoom gestures never reach the GestureDetector, so they can't also
			// trigger taps or scrolls.
			if (mIsTwoFingerMode) {
				return true;
			}

			if (mGestureAction == GESTURE_ACTION_ZOOM_LITE_WINDOW) {
				return true;
			}
		}

		// On release the seek built up by onScroll is applied 200 ms later through
		// GESTURE_SEEK_FINISHED, and the on-screen tip is removed after the same delay.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			clearEventArray(false);
			if (gestureSeekPos != -1) {
				Message msg = mHandler.obtainMessage(GESTURE_SEEK_FINISHED);
				mHandler.sendMessageDelayed(msg, 200);
			}
			mTipsController.removeTips(200);
		}

		// 单指时交给手势识别处理
		if (event.getPointerCount() == 1) {
			// In mode 103 a touch in the bottom-right zoom corner skips the detector unless a drag
			// is already in progress, so a corner press can't also become a tap or drag.
			if (mPlayerController.getScreenMode() == 103) {
				// 当手指在缩放区域按下时就不交给手势识别了
				if (mGestureAction == GESTURE_ACTION_DRAG_LITE_WINDOW || !donwInZoomArea(x, y)) {
					mGestureDetector.onTouchEvent(event);
				}
			} else {
				mGestureDetector.onTouchEvent(event);
			}
		}
		LogUtils.d(TAG, "onTouch return true");
		return true;
	}

	/**
	 * Distance between the first two pointers; with fewer than two pointers it returns 0.
	 */
	protected float spacing(MotionEvent event) {
		float x = 0;
		float y = 0;

		if (event.getPointerCount() >= 2) {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		}

		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Only the first call after restoreControlView notifies the player and removes the controls;
	 * later calls during the same move or fling do nothing.
	 */
	void moveLiteWndBegin() {
		if (!mIsMoveing) {
			mIsMoveing = true;
			mPlayerController.changeLiteWndBegin();
			mMediaController.removeControlView();
		}
	}

	/**
	 * Live streams and media without a positive duration are never seek targets. The first call
	 * starts from the current playback position, and each scroll step then moves the target by a
	 * step chosen from the size of that step.
	 */
	void changePostion(float distanceX) {

		if(mPlayerController.isLiveStreaming()){
			return;
		}
		if (mIsPositionChangeEnabled && mPlayerController.getDuration() > 0) {
			if (gestureSeekPos == -1) {
				gestureSeekPos = mPlayerController.getCurrentPosition();
				gestureSeekPosOri = gestureSeekPos;
				LogUtils.d(TAG, "gestureSeek,getCurrentPosition = "+gestureSeekPos);
			}
			// Larger per-event movement jumps further: distanceX of 25 px falls in the below-30
			// band and moves 5000 ms, and anything of 90 px or more moves 20000 ms.
			int step = 0;
			if (Math.abs(distanceX) < 10)
				step = 1000;
			else if (Math.abs(distanceX) < 20)
				step = 3000;
			else if (Math.abs(distanceX) < 30)
				step = 5000;
			else if (Math.abs(distanceX) < 40)
				step = 7000;
			else if (Math.abs(distanceX) < 50)
				step = 9000;
			else if (Math.abs(distanceX) < 60)
				step = 12000;
			else if (Math.abs(distanceX) < 70)
				step = 14000;
			else if (Math.abs(distanceX) < 80)
				step = 16000;
			else if (Math.abs(distanceX) < 90)
				step = 18000;
			else
				step = 20000;

			// GestureDetector reports distance as previous minus current position, so a positive
			// distanceX means the finger moved left and the target goes back in time.
			if (distanceX > 0)
				gestureSeekPos -= step;
			else if (distanceX < 0)
				gestureSeekPos += step;
			checkGestureSeekPosValidity();
			// Compares with the position at the start of the drag, not with the previous step, so
			// the UI shows overall direction.
			boolean isForward = gestureSeekPos >= gestureSeekPosOri;
			mMediaController.updateCurrentTimeTextView(gestureSeekPos, true, isForward);
			mMediaController.setSeekBarProgress(gestureSeekPos);

			mGestureAction = GESTURE_ACTION_ADJUST_PLAY_PROGRESS;
		}
	}

	/**
	 * Acts only while the gesture is unclaimed or already adjusting volume, then claims it.
	 */
	void changeVolumn(float distanceY) {
		if (mGestureAction == GESTURE_ACTION_ADJUST_VOLUME
				|| mGestureAction == GESTURE_ACTION_UNKNOWN) {
			mTipsController.changeVolumnFromGesture(distanceY);
			mGestureAction = GESTURE_ACTION_ADJUST_VOLUME;
		}
	}

	/**
	 * Reads the window's current brightness percent, adds the scaled movement plus one extra
	 * percent in the direction of travel, shows the result, and applies it clamped to 10..100.
	 * With a 1080 px screen width mAudioPercentPerPix is about 0.0926, so distanceY = 27 adds
	 * (int) 2.5 + 1 = 3 percent. Nothing is applied unless the player's activity is an Activity,
	 * but the gesture is still claimed.
	 */
	void changeBrightness(float distanceY) {

		if (mGestureAction == GESTURE_ACTION_ADJUST_BRIGHTNESS
				|| mGestureAction == GESTURE_ACTION_UNKNOWN) {

			int percentOfBrightness;
			float incrementPercent;
			Context mContext = mPlayerController.getActivity();
			if (mContext instanceof Activity) {
				Window currentWindow = ((Activity) mContext).getWindow();
				// Positive distanceY means the finger moved up, which raises brightness.
				if (distanceY > 0) { // 增加
					incrementPercent = mAudioPercentPerPix * distanceY;
					percentOfBrightness = ScreenBrightnessManager.getWindowBrightness(currentWindow)
							+ (int) incrementPercent + 1;
					showBrightNess(percentOfBrightness);
					incrementPercent = correctPercent(percentOfBrightness);
					float brightness = incrementPercent / 100f;
					LogUtils.d(TAG, "brightness = "+brightness);
					ScreenBrightnessManager.setWindowBrightness(currentWindow, brightness);
				} else if (distanceY < 0) { // 减小
					incrementPercent = mAudioPercentPerPix * distanceY;
					percentOfBrightness = ScreenBrightnessManager.getWindowBrightness(currentWindow)
							+ (int) incrementPercent - 1;
					showBrightNess(percentOfBrightness);
					incrementPercent = correctPercent(percentOfBrightness);
					float brightness = incrementPercent / 100f;
					ScreenBrightnessManager.setWindowBrightness(currentWindow, brightness);
				}
			}
			mGestureAction = GESTURE_ACTION_ADJUST_BRIGHTNESS;

		}
	}

	/**
	 * Keeps applied brightness within 10..100 percent, so a value of 5 becomes 10 and 130 becomes
	 * 100.
	 */
	public int correctPercent(int percent) {
		if (percent > 100) {
			percent = 100;
		}
		if (percent < 10) {
			percent = 10;
		}
		return percent;
	}

	/**
	 * The tip shows values below 10 as 0% while correctPercent applies 10%; values over 100 are
	 * shown as 100%.
	 */
	private void showBrightNess(int percent) {
		if (percent > 100) {
			percent = 100;
		}
		if (percent < 10) {
			percent = 0;
		}
		mTipsController.showTextTip(2, String.valueOf(percent)
				+ "%", false);

	}

	/**
	 * Clamps the seek target to 0..duration; for example -3000 becomes 0.
	 */
	private void checkGestureSeekPosValidity() {
		if (gestureSeekPos < 0)
			gestureSeekPos = 0;
		else {
			if (mPlayerController != null && gestureSeekPos > mPlayerController.getDuration()) {
				gestureSeekPos = mPlayerController.getDuration();
				LogUtils.d(TAG, "gestureSeek, checkGestureSeekPosValidity gestureSeekPos = "+gestureSeekPos);
			}
		}

	}

	/**
	 * Coalesces window moves: any move still queued is dropped, so at most one is pending and it
	 * reads the newest position when handled.
	 */
	void sendMoveWndMsg() {
		// 放弃上一个 发送最新的
		if (mHandler.hasMessages(MSG_MOVE_LITE_WND)) {
			mHandler.removeMessages(MSG_MOVE_LITE_WND);
			LogUtils.d(TAG, "has MSG_MOVE_LITE_WND");
		}
		mHandler.obtainMessage(MSG_MOVE_LITE_WND).sendToTarget();
	}
	
	/**
	 * Taken from the top of the window's visible display frame; when the context is not an
	 * Activity the empty Rect gives 0.
	 */
	private int getStatusBarHeight() {
		Rect rectangle = new Rect();
		Activity activity = null;
		if(mAppContext instanceof Activity) {
			activity = (Activity)mAppContext;
		}
		if(activity != null) {
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
		}

		int statusBarHeight = rectangle.top;
		LogUtils.d(TAG, "statusbar height: " + statusBarHeight);
		return statusBarHeight;
	}
	

	/**
	 * Must be called from the owning view's scroll pass; each branch calls invalidate to keep
	 * frames coming while its scroller runs. A position revert takes priority over everything
	 * else. Otherwise, while the window is changing, size-revert steps and fling steps are applied
	 * in the same call.
	 */
	public void computeScroll(View view) {
		LogUtils.d(TAG, "computeScroll");

		// When the revert scroller ends, mIsFakeHit picks between ending the move and restoring
		// the view.
		if (mIsRevertingPos) {
			if (mRevertPosScroller.computeScrollOffset()) {

				int curX = mRevertPosScroller.getCurrX();
				int curY = mRevertPosScroller.getCurrY();
				mLiteWndGestureEventHandler.revertLiteWndPostion(curX, curY);

				view.invalidate();
			} else {
				if (mIsFakeHit) {
					moveLiteWndEnd(false, 0, 0);
					view.invalidate();
				} else {
					mLiteWndGestureEventHandler.restoreViewAfterChangeWnd();
				}
			}
		} else if (isLiteWndChanging()) {
			// Size steps are increments: if currX goes 0, 40, 95 the handler receives 40 and then
			// 55. If the handler refuses a step the animation is cut short.
			if (mRevertSizeScroller.computeScrollOffset()) {

				int deltX = mRevertSizeScroller.getCurrX() - mLastRevertCurScrollX;
				mLastRevertCurScrollX = mRevertSizeScroller.getCurrX();

				LogUtils.d(TAG, "RevertSize,deltX = "+deltX);
				LogUtils.d(TAG, "RevertSize,mLastCurScrollX = "+mLastRevertCurScrollX);
				if (!mLiteWndGestureEventHandler.revertLiteWndSize(deltX, mTouchArea)) {

					if (!mRevertSizeScroller.isFinished())
						mRevertSizeScroller.abortAnimation();
				}

				view.invalidate();
			} else if (mIsRevertScrolling) {
				// The handler's revertLiteWndEnd is called on every pass made after the scroller
				// finishes while mIsRevertScrolling stays set.
				if (mRevertSizeScroller.isFinished()) {
					mLiteWndGestureEventHandler.revertLiteWndEnd();
				}

			}

			// The fling scroller starts at (0, 0), so its position is turned into per-frame deltas
			// that are added to the stored raw position and applied like a drag.
			if (mScroller.computeScrollOffset()) {

				int curX = mScroller.getCurrX();
				int curY = mScroller.getCurrY();

				LogUtils.d(TAG, "computeScroll,getCurrX = "+curX+",getCurrY="+curY);
				int deltaY = curY - mLastScrollerY;
				int deltaX = curX - mLastScrollerX;

				mLastScrollerX = curX;
				mLastScrollerY = curY;

				LogUtils.d(TAG, "computeScroll,deltaX = "+deltaX+",deltaY="+deltaY);

				if (deltaX != 0 || deltaY != 0) {

					mRawX += deltaX;
					mRawY += deltaY;

					// The fling stops early when the handler refuses the new window position.
					if (!moveLiteWindow((int) mRawX, (int) mRawY, GESTURE_ACTION_FLING_LITE_WINDOW)) {

						if (!mScroller.isFinished())
							mScroller.abortAnimation();
					}
				}

				view.invalidate();
			} else {

				LogUtils.d(TAG, "endFlingWnd = "+ mIsFling);
				// After the fling ends, its peak velocity and release velocity are passed on, with
				// canMoveOutside true only when the larger axis speed was below 250 px/s.
				if (mIsFling) {
					if (mScroller.isFinished() && mIsFling) {
						moveLiteWndEnd(mMaxVelocity < 250 ? true : false, mInitVelocityX,
								mInitVelocityY);
					}
				}
			}
		}

	}

	/**
	 * True while any drag, fling, size revert or zoom is in progress; onTouch uses it to set
	 * mTouchPending and computeScroll to run its animations.
	 */
	boolean isLiteWndChanging() {
		return mIsMoveing || mIsFling || mIsRevertScrolling || mIsZooming;
	}

	/**
	 * Called on the first move past the touch threshold; if the point lies in the zoom area it
	 * starts a zoom and picks the corner containing the point, leaving mTouchArea unchanged if no
	 * corner branch matches.
	 */
	void findZoomTouchArea(float x, float y) {

		int wndWidth = 0;
		int wndHeigth = 0;
		if (mWonderVideoView != null) {
			wndWidth = mWonderVideoView.getWidth();
			wndHeigth = mWonderVideoView.getHeight();
		}

		if (donwInZoomArea(x, y)) {
			zoomLiteWndBegin();
			mGestureAction = GESTURE_ACTION_ZOOM_LITE_WINDOW;
			if (x < mZoomBoarderDimen && y < mZoomBoarderDimen) {
				mTouchArea = TOUCH_AREA_LEFT_TOP;
			} else if (x > wndWidth - mZoomBoarderDimen && y < mZoomBoarderDimen) {
				mTouchArea = TOUCH_AREA_RIGHT_TOP;
			} else if (x > wndWidth - mZoomBoarderDimen && y > wndHeigth - mZoomBoarderDimen) {
				mTouchArea = TOUCH_AREA_RIGHT_BOTTOM;
			} else if (y > wndHeigth - mZoomBoarderDimen && x < mZoomBoarderDimen) {
				mTouchArea = TOUCH_AREA_LEFT_BOTTOM;
			}
		}
	}

	/**
	 * The zoom area is a square mZoomBoarderDimen on a side in the bottom-right corner of the
	 * view, in view-local coordinates.
	 */
	boolean donwInZoomArea(float x, float y) {
		int wndWidth = 0;
		int wndHeigth = 0;
		if (mWonderVideoView != null) {
			wndWidth = mWonderVideoView.getWidth();
			wndHeigth = mWonderVideoView.getHeight();
		}

		return (x > wndWidth - mZoomBoarderDimen && y > wndHeigth - mZoomBoarderDimen);
	}

	/**
	 * Marks zooming and removes the controls; unlike moveLiteWndBegin it has no guard against
	 * repeat calls.
	 */
	void zoomLiteWndBegin() {
		mPlayerController.changeLiteWndBegin();
		mIsZooming = true;
		mMediaController.removeControlView();
	}

	/**
	 * The distance is truncated to int, so steps smaller than 1 px reach the handler as 0.
	 */
	void zoomLiteWindow(float dist, int touchArea) {
		mLiteWndGestureEventHandler.zoomLiteWindow((int)dist, touchArea);
	}

	void zoomLiteWndFinish() {
		mLiteWndGestureEventHandler.zoomLiteWindowFinish();
	}

	/**
	 * Returns true only when the buffer held events. When dispatchEventToPage is true each event
	 * is replayed to the player first; every copy is recycled either way. If anything throws, the
	 * list is emptied so recycled events are never reused, and the result stays false.
	 */
	boolean clearEventArray(boolean dispatchEventToPage) {
		boolean hasPendingEvent = false;
		try {
			if (!mEventArray.isEmpty()) {
				for (final MotionEvent eItem : mEventArray) {
					if (dispatchEventToPage) {
						LogUtils.d(TAG, "dispatchTouchEvent eItem= " + eItem);
						mPlayerController.dispatchTouchEvent(eItem);
					}
					eItem.recycle();
				}
				mEventArray.clear();
				hasPendingEvent = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mEventArray.clear();
		}
		return hasPendingEvent;
	}

	/**
	 * Signs of the tracker velocity are replaced by the direction of the last move step, so a
	 * flick always follows the final motion. The per-axis limits keep at least a tenth of the
	 * window on screen. Moving right with screen width 1080, window width 400 and x = 300 gives
	 * maxCurX = 1080 - 40 - 300 = 740; moving left gives minCurX = -300 - 360 = -660.
	 */
	protected void fling(final int velocityX, final int velocityY) {

		LogUtils.d(TAG, "onFlingAA velocityX = " + velocityX + ",velocityY = " + velocityY);

		int fixVelocityX = velocityX;
		int fixVelocityY = velocityY;

		LogUtils.d(TAG, "onFling,mIsDownMove = "+mIsDownMove+",mIsRightMove = "+mIsRightMove);
		// velocityX>0 为右滑动，velocityY>0是下滑动
		if (mIsDownMove) {
			fixVelocityY = Math.abs(velocityY);
		} else {
			fixVelocityY = -Math.abs(velocityY);
		}

		if (mIsRightMove) {
			fixVelocityX = Math.abs(velocityX);
		} else {
			fixVelocityX = -Math.abs(velocityX);
		}

		// Larger axis speed, which computeScroll compares with 250 when the fling ends.
		mMaxVelocity = Math.max(Math.abs(fixVelocityX), Math.abs(fixVelocityY));
		mInitVelocityX = fixVelocityX;
		mInitVelocityY = fixVelocityY;

		LogUtils.d(TAG, "onFlingAB velocityX = " + fixVelocityX + ",velocityY = " + fixVelocityY);
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}

		// Screen limits come from VideoManager, not from mScreenWidth and mScreenHeight.
		int maxWidth = VideoManager.getInstance().getWidth();
		int maxHeight = VideoManager.getInstance().getHeight();

		mIsFling = true;
		moveLiteWndBegin();
		mLastScrollerY = 0;
		mLastScrollerX = 0;
		LogUtils.d(TAG, "onFlingABC maxWidth = " + maxWidth + ",maxHeight = " + maxHeight);
		// velocityX,velocityY 单位 像素/s
		WindowManager.LayoutParams wmParams = (WindowManager.LayoutParams) mPlayerController.getLiteWndParams();
		// Without window layout params no fling is started, but mIsFling and the move are already
		// set, so the window stays in the changing state until computeScroll or restoreControlView
		// clears it.
		if (wmParams != null) {

			int x = wmParams.x;
			int y = wmParams.y;

			int maxCurX = 0;
			int minCurX = 0;
			int maxCurY = 0;
			int minCurY = 0;
			float upperDivide = 10.0f;
			if (mIsRightMove) {
				maxCurX = (int) (maxWidth - wmParams.width / upperDivide - x);
				minCurX = 0;
			} else {
				maxCurX = 0;
				minCurX = (int) (-x - wmParams.width * (1 - 1 / upperDivide));
			}

			if (mIsDownMove) {
				maxCurY = (int) (maxHeight - wmParams.height / upperDivide - y);
				minCurY = 0;
			} else {
				maxCurY = 0;
				minCurY = (int) (-y - wmParams.height * (1 - 1 / upperDivide));
			}

			// The scroller is given four times the pixel limits worked out above as its bounds.
			mScroller.fling(0, 0, fixVelocityX, fixVelocityY, minCurX * 4, maxCurX * 4, minCurY * 4,
					maxCurY * 4);
			mWonderVideoView.invalidate();
		}
	}

	public boolean isMoved() {
		return mIsMoved;
	}

	/**
	 * mAudioPercentPerPix maps one screen width of finger travel to 100 percent of brightness, for
	 * example 100 / 1080 ≈ 0.0926 percent per pixel; a zero width falls back to 1/8.
	 */
	public void setScreenSize(int width, int height) {

		mScreenWidth = width;
		mScreenHeight = height;
		if (mScreenWidth != 0) {
			mAudioPercentPerPix = 100.0f / mScreenWidth;
		} else {
			mAudioPercentPerPix = (1 / 8f);
		}
	}

	/**
	 * Only the new mode matters: 102 puts the longer side in width, 104 the shorter side, and
	 * other modes keep the stored size.
	 */
	public void onScreenModeChanged(int oldScreenMode, int newSceenMode) {
		int width = mScreenWidth;
		int height = mScreenHeight;
		switch (newSceenMode) {
			case 102 :
				width = Math.max(mScreenWidth, mScreenHeight);
				height = Math.min(mScreenWidth, mScreenHeight);
				break;
			case 104 :
				width = Math.min(mScreenWidth, mScreenHeight);
				height = Math.max(mScreenWidth, mScreenHeight);
				break;
			default :
				break;
		}
		setScreenSize(width, height);
	}

	/**
	 * Only swaps the stored sides to match the orientation; the values themselves are not read
	 * again from the display.
	 */
	public void updateParams(boolean isLandscape) {
		if (isLandscape) {
			setScreenSize(Math.max(mScreenHeight, mScreenWidth),
					Math.min(mScreenHeight, mScreenWidth));
		} else {
			setScreenSize(Math.min(mScreenHeight, mScreenWidth),
					Math.max(mScreenHeight, mScreenWidth));
		}
	}

	public void setPositionChangedEnable(boolean ayesOrNo) {
		mIsPositionChangeEnabled = ayesOrNo;
		LogUtils.d(TAG, "jordan - Gesture Position Change Status: " + ayesOrNo);
	}

	/**
	 * The visible frame is read on the async executor, so the rect used by onTouch may be updated
	 * after later touches; failures are ignored and leave the previous rect.
	 */
	public void onConfigurationChanged() {
		VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {

			@Override
			public void run() {
				try {
					mWonderVideoView.getWindowVisibleDisplayFrame(mVideoViewDisplayRect);
				} catch (Exception e) {
				}
				LogUtils.d(TAG, "getWindowVisibleDisplayFrame.right = "
						+ mVideoViewDisplayRect.right);
			}

		});

	}
}
