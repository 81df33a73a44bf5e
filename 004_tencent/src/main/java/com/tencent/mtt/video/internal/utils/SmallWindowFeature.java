/*
 * Decides whether floating small windows may be used, based on device model, SDK level, installed
 * package version and overlay permission.
 */
package com.tencent.mtt.video.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evlabex.tencent.common.utils.LogUtils;

public class SmallWindowFeature {
	
	public static boolean isSupportMoveOut = true;
	

	static {
		LogUtils.d("DeviceModel", Build.MODEL);
		// Runs once at class load; the lowercase model is searched for one fixed model string, and
		// a match clears isSupportMoveOut.
		final String deviceModel = Build.MODEL.trim().toLowerCase();

		if (deviceModel != null &&
				deviceModel.toLowerCase().contains("htc incredible s")) {
			isSupportMoveOut = false;
		}
	}


	public static boolean isDisableDeskLiteWnd(Context context) {
		return !DeviceUtils.isAlertWindowOpen(context);
	}

	public static boolean isQbDisableDeskLiteWnd(Context context) {
		// SDK 19 or newer with the 6.4+ package returns false before any permission check.
		// Otherwise, when DeviceUtils.isHuaweiEMUI() is true the result is true, and in every
		// other case the overlay check uses that package's context.
		if (DeviceUtils.getSdkVersion() >= 19
				&& PackageUtils.isQb6_4_Installed(context)) {
			return false;
		}
		
		else if (!DeviceUtils.isHuaweiEMUI()) {
			return !DeviceUtils.isAlertWindowOpen(PackageUtils.getPackageContext(context, PackageUtils.QB_PACKAGE));
		}
		return true;
	}

	public static boolean mHasCheckAlertPermission = false;
	public static boolean mHasAlertPermission = true;
	public static boolean hasAlertWndPermission(Context ctx) {
		if(mHasCheckAlertPermission) {
			return mHasAlertPermission;
		}
		// If the check throws, mHasCheckAlertPermission stays false, so the next call retries, and
		// this call returns the current mHasAlertPermission, which is true if it was never set.
		try {
		Context appContext = ctx.getApplicationContext();
		PackageManager pm = appContext.getPackageManager();
		mHasAlertPermission = pm.checkPermission("android.permission.SYSTEM_ALERT_WINDOW", appContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		mHasCheckAlertPermission = true;
		}catch(Throwable e) {
			
		}
		
		return mHasAlertPermission;
	}

}
