/*
 * Lays out the menu panel as a vertical stack: a 40 dp header row whose filler view closes the
 * menu when tapped, then the BrowserMenuView that holds the items. updateContentHeight resizes the
 * item area and returns the whole panel height. BrowserMenu uses that height for its layout height
 * and for the slide's start offset.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

public class BrowserPopupView extends LinearLayout implements View.OnClickListener {
	private final static String TAG = "BrowserPopupView";

	private int mHeaderHeight = 40;
	private LinearLayout mBrowserMenuHeader = null;
	private View mBrowserMenuBlack = null;
	private BrowserMenuView mBrowserMenuContent = null;

	public BrowserPopupView(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);

		// 菜单顶部的空白区域，点击后会使菜单消失
		mBrowserMenuHeader = new LinearLayout(context);
		mBrowserMenuHeader.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(mHeaderHeight));
		addView(mBrowserMenuHeader, headerParams);

		mBrowserMenuBlack = new View(context);
		mBrowserMenuBlack.setOnClickListener(this);

		LinearLayout.LayoutParams blackParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		// Zero width with weight 1 lets the filler take the full header width.
		blackParams.weight = 1;
		mBrowserMenuHeader.addView(mBrowserMenuBlack, blackParams);

		// 底部菜单全部项
		mBrowserMenuContent = new BrowserMenuView(context);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				mBrowserMenuContent.getContentHeight(1));
		addView(mBrowserMenuContent, contentParams);
	}

	public void switchNightMode(boolean nightModeOn) {
		mBrowserMenuContent.invalidate();
	}

	public void prepareContent() {
		mBrowserMenuContent.prepareContent();
	}

	/**
	 * The result is the header in pixels plus the content height. For example, a 40 dp header at
	 * density 2 is 80 px, so 300 px of content gives 380.
	 */
	public int updateContentHeight(int animStatus) {

		// Update the real contentview's height
		int contentHeight = mBrowserMenuContent.getContentHeight(animStatus);
		LinearLayout.LayoutParams flp = (LinearLayout.LayoutParams) mBrowserMenuContent
				.getLayoutParams();
		flp.height = contentHeight;
		updateViewLayout(mBrowserMenuContent, flp);

		return MidPageUtils.dp2px(mHeaderHeight) + contentHeight;
	}

	public void updateStatus() {
		mBrowserMenuContent.updateStatus();
	}

	/**
	 * This does the same as the menu layer's blank-area listener, so taps above the items close
	 * the menu.
	 */
	@Override
	public void onClick(View v) {
		if (MidPageController.mMidPage != null
				&& MidPageController.mMidPage.getToolBar() != null) {
			MidPageController.mMidPage.getToolBar().hideMoreMenu();
		}
	}
}
