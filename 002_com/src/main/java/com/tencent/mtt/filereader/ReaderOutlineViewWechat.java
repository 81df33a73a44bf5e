/*
 * Replaces the base outline panel's initUI with a dark-themed build of the same layout: a
 * grey-bordered dark title bar with a back button, a centred title and an invisible placeholder,
 * above the outline list backed by a ReaderOutlineAdapter. The base constructor calls initUI, so
 * this version runs in place of the base one. Callbacks, scrolling and title-bar toggling all
 * still come from ReaderOutlineView. switchSkin is overridden to do nothing for this view.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBListView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBHorizontalLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

public class ReaderOutlineViewWechat extends ReaderOutlineView {

	public ReaderOutlineViewWechat(Context context, IOutlineCallback callback) {
		super(context, callback);
	}

	/**
	 * Runs from the base constructor after the base field initialisers, so the mFrameColor
	 * assignment below replaces the themed default and the bar's divider is drawn grey.
	 */
	public void initUI() {
		setOrientation(VERTICAL);
		setBackgroundNormalIds(QBViewResourceManager.UNDEFINED,
				"theme_func_content_bkg_normal");
		// Set before the bar exists; the bar's dispatchDraw reads it on every draw.
		mFrameColor = 0xFF555555;
		// title bar
		mLayoutTitleBar = new QBHorizontalLinearLayout(mContext) {

			public void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				mPaint.setColor(mFrameColor);
				mPaint.setStrokeWidth(2);
				mPaint.setStyle(Paint.Style.STROKE);
				canvas.drawLine(0, getHeight() - 1, getWidth(),
						getHeight() - 1, mPaint);
			}
		};
		// Set directly on the bar instead of through setTitleBarColor, with the same effect once
		// the bar exists.
		mLayoutTitleBar.setBackgroundColor(0xff363A3D);
		mLayoutTitleBar.setPadding(0, 0, 0, 0);
		mLayoutTitleBar
				.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, HEIGHT_TITLE_BAR));

		// title bar icon
		mViewBackBtn = new QBImageTextView(mContext,
				1);
		// Unlike the base layout, the pressed state here gets its own image as well as a pressed
		// mask.
		mViewBackBtn.setImageNormalPressDisableIds("reader_topbar_back_wechat",
				"reader_titlebar_back_mask", "reader_topbar_back_pressed_wechat",
				"reader_titlebar_back_mask_pressed",
				QBViewResourceManager.UNDEFINED, 255);
		mViewBackBtn.setText(TESResources
				.getString("novel_bookschapter_content"));
		mViewBackBtn.setTextSize(TESResources
				.getDimensionPixelOffset("textsize_16"));
		mViewBackBtn
				.setDistanceBetweenImageAndText(TESResources
						.getDimensionPixelSize("novel_bookshelf_titlebar_image_margin_text"));
		// Fixed title-bar height instead of MATCH_PARENT and a zero left margin, so the back
		// button sits flush against the bar's left edge.
		LinearLayout.LayoutParams iconLayoutParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, HEIGHT_TITLE_BAR);
		iconLayoutParam.leftMargin = 0;
		mViewBackBtn.setLayoutParams(iconLayoutParam);
		mViewBackBtn.setOnClickListener(this);
		mViewBackBtn.setTextColorNormalPressIds("reader_titlebar_title_wechat",
				"reader_titlebar_title_wechat");
		// located on the left of the title bar
		mLayoutTitleBar.addLocatedView(mViewBackBtn, 1);

		// title text
		mViewTitleText = new QBTextView(mContext);
		mViewTitleText.setText(TESResources
				.getString("novel_bookschapter_title"));
		mViewTitleText.setTextColorNormalIds("reader_titlebar_title_wechat");
		mViewTitleText.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, HEIGHT_TITLE_BAR));
		mViewTitleText
				.setTextSize(TESResources.getDimensionPixelOffset("textsize_20"));
		mViewTitleText.setGravity(Gravity.CENTER);
		// located in the center of the title bar
		mLayoutTitleBar.addLocatedView(mViewTitleText, 2);

		QBImageTextView blankView = new QBImageTextView(mContext,
				1);
		blankView.setImageNormalIds("x5_midpage_update_qb_back_normal");
		blankView.setText(TESResources
				.getString("novel_personalcenter_page_title"));
		blankView.setTextSize(TESResources
				.getDimensionPixelOffset("textsize_16"));
		iconLayoutParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		iconLayoutParam.rightMargin = ICON_MARGIN_LEFT;
		blankView.setLayoutParams(iconLayoutParam);
		blankView.setTextColorNormalPressIds(
				"novel_nav_personcenter_text_normarl",
				"novel_nav_bookchapter_title_text_pressed");
		// Kept INVISIBLE, as in the base layout, so it takes up the right-hand slot without
		// showing.
		blankView.setVisibility(View.INVISIBLE);
		// located on the right of the title bar
		mLayoutTitleBar.addLocatedView(blankView, 4);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, HEIGHT_TITLE_BAR);
		addView(mLayoutTitleBar, layoutParams);

		// outline data
		mViewOutline = new QBListView(mContext, false, false);
		mViewOutline.setDragEnabled(false);
		mOutlineAdapter = new ReaderOutlineAdapter(mContext, mViewOutline);
		mViewOutline.setAdapter(mOutlineAdapter);
		mOutlineAdapter.setItemOnClickListener(this);
		layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added after the title bar, so the list fills the rest of the vertical layout below it.
		addView(mViewOutline, layoutParams);

	}

	/**
	 * Empty body with no super call, so whatever the superclass's switchSkin does is skipped for
	 * this view.
	 */
	@Override
    public void switchSkin(){
        
	}
}
