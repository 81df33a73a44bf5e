/*
 * Sets up crash reporting once per process through the Bugly crash SDK, pointing it at a native
 * library under a caller-given directory and tagging reports with the TBS SDK and core versions.
 * When a crash is handled, the callback asks the TBS WebView class, by reflection, for an extra
 * message and attaches it under one map key. The class also forwards caught exceptions and offers
 * a reflective static-call helper.
 */
package com.tencent.smtt.tbs.bugly;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.tbscore.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class TBSBuglyManager {
	private static String TAG = "TBSBuglyManager";
	private static final String AppId = "YOUR_BUGLY_APP_ID";
	private static boolean mIsInitRQD = false;
	private static Context mContext = null;
	
	public synchronized static void initBugly(Context context, String mSoPath, String tbsSDKVersion, String tbsCoreVersion){
		if (mIsInitRQD){
			return;
		}
		// The flag is set before the context check and the try block, so a call that returns early
		// or fails still makes every later call return at once.
		mIsInitRQD = true;
		
		if (mContext == null) {
			if (context == null) {
				Log.i(TAG, "initBugly context is null");
				return;
			}
			mContext = context.getApplicationContext();
		}
		Log.i(TAG, "initBugly start... mSoPath = " + mSoPath);
		try {
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mContext);
			// For example, a directory of "/data/lib" gives "/data/lib/libBugly-tbscore.so".
			strategy.setLibBuglySOFilePath(mSoPath + File.separator + "libBugly-tbscore.so");
			strategy.setBuglyLogUpload(false);
			strategy.setEnableUserInfo(false);
			strategy.setRecordUserInfoOnceADay(true);
	            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

				@Override
				public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType,
						String errorType, String errorMessage,
						String errorStack) {
					// Returning null attaches no extra binary data to the report.
					return null;
				}
				@Override
				public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
						String errorMessage, String errorStack) {
					String mCrashExtraInfo = "";                        
				    try{
				         // If the class or method is missing, or the result is not a String, the
				         // message stays empty, so the map still gets "extraMessage" with "".
				         Object ret = invokeStatic(Class.forName("com.tencent.smtt.sdk.WebView"), "getCrashExtraMessage",
				                           new Class<?>[]{ Context.class }, new Object[]{ mContext });
				         if (ret instanceof String)
				              mCrashExtraInfo = (String)ret;    
				    } catch (Throwable tr) {
						Log.i(TAG, "onCrashHandleStart extraMsg = "
								+ mCrashExtraInfo);
				    }
					Log.i(TAG, "onCrashHandleStart extraMsg = " + mCrashExtraInfo);
					HashMap<String, String> extraMsg = new HashMap<String, String>();
					extraMsg.put("extraMessage", mCrashExtraInfo);

					return extraMsg;
				}
			});
			// The core version comes first, so core "43903" and SDK "3.6" give "43903.3.6".
			CrashReport.setSdkExtraData(mContext, AppId, tbsCoreVersion + "." + tbsSDKVersion);
			CrashReport.setSdkExtraData(mContext, "YOUR_BUGLY_CORE_APP_ID", tbsCoreVersion);
			CrashReport.initCrashReport(mContext, AppId, false, strategy);
		} catch (Throwable tr) {
			Log.e(TAG, "initBugly failed:" + Log.getStackTraceString(tr));
			return;
		} 
		Log.i(TAG, "initBugly finish");
	}
	
	public static void postCathcedException(Throwable throwable) {
		CrashReport.postCatchedException(throwable);
	}
	
	public static Object invokeStatic(Class<?> classObj, String methodName, Class<?>[] parameterTypes, Object... args)
    {
        Object obj = null;
        try {
	        // getMethod finds only public methods. Any failure is logged and null is returned, so
	        // callers cannot tell a null result from a failed call.
	        Method method = classObj.getMethod(methodName, parameterTypes);
	        method.setAccessible(true);
	        obj = method.invoke(null, args);
        } catch (Throwable tr) {
        	Log.i(TAG, Log.getStackTraceString(tr));
        }
        return obj;
    }
}
