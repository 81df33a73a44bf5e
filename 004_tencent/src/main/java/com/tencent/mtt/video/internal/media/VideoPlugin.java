/*
 * Lazily created singleton that builds the video plugin directory path under the app-private tbs
 * folder. It uses a relative path stored in the tbs_plugin_cfg preferences. The folder is resolved
 * once at construction, and the preference is read on every call.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

public class VideoPlugin {
	
	private static final String TBS_FOLDER_NAME = "tbs";
	private static final String TBS_PLUGIN_CFG = "tbs_plugin_cfg";
	private static VideoPlugin mVideoPlugin;
	private SharedPreferences mPreferences;
	private static final String TBS_PLUGIN_VIDEO_PATH_KEY = "tbs_plugin_video_path_key";
	private String mTbsDir;
	
	/**
	 * Only the context passed on the first call is used; later arguments are ignored.
	 */
	public static VideoPlugin getInstance(final Context context){
		if(mVideoPlugin == null){
			mVideoPlugin = new VideoPlugin(context);
		}
		return mVideoPlugin;
	}
	
	private VideoPlugin(final Context context){
		mPreferences = context.getSharedPreferences(TBS_PLUGIN_CFG, Context.MODE_PRIVATE);
		mTbsDir = context.getDir(TBS_FOLDER_NAME, Context.MODE_PRIVATE).getAbsolutePath();
	}
	
	/**
	 * 
	 * @return tbs/plugins/&lt;prepared plugin path&gt;/, or tbs/ if no plugin path is stored
	 */
	public String getVidePluginPath(){
		
		// A missing key yields the empty default, which selects the bare tbs folder. For example,
		// a stored "x" gives the tbs path followed by /plugins/x/.
		final String preparedPluginPath = mPreferences.getString(TBS_PLUGIN_VIDEO_PATH_KEY, "");
		
		if(!TextUtils.isEmpty(preparedPluginPath)){
			return  mTbsDir + File.separator + "plugins" + File.separator + preparedPluginPath + File.separator;
		} else {
			return  mTbsDir + File.separator;
		}
	}
}
