/*
 * Static holder for the caller's application context, an X5 core host context and a TES version
 * string. Setting the caller context also looks up the host app's package name and version code
 * and passes them to TesQBInfoUtils.
 */
package com.tencent.mtt.miniqb.basemodule.baseinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.basemodule.utils.TesQBInfoUtils;

public class MiniqbContextHolder
{

	private static Context sCallerContext = null;

	private static Context sX5CoreHostAppContext = null;
	public static boolean sServiceMode=false;
	public static String UIN = "Thisisqq";

	/**
	 * Stays "0" until setTesVersion is called.
	 */
	public static String sTesVersion = "0";

	public static void setContext(Context context)
	{
		setCallerContext(context);
	}

	public static Context getContext()
	{
		return sCallerContext;
	}

	public static void setCallerContext(Context context)
	{
		// Keeps the application context, not the context passed in. A null argument throws here,
		// before anything else is stored.
		sCallerContext = context.getApplicationContext();

		try{
			ApplicationInfo appInfo = sCallerContext.getApplicationInfo();
			// If the package lookup fails, the context stays set but no package info is passed on.
			PackageInfo packageInfo = sCallerContext.getPackageManager().getPackageInfo(appInfo.packageName, 0);
			String packageName = appInfo.packageName;
			String versionCode = Integer.toString(packageInfo.versionCode);
			TesQBInfoUtils.setParentPackageInfo(packageName, versionCode);

			LogUtils.d("context", "package name = " + packageName);
			LogUtils.d("context", "package version = " + versionCode);


		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
	}

	public static Context getCallerContext()
	{

		return sCallerContext;
	}

	public static void setX5CoreHostAppContext(Context x5CoreHostAppContext)
	{

		// Stored as given, with no conversion to an application context.
		sX5CoreHostAppContext = x5CoreHostAppContext;
	}

	public static Context getX5CoreHostAppContext()
	{
		return sX5CoreHostAppContext;
	}

	public static void setTesVersion(String tesVersion)
	{
		sTesVersion = tesVersion;
	}

	public static String getTesVersion()
	{
		return sTesVersion;
	}

}
