/*
 * Singleton session for a downloadable dex plugin. It supplies the plugin package and dex file
 * names to the base session and reports non-local mode. On a successful prepare it stores the
 * plugin's status and info, saves the install directory and logs a statistic. preLoadMainDex
 * triggers a prepare request, passing whether the device is off Wi-Fi.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;

import com.evlabex.tencent.common.plugin.exports.QBPluginItemInfo;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

import java.lang.reflect.InvocationTargetException;

public class VideoMainDexPluginSession extends DexPluginSessionBase
{
	private static VideoMainDexPluginSession sInstance = null;
	
	/**
	 * Synchronized so that concurrent callers share one instance. Only the first caller's context
	 * is used.
	 */
	public static synchronized VideoMainDexPluginSession getInstance(Context ctx)
	{
		if (sInstance == null)
			sInstance = new VideoMainDexPluginSession(ctx);
		
		return sInstance;
	}
	
	@Override
	protected String getPluginName()
	{
		return "com.tencent.mtt.tbs.video.main";
	}
	
	@Override
	protected String getDexName()
	{
		return "video_impl_dex.jar";
	}

	private VideoMainDexPluginSession(Context ct)
	{
		super(ct);
	}

	@Override
	protected Object createObj(ITVKCreatePlayerRequester ctPlayerRequster)
	throws InstantiationException, IllegalAccessException,
	IllegalArgumentException, InvocationTargetException, NoSuchMethodException,
	ClassNotFoundException
	{
		return null;
	}

	@Override
	protected boolean isLocalMode() 
	{
		return false;
	}

	@Override
	public void onPrepareFinished(String strPluginPKgName, QBPluginItemInfo pi, int status, int errorCode)
	{
		// A nonzero status is ignored here, so the stored status, info and saved directory keep
		// their earlier values.
		if (status == 0)
		{
			mPluginStatus = 0;
			mPluginInfo = pi;
			
			VideoSettingManager.getInstance().saveMainDexPluginDir(pi.mInstallDir);
			TBSStatManager.getInstance().userBehaviorStatistics("ADNT92_" + pi.mVersion);
		}
	}
	
	private boolean mHasRequested = false;
	
	public void preLoadMainDex() {
		if (!mHasRequested) {
			// The flag is set only while a network is connected. A request made offline can
			// therefore be repeated by a later call, but one made online never is.
			if (VideoNetworkStatus.getInstance().isNetworkConnected()) {
				mHasRequested = true;
			}
			reqPreparePlugin(null, VideoNetworkStatus.getInstance().isWifiMode() ? false : true);
		}
	}
}
