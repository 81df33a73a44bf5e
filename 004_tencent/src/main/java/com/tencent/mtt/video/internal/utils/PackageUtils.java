/*
 * Detects the package named in QB_PACKAGE and its version, and builds and fires intents that hand
 * URLs or videos to it or to any video viewer. Version checks go through getInstalledPKGInfo and
 * compare versionCode with a threshold, reading absence as false or -1. openUrlInQb builds a
 * comma-separated launch string, while getExcuteIntent and openUrlByQb choose between a
 * download-report intent and a plain VIEW intent. The only mutable shared state is the cached
 * process name.
 */
package com.tencent.mtt.video.internal.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.IntentUtils;
import com.evlabex.tencent.common.utils.MttLoader;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.tbs.common.baseinfo.TbsBaseModuleShell;
import com.tencent.tbs.common.utils.TBSIntentUtils;

import java.net.URLEncoder;

public class PackageUtils {
	public static final String QB_PACKAGE = "com.tencent.mtt";
	
	/**
	 * Prefix of the launch string; each PARAMS constant below starts with a comma and is appended
	 * after it together with its value.
	 */
	public static final String QQBROWSER_SCHEME = "mttbrowser://url=";
	public static final String QQBROWSER_PARAMS_PD = ",product=";
	public static final String QQBROWSER_PARAMS_PACKAGENAME = ",packagename=";
	public static final String QQBROWSER_PARAMS_DOWNLOADURL = ",downloadurl=";
	public static final String QQBROWSER_PARAMS_DOWNLOADFILENAME = ",downloadfilename=";
	public static final String QQBROWSER_PARAMS_DOWNLOADCOOKIE = ",downloadcookie=";
	public static final String QQBROWSER_PARAMS_DOWNLOADMINE = ",downloadmimetype=";
	public static final String QQBROWSER_PARAMS_FORCE_DOWNLOAD = ",forcedownload=";
	public static final String QQBROWSER_PARAMS_FROME = ",from=";
	public static final String QQBROWSER_PARAMS_ENCODE =  ",encoded=1";
	public static final String QQBROWSER_PARAMS_VERSION =  ",version=";
	
	private static String sCurrentProcessName = null;

	private static final int VERSION_601 = 601000;
	
	public static PackageInfo getInstalledPKGInfo(String pkgName, Context ctx,
		int flags) {
		// Null covers three cases: no context, an empty name, or any lookup failure such as the
		// package not being installed.
		if (ctx == null || TextUtils.isEmpty(pkgName)) {
			return null;
		}
		PackageInfo pkgInfo = null;
		PackageManager pkgManager = ctx.getPackageManager();
		try {
			pkgInfo = pkgManager.getPackageInfo(pkgName, flags);
		} catch (Exception e) {
		}

		return pkgInfo;
	}
	
	
	public static boolean openByThirdVideoApp(Context ctx, String url) {
		if (ctx == null)
			return false;
		try {
			Context appContext = ctx.getApplicationContext();
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        // The activity is started from the application context, which Android allows only with
	        // FLAG_ACTIVITY_NEW_TASK.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setDataAndType(Uri.parse(url), "video/*");
	        appContext.startActivity(intent);
		} catch(Throwable e) {
			return false;
		}
		return true;
	}
	
	public static boolean isWeiXinHost(Context ctx) {
		return TextUtils.equals(VideoManager.getInstance().getApplicationContext().getPackageName(),
				"com.tencent.mm");
	}
	
	public static boolean isQQHost() {
		return TextUtils.equals(VideoManager.getInstance().getApplicationContext().getPackageName(),
				"com.tencent.mobileqq");
	}

    public static Context getPackageContext(Context appContext, String thePackage) {
        Context theContext = null;
        try {
        	// Returns null when the package is missing (silently) or on any other error (logged).
        	theContext = appContext.createPackageContext(thePackage, Context.CONTEXT_IGNORE_SECURITY);
        } catch  (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return theContext;

    }
	
	public static boolean isQbAppInstalled(Context ctx) {
		PackageInfo pkgInfo = getInstalledPKGInfo(QB_PACKAGE, ctx,
				PackageManager.GET_META_DATA);
		if (pkgInfo != null) {
			// Same pattern as the two checks below, differing only in the minimum versionCode;
			// isSpecificQbInstalled takes that minimum as a parameter.
			return pkgInfo.versionCode >=  541100;
		}
		return false;
	}
	
	public static boolean isQb6_4_Installed(Context ctx) {
    	PackageInfo pkgInfo = getInstalledPKGInfo(QB_PACKAGE, ctx,
    		PackageManager.GET_META_DATA);
    	if (pkgInfo != null) {
    		return pkgInfo.versionCode >= 640000;
    	}
    	return false;
    }
	
	 public static boolean isSpecificQbInstalled(Context ctx, int supportedVersion) {
	    	PackageInfo pkgInfo = getInstalledPKGInfo(QB_PACKAGE, ctx,
	    		PackageManager.GET_META_DATA);
	    	if (pkgInfo != null) {
	    		return pkgInfo.versionCode >= supportedVersion;
	    	}
	    	return false;
	    }
	
	public static String getCurrentProcessName() {
		// Recomputed while the cached value is null or empty, so a failed lookup is retried on the
		// next call.
		if (TextUtils.isEmpty(sCurrentProcessName)) {
			sCurrentProcessName = IntentUtils.getCurProcessName(VideoManager.getInstance().getApplicationContext());
		}
		return sCurrentProcessName;
	}
	public static boolean isEncode(Context ctx) {
		PackageManager packageManager = ctx.getPackageManager();
		if(packageManager != null){
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(
						QB_PACKAGE, 0);
				if (packageInfo != null
						&& packageInfo.versionCode > VERSION_601){
					return true;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	public static boolean openUrlInQb(Context ctx, String url, String from,
			Bundle extraBundle) {
		try {
			boolean needEncode = isEncode(ctx);
			String encodeUrl = needEncode ?  URLEncoder.encode(url,"UTF-8"): url;
			String encodeFlag = needEncode ?  QQBROWSER_PARAMS_ENCODE: "";
			StringBuilder mttUrlBuidler = new StringBuilder();
			mttUrlBuidler.append(QQBROWSER_SCHEME).append(encodeUrl)
					.append(QQBROWSER_PARAMS_PD).append("TBS")
					.append(QQBROWSER_PARAMS_PACKAGENAME)
					.append(ctx.getPackageName())
					.append(QQBROWSER_PARAMS_FROME)
					.append(from)
					.append(QQBROWSER_PARAMS_VERSION)
					.append(TbsBaseModuleShell.getTesVersionName())
					.append(encodeFlag);

			Intent intent = MttLoader.getIntent(ctx, mttUrlBuidler.toString());
			if (intent != null) {
				if(extraBundle != null){
					intent.putExtras(extraBundle);
				}
				ctx.startActivity(intent);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static Intent getExcuteIntent(String url, String mimeType, String videoTitle, Context applicationContext,
			String posId) {
		Intent intent = null;
		String mPackName = applicationContext.getPackageName();
		// Only posId "3001" takes the download-report path; any other posId goes straight to the
		// plain VIEW intent.
		if (TextUtils.equals(posId, "3001")) {
            if (mimeType == null) {
                mimeType = "";
            }
            if(videoTitle == null){
            	videoTitle = "";
            }
            if(!TextUtils.isEmpty(mimeType)){
            	// Example: mimeType "mpegts" with title "clip" gives
            	// "application/vnd.apple.mpegurl" and "clip.m3u8"; any other non-empty type
            	// becomes "video/mp4" with ".mp4"; a null or empty type is passed as "" and the
            	// title gets no suffix.
            	if(mimeType.startsWith("mpegts")){
            		mimeType = "application/vnd.apple.mpegurl";
            		if(!TextUtils.isEmpty(videoTitle)){
                		videoTitle +=".m3u8";
                	}
            	}else{
            		mimeType = "video/mp4";
            		if (!TextUtils.isEmpty(videoTitle)) {
            			videoTitle +=".mp4";
            		}
            	}
            	
            }
            intent = TBSIntentUtils.getOpenUrlAndDownloadInQQBrowserWithReport(applicationContext, true, "qb://home", url, "", videoTitle, mimeType,
                    "videoProduct", mPackName, posId, "downloadvideo");
        }
		// Also reached when the report helper returns null for posId 3001; loginType becomes 24
		// when the host package is com.tencent.mm, 13 when it is com.tencent.mobileqq, and -1
		// otherwise.
		if(intent == null) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			//设置启动qb后，该wnd的loginType
			intent.putExtra("loginType", isWeiXinHost(applicationContext) ?
		               24 :
						   (isQQHost() ? 13 : -1));
			intent.putExtra("ChannelID", mPackName);
		    intent.putExtra("PosID", posId);
		}
		return intent;
	}
	

	public static boolean openUrlByQb(String url, String mimeType, String videoTitle, Context applicationContext, String posId) {
		// Returns false only if both attempts fail: first the intent as built, then a rebuilt copy
		// restricted to QB_PACKAGE through setPackage.
		boolean result = true;
		try {
			Intent intent = getExcuteIntent(url, mimeType, videoTitle,applicationContext,posId);
            applicationContext.startActivity(intent);
        } catch (Exception e) {
			try {
				// The intent is rebuilt rather than reused; if building it threw the first time,
				// it throws again here and the result is false.
				Intent intent = getExcuteIntent(url, mimeType, videoTitle,applicationContext,posId);
				intent.setPackage(QB_PACKAGE);
				applicationContext.startActivity(intent);
			} catch (Exception e2) {
				result = false;
			}
		}
		return result;
	}
	
	public static void openUrlInQbWithoutActivity(String url,
			Context applicationContext) {
		// There is no try block, so if no activity matches, the exception reaches the caller.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage(QB_PACKAGE);
		intent.setData(Uri.parse(url));
		applicationContext.startActivity(intent);
	}
	
	public static int getQbVersion(Context ctx) {
	    PackageInfo pkgInfo = getInstalledPKGInfo(QB_PACKAGE, ctx, PackageManager.GET_META_DATA);

		return pkgInfo != null ? pkgInfo.versionCode : -1;
	}

	
}
