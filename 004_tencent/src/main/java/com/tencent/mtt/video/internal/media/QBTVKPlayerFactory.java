/*
 * Singleton session for the TVK SDK plugin that supplies the dex session base with the plugin
 * name, dex file name and local directory, and builds player wrapper objects from the loaded dex.
 * getInstance creates the single instance lazily with the application context, under the class
 * lock. createObj reflectively constructs the wrapper class through mTVKDexloader with a
 * four-argument constructor, and any reflection failure propagates to the caller.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;

import com.tencent.mtt.video.internal.engine.VideoManager;

import java.lang.reflect.InvocationTargetException;

public class QBTVKPlayerFactory extends DexPluginSessionBase {

	protected static final boolean LOACAL_LOAD_MODE = false;
	static final String QB_TVK_DEX_NAME = "qb_tvk_dex.jar";
	static QBTVKPlayerFactory sInstance;
	static final String TVKPLAYER_WRAPPER =  "com.tencent.mtt.video.internal.media.tvk.TVKMediaPlayerWrapper";
	static final String TVK_SDK_PLUGIN_NAME = "com.tencent.qb.plugin.tvk.sdk";
	
	private QBTVKPlayerFactory(Context ctx) {
		super(ctx);
	}

	public synchronized static QBTVKPlayerFactory getInstance() {
		if (sInstance == null) {
			sInstance = new QBTVKPlayerFactory(VideoManager.getInstance()
					.getApplicationContext());
		}
		return sInstance;
	}
	
	@Override
	protected boolean isLocalMode() {
		return LOACAL_LOAD_MODE;
	}
	
	@Override
	protected String getDexName() {
		return QB_TVK_DEX_NAME;
	}

	@Override
	protected String getPluginName() {
		return TVK_SDK_PLUGIN_NAME;
	}
	
	@Override
	protected String getLocalDir() {
		return "/sdcard/tbs_tvk/";
	}

	@Override
	protected Object createObj(ITVKCreatePlayerRequester requester) throws InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, NoSuchMethodException,
			ClassNotFoundException {
				// Arguments follow the type array in order: the application context, then the
				// decode type, player type and release callback taken from requester.getArgs1,
				// getArgs2 and getArgs3.
				return newInstance(mTVKDexloader, TVKPLAYER_WRAPPER,
					new Class[] { Context.class, IMediaPlayer.DecodeType.class,
							IMediaPlayer.PlayerType.class,ICallBackForReleaseUI.class}, VideoManager.getInstance().getApplicationContext(),
					requester.getArgs1(), requester.getArgs2(), requester.getArgs3());
	}

}
