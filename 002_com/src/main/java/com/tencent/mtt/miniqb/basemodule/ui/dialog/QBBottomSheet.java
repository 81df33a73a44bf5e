/*
 * Shows a bottom-anchored dialog that fills the window, dims what is behind it and holds one
 * caller-supplied view at the bottom of a scroll view. A clickable spacer above the content takes
 * up the rest of the height, so a tap above the content dismisses the sheet. When the content is
 * taller than mContentMaxHeight, the spacer leaves only that much of it visible at first, and the
 * rest is reached by scrolling. Callers build the sheet, call addContent once, then show it; night
 * mode lays a translucent dark mask over everything drawn.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evlabex.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;

public class QBBottomSheet extends DialogBase {
	QBBottomSheetContentView mContentView;
	/**
	 * Visible height cap for the content in pixels; the constructor sets it to 280dp, and
	 * setContentMaxHeight changes it for the next layout.
	 */
	int mContentMaxHeight = 0;
	private boolean isNightMode = false;
	public void setNightMode(boolean isNightMode){
		this.isNightMode = isNightMode;
	}
	public QBBottomSheet(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContentView = new QBBottomSheetContentView(context);
		FrameLayout.LayoutParams contentparams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		contentparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		mContentView.setLayoutParams(contentparams);
		setContentView(mContentView);
		Window window = getWindow();
		// A transparent window background means only the spacer and content are drawn, over the
		// 0.5 dim from FLAG_DIM_BEHIND.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The full-window size lets the spacer cover everything above the content and catch taps
		// there.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		params.dimAmount = 0.5f;
		window.setAttributes(params);
		mContentMaxHeight=dip2px(context,280);

	}

	/**
	 * Rounds to nearest by adding 0.5 before truncating: 280dp at density 1.5 gives 420.5 and so
	 * 420 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float mDensity = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * mDensity + 0.5f);
	}

	public void setContentMaxHeight(int contentMaxHeight) {
		mContentMaxHeight = contentMaxHeight;
	}

	@Override
	public void show() {
		final WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The smaller screen side is the portrait width, so the sheet keeps that width in
		// landscape instead of stretching across.
		lp.width = Math.min(
				GdiMeasureImpl.getScreenWidth(getContext().getApplicationContext()),
				GdiMeasureImpl.getScreenHeight(getContext().getApplicationContext()));
		getWindow().setAttributes(lp);

		// If the window token is no longer valid, the exception is swallowed and the sheet simply
		// does not appear.
		try {
			super.show();
		} catch (WindowManager.BadTokenException e) {
		}
	}

	/**
	 * A touch down outside the decor view's bounds dismisses the sheet and is reported as handled;
	 * all other events return false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean dealed = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (pointOutOfBounds(event)) {
				dismiss();
				dealed = true;
			}
		}
		return dealed;
	}

	public boolean pointOutOfBounds(MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		final View decorView = getWindow().getDecorView();
		return x < 0 || y < 0 || x > decorView.getWidth()
				|| y > decorView.getHeight();
	}

	public void addContent(ViewGroup view) {
		mContentView.addContent(view);
	}

	class QBBottomSheetContentView extends ScrollView {
		LinearLayout mLinearLayout;
		boolean mStopAtTop = true;
		View mContent;
		View mSpaceView;
		Drawable mMask;

		public QBBottomSheetContentView(Context context) {
			super(context);
			mLinearLayout = new LinearLayout(context);
			mLinearLayout.setOrientation(LinearLayout.VERTICAL);
			mLinearLayout.setLayoutParams(new LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));

			addView(mLinearLayout);

			// The spacer is always the first child, so content added later sits below it at the
			// bottom.
			mSpaceView = new View(context);
			mSpaceView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			// The 100 px height only applies until onMeasure replaces it on each pass.
			mSpaceView.setLayoutParams(new LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, 100));
			mLinearLayout.addView(mSpaceView);
		}

		/**
		 * Expects addContent to have been called, since mContent is read here. The spacer gets the
		 * view height minus the smaller of content height and cap. Example: height 1920, cap 560
		 * and content 800 give a spacer of 1360 and a layout of 2160, so 240 px of content start
		 * below the edge; content 400 gives a spacer of 1520 and a layout of exactly 1920.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (mContent.getMeasuredHeight() > mContentMaxHeight) {
				mSpaceView.measure(widthMeasureSpec,
						MeasureSpec.makeMeasureSpec(
								getMeasuredHeight() - mContentMaxHeight,
								MeasureSpec.EXACTLY));
			} else {
				mSpaceView.measure(widthMeasureSpec,
						MeasureSpec.makeMeasureSpec(getMeasuredHeight()
								- mContent.getMeasuredHeight(),
								MeasureSpec.EXACTLY));
			}
			// The linear layout measures children from their params, so storing the height here
			// keeps the spacer at this size in the next measure.
			mSpaceView.getLayoutParams().height = mSpaceView.getMeasuredHeight();

			// EXACTLY forces the inner layout to spacer plus content height, which can exceed the
			// view height and make it scroll.
			mLinearLayout.measure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(mSpaceView.getMeasuredHeight()
							+ mContent.getMeasuredHeight(), MeasureSpec.EXACTLY));
		}

		public void addContent(ViewGroup view) {
			// The spacer already fills one slot, so the first call leaves two children and any
			// later call throws.
			if (mLinearLayout.getChildCount() > 1) {
				throw new RuntimeException(
						"only one content can be added to bottomsheet.");
			}
			mContent = view;
			mLinearLayout.addView(view, new LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// The mask is drawn after the children so it darkens them; it is created once and
			// resized to the view on each draw.
			super.dispatchDraw(canvas);
			if (isNightMode) {
				if (mMask == null) {
					mMask = new ColorDrawable(0x80000000);
				}
				mMask.setBounds(0, 0, getWidth(), getHeight());
				mMask.draw(canvas);
			}
		}

	}

}
