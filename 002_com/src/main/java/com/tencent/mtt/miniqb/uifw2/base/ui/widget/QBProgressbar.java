/*
 * Draws a horizontal bar from two optional drawables: a background that fills the view, and a
 * foreground whose width is mLevel percent of the view width. setProgress clamps the level and
 * posts a redraw, and onDraw reads that level. enterStatus drives a load cycle: loading resets the
 * level to 0 and shows the bar; normal fills it to 100 and queues MSG_LOAD_STOP. That message
 * zeroes and hides the bar 10 ms later, unless loadPageStart or a new loading status cancels it
 * first. The night-mode mask tints both drawables through setMaskColor and is reapplied when
 * drawables are set or the skin switches.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;

public class QBProgressbar extends QBView {

	private static final String TAG = "QBProgressbar";

	public static final byte STATUS_LOADING = 0;
	public static final byte STATUS_NORMAL = 1;

	public static final int MSG_LOAD_STOP = 100;

	private Drawable mProgressBgDrawable;
	private Drawable mProgressDrawable;
	public boolean mUseMaskForNightMode = true;

	/**
	 * Built with the default Handler constructor, so MSG_LOAD_STOP is handled on the looper of the
	 * thread that constructs the view.
	 */
	private Handler mHandler = new MttCtrlProgressBarHandler();
	private Rect mRefreshRect = new Rect();
	/**
	 * Starts at -1, which matches neither status, so the first enterStatus(STATUS_LOADING) is not
	 * skipped by the already-loading check.
	 */
	private byte mStatus = -1;
	private int mProgressHeight = 0;

	private int mLevel = 0;

	// 1.Constructor
	public QBProgressbar(Context pContext) {
		super(pContext);
		ViewCompat.setDefaultLayotuDirection(this);
	}

    public QBProgressbar(Context pContext, boolean supportSkin) {
        super(pContext, supportSkin);
        ViewCompat.setDefaultLayotuDirection(this);
    }

	// 2.Interface
	public synchronized final void setProgress(int value) {
		mLevel = value;
		adjustLevel();
		postInvalidate();
	}

	public void setProgressDrawable(Drawable progress, Drawable progressBg) {
		mProgressDrawable = progress;
		mProgressBgDrawable = progressBg;
		if (mProgressDrawable != null) {
			// Only the foreground height is cached here, and onDraw uses it only when a background
			// drawable is also present.
			mProgressHeight = mProgressDrawable.getIntrinsicHeight();
		}
		setUseMaskForNightMode(true);
	}

	// 3.Overrides
	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		}
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);

			// One rect is reused on every draw: first it spans the whole view for the background,
			// then it is narrowed to the foreground area.
			mRefreshRect.set(0, 0, getWidth(), getHeight());
			if (mProgressBgDrawable != null) {
				mProgressBgDrawable.setBounds(mRefreshRect);
				mProgressBgDrawable.setAlpha(204);
				mProgressBgDrawable.draw(canvas);
			}

			if (mProgressDrawable != null) {
				if (mProgressBgDrawable != null) {
					// With a background, the foreground is a band of its intrinsic height centred
					// vertically; a 300x20 view, drawable height 6 and level 40 give left 0, top
					// 7, right 120, bottom 13.
					mRefreshRect.set(
							0,
							(getHeight() - mProgressHeight) / 2,
							(int) (getWidth() * mLevel / 100f),
							(getHeight() - mProgressHeight) / 2
									+ mProgressHeight);
				} else {
					// Without a background, the foreground takes the full view height and is cut
					// only in width.
					mRefreshRect.set(0, 0, (int) (getWidth() * mLevel / 100f),
							getHeight());
				}
				mProgressDrawable.setBounds(mRefreshRect);
				mProgressDrawable.draw(canvas);
			}
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		}
	}

	// 4.Internal Helpers
	private void adjustLevel() {
		if (mLevel > 100) {
			mLevel = 100;
		}

		if (mLevel < 0) {
			mLevel = 0;
		}
	}

	/**
	 * Byte values other than the two status constants are ignored.
	 */
	public void enterStatus(byte pStatus) {
		switch (pStatus) {
		case STATUS_LOADING:
			enterStatusLoading();
			break;

		case STATUS_NORMAL:
			enterStatusNormal();
			break;
		}
	}

	private void enterStatusLoading() {
		// Repeated loading calls return here, so progress already made is not reset to 0.
		if (mStatus == STATUS_LOADING) {
			return;
		}

		// Cancels a hide queued by an earlier normal status, so the bar stays visible for the new
		// load.
		mHandler.removeMessages(MSG_LOAD_STOP);
		mStatus = STATUS_LOADING;
		setProgress(0);
		this.setVisibility(View.VISIBLE);
	}

	private void enterStatusNormal() {
		mStatus = STATUS_NORMAL;
		setProgress(100);
		// The bar stays at 100 until MSG_LOAD_STOP arrives 10 ms later and resets and hides it.
		mHandler.sendEmptyMessageDelayed(MSG_LOAD_STOP, 10);
		return;
	}

	private class MttCtrlProgressBarHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_STOP:
				if (QBProgressbar.this != null) {
					QBProgressbar.this.setProgress(0);
				}

				QBProgressbar.this.setVisibility(View.GONE);
				break;
			}
		}
	}

	public void loadPageStart() {
		mHandler.removeMessages(MSG_LOAD_STOP);
		this.setVisibility(View.VISIBLE);
	}

	@Override
	public void setUseMaskForNightMode(boolean flag) {
		mUseMaskForNightMode = flag;
		reFreshNightModeMask();
	}

	@Override
	protected void reFreshNightModeMask() {
		// When masking is off, the current color filters are left as they are.
		if (mUseMaskForNightMode) {
			if (!QBUIAppEngine.sIsDayMode) {
				enableMasks(0x80000000);
			} else {
				disableMasks();
			}
		}
	}

	private void enableMasks(int maskColor) {
		setMaskColor(maskColor);
	}

	private void disableMasks() {
		setMaskColor(0x7FFFFFFF);
	}

	/**
	 * 对不同皮肤模式下的蒙板的颜色进行设置
	 */
	public void setMaskColor(int maskColor) {
		if (mProgressDrawable != null) {
			// 0x7FFFFFFF acts as the no-mask value and clears the filter; any other color is
			// applied with SRC_ATOP, which tints only the pixels the drawable draws.
			if (maskColor == 0x7FFFFFFF) {
				mProgressDrawable.clearColorFilter();
			} else {
				mProgressDrawable.setColorFilter(maskColor,
						PorterDuff.Mode.SRC_ATOP);
			}
		}

		if (mProgressBgDrawable != null) {
			if (maskColor == 0x7FFFFFFF) {
				mProgressBgDrawable.clearColorFilter();
			} else {
				mProgressBgDrawable.setColorFilter(maskColor,
						PorterDuff.Mode.SRC_ATOP);
			}
		}
	}

	@Override
	public void switchSkin() {
		super.switchSkin();
		// Reapplies the mask after the base class has handled the skin change.
		reFreshNightModeMask();
	}
}
