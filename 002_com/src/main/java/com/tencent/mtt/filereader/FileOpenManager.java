/*
 * Singleton over the private "reader_sdk_settings" SharedPreferences, holding both default-app
 * choices keyed by file extension and the generic string keys DocRecorder uses for its lists. The
 * instance is built during class initialization from MidPageController.sContext, so that context
 * has to be non-null before the first getInstance call. Reads go straight to the preferences, and
 * writes go through ApiCompat.editorApply.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.uifw2.apicompat.ApiCompat;

public class FileOpenManager  {

	private final static FileOpenManager mInstance = new FileOpenManager();

	public static FileOpenManager getInstance() {
		return mInstance;
	}

	private SharedPreferences mPreference = null;

	public static final String SHARE_PREFERENCES_NAME = "reader_sdk_settings";

	protected final Context mContext = MidPageController.sContext;

	protected SharedPreferences.Editor mPreferenceEditor;

	protected FileOpenManager() {

		mPreference = mContext.getSharedPreferences(SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
		mPreferenceEditor = mPreference.edit();
		
	}

	/**
	 * The extension itself is the preference key, so it shares a key space with the DocRecorder
	 * keys; returns null when unset.
	 */
	public String getDefaultOpenAppPackgeName(String extension) {

		return mPreference.getString(extension, null);

	}

	public void saveDefaultOpenAppPackgeName(String extention, String packageName) {

		ApiCompat.editorApply(mPreference.edit().putString(extention, packageName));

	}

	public void removeDefaultOpenAppPackgeName(String extention) {

		ApiCompat.editorApply(mPreference.edit().remove(extention));
		
	}
	
	public void setString(String key , String value) {
		ApiCompat.editorApply(mPreference.edit().putString(key, value));
	}
	
	public String getString(String key , String defalt) {
		return mPreference.getString(key, defalt);
	}

}
