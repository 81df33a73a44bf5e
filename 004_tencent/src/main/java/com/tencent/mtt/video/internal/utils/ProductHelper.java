/*
 * Shows two confirmation dialogs around downloads, one asking whether to proceed on a non-Wi-Fi
 * network and one asking whether to cancel. Each display and each button press records a
 * statistics key. Callers pass Runnables that run only from button or cancel callbacks, so their
 * work happens later on the UI thread, not inside these methods. getStatSubKey turns the type
 * argument into a key suffix, and nothing is shown unless the context is an Activity that is not
 * finishing.
 */
package com.tencent.mtt.video.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.tbs.common.ui.dialog.TBSDefaultDialogBuilder;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.TBSDialog;

/**
 * 存放一些与产品策略相关的内容
 */
public class ProductHelper {

	private static final String TAG = "ProductHelper";

	public static void showNetworkDialog(Context ctx, final Runnable action, final int type) {
		// A non-Activity context returns without a dialog, so action never runs.
		if(!(ctx instanceof Activity)) {
			return;
		}
		
		TBSDefaultDialogBuilder builder = new TBSDefaultDialogBuilder(ctx);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
				TBSStatManager.getInstance().userBehaviorStatistics("AWTSP017");
			}
		});
		builder.setMessage("当前网络为非Wi-Fi环境，是否继续使用手机流量下载？");
		
		builder.setNegativeButton(VideoResources.getText("video_cancel")+"", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TBSStatManager.getInstance().userBehaviorStatistics("AWTSP017");
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TBSStatManager.getInstance().userBehaviorStatistics("AWTSP016");
				TBSStatManager.getInstance().userBehaviorStatistics("AWTSP022" + getStatSubKey(type));

				LogUtils.d(TAG, "Bubble BuryingPoint: AWTSP016");
				LogUtils.d(TAG, "Bubble BuryingPoint: AWTSP022" + getStatSubKey(type));
				action.run();
			}
		});

		TBSDialog dlg = builder.create();
		// The display statistics are recorded only when the dialog is actually shown.
		if(!((Activity)ctx).isFinishing()){
			dlg.show();
			TBSStatManager.getInstance().userBehaviorStatistics("AWTSP015");
			TBSStatManager.getInstance().userBehaviorStatistics("AWTSP021"+getStatSubKey(type));
		}

	}
	

	//type:触发控件类型
	public static boolean canDownloadQbDirectly(final Context ctx, final int type,
			final Runnable action) {
		boolean canDownload = true;
		// On Wi-Fi this returns true and does not run action, so the caller proceeds itself.
		// Otherwise it returns false, and action runs only if the user presses the positive
		// button; this cannot happen when ctx is not a showable Activity.
		if (!VideoNetworkStatus.getInstance().isWifiMode()) {
			showNetworkDialog(ctx, action, type);
			canDownload = false;
		} 
		return canDownload;
	}

	public static void showCancelDownloadDialog(final Context ctx, final Runnable action, final Runnable reAction, final int type){
		if(!(ctx instanceof Activity)) {
			return;
		}
		TBSDefaultDialogBuilder builder = new TBSDefaultDialogBuilder(ctx);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				TBSStatManager.getInstance().userBehaviorStatistics("AWTSP020");
				TBSStatManager.getInstance().userBehaviorStatistics("AWTSP024" + getStatSubKey(type));

				// Both back-out paths, cancel and the negative button, run reAction with identical
				// statistics; only the positive button runs action.
				reAction.run();
			}
		});
		builder.setMessage("是否取消下载？");
		
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TBSStatManager.getInstance().userBehaviorStatistics("AWTSP020");
				TBSStatManager.getInstance().userBehaviorStatistics("AWTSP024" + getStatSubKey(type));

				reAction.run();
				dialog.dismiss();
			}
		});
		
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TBSStatManager.getInstance().userBehaviorStatistics("AWTSP019");

				action.run();
			}
		});

		TBSDialog dlg = builder.create();
		if(!((Activity)ctx).isFinishing()){
			dlg.show();
			TBSStatManager.getInstance().userBehaviorStatistics("AWTSP018");

			TBSStatManager.getInstance().userBehaviorStatistics("AWTSP023" + getStatSubKey(type));

			LogUtils.d(TAG, "Bubble BuryingPoint: AWTSP023" + getStatSubKey(type));
		}
	}

	public static String getStatSubKey(int type){
		// Example: type 19 or 20 gives "_2", so AWTSP022 becomes AWTSP022_2; 4 gives "_3", 5 gives
		// "_4", and 17 or any unlisted type gives "_1".
		switch (type){
			case 17:
				return  "_1";
			case 19:
				return  "_2";
			case 20:
				return  "_2";
			case 4:
				return "_3";
			case 5:
				return "_4";
		}
		return "_1";
	}
}
