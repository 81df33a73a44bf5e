/*
 * Shows at most one pop-up advertisement dialog over the video player at a time, choosing between
 * competing providers by the ordinal of their ad type. reqShowAdv records the winning provider and
 * builds a fresh dialog for it. reqHideAdv and isAdvShowing act only for the provider currently
 * recorded, and orientation changes are passed to a visible dialog.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;

import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;
import com.tencent.mtt.video.internal.player.ui.floatelement.VideoPopAdvDialog;
import com.tencent.tbs.video.browser.export.player.ui.IPopAdvController;
import com.tencent.tbs.video.browser.export.player.ui.IPopAdvProvider;

public class VideoPopAdvController implements IPopAdvController {
    private IH5VideoMediaControllerInter mMediaController;
    /**
     * The provider that last won reqShowAdv. It is compared by identity and cleared only by
     * reqHideAdv with that same provider.
     */
    private IPopAdvProvider mCurrentAdvProvider;
    VideoPopAdvDialog mVideoPopAdvDialog = null;

    public VideoPopAdvController(IH5VideoMediaControllerInter controller,Context context) {
        mMediaController = controller;
    }

    @Override
    public void reqShowAdv(IPopAdvProvider advProvider) {
        // A provider with no type is dropped. A null provider skips both checks and becomes the
        // current one.
        if (advProvider != null && advProvider.getAdvType() == null) {
            return;
        }
        // The lower ordinal loses: if the current type has ordinal 2, a request with ordinal 1 is
        // ignored, while ordinal 2 or 3 replaces the current provider.
        if (mCurrentAdvProvider != null && advProvider != null
                && advProvider.getAdvType().ordinal() < mCurrentAdvProvider.getAdvType()
                .ordinal()) {
            return;
        }

        mCurrentAdvProvider = advProvider;

        if (mVideoPopAdvDialog != null && mVideoPopAdvDialog.isShowing()) {
            mVideoPopAdvDialog.dismiss();
        }
        // If no activity context is available, the provider is still recorded but nothing is
        // shown.
        Context activity = mMediaController.getActivityContext();
        if (activity != null) {
            mVideoPopAdvDialog = new VideoPopAdvDialog(mMediaController,activity);
            mVideoPopAdvDialog.showAdv(mCurrentAdvProvider);
        }
    }

    @Override
    public void reqHideAdv(IPopAdvProvider advProvider) {
        if (mVideoPopAdvDialog != null && mVideoPopAdvDialog.isShowing() && mCurrentAdvProvider == advProvider) {
            mVideoPopAdvDialog.dismiss();
        }
        if (mCurrentAdvProvider == advProvider) {
            mCurrentAdvProvider = null;
        }
    }

    @Override
    public boolean isAdvShowing(IPopAdvProvider advProvider) {
        return mCurrentAdvProvider == advProvider && mVideoPopAdvDialog != null && mVideoPopAdvDialog.isShowing();
    }

    @Override
    public void onOrientationChanged() {
        if (mVideoPopAdvDialog != null && mVideoPopAdvDialog.isShowing()) {
            mVideoPopAdvDialog.onOrientationChanged();
        }
    }
}
