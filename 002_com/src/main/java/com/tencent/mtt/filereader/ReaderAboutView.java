/*
 * Builds a vertical about-and-feedback page made of four rows: a top bar titled 关于与反馈, a centred
 * logo, a row with a switch for automatic upgrade-package download on Wi-Fi, and a 我要反馈 feedback
 * row. Everything is created once, from the constructor through initUI. The page reaches the rest
 * of the reader only through the controller, which supplies the bar height, closes the sub view
 * from the left button and opens the feedback view from the last row. The switch reads its start
 * state from shared preferences and writes every toggle back there.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBListView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

public class ReaderAboutView extends QBLinearLayout {
	
	private static final int ICON_HEITGH = 262;
	QBListView mListView = null;
	ReaderAboutListAdapter mAdapter = null;
	/**
	 * Read by initUI for the bar height, so a null controller makes construction fail at the top
	 * bar step.
	 */
	FileReaderView mController = null;
	ReaderTopBarWeChat mTopbar = null;
	/**
	 * The controller is stored before initUI runs, because initUI dereferences it.
	 */
	public ReaderAboutView(Context context,FileReaderView controller) {
		super(context);
		mController = controller;
		initUI();
	}

	/**
	 * The order of the addView calls sets the vertical order of the rows, so moving a block here
	 * moves that row on screen.
	 */
	private void initUI(){
		setBackgroundNormalIds(QBViewResourceManager.UNDEFINED, "theme_func_content_bkg_normal");
		// The layout params are the FrameLayout kind, so the page fills a FrameLayout parent in
		// both directions.
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		
		/* set topbar */
		mTopbar = new ReaderTopBarWeChat(getContext(), mController.getBarHeight());
		mTopbar.init(mController.getBarHeight());
		mTopbar.setTitle("关于与反馈");
		mTopbar.setLeftBtnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mController.closeCurrentSubView();
			}
	    });
		// Only the left (close) button of the top bar is used on this page.
		mTopbar.setRightBtnShow(false);
		addView(mTopbar);

		QBImageView iconView = new QBImageView(this.getContext());
		iconView.setBackgroundNormalPressIds("reader_about_big_logo", QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = MidPageUtils.dp2px(32);
		addView(iconView,lp);

		// This row is a fixed 48dp tall, with a 32dp gap below the logo.
		final LinearLayout item = new LinearLayout(getContext());
		item.setBackgroundDrawable(UIUtils.addStateColorDrawable(0xffffffff, 0xffd5d9dc, 0xfff5f6fa));
		LinearLayout.LayoutParams Lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(48));
		Lp.topMargin = MidPageUtils.dp2px(32);
		item.setLayoutParams(Lp);
		item.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout toolbarLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams toolbarLp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(48));
		toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
		item.addView(toolbarLayout, toolbarLp);
		
		// The label has weight 1, so it takes the width the switch leaves over and the switch
		// stays at the right edge.
		TextView mWifiTv = new TextView(getContext());
		LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		clearParams.gravity = Gravity.CENTER_VERTICAL;
		mWifiTv.setTextColor(Color.parseColor("#ff333333"));
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is given in pixels already converted
		// from 16dp.
		mWifiTv.setTextSize(0, MidPageUtils.dp2px(16));
		mWifiTv.setText("Wi-Fi下自动下载升级安装包");
		mWifiTv.setPadding(UIUtils.dp2px(24,getContext()),0,MidPageUtils.dp2px(24),0);
		toolbarLayout.addView(mWifiTv, clearParams);
		
		// Declared final because the row's click listener below captures it.
		final QBSwitch mSwitchBtn = new QBSwitch(getContext());
		LinearLayout.LayoutParams switchLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		switchLp.gravity = Gravity.CENTER_VERTICAL;
		switchLp.rightMargin = MidPageUtils.dp2px(24);
		mSwitchBtn.setLayoutParams(switchLp);
		toolbarLayout.addView(mSwitchBtn);
		// Every toggle, from a tap on the switch or from the row, is saved at once, so there is no
		// separate save step.
		mSwitchBtn.setOnSwitchListener(new QBSwitch.OnSwitchListener() {
			
			@Override
			public void onSwitched(View switchBtn, boolean isSwitchOn) {
				SharePreferenceUtils.putUpdateQbWifiControlFileReaderStatus(getContext(), isSwitchOn);
			}
		});
		// The switch starts from the stored value, so reopening the page shows the last choice.
		boolean status = SharePreferenceUtils.getUpdateQbWifiControlFileReaderStatus(getContext());
		mSwitchBtn.initButton(status);
		addView(item);
		item.setClickable(true);
		// A tap anywhere on the row toggles the switch, not only a tap on the switch itself.
		item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSwitchBtn.startSwitch();
			}
		});
		
		// A FrameLayout overlays its children: the label sits at the left, the description 31dp
		// from the right edge and the arrow 16dp from the right edge.
		QBFrameLayout itemView = new QBFrameLayout(getContext());
		itemView.setBackgroundDrawable(UIUtils.addStateColorDrawable(0xffffffff, 0xffd5d9dc, 0xfff5f6fa));
		QBTextView fileView = new QBTextView(getContext());
		fileView.setText("我要反馈");
		fileView.setGravity(Gravity.CENTER_VERTICAL);
		fileView.setTextColor(Color.parseColor("#ff333333"));
		fileView.setTextSize(0,UIUtils.dp2px(16, getContext()));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		params.leftMargin = UIUtils.dp2px(24, getContext());
		itemView.addView(fileView,params);
		
		QBTextView desView = new QBTextView(getContext());
		// The description text is empty, so only the label and the arrow show in this row.
		desView.setText("");
		desView.setGravity(Gravity.CENTER_VERTICAL);
		desView.setTextColor(Color.parseColor("#ff777777"));
		desView.setTextSize(0,UIUtils.dp2px(12, getContext()));
		FrameLayout.LayoutParams desParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		desParams.rightMargin = UIUtils.dp2px(31, getContext());
		desParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		itemView.addView(desView, desParams);
		
		QBImageView arrowIv = new QBImageView(getContext());
		arrowIv.setScaleType(ImageView.ScaleType.CENTER);
		arrowIv.setImageDrawable(TESResources.getDrawable("x5_midpage_arrow_icon"));
		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgParams.rightMargin = UIUtils.dp2px(16, getContext());
		imgParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		itemView.addView(arrowIv, imgParams);
		
        LinearLayout.LayoutParams Lp1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(48));
        // The feedback row sits 12dp below the switch row.
        Lp1.topMargin = MidPageUtils.dp2px(12);
		itemView.setLayoutParams(Lp1);
		addView(itemView);
		itemView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The controller is checked for null here, even though construction has already
				// dereferenced it.
				if(mController != null)
					mController.showFeedbackView();	
			}
			
		});
		
	}
	
}
