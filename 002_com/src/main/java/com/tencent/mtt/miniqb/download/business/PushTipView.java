/*
 * Builds a horizontal tip bar that lays out, left to right and vertically centred, a message of up
 * to two ellipsized lines, a fixed 50x30dp styled button and a padded close icon. The constructor
 * sets the background and a 50dp minimum height, then init creates the three children once.
 * bindTip fills in the texts and both click handlers later, so the bar shows nothing useful and
 * ignores taps until it has been called.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBStyledButtonView;
import com.tencent.mtt.miniqb.utils.UIUtils;

public class PushTipView extends LinearLayout {

	private TextView mTipTv;
	private QBStyledButtonView mButton;
	private ImageView mCloseIv;
	
	public PushTipView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundDrawable(TESResources.getDrawable("x5_midpage_pushtips_bkg"));
		setMinimumHeight(UIUtils.dp2px(50, context));
		init();
	}

	private void init() {
		mTipTv = new TextView(getContext());
		mTipTv.setEllipsize(TextUtils.TruncateAt.END);
		mTipTv.setMaxLines(2);
		// The size is given in raw pixels converted from dp, so the text follows screen density
		// but not the user's font-scale setting.
		mTipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(14, getContext()));
		// Width 0 with weight 1 lets the message take whatever width the button and close icon
		// leave, so a long tip wraps to two lines and then ends in an ellipsis instead of pushing
		// the button off the bar.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		params.leftMargin = UIUtils.dp2px(15, getContext());
		params.gravity = Gravity.CENTER_VERTICAL;
		addView(mTipTv, params);
		
		// Button
		mButton = new QBStyledButtonView(getContext());
		mButton.setStyle(7);
		params = new LayoutParams(UIUtils.dp2px(50, getContext()), UIUtils.dp2px(30, getContext()));
		params.leftMargin = UIUtils.dp2px(15, getContext());
		params.gravity = Gravity.CENTER_VERTICAL;
		mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(14, getContext()));
		mButton.setGravity(Gravity.CENTER);
		addView(mButton, params);
		
		// Close
		mCloseIv = new ImageView(getContext());
		
		mCloseIv.setPadding(
				UIUtils.dp2px(15, getContext()),
				UIUtils.dp2px(10, getContext()),
				UIUtils.dp2px(15, getContext()),
				UIUtils.dp2px(10, getContext()));
		
		mCloseIv.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_close_normal",
						"x5_midpage_close_press", "x5_midpage_close_press"));
		
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		addView(mCloseIv, params);
		
	}

	public void bindTip(String tip, String buttonText, View.OnClickListener buttonClickListener, View.OnClickListener closeClickListener) {
		mTipTv.setText(tip);
		mButton.setText(buttonText);
		mButton.setOnClickListener(buttonClickListener);
		mCloseIv.setOnClickListener(closeClickListener);
	}

}
