/*
 * Drives a download dialog that appears over the fullscreen player. onDownloadClicked stores the
 * ability type, registers this object with the operation controller as a dialog listener, then
 * tries to show. Showing requires the recommend flag, fullscreen mode and the active state, and
 * builds the dialog lazily with this object as its dismiss listener. Back key, completion,
 * deactivation, panel hide, dismissal and destory all end in destroyDialog, which restores gesture
 * seeking and drops the dialog so the next show builds a new one.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.DialogInterface;
import android.util.Log;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.floatelement.DownloadNativeDialogForUG;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;

public class VideoDownloadDialogController implements DialogInterface.OnDismissListener, DialogListener{
	public static final String TAG = "VideoDownloadRecommendController";
	
	private int mScreenMode;
	
	/**
	 * Only set here in this class; showDialog needs it true, along with mIsActive and the
	 * fullscreen check.
	 */
	private boolean mShouldShowDownloadRecommend = true;
	
	/**
	 * Starts false, so nothing can show until onActive; onDeactive clears it again.
	 */
	private boolean mIsActive = false;
	
	/**
	 * Created by createDialogIfNeeded and set back to null by destroyDialog.
	 */
	private DownloadNativeDialogForUG mDialog = null;
	
	private H5VideoMediaController mMediaControllerInstance = null;
	
	private H5VideoProductOperationController mOptController;
	
	private boolean mIsDestroyed = false;
	
	/**
	 * Passed to the dialog constructor, so a new type only reaches a dialog built after it is set;
	 * 17 also selects the openQB branch in showDialog.
	 */
	private int mAbilityType = 17;
	
	public VideoDownloadDialogController(H5VideoMediaController mediaControllerInstance, H5VideoProductOperationController h5VideoProductOperationController){
		mMediaControllerInstance = mediaControllerInstance;
		mOptController = h5VideoProductOperationController;
	}
	
	void onDownloadClicked(int AbilityType){
		mAbilityType = AbilityType;
		requestShowDialog();
	}
	
	private void requestShowDialog(){
		// Registration comes before the show attempt and is undone only by destory.
		mOptController.addDialogListener(this);
		showDialog();
	}
	
	/**
	 * Returns true when the dialog was either handed to openQB or shown, and false when the gate
	 * fails or no dialog exists.
	 */
	private boolean showDialog(){
		if(shouldShowDialog())
		{
			createDialogIfNeeded();
			// With the package check true and type 17, the dialog is built but never shown;
			// gesture seeking and auto-hide are left as they were.
			if(PackageUtils.isQbAppInstalled(VideoManager.getInstance().getApplicationContext()) && 17 == mAbilityType)
			{
				mDialog.openQB();
				return true;
			}
			if(mDialog != null){
				// Gesture seeking stays off while the dialog is up; destroyDialog turns it back
				// on.
				mMediaControllerInstance.setGestureChangePlayPositionEnable(false);
				mDialog.updateDialog();
				mDialog.show();
				LogUtils.printCostTime("DownloadDialog", "showDialog", "showDialog");
				Log.d("DialogCostTime", "DownloadDialog showDialog");
				// Keeps the player controls visible under the dialog; onDismiss restarts auto-hide
				// unless the video has completed.
				mMediaControllerInstance.stopAutoHide();
				mDialog.updateDialogAttributes();
				
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT172" + CommonUtils.convertScreenMode(mMediaControllerInstance.getPlayerScreenMode()));
				LogUtils.d("Bubble", "BuryingPoint " + "ADNT172" + CommonUtils.convertScreenMode(mMediaControllerInstance.getPlayerScreenMode()));
				// The open countdown starts only under this package check, and onDismiss cancels
				// it under the same check.
				if(PackageUtils.isQbAppInstalled(VideoManager.getInstance().getApplicationContext()))
				{
					mDialog.countingOpenQB();
					TBSStatManager.getInstance().userBehaviorStatistics("ADNT194" + CommonUtils.convertScreenMode(mMediaControllerInstance.getPlayerScreenMode()));
					LogUtils.d("Bubble", "BuryingPoint " + "ADNT194" + CommonUtils.convertScreenMode(mMediaControllerInstance.getPlayerScreenMode()));
				}
				else
				{
					TBSStatManager.getInstance().userBehaviorStatistics("ADNT193" + CommonUtils.convertScreenMode(mMediaControllerInstance.getPlayerScreenMode()));
					LogUtils.d("Bubble", "BuryingPoint " + "ADNT193" + CommonUtils.convertScreenMode(mMediaControllerInstance.getPlayerScreenMode()));
				}
				return true;
			}
		}
		return false;
	}
	
	private void createDialogIfNeeded(){
		if(mDialog == null){
			mDialog = new DownloadNativeDialogForUG(mMediaControllerInstance,mOptController,mMediaControllerInstance.getActivityContext(),mAbilityType);
			// Dismissal of the dialog calls back into onDismiss on this object.
			mDialog.setOnDismissListener(this);
		}
	}
	
	private boolean shouldShowDialog(){
		if(mShouldShowDownloadRecommend
		&& mMediaControllerInstance.isFullscreen()
		&&  mIsActive
		){
			return true;
		}else{
			return false;
		}
	}

	public void resetParams() {
		
	}
	
	/**
	 * Setting mDialog to null makes repeated calls do nothing and forces a fresh dialog on the
	 * next show.
	 */
	private void destroyDialog(){
		if(mDialog != null){
			if(mDialog.isShowing()){
				mDialog.dismiss();
			}		
			mMediaControllerInstance.setGestureChangePlayPositionEnable(true);
			mDialog.destroy();
			mDialog = null;
		}
	}
	
	void onKeyBack(){
		destroyDialog();
	}
	
	public void shouldOverrideUrlLoading(IVideoWebViewProxy view, String url) {
	}

	public void onScreenModeChanged(int screenMode, int newSceenMode) {
		mScreenMode = newSceenMode;
		if(H5VideoPlayer.isFullScreen(screenMode) && !H5VideoPlayer.isFullScreen(newSceenMode))
			{
		}
	}

	public int getAbilityType() {
		return 17;
	}

	public void onConfirationChanged(int newConfig) {
		// Configuration changes reach the dialog only in fullscreen.
		if(mDialog != null && mMediaControllerInstance.isFullscreen()){
			mDialog.onConfirationChanged(newConfig);
		}
	}

	/**
	 * Cancels any open countdown, records the close statistic, tears the dialog down and restarts
	 * auto-hide unless playback has completed.
	 */
	public void onDismiss(DialogInterface dialog) {
		if(PackageUtils.isQbAppInstalled(mMediaControllerInstance.getApplicationContext()) && null != mDialog)
		{
			mDialog.cancelCountingOpenQB();
		}
		TBSStatManager.getInstance().userBehaviorStatistics("ADNT173" + CommonUtils.convertScreenMode(mMediaControllerInstance.getPlayerScreenMode()));
		LogUtils.d("Bubble", "BuryingPoint " + "ADNT173");
		destroyDialog();
		if(!mMediaControllerInstance.isVideoCompletion()){
			mMediaControllerInstance.startAutoHide();
		}
	}

	public void onCompletion() {
		destroyDialog();
	}

	public void onActive() {
		mIsActive = true;
	}
	
	public void onDeactive(){
		mIsActive = false;
		// Only a showing dialog is torn down, so one built for openQB but never shown stays in
		// place.
		if(mDialog != null && mDialog.isShowing())
		{
			destroyDialog();
		}
	}
	
	/**
	 * Tears down the dialog and unregisters this listener, undoing the registration made in
	 * requestShowDialog.
	 */
	public void destory() {
		mIsDestroyed = true;	
		destroyDialog();
		mOptController.removeDialogListener(this);
	}

	public void onPanelHide() {
		// The dialog survives a panel hide while isToInstalling reports true.
		if(mDialog != null && !mDialog.isToInstalling() )
		{
			destroyDialog();
		}
	}
}
