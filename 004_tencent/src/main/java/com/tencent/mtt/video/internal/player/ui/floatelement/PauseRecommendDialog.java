/*
 * Configures a product-operation dialog whose web content sits in a transparent container with a
 * width-to-height ratio of 2.89. The dialog is anchored just above the player's bottom bar.
 * setDialogSize derives the width and height from the panel size. setAnchorPosition uses that
 * height to place the top edge, so the size must be set first. Dismissal also destroys the proxy.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.H5VideoProductOperationController;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;

public class PauseRecommendDialog extends VideoProductOperationDialog {
	private static final float WIDTH_HEIGHT_FACTOR = 2.89f;
	private static final int MARGIN = VideoResources.getDimensionPixelSize("video_dp_8");
	
	public PauseRecommendDialog(H5VideoMediaController controller, H5VideoProductOperationController productOperationController, Context context, IVideoWebViewProxy webViewProxy, String configString) {
		super(controller, productOperationController, context, webViewProxy, 1, configString);
	}
	
	@Override
	protected android.widget.FrameLayout.LayoutParams initWebContainer() {
		// Takes whatever mWidth and mHeight hold when this is called.
		FrameLayout.LayoutParams webContainerlayoutParams = new FrameLayout.LayoutParams(mWidth, mHeight);
		mWebContainer = new FrameLayout(mContext);
		return webContainerlayoutParams;
	}
	
	@Override
	protected void preLayout() {
		mWebContainer.setBackgroundColor(Color.TRANSPARENT);
		updateDialogSize();
	}
	
	@Override
	protected void setDialogSize() {
		int panelWidth = getPanelWidth();
		int panelHeight = getPanelHeight();
		if (panelWidth > panelHeight) {
			// In landscape the dialog uses 60.1% of the panel width: 1920 gives 1153 wide and 398
			// high. In portrait the width is the full panel, so 1080 gives 373 high.
			mWidth = (int) (panelWidth * 0.601f);
			mHeight = (int) (mWidth / WIDTH_HEIGHT_FACTOR);
		} else {
			mWidth = panelWidth;
			mHeight = (int) (mWidth / WIDTH_HEIGHT_FACTOR);
		}
	}
	
	@Override
	protected void setAnchorPosition() {
		int panelWidth = getPanelWidth();
		int panelHeight = getPanelHeight();
		// The bottom edge sits on top of the bottom bar. For example, 1080 - 120 - 398 gives 562.
		mAnchorTopY = panelHeight
						- mMediaControllerInstance.getBottomBarTotalHeight() 
						- mHeight;
	}
	
	/**
	 * 获取入场动画。
	 * 
	 * @return 入场动画实体对象。
	 */
	private Animation getEnterAnimation()
	{
		Animation enterAnim = VideoResources.getAnimation("video_static_recommend_enter_anim");
		enterAnim.setRepeatCount(0);
		return enterAnim;
	}

	/**
	 * 获取出场动画。
	 * 
	 * @return 出场动画实体对象。
	 */
	private Animation getExitAnimation()
	{
		Animation exitAnim = VideoResources.getAnimation("video_static_recommend_exit_anim");
		exitAnim.setRepeatCount(0);
		return exitAnim;
	}

	@Override
	protected void doDismiss() {
		super.doDismiss();
		// The proxy is destroyed only after the base dismissal has run.
		destroyProxy();
	}
}
