/*
 * Stores the SDK's public settings in one private SharedPreferences file, reached through a
 * process-wide singleton with a typed getter and setter for each key. Writes take one of three
 * paths. Many setters stage values on a single shared editor and commit it, unless batching was
 * switched on with setBreakCommit(true), in which case the values wait for commitAll(). Other
 * setters open a fresh editor and commit synchronously, ignoring the batch flag, and the rest go
 * through editorApply for an asynchronous write. Getters read the preferences object directly,
 * except two settings that keep an in-memory copy guarded by a changed flag, and per-URL ad-block
 * data lives under prefixed keys built from an MD5 of the URL.
 */
package com.tencent.mtt.miniqb.basemodule.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.Md5Utils;
import com.tencent.mtt.miniqb.basemodule.baseinfo.MiniqbContextHolder;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.util.Map;
import java.util.Set;

/**
 * One instance exists per process, created lazily by either getInstance overload. Its editor and
 * batch flag are shared by every caller, so batching started by one caller also holds back the
 * commits of every other caller that uses a shared-editor setter.
 */
public class PublicSettingManager {
    /**
     * Name of the preferences file; changing it would open an empty file and leave earlier values
     * unread.
     */
    public static final String SHARE_PREFERENCES_NAME = "tbs_public_settings";

    public static final int WEIYUAN_INDEPENDENT_PASSWORD_HAS_PASSWORD = 1;  // 有独立密码
    public static final int WEIYUAN_INDEPENDENT_PASSWORD_NO_PASSWORD = 2;   // 无独立密码
    public static final int WEIYUAN_INDEPENDENT_PASSWORD_NO_RESULT = 0;

    public static final String KEY_SEARCH_ENGINE_SELECTED_SEARCH_URL = "key_search_engine_selected_search_url";

    public final static int WEBPAGE_FLAG_NOUSE = 0;
    public final static int WEBPAGE_FLAG_VISABLE = 1; // 可见
    public final static int WEBPAGE_FLAG_INVISABLE = 2; // 不可见

    public static final int BG_TYPE_PURE_COLOR = 1;
    public static final int BG_TYPE_NORMAL_BMP = 2;

    public static final int FIRST_START_DYNAMIC_JAR_VERSION = 88;

    /**
     * The string values of these keys are what is written to disk, so changing a value makes
     * previously stored data unreachable, while the Java constant names can change freely.
     */
    private static final String KEY_REPORT_LAUNCHER_PKG_NAME = "key_report_launcher_pkg_name";
    private static final String KEY_HAS_REPORT_LAUNCHER_PKG_NAME = "key_has_report_launcher_pkg_name";

    private static final String KEY_QVOD_SUPPORT_TYPE = "key_qvod_support_type";

    private static final String KEY_BDHD_SUPPORT_TYPE = "key_bdhd_support_type";

    private static final String KEY_HAS_EVER_LOGIN = "key_has_ever_login";
    private static final String KEY_LAST_CHECK_WUP_CONFIG_DATE = "key_last_check_wup_config_date";

    private static final String KEY_CAN_USE_QPROXY_UNDER_PROXY = "key_can_use_qproxy_under_proxy";
    private static final String KEY_CAN_USE_ADBLOCK_UNDER_DIRECT = "key_can_use_adblock_under_direct";

    private static final String KEY_CAN_USE_DYNAMIC_CANVAS_GPU = "key_can_use_dynamic_canvas_gpu";

    private static final String KEY_CAN_CONVERT_GET_TO_POST = "key_can_convert_get_to_post";

    private static final String KEY_TBS_WEBVIEW_SEARCH_ENGINE_URL = "key_tbs_webview_search_engine_url";

    private static final String KEY_PREFERENCE_UPDATE_TIME = "key_preference_update_time";

    private static final String KEY_ANDROID_GPU_RASTERIZATION = "key_android_gpu_rasterization";
    private static final String KEY_ANDROID_ACCELERATED_2D_CANVAS = "key_android_accelerated_2d_canvas";
    private static final String KEY_ANDROID_WEBGL = "key_android_webgl";

    private static final String KEY_ANDROID_UPLOAD_TEXTURE_MODE = "key_android_upload_texture_mode";

    private static final String KEY_ANDROID_ENABLE_QUA2_V3 = "key_android_enable_qua2_v3";

    private static final String KEY_ANDROID_ENABLE_QUA1 = "key_android_enable_qua1";

    private static final String KEY_TBS_FORMER_TBS_VERSION = "key_tbs_former_tbscore_version";

    private static final String KEY_VPAGE_FLOAT_MODE = "key_video_float_mode";

    private static final String KEY_TBS_PAGE_LOAD_INFO_UPLOAD_MAXCOUNT = "key_tbs_page_load_info_upload_maxcount";

    private static final String KEY_PREFERENCE_TYPE_ENABLE_RSA_AES_ENCRYPT = "key_preference_enable_rsa_aes_encrypt";

    private static final String KEY_VIDEO_IS_DEFAULT_FULLSCREEN = "key_video_is_default_fullscreen";

    private static final String KEY_TBS_PICKED_DEFAULT_BROWSER = "key_tbs_picked_default_browser";

    private static final String KEY_TBS_GENERAL_FEATURE_SWITCH_VERSION_PREFIX = "key_tbs_general_feature_switch_core_version_";
    private static final String KEY_TBS_GENERAL_FEATURE_SWITCH_PREFIX = "key_tbs_general_feature_switch_";

    private static final String KEY_DIRECT_ADBLOCK_SWITCHER_LEVEL = "key_direct_adblock_switcher_level";

    private static final String KEY_PREFERENCE_HTTP_TO_HTTPS = "key_preference_http_to_https";

    private static final String KEY_ENABLE_INST_QB_TIPS = "key_enable_inst_qb_tips";

    private static final String KEY_INPUT_SMARTBOX_CONNECT_LASTINFO = "key_input_smartbox_connect_last_info";

    private static final String KEY_INPUT_SMARTBOX_CONNECT_MODE = "key_input_smartbox_connect_mode";

    private static final String KEY_INPUT_SMARTBOX_CONNECT_APNTYPE = "key_input_smartbox_connect_apn_type";

    private static final String KEY_AD_FILTER_TOAST_SHOW_COUNT = "key_ad_filter_toast_show_count";

    private static final String KEY_AD_FILTER_TOAST_FIRST_SHOW_TIME = "key_ad_filter_toast_first_show_time";

    /**
     * Per-URL keys are this prefix followed by the MD5 of the lower-cased URL; clearAdBlockInfo
     * removes every key that starts with this prefix or with the show-time prefix.
     */
    private static final String KEY_AD_FILTER_URL_SHOW_COUNT_PREFIX = "key_ad_block_count_";

    private static final String KEY_AD_FILTER_URL_SHOW_TIME_PREFIX = "key_ad_block_show_time_";

    private static final String KEY_AD_BLOCK_ENABLED = "key_ab_block_enabled_by_user";

    private static final String KEY_AD_BLOCK_SHOW_RESULT_ENABLED = "key_ab_block_show_result_enabled_by_user";

    private static final String KEY_AD_BLOCK_SUCC_COUNT_TOTAL = "key_ab_block_success_count_total";

    private static final String KEY_PLUGIN_LIST_SUCC = "key_plugin_list_succ1100";

    /**
     * Cached copies of two integer settings. The changed flags start true so the first getter call
     * loads from preferences, and the initial values match the getters' defaults of 0 and 1.
     */
    private boolean isQua2_v3Changed = true;
    private int qua2_v3_enable = 0;
    private boolean isQua1Changed = true;
    private int qua1_enable = 1;

    /**
     * Backing store, opened once in the constructor and read by every getter.
     */
    private SharedPreferences mPreference;

    /**
     * Single editor reused by every batch-aware setter. Values put here stay pending, and
     * invisible to getters, until commit() runs on it.
     */
    private SharedPreferences.Editor mPreferenceEditor;

    private static PublicSettingManager mInstance = null;

    /**
     * When true, batch-aware setters only stage their values on mPreferenceEditor; commitAll()
     * writes them and clears this flag.
     */
    private boolean mBreakCommit = false;

    private static final String KEY_LAST_RESOLVE_WUP_ADDRESS = "key_last_resovled_wup_address";
    private static final String KEY_TEST_ENVIRONMENT_WUP_ADDRESS = "key_test_environment_wup_address";

    private static final String KEY_OPEN_WIFI_PROXY_WUP = "key_open_wifi_proxy_wup";

    private static final String KEY_WUP_STAT_DATA_ID = "key_wup_stat_data_id";

    private static final String KEY_WUP_MINIQB_STAT_DATA_ID = "key_wup_miniqb_stat_data_id";

    private static final String KEY_MYVIDEO_SHOW_GUESS_YOUR_FAV = "key_myvideo_show_guess_your_fav";

    private static final String KEY_RESET_DB_TABLE_PLUGIN = "key_reset_db_table_plugin";

    private static final String KEY_RESET_DB_TABLE_PLUGIN5_3 = "key_reset_db_table_plugin_5_3";

    private static final String KEY_DOWLOAD_SIZE_THRESHOLD = "key_dowload_size_threshold";

    private static final String KEY_VIDEO_SAME_LAYER = "key_video_same_layer";

    private static final String KEY_VIDEO_PRODUCT_JSAPI = "key_video_product_jsapi";

    private static final String KEY_VIDEO_PRODUCT_OPENQB = "key_video_product_openqb";

    private static final String KEY_HAVE_PLUGIN_PUSH_REQUEST = "key_have_plugin_push_request";

    private static final String KEY_UNSUCCESS_PLUGIN_PUSH_REQUEST_COUNT = "key_unsuccess_start_plugin_request_count";

    private static final String KEY_EXTEND_RULE_VERSION = "key_extend_rule_version";

    private static final String KEY_PLUGIN_LIST_MD5 = "key_plugin_list_md5";

    private static final String KEY_EXTEND_RULE_UPDATED = "key_extend_rule_pdated";

    private static final String KEY_PREFERENCE_GPU_STATE = "key_prefernce_gpu_state";
    

    /**
     * The context is used only by the call that creates the instance; later calls return the
     * existing singleton and ignore ctx. Synchronizing on the class means concurrent first calls
     * still create a single instance.
     */
    @Deprecated
    public static synchronized PublicSettingManager getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new PublicSettingManager(ctx);
        }
        return mInstance;
    }

    /**
     * Same lazy singleton, using the context held by MiniqbContextHolder. Both overloads share
     * mInstance, so whichever runs first decides which context opens the file.
     */
    public static synchronized PublicSettingManager getInstance() {
        if (mInstance == null) {
            mInstance = new PublicSettingManager(MiniqbContextHolder.getContext());
        }
        return mInstance;
    }

    /**
     * The shared editor is created up front so batch-aware setters can accumulate changes in it
     * across calls.
     */
    private PublicSettingManager(Context ctx) {
        mPreference = ctx.getSharedPreferences(SHARE_PREFERENCES_NAME,
                Context.MODE_PRIVATE);

        mPreferenceEditor = mPreference.edit();
    }

    /**
     * Exposes the underlying preferences, so callers can read or write keys outside this class's
     * accessors.
     */
    public SharedPreferences getPreference() {
        return mPreference;
    }

    /**
     * 记录主屏pkgName
     * @param launcherPkgName
     */
    public void putLauncherPkgName(String launcherPkgName){
        // Uses a fresh editor and a synchronous commit, so this write ignores setBreakCommit and
        // does not flush values pending on the shared editor.
        mPreference.edit().putString(KEY_REPORT_LAUNCHER_PKG_NAME, launcherPkgName).commit();
    }

    public String getLauncherPkgName(){
        return mPreference.getString(KEY_REPORT_LAUNCHER_PKG_NAME, "");
    }

    public void setHasReportLauncherPkgName(boolean has){
        mPreference.edit().putBoolean(KEY_HAS_REPORT_LAUNCHER_PKG_NAME, has).commit();
    }

    public boolean getHasReportLauncherPkgName(){
        return mPreference.getBoolean(KEY_HAS_REPORT_LAUNCHER_PKG_NAME, false);
    }

    public int getQvodSupportType() {
        // Returns 1 when the key has never been written.
        return mPreference.getInt(KEY_QVOD_SUPPORT_TYPE, 1);
    }

    public void setQvodSupportType(final int type) {

        // Batch-aware: the value is staged on the shared editor and committed at once unless
        // batching is on. Committing also writes every other value still pending on that editor.
        mPreferenceEditor.putInt(KEY_QVOD_SUPPORT_TYPE, type);
        if (!mBreakCommit)
            mPreferenceEditor.commit();
    }

    public void setHasEverLogin(final boolean logedin) {
        mPreferenceEditor.putBoolean(KEY_HAS_EVER_LOGIN, logedin);
        if (!mBreakCommit)
            mPreferenceEditor.commit();
    }

    public boolean getHasEverLogin() {
        return mPreference.getBoolean(KEY_HAS_EVER_LOGIN, false);
    }

    public void setLastCheckWupConfigDate(long date) {
        // Fresh editor with a synchronous commit, independent of batching.
        mPreference.edit().putLong(KEY_LAST_CHECK_WUP_CONFIG_DATE, date)
                .commit();
    }

    public long getLastCheckWupConfigDate() {
        // -1 means no check date has been stored yet.
        return mPreference.getLong(KEY_LAST_CHECK_WUP_CONFIG_DATE, -1);
    }

    /**
     * 是否批量提交，调用setBreakCommit(true)设置为暂停提交，
     * 则调用的提交方法将暂不提交，读取直接从缓存中读取，
     * 调用setBreakCommit(false)后将提交
     */
    public void setBreakCommit(boolean b) {
        // Only setters that use mPreferenceEditor honour this flag; setters that call edit() or
        // editorApply write regardless of it.
        mBreakCommit = b;
    }

    /**
     * 提交编辑
     */
    public void commitAll() {
        // Writes everything staged on the shared editor in one synchronous commit, then ends
        // batching so later setters commit immediately again.
        if (mPreferenceEditor != null) {
            mPreferenceEditor.commit();
        }
        setBreakCommit(false);
    }

    public void setGPUEnable(boolean enable) {
        mPreferenceEditor.putBoolean(KEY_PREFERENCE_GPU_STATE, enable);
        if (!mBreakCommit)
            mPreferenceEditor.commit();
    }

    public boolean getGPUEnable() {
        // Returns true until false has been stored.
        return mPreference.getBoolean(KEY_PREFERENCE_GPU_STATE, true);
    }

    public void setCanUseQProxyUnderProxy(final boolean can) {
        mPreferenceEditor.putBoolean(KEY_CAN_USE_QPROXY_UNDER_PROXY, can);
        if (!mBreakCommit) {
            mPreferenceEditor.commit();
        }
    }

    public void setCanUseAdBlockUnderDirect(final boolean can) {
        mPreferenceEditor.putBoolean(KEY_CAN_USE_ADBLOCK_UNDER_DIRECT, can);
        if (!mBreakCommit) {
            mPreferenceEditor.commit();
        }
    }

    public void setIsShowGuessYourFav(final boolean show) {
        mPreferenceEditor.putBoolean(KEY_MYVIDEO_SHOW_GUESS_YOUR_FAV, show);
        if (!mBreakCommit) {
            mPreferenceEditor.commit();
        }
    }

    public void setOpenWifiProxyEnableByWUP(final boolean enable) {
        mPreferenceEditor.putBoolean(KEY_OPEN_WIFI_PROXY_WUP, enable);
        if (!mBreakCommit) {
            mPreferenceEditor.commit();
        }
    }

    public void setConvertGetToPostLevel(final String level) {
        // Null or empty input leaves the stored level untouched. A non-numeric string such as
        // "abc" is stored as 0, while "2" stores 2.
        if (level != null && level.length() >= 1) {
            int lvl = 0;
            try {
                lvl = Integer.parseInt(level);
            } catch (Exception e) {
            }

            // Goes through the shared editor, so this write is held back while batching is on.
            mPreferenceEditor.putInt(KEY_CAN_CONVERT_GET_TO_POST, lvl);
            if (!mBreakCommit) {
                mPreferenceEditor.commit();
            }
        }
    }

    public void setTbsWebviewSearchEngineUrl(final String url) {
        mPreferenceEditor.putString(KEY_TBS_WEBVIEW_SEARCH_ENGINE_URL, url);
        if (!mBreakCommit) {
            mPreferenceEditor.commit();
        }
    }

    public void setCanUseDynamicCanvasGpu(final boolean can) {
        mPreferenceEditor.putBoolean(KEY_CAN_USE_DYNAMIC_CANVAS_GPU, can);
        if (!mBreakCommit) {
            mPreferenceEditor.commit();
        }
    }

    public void setDowloadSizeThreshold(float threshold) {
        // Fresh editor with a synchronous commit, independent of batching.
        mPreference.edit().putFloat(KEY_DOWLOAD_SIZE_THRESHOLD, threshold).commit();
    }

    public void setVideoSameLayer(boolean sameLayer) {
        mPreference.edit().putBoolean(KEY_VIDEO_SAME_LAYER, sameLayer).commit();
    }

    public void setVideoProductJsApi(boolean enable) {
        LogUtils.d("riceVideo", "setVideoProductJsApi" + enable);
        mPreference.edit().putBoolean(KEY_VIDEO_PRODUCT_JSAPI, enable).commit();
    }

    public void setVideoProductOpenQb(boolean enable) {
        LogUtils.d("riceVideo", "setVideoProductOpenQb" + enable);
        mPreference.edit().putBoolean(KEY_VIDEO_PRODUCT_OPENQB, enable).commit();
    }

    public float getDowloadSizeThreshold() {
        // -1 means no threshold has been stored.
        return mPreference.getFloat(KEY_DOWLOAD_SIZE_THRESHOLD, -1);
    }

    /**
     * 这里表示Qb拉取插件信息时失败的次数
     *
     * @return
     */
    public int getUnSuccessPluginPushRequestCount() {
        return mPreference.getInt(KEY_UNSUCCESS_PLUGIN_PUSH_REQUEST_COUNT, 0);
    }

    /**
     * 这里表示Qb拉取插件信息时失败的次数
     */
    public void setUnSuccessPluginPushRequestCount(final int count) {
        // Written with its own editor and committed synchronously, outside any batch.
        mPreference.edit().putInt(KEY_UNSUCCESS_PLUGIN_PUSH_REQUEST_COUNT, count).commit();
    }

    public boolean getPushSvrNotifyUpdatePluginList() {
        return mPreference.getBoolean(KEY_HAVE_PLUGIN_PUSH_REQUEST, false);
    }

    public void setPushSvrNotifyUpdatePluginList(boolean have) {
        mPreference.edit().putBoolean(KEY_HAVE_PLUGIN_PUSH_REQUEST, have).commit();
    }
    /**
     * QB是否成功拉取过插件列表
     */
    public void setQBHavePullPluginListYet(final boolean enable) {
        mPreference.edit().putBoolean(KEY_PLUGIN_LIST_SUCC, enable).commit();
    }

    /**
     * QB是否成功拉取过插件列表
     * @return
     */
    public boolean getQBHavePullPluginListYet() {
        return mPreference.getBoolean(KEY_PLUGIN_LIST_SUCC, false);
    }

    public boolean getRestDbTablePlugin() {
        // Returns true until a caller stores false.
        return mPreference.getBoolean(KEY_RESET_DB_TABLE_PLUGIN, true);
    }

    public void setRestDbTablePlugin(final boolean b) {
        mPreferenceEditor.putBoolean(KEY_RESET_DB_TABLE_PLUGIN, b);
        if (!mBreakCommit) {
            mPreferenceEditor.commit();
        }
    }

    public boolean getRestDbTablePluginFor5_3() {
        return mPreference.getBoolean(KEY_RESET_DB_TABLE_PLUGIN5_3, true);
    }

    public void setRestDbTablePluginFor5_3(final boolean b) {
        mPreferenceEditor.putBoolean(KEY_RESET_DB_TABLE_PLUGIN5_3, b);
        if (!mBreakCommit) {
            mPreferenceEditor.commit();
        }
    }

    /**
     * Synchronized so two callers on this instance cannot read the same value before either stores
     * the increment. The write goes through editorApply, so it reaches disk asynchronously.
     */
    public synchronized int getWUPStatDataId() {
        // Returns the current counter and stores the next value modulo 9999, so ids cycle through
        // 0..9998: a stored 9998 is returned and 0 is saved.
        int resultId = mPreference.getInt(KEY_WUP_STAT_DATA_ID, 0);
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putInt(KEY_WUP_STAT_DATA_ID, (resultId + 1) % 9999);
        editorApply(editor);
        return resultId;
    }

    /**
     * Same counter logic as getWUPStatDataId(), but forMiniqb selects a separate key, so the two
     * sequences advance independently; false uses the same counter as the no-argument overload.
     */
    public synchronized int getWUPStatDataId(boolean forMiniqb) {
        String s;
        if(forMiniqb){
            s = KEY_WUP_MINIQB_STAT_DATA_ID;
        }else{
            s = KEY_WUP_STAT_DATA_ID;
        }
        int resultId = mPreference.getInt(s, 0);
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putInt(s, (resultId + 1) % 9999);
        editorApply(editor);
        return resultId;
    }

    /**
     * 保存上一次解析的WUP域名
     * @param address
     */
    public void setLastResolvedWupAddress(String address) {
        mPreference.edit().putString(KEY_LAST_RESOLVE_WUP_ADDRESS, "http://" + address + ":8080").commit();
    }

    public String getLastResolvedWupAddress() {
        return mPreference.getString(KEY_LAST_RESOLVE_WUP_ADDRESS, "");
    }

    public void setCustomedWupAddress(String address) {
        mPreference.edit().putString(KEY_TEST_ENVIRONMENT_WUP_ADDRESS, address).commit();
    }

    public String getCustomedWupAddress() {
        return mPreference.getString(KEY_TEST_ENVIRONMENT_WUP_ADDRESS, "");
    }

    /**
     * 是否检查JS域名
     * @param is
     */
    public void setIsCheckJsDomain(boolean is) {
        // The key is a literal here and in getIsCheckJsDomain, so the two strings must stay
        // identical.
        mPreference.edit().putBoolean("key_is_check_jsdomain", is).commit();
    }

    public boolean getIsCheckJsDomain() {
        // Returns true until false has been stored.
        return mPreference.getBoolean("key_is_check_jsdomain", true);
    }

    public void setPluginListRspMD5(String md5) {
        mPreference.edit().putString(KEY_PLUGIN_LIST_MD5, md5).commit();
    }

    public String getPluginListRspMD5() {
        return mPreference.getString(KEY_PLUGIN_LIST_MD5, "");
    }

    public int getBdhdSupportType() {
        return mPreference.getInt(KEY_BDHD_SUPPORT_TYPE, 1);
    }

    public void setBdhdSupportType(final int type) {

        mPreferenceEditor.putInt(KEY_BDHD_SUPPORT_TYPE, type);
        if (!mBreakCommit)
            mPreferenceEditor.commit();
    }

    /**
     * WUP直接返回的广告过滤规则版本号
     * @param value
     */
    public void setExtendRuleVersion(final int value) {
        mPreferenceEditor.putInt(KEY_EXTEND_RULE_VERSION, value);
        if (!mBreakCommit) {
            mPreferenceEditor.commit();
        }
    }

    /**
     * WUP直接返回的广告过滤规则版本号, 默认返回的是内置版本号
     */
    public int getExtendRuleVersion() {
        // Returns 6 when nothing has been stored.
        return mPreference.getInt(KEY_EXTEND_RULE_VERSION, 6);
    }

    public void setExtendRuleUpdated(boolean value) {
        mPreference.edit().putBoolean(KEY_EXTEND_RULE_UPDATED, value).commit();
    }

    public boolean isExtendRuleUpdated() {
        return mPreference.getBoolean(KEY_EXTEND_RULE_UPDATED, false);
    }

    public boolean getVideoProductJsApi() {
        return mPreference.getBoolean(KEY_VIDEO_PRODUCT_JSAPI, true);
    }

    public boolean getVideoProductOpenQb() {
        return mPreference.getBoolean(KEY_VIDEO_PRODUCT_OPENQB, true);
    }

    public boolean canUseQProxyUnderProxy() {
        return mPreference.getBoolean(KEY_CAN_USE_QPROXY_UNDER_PROXY, false);
    }

    public boolean canUseAdBlockUnderDirect() {
        return mPreference.getBoolean(KEY_CAN_USE_ADBLOCK_UNDER_DIRECT, false);
    }

    public boolean canUseDynamicCanvasGpu() {
        return mPreference.getBoolean(KEY_CAN_USE_DYNAMIC_CANVAS_GPU, true);
    }

    public int convertGetToPostLevel() {
        return mPreference.getInt(KEY_CAN_CONVERT_GET_TO_POST, 0);
    }

    public String getTbsWebviewSearchEngineUrl() {
        return mPreference.getString(KEY_TBS_WEBVIEW_SEARCH_ENGINE_URL, "");
    }

    public boolean getVideoSameLayer() {
        return mPreference.getBoolean(KEY_VIDEO_SAME_LAYER, true);
    }

    public void setPreferenceUpdateTime(final int time) {
        mPreferenceEditor.putInt(KEY_PREFERENCE_UPDATE_TIME, time);
        if (!mBreakCommit) {
            mPreferenceEditor.commit();
        }
    }

    public int getPreferenceUpdateTime() {
        return mPreference.getInt(KEY_PREFERENCE_UPDATE_TIME, -1);
    }

    public void setAndroidGpuRasterization(final String value) {
        try {
            // Integer.parseInt throws for null or non-numeric input. The catch then skips both the
            // put and the commit, so the previously stored value remains.
            mPreferenceEditor.putInt(KEY_ANDROID_GPU_RASTERIZATION, Integer.parseInt(value));
            if (!mBreakCommit) {
                mPreferenceEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAndroidGpuRasterization() {
        // Returns 0 when nothing was stored or every set attempt failed to parse.
        return mPreference.getInt(KEY_ANDROID_GPU_RASTERIZATION, 0);
    }

    public void setAndroidAccelerated2dCanvas(final String value) {
        try {
            // Same parse-or-skip behaviour as setAndroidGpuRasterization.
            mPreferenceEditor.putInt(KEY_ANDROID_ACCELERATED_2D_CANVAS, Integer.parseInt(value));
            if (!mBreakCommit) {
                mPreferenceEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAndroidAccelerated2dCanvas() {
        return mPreference.getInt(KEY_ANDROID_ACCELERATED_2D_CANVAS, 0);
    }

    public void setAndroidWebgl(final String value) {
        try {
            // Same parse-or-skip behaviour: a bad string leaves the old value in place.
            mPreferenceEditor.putInt(KEY_ANDROID_WEBGL, Integer.parseInt(value));
            if (!mBreakCommit) {
                mPreferenceEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAndroidWebgl() {
        return mPreference.getInt(KEY_ANDROID_WEBGL, 0);
    }

    public void setAndroidUploadTextureMode(final String value) {
        try {
            // Same parse-or-skip behaviour: a bad string leaves the old value in place.
            mPreferenceEditor.putInt(KEY_ANDROID_UPLOAD_TEXTURE_MODE, Integer.parseInt(value));
            if (!mBreakCommit) {
                mPreferenceEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAndroidUploadTextureMode() {
        return mPreference.getInt(KEY_ANDROID_UPLOAD_TEXTURE_MODE, 0);
    }

    public void setAndroidEnableQua2_v3(final String value) {
        // The flag is raised before parsing, so even a rejected value makes the next getter call
        // re-read preferences.
        isQua2_v3Changed = true;
        try {
            mPreferenceEditor.putInt(KEY_ANDROID_ENABLE_QUA2_V3, Integer.parseInt(value));
            if (!mBreakCommit) {
                mPreferenceEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAndroidEnableQua2_v3() {
        // Reloads only when a setter has run since the last load. While batching, the new value is
        // still pending on the editor, so the flag stays set and every call re-reads; the first
        // call after commitAll() loads the committed value and clears the flag.
        if (isQua2_v3Changed) {
            // During batching this read returns the last committed value, not the one just staged.
            qua2_v3_enable = mPreference.getInt(KEY_ANDROID_ENABLE_QUA2_V3, 0);
            if (!mBreakCommit) {
                isQua2_v3Changed = false;
            }
        }

        return qua2_v3_enable;
    }
    public void setAndroidEnableQua1(final String value) {
        isQua1Changed = true;
        try {
            mPreferenceEditor.putInt(KEY_ANDROID_ENABLE_QUA1, Integer.parseInt(value));
            if (!mBreakCommit) {
                mPreferenceEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAndroidEnableQua1() {
        if (isQua1Changed) {
            // Same changed-flag caching as getAndroidEnableQua2_v3, with a default of 1 instead of
            // 0.
            qua1_enable = mPreference.getInt(KEY_ANDROID_ENABLE_QUA1, 1);
            if (!mBreakCommit) {
                isQua1Changed = false;
            }
        }
        return qua1_enable;
    }
    /**
     * 是否进入全屏视频播放时默认以全屏模式显示
     */
    public boolean getVideoIsDefaultFullscreen() {
        return mPreference.getBoolean(KEY_VIDEO_IS_DEFAULT_FULLSCREEN, false);
    }

    /**
     * 是否进入全屏视频播放时默认以全屏模式显示
     */
    public void setVideoIsDefaultFullscreen(boolean enabled) {
        mPreference.edit().putBoolean(KEY_VIDEO_IS_DEFAULT_FULLSCREEN, enabled).commit();
    }

    @TargetApi(9)
    public final static void editorApply(SharedPreferences.Editor editor) {
        // On API 9 and above, apply() queues the write and returns without waiting for disk. Any
        // Throwable it throws is swallowed, so callers get no signal.
        if (DeviceUtils.getSdkVersion() >= 9) {
            try {
                editor.apply();
            } catch (Throwable e) {
            }
        } else {
            // Older platforms have no apply(), so the write is committed synchronously.
            editor.commit();
        }
    }

    /**
     * 设置前一个TBS内核版本
     * @param tbsVersion
     */
    public void setFormerTbsVersion(final String tbsVersion) {
        // Batch-aware: staged on the shared editor and committed unless batching is on.
        mPreferenceEditor.putString(KEY_TBS_FORMER_TBS_VERSION, tbsVersion);
        if (!mBreakCommit) {
            mPreferenceEditor.commit();
        }
    }

    /**
     * 获取前一个TBS内核版本
     */
    public String getFormerTbsVersion() {
        // Returns "" when no former version has been stored.
        return mPreference.getString(KEY_TBS_FORMER_TBS_VERSION, "");
    }

    /**
     * 设置viewPage切换是否浮动视频
     */
    public void setPageFloatVideoMode(boolean enable) {
        // Fresh editor with a synchronous commit, independent of batching.
        mPreference.edit().putBoolean(KEY_VPAGE_FLOAT_MODE, enable).commit();
    }

    /**
     * 是否使用viewPage切换浮动视频模式
     * @return
     */
    public boolean isFloatVideoModeEnable() {
        // Returns true until false has been stored.
        return mPreference.getBoolean(KEY_VPAGE_FLOAT_MODE, true);
    }

    public int getTbsPageInfoUploadMaxCount() {
        // Returns 200 until a value is stored.
        return mPreference.getInt(KEY_TBS_PAGE_LOAD_INFO_UPLOAD_MAXCOUNT, 200);
    }

    public void setTbsPageInfoUploadMaxCount(final String value) {
        try {
            // A null or non-numeric string throws inside parseInt, so nothing is staged or
            // committed and the old maximum stays.
            mPreferenceEditor.putInt(KEY_TBS_PAGE_LOAD_INFO_UPLOAD_MAXCOUNT, Integer.parseInt(value));
            if (!mBreakCommit) {
                mPreferenceEditor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置是否开启RSA和AES加密
     * @param b
     */
    public void setEnableRsaAesEncrypt(boolean b) {
        mPreferenceEditor.putBoolean(
                KEY_PREFERENCE_TYPE_ENABLE_RSA_AES_ENCRYPT, b);
        if (!mBreakCommit) {
            mPreferenceEditor.commit();
        }
    }

    public boolean isEnableRsaAesEncrypt() {
        // Returns false until true has been stored.
        return mPreference
                .getBoolean(KEY_PREFERENCE_TYPE_ENABLE_RSA_AES_ENCRYPT, false);
    }

    public void setTBSPickedDefaultBrowser(String packageName) {
        // Fresh editor with a synchronous commit, independent of batching.
        mPreference.edit().putString(KEY_TBS_PICKED_DEFAULT_BROWSER, packageName).commit();
    }

    public String getTBSPickedDefaultBrowser() {
        // Unlike most string getters here, the default is null, so callers must handle a missing
        // value.
        return mPreference.getString(KEY_TBS_PICKED_DEFAULT_BROWSER, null);
    }

    public void setDirectAdblockSwitcherLevel(final String level) {
        // Null or empty input is ignored, a non-numeric string stores 0, and "3" stores 3.
        if (level != null && level.length() >= 1) {
            int lvl = 0;
            try {
                lvl = Integer.parseInt(level);
            } catch (Exception e) {
            }

            mPreferenceEditor.putInt(KEY_DIRECT_ADBLOCK_SWITCHER_LEVEL, lvl);
            if (!mBreakCommit) {
                mPreferenceEditor.commit();
            }
        }
    }

    /**
     * Reads the same key as getDirectAdblockSwitcherLevelForQB. The two return different values
     * only when nothing is stored: 0 here and 3 there.
     */
    public int getDirectAdblockSwitcherLevel() {
        return mPreference.getInt(KEY_DIRECT_ADBLOCK_SWITCHER_LEVEL, 0);
    }

    public int getDirectAdblockSwitcherLevelForQB() {
        // Same key with a default of 3, so an unset level reads as 3 for this caller.
        return mPreference.getInt(KEY_DIRECT_ADBLOCK_SWITCHER_LEVEL, 3);
    }

    public int shouldHttpToHttps() {
        return mPreference.getInt(KEY_PREFERENCE_HTTP_TO_HTTPS, 0);
    }

    public void setHttpToHttps(String enable) {
        // Same rule as the other level setters: null or empty input is ignored, and an unparseable
        // string stores 0.
        if (enable != null && enable.length() >= 1) {
            int b = 0;
            try {
                b = Integer.parseInt(enable);
            } catch (Exception e) {
            }

            mPreferenceEditor.putInt(KEY_PREFERENCE_HTTP_TO_HTTPS, b);
            if (!mBreakCommit) {
                mPreferenceEditor.commit();
            }
        }
    }

    public boolean getMidPageEnableInstallQbTips() {
        // Returns false when the key is absent.
        return mPreference.getBoolean(KEY_ENABLE_INST_QB_TIPS, false);
    }

    /**
     * 上一次智能切网信息保存
     * @return
     */
    public String getSmartBoxLastSwichInfo() {
        return mPreference.getString(KEY_INPUT_SMARTBOX_CONNECT_LASTINFO, "") ;
    }

    /**
     * 上一次智能切网信息保存
     * @param info
     */
    public void setSmartBoxLastSwichInfo(String info) {
        // Written asynchronously through editorApply, outside the shared editor and its batching.
        editorApply(mPreference.edit().putString(KEY_INPUT_SMARTBOX_CONNECT_LASTINFO, info));
    }

    /**
     * 获得SmartBox连接策略
     * @return
     */
    public byte getSmartBoxConnectMode(){
        // Stored as an int and narrowed back to byte. The setter widens the byte, so any byte
        // round-trips unchanged, e.g. -1 is stored as int -1 and read back as (byte)-1.
        return (byte)mPreference.getInt(KEY_INPUT_SMARTBOX_CONNECT_MODE, 0);
    }

    /**
     * 设置SmartBox连接策略
     * @param mode 连接策略
     */
    public void setSmartBoxConnectMode(byte mode){
        editorApply(mPreference.edit().putInt(KEY_INPUT_SMARTBOX_CONNECT_MODE, mode));
    }

    /**
     * 获得SmartBox灵活模式 用户选择的上网方式
     * @return 上网方式
     */
    public byte getSmartBoxConnectApnType(){
        // Returns 4 when no APN type has been stored.
        return (byte)mPreference.getInt(KEY_INPUT_SMARTBOX_CONNECT_APNTYPE, 4);
    }

    /**
     * 设置SmartBox灵活模式 用户选择的上网方式
     * @param mode 上网方式
     */
    public void setSmartBoxConnectApnType(byte mode){
        // The byte is widened to int for storage and narrowed again in the getter.
        editorApply(mPreference.edit().putInt(KEY_INPUT_SMARTBOX_CONNECT_APNTYPE, mode));
    }

    public int getAdFilterToastShowCount() {
        return mPreference.getInt(KEY_AD_FILTER_TOAST_SHOW_COUNT, 0);
    }

    public void setAdFilterToastShowCount(final int count) {
        // Written asynchronously through editorApply.
        editorApply(mPreference.edit().putInt(KEY_AD_FILTER_TOAST_SHOW_COUNT, count));
    }

    public long getAdFilterToastFirstShowTime() {
        // 0 means no first-show time has been recorded.
        return mPreference.getLong(KEY_AD_FILTER_TOAST_FIRST_SHOW_TIME, 0);
    }

    public void setAdFilterToastFirstShowTime(final long showTime) {
        editorApply(mPreference.edit().putLong(KEY_AD_FILTER_TOAST_FIRST_SHOW_TIME, showTime));
    }

    public boolean isAdBlockEnabled() {
        // Ad blocking reads as enabled until false has been stored.
        return mPreference.getBoolean(KEY_AD_BLOCK_ENABLED, true);
    }

    public void setAdBlockEnabled(final boolean enable) {
        editorApply(mPreference.edit().putBoolean(KEY_AD_BLOCK_ENABLED, enable));
    }

    public boolean isAdBlockShowResultEnableByUser() {
        return mPreference.getBoolean(KEY_AD_BLOCK_SHOW_RESULT_ENABLED, true);
    }

    public void setAdBlockShowResultEnableByUser(final boolean enable) {
        editorApply(mPreference.edit().putBoolean(KEY_AD_BLOCK_SHOW_RESULT_ENABLED, enable));
    }

    public void setAdBlockToastShowCount(final String url, final int count) {
        if(!TextUtils.isEmpty(url)){
            // The URL is lower-cased before hashing, so URLs that differ only in case share one
            // counter. An empty URL or an empty hash makes this a no-op.
            String md5 = Md5Utils.getMD5(url.toLowerCase());
            if(!TextUtils.isEmpty(md5)){
                editorApply(mPreference.edit().putInt(KEY_AD_FILTER_URL_SHOW_COUNT_PREFIX + md5, count));
            }
        }
    }

    public int getAdBlockToastShowCount(final String url) {
        if(!TextUtils.isEmpty(url)){
            String md5 = Md5Utils.getMD5(url.toLowerCase());
            if(!TextUtils.isEmpty(md5)){
                // Returns 0 for a URL whose count was never stored.
                return mPreference.getInt(KEY_AD_FILTER_URL_SHOW_COUNT_PREFIX + md5, 0);
            }
        }
        // -1 signals an empty URL or hash, which keeps it distinct from the 0 returned for an
        // unknown URL.
        return -1;
    }

    public void setAdBlockToastShowTime(final String url, final long time) {
        if(!TextUtils.isEmpty(url)){
            // Same lower-case MD5 key scheme as the show count, under the show-time prefix.
            String md5 = Md5Utils.getMD5(url.toLowerCase());
            if(!TextUtils.isEmpty(md5)){
                editorApply(mPreference.edit().putLong(KEY_AD_FILTER_URL_SHOW_TIME_PREFIX + md5, time));
            }
        }
    }

    public long getAdBlockToastShowTime(final String url) {
        if(!TextUtils.isEmpty(url)){
            String md5 = Md5Utils.getMD5(url.toLowerCase());
            if(!TextUtils.isEmpty(md5)){
                return mPreference.getLong(KEY_AD_FILTER_URL_SHOW_TIME_PREFIX + md5, 0);
            }
        }
        // -1 signals an empty URL or hash, while 0 means no time has been stored for that URL.
        return -1;
    }

    public int getAdblockTotalCount() {
        // Returns 0 until a total has been stored.
        return mPreference.getInt(KEY_AD_BLOCK_SUCC_COUNT_TOTAL, 0);
    }

    public void setAdBlockTotalCount(final int count) {
        // Written asynchronously through editorApply.
        editorApply(mPreference.edit().putInt(KEY_AD_BLOCK_SUCC_COUNT_TOTAL, count));
    }

    public void clearAdBlockInfo(){
        try{
            // Collects every stored key and removes those under either per-URL ad-block prefix,
            // leaving the total count and the enable flags untouched.
            Map<String, ?> prefKeys = mPreference.getAll();
            if(prefKeys != null && !prefKeys.isEmpty()){
                Set<String> keySets = prefKeys.keySet();
                SharedPreferences.Editor editor = mPreference.edit();
                boolean hasRemoved = false;
                if(keySets != null && !keySets.isEmpty()){
                    for(String key : keySets){
                        // Removals are recorded on the editor rather than on the map being
                        // iterated, and they take effect only when that editor is applied.
                        if(!TextUtils.isEmpty(key) && key.startsWith(KEY_AD_FILTER_URL_SHOW_TIME_PREFIX)){
                            hasRemoved = true;
                            editor.remove(key);
                        }else if(!TextUtils.isEmpty(key) && key.startsWith(KEY_AD_FILTER_URL_SHOW_COUNT_PREFIX)){
                            hasRemoved = true;
                            editor.remove(key);
                        }
                    }
                }
                // Applies only if some key matched, which avoids an empty write.
                if(hasRemoved){
                    editorApply(editor);
                }
            }
        }catch(Throwable e){
            // A failure during the scan is logged and the method returns without applying, so
            // every key stays in place.
            e.printStackTrace();
        }
    }
}
