/*
 * Drives the bottom download strip of a VideoMediaControllerView from player events. Entering full
 * screen shows and refreshes the strip, and other screen modes hide it. Panel show, hide, lock and
 * unlock each refresh it. A click asks the QBDownloadButtonManager singleton to start a download.
 * All state lives in the root view; this class only forwards calls.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.download.QBDownloadButtonManager;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerView;

public class VideoBottomDownloadViewController {

    private VideoMediaControllerView mRootView;
    private H5VideoMediaController mMediaController;

    VideoBottomDownloadViewController(H5VideoMediaController mediaController, VideoMediaControllerView rootView) {
        mMediaController = mediaController;
        mRootView = rootView;
    }

    public void onScreenModeChanged(int oldScreenMode, int newScreenMode) {

        if (H5VideoPlayer.isFullScreen(newScreenMode)) {
            mRootView.showBottomDownloadView(false);
            mRootView.updateBottomDownloadView();
        } else {
            mRootView.hideBottomDownloadView();
        }
    }

    /**
     * Passes null and true to requestDownload and ignores any result.
     */
    void onBottomDownloadViewClicked() {
        QBDownloadButtonManager.getInstance().requestDownload(null, true);
    }

    /**
     * True hides the whole root view with GONE; false hides only the download strip and leaves the
     * root's visibility untouched.
     */
    public void hideView(boolean hideRootView) {
        if (hideRootView) {
            mRootView.setVisibility(View.GONE);
        } else {
            mRootView.hideBottomDownloadView();
        }
    }

    public void setBottomDownloadViewUseNewStyle(boolean newStyle){
        mRootView.setBottomDownloadViewUseNewStyle(newStyle);
    }

    public void setBottomDownloadViewOpenUrlAfterInstalled(Bundle data, boolean needOpenQB){
        mRootView.setBottomDownloadViewOpenUrlAfterInstalled(data, needOpenQB);
    }

    public void resetBottomDownloadViewDataAfterInstalled(){
        mRootView.resetBottomDownloadViewDataAfterInstalled();
    }

    public void showView() {
        mRootView.showBottomDownloadView(true);
        mRootView.setVisibility(View.VISIBLE);
    }

    public void onPanelHide(){
        mRootView.updateBottomDownloadView();
    }

    public void onPanelShow(){
        // The root may have been set to GONE by hideView(true), so it is made visible before the
        // strip is shown.
        if (mRootView.getVisibility() != View.VISIBLE){
            mRootView.setVisibility(View.VISIBLE);
        }
        mRootView.showBottomDownloadView(true);
        mRootView.updateBottomDownloadView();
    }

    public void onPanelLock(){
        mRootView.updateBottomDownloadView();
    }

    public void onPanelUnLock(){
        mRootView.updateBottomDownloadView();
    }
}
