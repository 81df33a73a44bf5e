/*
 * Holds one splash image and its placement; SplashManager.getSplashFilter fills bitmap, scale,
 * offsetx and offsety.
 */
package com.tencent.mtt.miniqb.base;

import android.graphics.Bitmap;

public class SplashData {
	public static final String WEB_INDEX_FILE = "index.html";
	/**
	 * Byte constants for where a splash was shown from.
	 */
	public static final byte SHOW_SOURCE_BOOT = 0;
	public static final byte SHOW_SOURCE_ADDRESS = 1;
	
	public static final int CONTENT_TYPE_PICTURE = 0;
	public static final int CONTENT_TYPE_WEBVIEW = 1;
	
	/**
	 * Values for showType; new instances default to SHOW_TYPE_BOOT.
	 */
	public static final int SHOW_TYPE_ALL = 0;
	public static final int SHOW_TYPE_BOOT = 1;
	public static final int SHOW_TYPE_FOREGROUND = 2;
	
	public  int id = 0;
	public  Bitmap bitmap = null;
	public  Bitmap topBitmap = null;
	public  String imageUrl = null;
	/**
	 * Ratio of drawn size to source size, chosen per axis in getSplashFilter.
	 */
	public  float scale = 1f;
	/**
	 * Offsets of the scaled image in the target; a negative value means the image is cropped on
	 * that axis.
	 */
	public  int offsetx = 0;
	public  int offsety = 0;
	public long showMillis = 0;
	public int minSwitchMillis = 0;
	public int showType = SHOW_TYPE_BOOT;
	String shareUrl = null;
	String shareContent = null;
	String webViewUrl = null;
	boolean isBitmapShared = false;
	boolean isBitmapDownloaded = false;
	String skipText = null;
	
}
