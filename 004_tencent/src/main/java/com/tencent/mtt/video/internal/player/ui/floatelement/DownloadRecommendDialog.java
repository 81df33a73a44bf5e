/*
 * Shows a recommendation dialog with web content over the video player, kept at a 308:200
 * width-to-height ratio and placed near the top of the player panel. The base dialog is built with
 * type 1 and the given page name. This class supplies a plain container, the size rule, the anchor
 * point and one-shot enter and exit animations, and it destroys the web proxy on dismiss.
 * setAnchorPosition reads mWidth, so it places the dialog correctly only after setDialogSize has
 * run.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.H5VideoProductOperationController;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.UIUtils;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;

public class DownloadRecommendDialog extends VideoProductOperationDialog {

    /**
     * Pixel size of video_dp_8, resolved once when the class loads; it sets the gap below the top
     * bar and the left shift in setAnchorPosition.
     */
    private static final int MARGIN = VideoResources.getDimensionPixelSize("video_dp_8");

    /**
     * Width divided by height, exactly 1.54; setDialogSize derives each dimension from the other
     * with it.
     */
    private static final float WIDTH_HEIGHT_FACTOR = 308f / 200f;


    public DownloadRecommendDialog(H5VideoMediaController mediaControllerInstance,
               H5VideoProductOperationController controllerInstance, Context context,
               IVideoWebViewProxy webViewProxy, String hippyPageName) {
        super(mediaControllerInstance, controllerInstance, context, webViewProxy,
                1, hippyPageName);

        // Both animations come from resources and are set to play once.
        setAnimation(getEnterAnimation(), getExitAnimation());

        // tapping outside the dialog dismisses it
        setConsumeTouchEventOutSide(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected FrameLayout.LayoutParams initWebContainer() {
        // The params take mWidth and mHeight as they stand at this call, so they match only a size
        // computed beforehand.
        final FrameLayout.LayoutParams webContainerlayoutParams =
                new FrameLayout.LayoutParams(mWidth, mHeight);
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
        final int statusBarHeight = mMediaControllerInstance.getTopBarHeight();
        final int controllerBarHeight = mMediaControllerInstance.getBottomBarHeight();
        final int panelWidth = getPanelWidth();
        final int panelHeight = getPanelHeight();
        // A 6dp gap, separate from MARGIN, kept above and below the dialog when the landscape
        // height is clamped.
        final int margin = VideoResources.getDimensionPixelSize("video_dp_6");
        if(panelWidth > panelHeight) {// landscape
            // Landscape example: panel 2000x500 gives width 760 and height 760 / 1.54 = 493.
            mWidth = (int) (panelWidth * 0.38f);
            mHeight = (int) (mWidth / WIDTH_HEIGHT_FACTOR);
            // Clamp so the dialog fits between the top and bottom bars with the gap on both sides.
            // With both bars 100 and a gap of 12, the limit is 500 - 200 - 24 = 276, so height
            // becomes 276 and width 276 * 1.54 = 425, which keeps the ratio.
            if(mHeight > panelHeight - controllerBarHeight - statusBarHeight - 2 * margin) {
                mHeight = panelHeight - controllerBarHeight - statusBarHeight - 2 * margin;
                mWidth = (int) (mHeight * WIDTH_HEIGHT_FACTOR);
            }
        } else {// portrait
            // Portrait has no height clamp: a 1080-wide panel gives width 734 and height 476.
            mWidth = (int) (panelWidth * 0.68f);
            mHeight = (int) (mWidth / WIDTH_HEIGHT_FACTOR);
        }
    }

    @Override
    protected void setAnchorPosition() {
        int statusBarHeight = mMediaControllerInstance.getTopBarHeight();
        final int panelWidth = getPanelWidth();
        final int panelHeight = getPanelHeight();
        if(panelWidth > panelHeight) {//landscape
            // In both orientations the top edge sits MARGIN below the top bar.
            mAnchorTopY = statusBarHeight + MARGIN;
            // Centred horizontally, then shifted left by MARGIN and by the navigation bar height,
            // which only landscape subtracts.
            mAnchorLeftX = (panelWidth - mWidth) / 2 - MARGIN - UIUtils.getNavigationBarHeight(mContext);
        } else {//portrait
            mAnchorTopY = statusBarHeight + MARGIN;
            mAnchorLeftX = (panelWidth - mWidth) / 2 - MARGIN;
        }
    }

    private Animation getEnterAnimation() {
        Animation animation = VideoResources.getAnimation(
                "video_static_recommend_enter_anim");
        animation.setRepeatCount(0);
        return animation;
    }

    private Animation getExitAnimation() {
        Animation animation = VideoResources.getAnimation(
                "video_static_recommend_exit_anim");
        animation.setRepeatCount(0);
        return animation;
    }

    @Override
    protected void doDismiss() {
        super.doDismiss();
        // Runs after the base dismiss so the web view proxy is released once the dialog itself is
        // gone.
        destroyProxy();
    }
}
