/*
 * Shows a piece of video UI either as a private Dialog window or as a view attached through the
 * media controller's showAbsoluteView, chosen once in the constructor and kept in mMode. Callers
 * first configure it with the setters and setContentView/setAttributes, since the setters are
 * ignored while it is showing. Then show() scales the stored geometry to the controller's width
 * and attaches the content. dismiss() either runs the exit animation or queues MSG_HIDE_DLG on
 * mHandler, and doDismiss() finally removes the window or view and notifies the listener. mStatus
 * tracks GONE, ANIMATION_ENTER, SHOW, ANIMATION_EXIT and CLOSE_WAIT across these calls and the
 * animation callbacks.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import androidx.core.view.ViewCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.DeviceUtils;

public class VideoDialogBase implements View.OnClickListener,
		DialogInterface, DialogInterface.OnDismissListener, Animation.AnimationListener,DialogInterface.OnKeyListener {
	private static final String TAG = "VideoDialogBase";

	/**
	 * Display modes: MODE_DIALOG means mDialog is non-null and used, while MODE_VIEW means
	 * mRootView is non-null and the dialog is never created.
	 */
	protected final byte MODE_DIALOG = 0;
	protected final byte MODE_VIEW = 1;

	/**
	 * MSG_HIDE_DLG is a Handler message code; it shares the value 0 with the status GONE, but the
	 * two are never compared with each other.
	 */
	protected final int MSG_HIDE_DLG = 0;
	protected final int GONE = 0;
	protected final int SHOW = 1;
	protected final int CLOSE_WAIT = 2;
	protected final int ANIMATION_ENTER = 3;
	protected final int ANIMATION_EXIT = 4;

	private int mStatus = GONE;
	private byte mMode = MODE_DIALOG;
	private VideoPrivateDialog mDialog;
	private FrameLayout mRootView;
	private Animation mEnterAnimation = null;
	private Animation mExitAnimation = null;
	private View mAnimationView = null;
	public static final int TYPE_ABOVE_PANEL = 1;
	public static final int TYPE_UNDER_PANEL = 2;
	/**
	 * Holds the unscaled geometry the caller asked for: width and height come from setContentView,
	 * and x, y and gravity come from setAttributes. show() and createScaleParams derive the scaled
	 * on-screen values from it.
	 */
	private WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.WRAP_CONTENT);
	private View mContentView;
	private boolean mIsImmerseMode = true;
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private DialogInterface.OnDismissListener mListener;
	private boolean mCanceledOnTouchOutside = true;
	private boolean mConsumeTouchEventOutSide = true;
	private boolean mCancelable = true;
	private boolean mTouchable = true;
	private boolean mFocusable = true;
	/**
	 * Taken from the activity context when one exists, otherwise from the application context; it
	 * is used only to read the default display's width for scaling.
	 */
	WindowManager mWindowManager;
	private int mType = TYPE_ABOVE_PANEL;
	public IH5VideoMediaControllerInter mMediaController;
	private boolean mAutoAdjustSize = true;

	public VideoDialogBase(IH5VideoMediaControllerInter mediaControllerInter,
			Context context) {
		this(mediaControllerInter, context, TYPE_ABOVE_PANEL);
	}

	public VideoDialogBase(IH5VideoMediaControllerInter mediaControllerInter,
			Context context, int type) {
		this(mediaControllerInter, context, type, false);
	}

	public VideoDialogBase(IH5VideoMediaControllerInter mediaControllerInter,
			Context context, int type, boolean immersiveMode) {
		mType = type;
		mMediaController = mediaControllerInter;
		// The window manager comes from the controller's activity context, not from the context
		// parameter.
		Context ctx = mMediaController.getActivityContext();
		if(ctx!=null)
		{
			mWindowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		} else 
		{
			mWindowManager = (WindowManager) VideoManager.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		}
		if (context == null) {
			context = mMediaController.getApplicationContext();
		}
		// A fullscreen dialog window is used only when all three hold: the context is an Activity,
		// the player is fullscreen and the type is TYPE_ABOVE_PANEL. Otherwise immersiveMode
		// selects a plain dialog, and everything else falls back to view mode.
		if (context instanceof Activity
				&& mMediaController.isFullscreen()
				&& mType == TYPE_ABOVE_PANEL) {
			mMode = MODE_DIALOG;
			mDialog = new VideoPrivateDialog(context);
			mDialog.setCancelable(mCancelable);
			mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
			Window window = mDialog.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setBackgroundDrawable(VideoResources
					.getDrawable("video_transparent"));
			window.setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Android only accepts requestFeature before content is added to the window, so this
			// must stay ahead of any setContentView on the dialog.
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			window.addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (DeviceUtils.getSdkVersion() >= 11) {
				window.setFlags(
				android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
			// Routes dialog key events to onKey, which forwards them to the media controller.
			mDialog.setOnKeyListener(this);
		} else if(immersiveMode){
			mMode = MODE_DIALOG;
			mDialog = new VideoPrivateDialog(context);
			// The immersive-mode dialog starts with the navigation bar left visible, unlike the
			// fullscreen dialog; setNavigationBar can change this before show.
			mDialog.mHideNavigationBar = false;
			mDialog.setCancelable(mCancelable);
			mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
			Window window = mDialog.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setBackgroundDrawable(VideoResources
					.getDrawable("video_transparent"));
			if (DeviceUtils.getSdkVersion() >= 11) {
			}
			mDialog.setOnKeyListener(this);
		}  else {
			mMode = MODE_VIEW;
			mRootView = new FrameLayout(context);
			// In view mode the full-size root view catches clicks that land outside the content,
			// and onClick turns them into dismiss().
			mRootView.setOnClickListener(this);
		}
	}

	/**
	 * Unlike the other setters this one is not blocked while showing; in view mode only the field
	 * changes, and nothing in view mode reads it.
	 */
	protected void setCancelable(boolean cancelable) {
		mCancelable = cancelable;
		if (mMode == MODE_DIALOG) {
			mDialog.setCancelable(mCancelable);
		}
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		// Like the setters below, this one does nothing while showing. This keeps the
		// outside-touch flags fixed between show() and doDismiss(), which both use them to choose
		// between the content view and the root view.
		if (isShowing())
			return;
		if (mMode == MODE_DIALOG) {
			mDialog.setCanceledOnTouchOutside(cancel);
		}
		mCanceledOnTouchOutside = cancel;
	}

	public void setConsumeKeyEvent(boolean consume) {
		if (isShowing())
			return;
		if (mMode == MODE_DIALOG) {
			// Passing true detaches this object as the listener, so keys no longer reach onKey
			// (dialog mode) or clicks no longer reach onClick (view mode).
			mDialog.setOnKeyListener(consume ? null : this);
		} else {
			mRootView.setOnClickListener(consume ? null : this);
		}
	}

	public void setConsumeTouchEventOutSide(boolean consume) {
		if (isShowing())
			return;
		// Dialog mode: without FLAG_NOT_TOUCH_MODAL the window takes touches outside its bounds;
		// with it they pass through to windows behind. View mode uses the root view's click
		// listener for the same purpose.
		if (mMode == MODE_DIALOG) {
			if (consume) {
				mDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			} else {
				mDialog.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
			}
		} else {
			if (consume) {
				mRootView.setOnClickListener(this);
			} else {
				mRootView.setOnClickListener(null);
			}
		}
		mConsumeTouchEventOutSide = consume;
	}

	public void setTouchable(boolean touchable) {
		if (isShowing())
			return;
		if (mMode == MODE_DIALOG) {
			if (touchable) {
				mDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			} else {
				mDialog.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		} else {
			if (touchable) {
				mRootView.setClickable(true);
			} else {
				mRootView.setClickable(false);
			}
		}
		mTouchable = touchable;
	}

	public void setFocusable(boolean focusable) {
		if (isShowing())
			return;
		if (mMode == MODE_DIALOG) {
			if (focusable) {
				mDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			} else {
				mDialog.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			}
		} else {
			if (focusable) {
				mRootView.setFocusable(true);
			} else {
				mRootView.setFocusable(false);
			}
		}
		mFocusable = focusable;
	}

	@Override
	public void onClick(View v) {
		// Only clicks on the root view itself count as outside touches; clicks handled by children
		// of the content view do not reach here for mRootView.
		if (v == mRootView && mCanceledOnTouchOutside) {
			dismiss();
		}
	}

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// In view mode the view is only recorded here; show() attaches it. Only the width and
		// height of params are kept, and other LayoutParams fields are dropped.
		if (mMode == MODE_DIALOG) {
			mDialog.setContentView(view, params);
		}
		mParams.width = params.width;
		mParams.height = params.height;
		mContentView = view;

	}

	public void show() {

		if (isShowing())
			return;
		// The scale factor is the controller width over the screen width, capped at 1. Example:
		// panel 540 and screen 1080 give 0.5, so a 301-pixel width becomes ceil(150.5) = 151. A
		// controller width of 0 would give 0, which is reset to 1. Negative sizes such as
		// MATCH_PARENT (-1) are never scaled.
		mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
		mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
		float scalefactor = 1.0f;
		if (mAutoAdjustSize) {
			scalefactor = (float) mMediaController.getWidth() / mScreenWidth;
			scalefactor = Math.min(1.0f, scalefactor);
			if (scalefactor == 0) {
				scalefactor = 1.0f;
			}
		}
		LogUtils.d(TAG, "scalefactor:" + scalefactor + " panelwidth "
				+ mMediaController.getWidth() + " screenWidth " + mScreenWidth);
		if(scalefactor<1.0f)
		{
			// The content view is also scaled visually, so its drawn content shrinks by the same
			// factor as the window or margins computed below.
			ViewCompat.setScaleX(mContentView, scalefactor);
			ViewCompat.setScaleY(mContentView, scalefactor);		
		}
		if (mMode == MODE_DIALOG) {

			// These are the dialog window's own attribute object, changed in place before
			// mDialog.show() applies them.
			WindowManager.LayoutParams params = mDialog.getWindow()
					.getAttributes();
			params.width = mParams.width >= 0 ? (int) Math.ceil(mParams.width
					* scalefactor) : mParams.width;
			params.height = mParams.height >= 0 ? (int) Math.ceil(mParams.height
					* scalefactor) : mParams.height;
			params.x = (int) Math.ceil(mParams.x * scalefactor);
			params.y = (int) Math.ceil(mParams.y * scalefactor);
			params.gravity = mParams.gravity;
			mDialog.show();
		} else {
			// Without outside-touch handling the content view is shown on its own, otherwise inside the root view
			if (!mConsumeTouchEventOutSide && !mCanceledOnTouchOutside) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mParams);
				params.width = mParams.width >= 0 ? (int) Math
						.ceil(mParams.width * scalefactor) : mParams.width;
				params.height = mParams.height >= 0 ? (int) Math
						.ceil(mParams.height * scalefactor) : mParams.height;
				params.gravity = mParams.gravity;

				// The masks 7 and 112 split gravity into its horizontal and vertical parts, and x
				// and y become margins on the side that gravity anchors to. Example: RIGHT|BOTTOM
				// with x=20, y=10 at scale 0.5 gives rightMargin 10 and bottomMargin 5. Any other
				// horizontal value, such as centre, falls to leftMargin, and any other vertical
				// value falls to topMargin.
				int gravity = params.gravity;
				final int absGravity = gravity & 7;
				final int vGravity = gravity & 112;
				switch (absGravity) {
				case Gravity.LEFT:
				default:
					params.leftMargin = (int) Math.ceil(mParams.x * scalefactor);
					break;
				case Gravity.RIGHT:
					params.rightMargin = (int) Math.ceil(mParams.x * scalefactor);
					break;
				}

				switch (vGravity) {
				case Gravity.BOTTOM:
					params.bottomMargin = (int) Math.ceil(mParams.y * scalefactor);
					break;

				case Gravity.TOP:
				default:
					params.topMargin = (int) Math.ceil(mParams.y * scalefactor);
					break;
				}

				// The third argument passed to showAbsoluteView is 1 for TYPE_UNDER_PANEL and 0
				// otherwise.
				if (mType == TYPE_UNDER_PANEL) {
					mMediaController.showAbsoluteView(mContentView, params, 1);
				} else {
					mMediaController.showAbsoluteView(mContentView, params, 0);
				}
			} else {

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mParams);
				params.width = mParams.width >= 0 ? (int) Math
						.ceil(mParams.width * scalefactor) : mParams.width;
				params.height = mParams.height >= 0 ? (int) Math
						.ceil(mParams.height * scalefactor) : mParams.height;
				params.gravity = mParams.gravity;

				int gravity = params.gravity;
				final int absGravity = gravity & 7;
				final int vGravity = gravity & 112;
				switch (absGravity) {
				case Gravity.LEFT:
				default:
					params.leftMargin = (int) Math.ceil(mParams.x * scalefactor);
					break;
				case Gravity.RIGHT:
					params.rightMargin = (int) Math.ceil(mParams.x * scalefactor);
					break;
				}

				switch (vGravity) {
				case Gravity.BOTTOM:
					params.bottomMargin = (int) Math.ceil(mParams.y * scalefactor);
					break;

				case Gravity.TOP:
				default:
					params.topMargin = (int) Math.ceil(mParams.y * scalefactor);
					break;
				}

				
				// Detaching first lets a content view still held by the root from an earlier show
				// be re-added with the new params, since addView fails for a child that already
				// has a parent.
				mRootView.removeView(mContentView);
				mRootView.addView(mContentView, params);
				// The root fills its host so that any touch outside the content lands on it and
				// reaches onClick.
				FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				if (mType == TYPE_UNDER_PANEL) {
					mMediaController.showAbsoluteView(mRootView, rootParams, 1);
				} else {
					mMediaController.showAbsoluteView(mRootView, rootParams, 0);
				}
			}
		}
		// This restores visibility after onAnimationEnd hid the content at the end of a previous
		// exit animation.
		mContentView.setVisibility(View.VISIBLE);
		if (mEnterAnimation != null) {
			// With an enter animation, mStatus becomes SHOW only when onAnimationEnd runs;
			// prepairAnimation does nothing unless the status is GONE.
			prepairAnimation(ANIMATION_ENTER);
		} else {
			mStatus = SHOW;
		}
		LogUtils.d(TAG, "show");
	}

	public void dismiss() {
		// The exit animation runs only when the animated view is visible, has been laid out with a
		// height and an exit animation is set. Otherwise teardown is queued at once. If the status
		// is neither SHOW nor ANIMATION_ENTER, prepairAnimation returns without changing anything.
		View view = (mAnimationView == null) ? mContentView : mAnimationView;
		if (view != null && view.getVisibility() == View.VISIBLE
				&& view.getHeight() > 0 && mExitAnimation != null) {
			prepairAnimation(ANIMATION_EXIT);
		} else {
			// Removing before sending leaves at most one pending hide message, so repeated dismiss
			// calls lead to a single doDismiss.
			mHandler.removeMessages(MSG_HIDE_DLG);
			mHandler.sendEmptyMessage(MSG_HIDE_DLG);
			mStatus = CLOSE_WAIT;
		}
		LogUtils.d(TAG, "dismiss");
	}

	protected void doDismiss()
	{
		// The choice between content view and root view must match the one show() made; this holds
		// because the setters that change these flags are refused while showing.
		if (mMode == MODE_DIALOG) {
			mDialog.realDismiss();
		} else {
			// mRootView.removeView(mContentView) here would undo the attachment made for the
			// root-view case.
			if (!mConsumeTouchEventOutSide && !mCanceledOnTouchOutside) {
				mMediaController.dismissAbsoluteView(mContentView);
			} else {
				mMediaController.dismissAbsoluteView(mRootView);
			}
		}
		if (mListener != null) {
			// The listener receives this object, not the inner Dialog.
			mListener.onDismiss(this);
		}
		mStatus = GONE;
		LogUtils.d(TAG, "doDismiss");
	}
	
	/**
	 * Returns the live unscaled params object, so changes made to it are seen by the next show()
	 * without calling setAttributes.
	 */
	public WindowManager.LayoutParams getAttributes() {
		return mParams;
	}

	public void setAttributes(WindowManager.LayoutParams params) {
		// In view mode this needs setContentView to have been called first, because the scaled
		// params are applied to mContentView.
		mParams.copyFrom(params);
		ViewGroup.LayoutParams pm = createScaleParams(mParams);
		// In dialog mode createScaleParams returns the window's own WindowManager.LayoutParams, so
		// this cast always holds there.
		if (mMode == MODE_DIALOG) {
			mDialog.getWindow().setAttributes(
					(android.view.WindowManager.LayoutParams) pm);
		} else {
			mContentView.setLayoutParams(pm);
		}

	}

	public boolean isShowing() {
		// Dialog mode asks the Dialog itself; view mode checks whether the view that show()
		// attached, either the content or the root, currently has a parent.
		return mMode == MODE_DIALOG ? mDialog.isShowing() : ((!mConsumeTouchEventOutSide && !mCanceledOnTouchOutside) ? mContentView.getParent() != null
				: mRootView.getParent() != null);
	}

	public boolean isAnimationShowing() {
		return (mStatus == ANIMATION_ENTER);
	}

	@Override
	public void cancel() {

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		dismiss();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mListener = listener;
	}

	public void setIsImmerseMode(boolean enable) {
		mIsImmerseMode = enable;
	}

	public void setNavigationBar(boolean hideSystemBar) {
		// This only affects dialog modes and takes effect at the next VideoPrivateDialog.show().
		// The UI visibility is copied only when the controller is an H5VideoMediaController;
		// otherwise mUiVisibility keeps its previous value, initially -1 (not set).
		if ( mDialog != null ) {
			mDialog.mHideNavigationBar = hideSystemBar;
			if (mMediaController instanceof H5VideoMediaController) {
				mDialog.mUiVisibility = (((H5VideoMediaController)mMediaController).getRenderVideoUiVisibility());
			}
		}
	}

	private void prepairAnimation(int type) {
		
		// Animations run on mAnimationView when one is set, otherwise on the content view;
		// dismiss() applies the same choice.
		View view = (mAnimationView == null) ? mContentView : mAnimationView;

		Animation animation = null;
		if (type == ANIMATION_ENTER) {
			if (mStatus != GONE) {
				return;
			}
			animation = mEnterAnimation;
			animation.setAnimationListener(this);
			mStatus = ANIMATION_ENTER;
			view.clearAnimation();
			view.setAnimation(animation);
			view.startAnimation(animation);

			LogUtils.d(TAG, "ANIMATION_ENTER");
		} else if (type == ANIMATION_EXIT) {
			// An exit can interrupt a running enter animation, which is cancelled first; an exit
			// during CLOSE_WAIT, GONE or another exit is ignored.
			if (mStatus != SHOW && mStatus != ANIMATION_ENTER) {
				return;
			}
			if (mStatus == ANIMATION_ENTER) {
				mEnterAnimation.cancel();
			}
			animation = mExitAnimation;
			animation.setAnimationListener(this);
			mStatus = ANIMATION_EXIT;
			view.clearAnimation();
			view.setAnimation(animation);
			view.startAnimation(animation);

			LogUtils.d(TAG, "ANIMATION_EXIT");
		}
	}

	public void setAnimationView(View view) {
		mAnimationView = view;
	}

	/**
	 * Either argument may be null: a null enter animation makes show() switch straight to SHOW,
	 * and a null exit animation makes dismiss() queue teardown at once.
	 */
	public void setAnimation(Animation enterAnimation, Animation exitAnimation) {

		mEnterAnimation = enterAnimation;
		mExitAnimation = exitAnimation;
	}

	/**
	 * Created on the thread that builds this object and bound to that thread's looper, so
	 * doDismiss always runs there as a later message rather than inside the dismiss() call.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_HIDE_DLG:
				VideoDialogBase.this.doDismiss();
				break;
			default:
				break;
			}

		}

	};

	@Override
	public void onAnimationStart(Animation animation) {
		LogUtils.d(TAG, "onAnimationStart");
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// Only the end of an exit animation schedules teardown. The content is set INVISIBLE so it
		// stays hidden until the queued doDismiss removes it.
		if (mStatus == ANIMATION_EXIT) {
			mHandler.removeMessages(MSG_HIDE_DLG);
			mHandler.sendEmptyMessage(MSG_HIDE_DLG);
			mContentView.setVisibility(View.INVISIBLE);
			mStatus = CLOSE_WAIT;
		} else if(mStatus == ANIMATION_ENTER){
			mStatus = SHOW;
			mContentView.setVisibility(View.VISIBLE);
		}
		LogUtils.d(TAG, "onAnimationEnd");
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		LogUtils.d(TAG, "onAnimationRepeat");
	}

	/**
	 * Builds a close button anchored to the top-right of a FrameLayout parent, with the
	 * "video_dp_7" dimension as padding on all sides and the given id and click listener.
	 */
	public static VideoImageButton getCloseBtn(Context ctx,
			View.OnClickListener clickListener, int bID) {
		VideoImageButton ivClose = new VideoImageButton(ctx);
		ivClose.setImageDrawable("video_small_window_close");
		ivClose.setOnClickListener(clickListener);
		ivClose.setId(bID);
		FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		closeLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		int dp_7 = VideoResources.getDimensionPixelSize("video_dp_7");
		ivClose.setPadding(dp_7, dp_7, dp_7, dp_7);
		ivClose.setLayoutParams(closeLayoutParams);
		return ivClose;
	}

	public void setDimAmount(float amount) {
		// Has no effect in view mode. An amount of 0 turns dimming off entirely; other amounts are
		// applied only on SDK 14 and above.
		if (mMode == MODE_DIALOG) {
			if (amount == 0) {
				mDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			} else {
				mDialog.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				if(DeviceUtils.getSdkVersion() >= 14){
					mDialog.getWindow().setDimAmount(amount);
				}
			}
		}
	}

	/**
	 * The inner dialog reads the outer fields mEnterAnimation, mIsImmerseMode and mFocusable each
	 * time it shows, so setter changes made before show are picked up.
	 */
	private class VideoPrivateDialog extends Dialog {
		boolean mHideNavigationBar = true;
		int mUiVisibility = -1;
		public VideoPrivateDialog(Context context) {
			super(context);
		}

		public void show() {
			try {
				// With a view animation set, the window animation is turned off so that only the
				// view animation is seen.
				if (mEnterAnimation != null) {
					this.getWindow().setWindowAnimations(0);
				}
				if (mIsImmerseMode) {
					// The window is made non-focusable while it is shown and gets focusability
					// back right after super.show(). The UI visibility and navigation-bar hiding
					// are set on the decor view before that.
					if (mFocusable) {
						this.getWindow()
								.setFlags(
										WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
										WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					}
					if (mUiVisibility != -1) {
						CommonUtils
								.setVideoUiVisibility(this.getWindow().getDecorView(), mUiVisibility);
					}
					if (DeviceUtils.getSdkVersion() >= 19 && mHideNavigationBar) {
						CommonUtils
								.hideVideoSystemNavigationBar(this.getWindow()
										.getDecorView());
					}

				}
				super.show();
				if (mIsImmerseMode && mFocusable) {
					this.getWindow()
							.clearFlags(
									WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

		/**
		 * Redirects every dismiss of the Dialog to the outer animated path; realDismiss is the
		 * only route to Dialog.dismiss.
		 */
		public void dismiss() {
			VideoDialogBase.this.dismiss();
		}

		public void realDismiss() {
			try {
				super.dismiss();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Key handling is delegated entirely; its return value decides whether the dialog consumes
		// the key.
		return mMediaController.onKey(mContentView , keyCode, event);
	}
	
	/**
	 * Unlike show(), the scale here depends on isFullscreen instead of mAutoAdjustSize: fullscreen
	 * keeps a factor of 1. There is also no guard for a controller width of 0. Dialog mode returns
	 * the window's own attributes changed in place; view mode returns new FrameLayout params with
	 * margins taken from gravity, as in show().
	 */
	private ViewGroup.LayoutParams createScaleParams(WindowManager.LayoutParams pa) {
		float scalefactor = 1.0f;
		if (!mMediaController.isFullscreen()) {
			int screenwidth = mWindowManager.getDefaultDisplay()
					.getWidth();
			scalefactor = (float) mMediaController.getWidth()
					/ screenwidth;
			scalefactor = Math.min(1.0f, scalefactor);
			LogUtils.d(TAG, "panelwidth " + mMediaController.getWidth()
					+ " screenWidth " + screenwidth);
		}
		LogUtils.d(TAG, "scalefactor:" + scalefactor);
		if (mMode == MODE_DIALOG) {
			WindowManager.LayoutParams params = mDialog.getWindow()
					.getAttributes();
			params.width = mParams.width >= 0 ? (int) Math.ceil(mParams.width
					* scalefactor) : mParams.width;
			params.height = mParams.height >= 0 ? (int) Math.ceil(mParams.height
					* scalefactor) : mParams.height;
			params.x = (int) Math.ceil(mParams.x * scalefactor);
			params.y = (int) Math.ceil(mParams.y * scalefactor);
			params.gravity = mParams.gravity;
			return params;
		} else {

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mParams);
			params.width = mParams.width >= 0 ? (int) Math.ceil(mParams.width * scalefactor)
					: mParams.width;
			params.height = mParams.height >= 0 ? (int) Math.ceil(mParams.height * scalefactor)
					: mParams.height;
			params.gravity = mParams.gravity;

			int gravity = params.gravity;
			final int absGravity = gravity & 7;
			final int vGravity = gravity & 112;
			switch (absGravity) {
			case Gravity.LEFT:
			default:
				params.leftMargin = (int) Math.ceil(mParams.x * scalefactor);
				break;
			case Gravity.RIGHT:
				params.rightMargin = (int) Math.ceil(mParams.x * scalefactor);
				break;
			}

			switch (vGravity) {
			case Gravity.BOTTOM:
				params.bottomMargin = (int) Math.ceil(mParams.y * scalefactor);
				break;

			case Gravity.TOP:
			default:
				params.topMargin = (int) Math.ceil(mParams.y * scalefactor);
				break;
			}
			return params;
		}
	}
	
	
	/**
	 * Only show() reads this; when it is false, show() uses a scale factor of 1.
	 */
	public void setAutoAdjustSize(boolean autoAdjust) {
		this.mAutoAdjustSize = autoAdjust;
	}

}
