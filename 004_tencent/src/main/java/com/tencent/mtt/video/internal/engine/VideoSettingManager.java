/*
 * Stores video player flags, counters and switches in one private SharedPreferences file and reads
 * integer and string switches from that file, each with its own default. getInstance builds one
 * shared instance from the application context that VideoManager supplies, so VideoManager must be
 * ready before the first call. Every setter writes with commit(), which blocks the calling thread
 * until the write finishes. Two decisions on opening a URL by mini QB each pair a stored threshold
 * switch with a stored cancel counter. The mark methods add to a counter only while that decision
 * is still false.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.Context;
import android.content.SharedPreferences;

public class VideoSettingManager {
	public static final String SHARE_PREFERENCES_NAME = "qb_video_settings";
	private SharedPreferences mPreference;
	private static VideoSettingManager sInstance = null;
	private static final String KEY_VIDEO_MIUI_LITE_HINT = "key_video_miui_lite_hint";
	private static final String KEY_VIDEO_PULLED = "key_video_pulled";
	private static final String KEY_VIDEO_UPDATED = "key_video_updated";

	private static final String KEY_VIDEO_SOUND_BRIGHT_GESTRUE_HINT = "key_video_sound_bright_gestrue_hint";
	private static final String KEY_VIDEO_SEEK_GESTRUE_HINT = "key_video_seek_gestrue_hint";

	// 2G/3G网络下播放视频确认时间的存储
	private static final String KEY_VIDEO_2G3G_CONFIRM_TIME = "key_video_2g3g_confirm_time";
	
	private static final String KEY_WDP_DECODE_TYPE = "key_wdp_decode_type";
	
	// 轻播放器可否在sdk里显示的开关
	private static final String VIDEO_LITEWND_ENABLED = "VIDEO_LITE_WND";
	// 轻播放器是否允许下载QB的开关
	private static final String VIDEO_LITE_WND_DOWNLOAD_QB = "VIDEO_LITE_WND_DONWLOAD_QB";
	
	// server端是否开启预创建内核开关
	private static final String VIDEO_PRELOAD_ENABLED = "VIDEO_PRELOAD";
	
	/* 是否用迷你QB打开url的云控开关，开关值描述的是用户取消下载QB达到多少次以后满足条件。
	 */
	// e.g. 开关值为-1，则不满足条件
	// e.g. 开关值为0，则所有用户都满足条件
	// e.g. 5, 用户取消次数超过5次的情况下则满足条件
	private static final String VIDEO_OPENURL_BY_MINIQB = "VIDEO_OPEN_URL_BY_MINI_QB";
	private static final String VIDEO_OPENADVURL_BY_MINIQB = "VIDEO_OPEN_ADV_URL_BY_MINI_QB";
	private static final String VIDEO_LIVE_MORE_RECOMMEND = "video_live_more_recommend";
	
	private static final String VIDEO_FULLSCREEN_SPEEDPLAY_DOWNLOAD_QB = "video_fullscreen_speedplay_download_qb";
	
	
	
	/**
	 * Creates the instance on the first call; every later call returns that same object, whatever
	 * the application context is by then.
	 */
	public static VideoSettingManager getInstance() {
		if (sInstance == null) {
			sInstance = new VideoSettingManager(VideoManager.getInstance()
					.getApplicationContext());
		}
		return sInstance;
	}

	private VideoSettingManager(Context context) {
		mPreference = context.getSharedPreferences(SHARE_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	public boolean getIsMIUILiteHint() {
		return mPreference.getBoolean(KEY_VIDEO_MIUI_LITE_HINT, false);
	}

	public void setIsMIUILiteHint(boolean mode) {
		mPreference.edit().putBoolean(KEY_VIDEO_MIUI_LITE_HINT, mode).commit();
	}

	public void setMyVideoUpdated(boolean videoUpdated) {
		mPreference.edit().putBoolean(KEY_VIDEO_UPDATED, videoUpdated).commit();
	}
	
	public boolean isMyVideoUpdated(){
		return mPreference.getBoolean(KEY_VIDEO_UPDATED, false);
	}
	
	public boolean isVideoPulled(){
		return mPreference.getBoolean(KEY_VIDEO_PULLED, false);
	}
	
	public void setVideoPulled(boolean pulled){
		mPreference.edit().putBoolean(KEY_VIDEO_PULLED,pulled).commit();
	}
	
	public void putVideoGestrueSoundAndBrightHint(boolean flag){
		mPreference.edit().putBoolean(KEY_VIDEO_SOUND_BRIGHT_GESTRUE_HINT, flag).commit();
	}
	
	public boolean getVideoGestrueSoundAndBrightHint(){
		return mPreference.getBoolean(KEY_VIDEO_SOUND_BRIGHT_GESTRUE_HINT, false);
	}
	
	public void putVideoGestrueSeekHint(boolean flag){
		mPreference.edit().putBoolean(KEY_VIDEO_SEEK_GESTRUE_HINT, flag).commit();
	}
	
	public boolean getVideoGestrueSeekHint(){
		return mPreference.getBoolean(KEY_VIDEO_SEEK_GESTRUE_HINT, false);
	}
	
	/**
	 * 2G3G网络确认时间存储
	 */
	public long getVideo2g3gConfirmTime() {
		// Returns 0 when no time has been stored, so callers get 0 until setVideo2g3gConfirmTime
		// runs.
		return mPreference.getLong(KEY_VIDEO_2G3G_CONFIRM_TIME, 0);
	}
	public void setVideo2g3gConfirmTime(long time){
		mPreference.edit().putLong(KEY_VIDEO_2G3G_CONFIRM_TIME, time).commit();
	}
	
	public boolean canLiteWndInSdk() {
		// A missing key reads as 1, so the lite window is allowed by default; any non-zero value
		// allows it, e.g. a stored 2 gives true.
		return mPreference.getInt(VIDEO_LITEWND_ENABLED, 1) == 0 ? false : true;
	}
	
	public boolean canLiteWndDownloadQb(){
		// A missing key reads as 0, so this stays false until some non-zero int is stored under
		// the key.
		return mPreference.getInt(VIDEO_LITE_WND_DOWNLOAD_QB, 0) == 0 ? false : true;
	}
	
	public void setVideoCurWDPDecodeType(int videoType) {
		mPreference.edit()
				.putInt(KEY_WDP_DECODE_TYPE, videoType).commit();
	}
	
	public int getVideoCurWDPDecodeType() {
		// The fixed default is returned only when no decode type has been stored yet.
		return mPreference.getInt(KEY_WDP_DECODE_TYPE,
				0x4040);
	}
	
	/**
	 * urlKey becomes the preference key itself, so it shares the file with the fixed keys of this
	 * class and must differ from all of them.
	 */
	public void setDonwlaodQbTaskId(String urlKey, long taskId){
		mPreference.edit().putLong(urlKey,taskId).commit();
	}
	
	public long getDonwlaodQbTaskId(String urlKey){
		// Returns 0 when no task id has been stored under urlKey.
		return mPreference.getLong(urlKey, 0);
	}
	
	private static final String KEY_HAS_REQ_DONWLOAD_QB = "key_has_req_download_qb";
	public boolean hasRequestDownloadQb(){
		return mPreference.getBoolean(KEY_HAS_REQ_DONWLOAD_QB, false);
	}
	public void setHasRequestDownloadQb(boolean b){
		mPreference.edit().putBoolean(KEY_HAS_REQ_DONWLOAD_QB, b).commit();
	}

	/**
	 * 静默下载QB目前不启用
	 */
	public boolean canDownloadQbSilently() {
		// Always returns false, whatever is stored in the preference file.
		return false;
	}
	
	private static final String VIDEO_USER_CANCEL_DOWNLOAD_QB = "video_cancel_download_qb";
	private static final String VIDEO_ADV_USER_CANCEL_DOWNLOAD_QB = "video_adv_cancel_download_qb";
	/**
	 * A missing key reads as 0, and isOpenAdvUrlByMiniQb treats 0 as true for every user.
	 */
	private int getOpenAdvUrlByMiniQbSwitch(){
		return mPreference.getInt(VIDEO_OPENADVURL_BY_MINIQB, 0);
	}
	public void markAdvUserCacenlDownloadQb(){
		// Adds one only while the decision is still false. With switch 3 the count goes 1, 2, 3,
		// 4, then stops because 3 < 4 is true. With switch 0 it never grows; with a negative
		// switch it always grows.
		if(!isOpenAdvUrlByMiniQb())setAdvUserCancelDownloadQbCount(getAdvUserCancelDownloadQbCount()+1);
	}
	public void setAdvUserCancelDownloadQbCount(int value){
		mPreference.edit().putInt(VIDEO_ADV_USER_CANCEL_DOWNLOAD_QB, value).commit();
	}
	public int getAdvUserCancelDownloadQbCount(){
		return mPreference.getInt(VIDEO_ADV_USER_CANCEL_DOWNLOAD_QB, 0);
	}
	
	/**
	 *  全屏倍速播放是否下载QB的开关，值为1时开启
	 */
	public boolean getFullscreenSpeedPlayDownloadQb(){
		// Only an exact 1 enables this, so a stored 2 gives false, unlike canLiteWndDownloadQb
		// where any non-zero value enables.
		return mPreference.getInt(VIDEO_FULLSCREEN_SPEEDPLAY_DOWNLOAD_QB, 0) == 1;
	}
	
	private int getOpenUrlByMiniQbSwitch(){
		// A missing key reads as -1, which isOpenUrlByMiniQb treats as never satisfied.
		return mPreference.getInt(VIDEO_OPENURL_BY_MINIQB, -1);
	}
	
	public void markUserCacenlDownloadQb(){
		if(!isOpenUrlByMiniQb())setUserCancelDownloadQbCount(getUserCancelDownloadQbCount()+1);
	}
	
	public void setUserCancelDownloadQbCount(int value){
		mPreference.edit().putInt(VIDEO_USER_CANCEL_DOWNLOAD_QB, value).commit();
	}
	
	public int getUserCancelDownloadQbCount(){
		return mPreference.getInt(VIDEO_USER_CANCEL_DOWNLOAD_QB, 0);
	}
	
	public void setVideoLiveMoreRecommend(boolean hasRecommend){
		mPreference.edit().putBoolean(VIDEO_LIVE_MORE_RECOMMEND, hasRecommend).commit();
	}
	
	public boolean getVideoLiveMoreRecommend(){
		return mPreference.getBoolean(VIDEO_LIVE_MORE_RECOMMEND, false);
	}
	
	/**
	 * A negative switch gives false, 0 gives true, and a positive switch needs more cancels than
	 * its value. Example: switch 5 with count 5 gives false, and count 6 gives true.
	 */
	public boolean isOpenUrlByMiniQb(){
		boolean openByMiniQb = false;
		int swithcValue = getOpenUrlByMiniQbSwitch();
		if(swithcValue >= 0){
			openByMiniQb = (swithcValue == 0) ? true : 
				(swithcValue < getUserCancelDownloadQbCount());
		}
		return openByMiniQb;
	}
	
	/**
	 * Applies the same rule as isOpenUrlByMiniQb with the advert keys, but a missing switch reads
	 * as 0 here, so it is true by default.
	 */
	public boolean isOpenAdvUrlByMiniQb(){
		boolean openByMiniQb = false;
		int swithcValue = getOpenAdvUrlByMiniQbSwitch();
		if(swithcValue >= 0){
			openByMiniQb = (swithcValue == 0) ? true : 
				(swithcValue < getAdvUserCancelDownloadQbCount());
		}
		return openByMiniQb;
	}
	
	private static final String VIDEO_QQ_SAME_LAYER_BTN_TYPE = "VIDEO_QQ_SAME_LAYER_BTN_TYPE";
	private static final String VIDEO_SAME_LAYER_BTN_TYPE ="VIDEO_SAME_LAYER_BTN_TYPE";
	
	/**
	 * The result depends only on isQQDomain. QQ domains use a switch that defaults to 1 (enabled);
	 * other domains use one that defaults to 0 (disabled).
	 */
	public boolean isSameLayerShowLiteBtn(String webUrl,boolean isQQDomain) {
        return isQQDomain ? isQQDomainSameLayerLiteBtnEnabled() : isSameLayerLiteBtnEnabled();
	}
		
	private boolean isQQDomainSameLayerLiteBtnEnabled(){
		return getCloudSwitch(VIDEO_QQ_SAME_LAYER_BTN_TYPE, 1) == 1 ? true : false;
	}
	
	private boolean isSameLayerLiteBtnEnabled(){
		return getCloudSwitch(VIDEO_SAME_LAYER_BTN_TYPE, 0) == 1 ? true : false;
	}
	/**
	 * A missing key counts as enabled; any value other than exactly 1 disables it.
	 */
	public boolean isVideoPreloadOpen(){
		return getCloudSwitch(VIDEO_PRELOAD_ENABLED, 1) == 1 ? true : false;
	}
	private static final String VIDEO_TITLE_NO_SHOW_HOST = "VIDEO_TITLE_NO_SHOW_HOST";
	public boolean isDisableShowHostWhenNoTitle() {
		return getCloudSwitch(VIDEO_TITLE_NO_SHOW_HOST, 0) == 1;
	}
	
	private static final String VIDEO_PLUGIN_SAVE_DIR_KEY = "video_plugin_installed_dir";
	public void saveMainDexPluginDir(String mInstallDir) {
		mPreference.edit().putString(VIDEO_PLUGIN_SAVE_DIR_KEY, mInstallDir).commit();
	}
	
	public int getCurrentVideoVersion() {
		return mPreference.getInt("video_cur_version", 0);
	}
	
	/**
	 * Reads any int key in the settings file and returns defaultValue when the key is absent.
	 * SharedPreferences throws ClassCastException if the key holds a non-int value.
	 */
	public int getCloudSwitch(String sKey,int defaultValue)
	{
		return mPreference.getInt(sKey, defaultValue);
	}
	
	public String getCloudStringSwitch(String sKey)
	{
		// Returns null when the key is absent.
		return mPreference.getString(sKey, null);
	}
	
	/**
	 * A missing key counts as enabled; any stored value other than 1 disables it.
	 */
	public boolean getVideoProductJsApi()
	{
		String key = "VIDEO_PRODUCT_JSAPI";
		return getCloudSwitch(key, 1) == 1;
	}
	
	public boolean getVideoProductOpenQb()
	{
		String key = "VIDEO_PRODUCT_OPENQB";
		return getCloudSwitch(key, 1) == 1;
	}
}
