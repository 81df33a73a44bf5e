/*
 * Builds the bottom bar of crop mode: a 74dp strip with a transparent-to-dark gradient holding a
 * rotate button row, a 2dp divider and a row of cancel, reset and done controls. Clicks are routed
 * by view id in onClick to the IMGCropCallback given through setIMGCropCallback, and nothing is
 * sent until one is set. The reset label starts grey and deactivated, turns white after a rotate
 * or when onCrop reports a crop, and turns grey again once reset is pressed.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGCropCallback;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGCropOpCallback;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.utils.IMGEditUtils;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

public class IMGCropView extends FrameLayout implements IMGCropOpCallback,
		View.OnClickListener {

	private static final String TAG = "IMGCropView";
	private IMGCropCallback mIMGCropCallback;
	private static final int COLOR_RESET_ACTIVE = 0xffffffff;
	private static final int COLOR_RESET_DEACTIVE = 0xff888888;
	/**
	 * Ids set on the buttons in initRotateButton and initMenu and matched in onClick's switch.
	 */
	private static final int ID_DONE = -2300;
	private static final int ID_RESET = -2301;
	private static final int ID_CANCEL = -2302;
	private static final int ID_ROTATE = -2303;
	/**
	 * Reset label, kept as a field so its colour and activated state can change after
	 * construction.
	 */
	private TextView mReset = null;

	public IMGCropView(Context context) {
		super(context);
		init();
	}

	/**
	 * Can be set at any time; until then all clicks are ignored, and rotate and reset also skip
	 * their label update.
	 */
	public void setIMGCropCallback(IMGCropCallback c) {
		mIMGCropCallback = c;
	}

	/**
	 * Heights add up to 74dp: a 36dp rotate row, a 2dp divider and a 36dp menu row, stacked
	 * vertically and pinned to the bottom.
	 */
	private void init() {
		LinearLayout contain = new LinearLayout(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(74));
		lp.gravity = Gravity.BOTTOM;
		addView(contain, lp);
		// Gradient runs from fully transparent at the top to black at alpha 140 at the bottom, so
		// the bar fades into the image above.
		int[] c = new int[] { 0, Color.argb(140, 0, 0, 0) };
		IMGEditUtils.setBackgroundDrawable(contain, new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, c));
		contain.setOrientation(LinearLayout.VERTICAL);

		LinearLayout top = new LinearLayout(getContext());
		FrameLayout.LayoutParams topp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(36));
		contain.addView(top, topp);
		top.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		initRotateButton(top);
		LinearLayout line = new LinearLayout(getContext());
		FrameLayout.LayoutParams linep = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(2));
		line.setBackgroundColor(0xff888888);
		contain.addView(line, linep);

		LinearLayout bottom = new LinearLayout(getContext());
		FrameLayout.LayoutParams bottomp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(36));
		contain.addView(bottom, bottomp);
		bottom.setGravity(Gravity.CENTER_VERTICAL);

		initMenu(bottom);
	}

	/**
	 * 22dp rotate icon placed 20dp from the left edge; its background is transparent when the
	 * drawable is missing.
	 */
	private void initRotateButton(LinearLayout parent) {
		ImageView rotate = new ImageView(getContext());
		LinearLayout.LayoutParams rotatep = new LinearLayout.LayoutParams(
				MidPageUtils.dp2px(22), MidPageUtils.dp2px(22));
		rotatep.leftMargin = MidPageUtils.dp2px(20);
		parent.addView(rotate, rotatep);
		IMGEditUtils.setTesResourcesBackground(rotate,
				"x5_image_ic_rotate", Color.TRANSPARENT);
		rotate.setId(ID_ROTATE);
		rotate.setOnClickListener(this);
	}

	/**
	 * Lays out cancel on the left, the reset label centred, and done on the right, each icon 22dp
	 * with 4dp padding and a 20dp edge margin.
	 */
	private void initMenu(LinearLayout parent) {

		ImageView cancel = new ImageView(getContext());
		LinearLayout.LayoutParams cancelp = new LinearLayout.LayoutParams(
				MidPageUtils.dp2px(22), MidPageUtils.dp2px(22));
		cancel.setPadding(MidPageUtils.dp2px(4), MidPageUtils.dp2px(4),
				MidPageUtils.dp2px(4), MidPageUtils.dp2px(4));
		cancelp.leftMargin = MidPageUtils.dp2px(20);
		parent.addView(cancel, cancelp);
		cancel.setId(ID_CANCEL);
		cancel.setOnClickListener(this);
		IMGEditUtils.setTesResourcesBackground(cancel,
				"x5_image_ic_cancel", Color.TRANSPARENT);

		// Weight-1 spacer takes all width between cancel and done, so the reset label sits centred
		// between them.
		LinearLayout space = new LinearLayout(getContext());
		LinearLayout.LayoutParams spacep = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		parent.addView(space, spacep);
		space.setGravity(Gravity.CENTER);

		mReset = new TextView(getContext());
		mReset.setText("还原");
		mReset.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams resetlp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, MidPageUtils.dp2px(22));
		mReset.setGravity(Gravity.CENTER);
		space.addView(mReset, resetlp);
		mReset.setId(ID_RESET);
		mReset.setOnClickListener(this);
		// Reset starts inactive because nothing has been rotated or cropped yet.
		setResetButtonDeactive();

		ImageView done = new ImageView(getContext());
		LinearLayout.LayoutParams donep = new LinearLayout.LayoutParams(
				MidPageUtils.dp2px(22), MidPageUtils.dp2px(22));
		done.setPadding(MidPageUtils.dp2px(4), MidPageUtils.dp2px(4),
				MidPageUtils.dp2px(4), MidPageUtils.dp2px(4));
		donep.gravity = Gravity.CENTER;
		donep.rightMargin = MidPageUtils.dp2px(20);
		parent.addView(done, donep);
		done.setId(ID_DONE);
		done.setOnClickListener(this);
		IMGEditUtils.setTesResourcesBackground(done, "x5_image_ic_ok",
				Color.TRANSPARENT);
	}

	/**
	 * Marks reset as available with white text and the activated state; the null check covers
	 * calls before initMenu has created the label.
	 */
	@SuppressLint("NewApi")
	private void setResetButtonActive() {
		if (mReset != null) {
			mReset.setTextColor(COLOR_RESET_ACTIVE);
			mReset.setActivated(true);
		}
	}

	/**
	 * Marks reset as unavailable with grey text and no activated state.
	 */
	@SuppressLint("NewApi")
	private void setResetButtonDeactive() {
		if (mReset != null) {
			mReset.setTextColor(COLOR_RESET_DEACTIVE);
			mReset.setActivated(false);
		}
	}

	/**
	 * Rotate and reset change the label only when a callback exists; cancel and done leave it
	 * unchanged. An unknown id does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ID_ROTATE:
			if (mIMGCropCallback != null) {
				mIMGCropCallback.onRotate();
				setResetButtonActive();
			}
			break;
		case ID_CANCEL:
			if (mIMGCropCallback != null) {
				mIMGCropCallback.onCropCancel();
			}
			break;
		case ID_RESET:
			if (mIMGCropCallback != null) {
				mIMGCropCallback.onCropReset();
				setResetButtonDeactive();
			}
			break;
		case ID_DONE:
			if (mIMGCropCallback != null) {
				mIMGCropCallback.onCropDone();
			}
			break;
		}
	}

	/**
	 * Called when a crop has been made; after that there is something to undo, so reset becomes
	 * available.
	 */
	@Override
	public void onCrop() {
		setResetButtonActive();
	}
}
