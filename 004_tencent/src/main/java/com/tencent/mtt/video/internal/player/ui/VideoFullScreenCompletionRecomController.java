/*
 * Fullscreen variant of the completion recommendation controller, supplying the hooks its parent
 * uses. It reports the PLAYER_STOP type and allows a request only in fullscreen. It allows display
 * only after completion, once the recommendation has loaded and the stop flag is set. Any screen
 * change into or out of a non-fullscreen mode resets a showing recommendation, and statistics
 * hooks record shows and open-url clicks.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

public class VideoFullScreenCompletionRecomController extends VideoCompletionRecomController implements View.OnClickListener {
	/**
	 * Holds the latest screen mode so statDlgShowTimes can suffix its event code with it.
	 */
	private int mScreenMode;
	public VideoFullScreenCompletionRecomController(H5VideoMediaController mediaControllerInstance, Context context, H5VideoProductOperationController h5VideoProductOperationController)
	{
		super(mediaControllerInstance,context,h5VideoProductOperationController);
	}
	
	protected String getRecommandtype()
	{
		return "PLAYER_STOP";
	}
	
	protected boolean shouldShowRecommDlg()
	{
		// All four must hold: stop flag set, playback completed, recommendation loaded and still
		// fullscreen.
		return mShouldStopBeShown && mMediaControllerInstance.getIsCompletioned() && mIsCompletionRecommLoaded && mMediaControllerInstance.isFullscreen();
	}
	
	protected boolean shouldReqShowRecommand()
	{
		return mMediaControllerInstance.isFullscreen();
	}
	
	public void onScreenModeChanged(int screenMode, int newSceenMode) {
		mScreenMode = newSceenMode;
		// Resets when either the old or the new mode is not fullscreen, e.g. fullscreen to inline;
		// a fullscreen-to-fullscreen change keeps the dialog.
		if((!H5VideoPlayer.isFullScreen(screenMode) || !H5VideoPlayer.isFullScreen(newSceenMode))
		&& isRecommandShowing()
		){
			resetInternal();
		}
	}
	
	public void onConfirationChanged(int newConfig) {
		// Neither the dialog nor the parent sees the change unless a dialog exists and the player
		// is fullscreen.
		if(mDialog != null && mMediaControllerInstance.isFullscreen())
		{
			mDialog.onConfirationChanged(newConfig);
			super.onConfirationChanged(newConfig);
		}
	}

	public void onWebDownloadClick(){
		TBSStatManager.getInstance().userBehaviorStatistics("ABNP9");
	}
	
	protected void statOpenUrlClickUb()
	{
		// SDK mode records its own event codes, plus one more when the screen mode equals 104.
		if(mMediaControllerInstance.isSdkMode()){
			TBSStatManager.getInstance().userBehaviorStatistics("ABNP9");
			if (mMediaControllerInstance.getPlayerScreenMode()==104) {
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT84");
			}
		}else{
			
			TBSStatManager.getInstance().userBehaviorStatistics("ABHP9");
		}
	}

	public int getAbilityType() {
		return 4;
	}

	@Override
	protected void statDlgShowTimes() {
		if (mMediaControllerInstance.isSdkMode()){
			// The start time is recorded only in SDK mode.
			mStartShowTime = SystemClock.uptimeMillis();
			TBSStatManager.getInstance().userBehaviorStatistics("ABNP7");
			if (mMediaControllerInstance.getPlayerScreenMode()==104) {
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT83");
			}
			TBSStatManager.getInstance().userBehaviorStatistics("ADNT139" + CommonUtils.convertScreenMode(mScreenMode));
		}else{
			TBSStatManager.getInstance().userBehaviorStatistics("ABHP7");
		}
	}
	
	protected void updateDlgSize() {
		// Does nothing before a dialog exists.
		if(null != mDialog){
			mDialog.updateDialogSize();
		}	
	}
}
