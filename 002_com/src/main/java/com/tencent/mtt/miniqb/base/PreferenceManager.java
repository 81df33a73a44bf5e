/*
 * Resolves feature switches for the host app. Each accessor asks SmttService for a stored int or
 * string under a fixed feature name and, when nothing usable is stored, falls back to a default.
 * Defaults are either hardcoded in the accessor or looked up in two static tables keyed by feature
 * name, version string and host ID; the tables are filled lazily on the first lookup. The host ID
 * comes from matching the caller's package name against KNOWN_HOST_APPS when the singleton is
 * built, so a table default can differ per host. The public DEBUG flag is reloaded on each
 * getInstance call and makes most accessors skip the stored value and return true or a fixed debug
 * value.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evlabex.tencent.common.utils.StringUtils;
import com.tencent.mtt.miniqb.basemodule.baseinfo.MiniqbContextHolder;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton reached through getInstance. The instance keeps the host's application context,
 * package name and host ID, while the default tables and the DEBUG flag are static and shared.
 */
public class PreferenceManager{
    public static final String TAG = "MiniQbPreferenceManager";

    /**
     * When true, most switch accessors return true, or a fixed value such as 30, 5 or "1,2,3",
     * without reading stored preferences. It is overwritten from SmttService every time
     * getInstance runs, so setting it by hand lasts only until the next getInstance call.
     */
    public static boolean DEBUG = false;

    // the feature names, never be changed, or if you must be changed, all release versions must be changed.
    private static final String FEATURE_NAME_TEST_MINIQB_GRAY = "ANDROID_MIDPAGE_TEST_MINIQB_GRAY" ;
    private static final String FEATURE_NAME_FILE_READER_MUSIC_FEATURE_GRAY = "ANDROID_FILE_READER_MUSIC_FEATURE_GRAY" ;
    private static final String FEATURE_NAME_FILE_READER_ADV_FEATURE_GRAY = "ANDROID_FILE_READER_ADV_FEATURE_GRAY" ;
    private static final String FEATURE_NAME_FILE_READER_UPGRADE_MENU_GRAY = "ANDROID_FILE_READER_UPGRADE_MENU_GRAY" ;
    private static final String FEATURE_NAME_FILE_READER_UPGRADE_MENU_RED_BUBBLE_GRAY= "ANDROID_FILE_READER_UPGRADE_MENU_RED_BUBBLE_GRAY";
    private static final String FEATURE_NAME_FILE_READER_MINI_FEEDBACK_GRAY = "ANDROID_FILE_READER_MINI_FEEDBACK_GRAY" ;

    private static final String FEATURE_NAME_FILE_READER_UPGRADE_GRAY = "ANDROID_FILE_READER_UPGRADE_GRAY" ;
    private static final String FEATURE_NAME_FILE_READER_END_GRAY = "ANDROID_FILE_READER_END_GRAY" ;

    private static final String FEATURE_NAME_FILE_READER_EDIT_BUTTON_GRAY = "ANDROID_FILE_READER_EDIT_BUTTON_GRAY";
    private static final String FEATURE_NAME_FILE_READER_PDF_CATALOGUE_BUTTON_GRAY = "ANDROID_FILE_READER_PDF_CATALOGUE_BUTTON_GRAY";
    private static final String FEATURE_NAME_FILE_READER_PDF_SERVICE_DISABLE = "ANDROID_FILE_READER_PDF_SERVICE_DISABLE";
    private static final String FEATURE_NAME_FILE_READER_TXT_ADAPT_BUTTON_GRAY = "ANDROID_FILE_READER_TXT_ADAPT_BUTTON_GRAY";
    private static final String FEATURE_NAME_FILE_READER_PPT_FULLSCREEN_BUTTON_GRAY = "ANDROID_FILE_READER_PPT_FULLSCREEEN_BUTTON_GRAY";
    private static final String FEATURE_NAME_FILE_READER_RECENT_LIST_MENU_GRAY = "ANDROID_FILE_READER_RECENT_LIST_MENU_GRAY";
    private static final String FEATURE_NAME_FILE_READER_SEND_FILE_ENABLE = "ANDROID_MINIQB_FILE_READER_SEND_FILE_ENABLE";
    private static final String FEATURE_NAME_FILE_READER_ZIP_ENABLE = "ANDROID_FILE_READER_ZIP_ENABLE";

    private static final String FEATURE_NAME_FILE_READER_EDIT_ENABLE = "ANDROID_MINIQB_FILE_READER_EDIT_ENABLE" ;
    /**
     * Used only as a prefix: isSupportEditAction appends the action number, so action 3 reads the
     * key "ANDROID_FILE_READER_EDIT_UPGRADE_ACTION_3".
     */
    private static final String FEATURE_NAME_FILE_READER_EDIT_ACTION_UPGRADE_GRAY = "ANDROID_FILE_READER_EDIT_UPGRADE_ACTION_";;
    /**
     * Unlike most names here, these two keys carry no ANDROID_ prefix; they are read as plain ints
     * by getReaderEditAbilityFlag and getMenuShowFlag.
     */
    private static final String FEATURE_NAME_FILE_READER_EDIT_COMPOSITE_FLAG = "FEATURE_NAME_FILE_READER_EDIT_COMPOSITE_FLAG" ;
    private static final String FEATURE_NAME_FILE_READER_MENU_SHOW_FLAG = "FEATURE_NAME_FILE_READER_MENU_SHOW_FLAG" ;

    private static final String FEATURE_NAME_FILE_READER_NONSUPPORT_GRAY = "ANDROID_FILE_READER_NONSUPPORT_GRAY" ;//打开不支持类型文件
    private static final String FEATURE_NAME_FILE_READER_SILENT_DOWNLOAD_GRAY = "ANDROID_FILE_READER_SILENT_DOWNLOAD_GRAY" ;
    private static final String FEATURE_NAME_FILE_READER_LIST_ALL_FILE_GRAY = "ANDROID_FILE_READER_LIST_ALL_FILE_GRAY" ;
    private static final String FEATURE_NAME_MIDPAGE_START_QBLOGO = "ANDROID_MIDPAGE_START_QBLOGO" ;
    private static final String FEATURE_NAME_MIDPAGE_MENU_SHOW_REDSPOT = "ANDROID_MIDPAGE_MENU_SHOW_REDSPOT" ;
    private static final String FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE = "ANDROID_MIDPAGE_DOWNLOAD_DATA_SHARE" ;
    private static final String FEATURE_NAME_MIDPAGE_AUTO_DESTORY = "ANDROID_MIDPAGE_AUTO_DESTORY";
    private static final String FEATURE_NAME_MIDPAGE_EXIT_HOMEPAGE = "ANDROID_MIDPAGE_EXIT_HOMEPAGE";
    private static final String FEATURE_NAME_MIDPAGE_OPEN_MINIQB_SUBTYPE = "ANDROID_MIDPAGE_OPEN_MINIQB_SUBTYPE";
    private static final String FEATURE_NAME_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB = "ANDROID_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB";
    private static final String FEATURE_NAME_MIDPAGE_ALLOW_AD_PUSH = "ANDROID_MIDPAGE_ALLOW_AD_PUSH";
    private static final String FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER = "ANDROID_MIDPAGE_CAN_OPEN_FILE_READER";
    private static final String FEATURE_NAME_MIDPAGE_ADFILTER_TOAST_THRESHOLDS = "ANDROID_MIDPAGE_ADFILTER_TOAST_THRESHOLDS";
    private static final String FEATURE_NAME_ADFILTER_SINGLE_URL_TOAST_THRESHOLD = "ANDROID_MIDPAGE_SINGLE_URL_TOAST_THRESHOLDS";
    private static final String FEATURE_NAME_MIDPAGE_READ_IN_QB_BUBBLE_THRESHOLDS = "ANDROID_MIDPAGE_READ_IN_QB_BUBBLE_THRESHOLDS";
    private static final String FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS = "ANDROID_MIDPAGE_INSTALL_QB_TIPS";
    private static final String FEATURE_NAME_SECURITY_CHECK_CONFIG = "ANDROID_MINIQB_SECURITY_CHECK_CONFIG";
    private static final String FEATURE_NAME_ENABLE_SECURITY_CHECK = "ANDROID_MINIQB_ENABLE_SECURITY_CHECK";
    private static final String FEATURE_NAME_ENABLE_SECONDARY_WEBVIEW = "ANDROID_MINIQB_ENABLE_SECONDARY_WEBVIEW";
    private static final String FEATURE_NAME_QPROXY_STRATEGY = "ANDROID_MINIQB_QPROXY_STRATEGY";
    private static final String FEATURE_NAME_DOWNLOAD_APP = "ANDROID_MINIQB_DOWNLOAD_APP";

    private static final String FEATURE_NAME_ENABLE_AD_BLOCK = "ANDROID_MINIQB_ENABLE_AD_BLOCK";
    /**
     * These two keys use the TBS_GENERAL_FEATURE_SWITCH prefix, and both take their defaults from
     * the per-host bool table.
     */
    private static final String FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD = "TBS_GENERAL_FEATURE_SWITCH_QB_SILENT_DOWNLOAD" ;
    private static final String FEATURE_NAME_MIDPAGE_QB_CLIPBOARD = "TBS_GENERAL_FEATURE_SWITCH_MINIQB_CLIPBOARD" ;

    private static final String FEATURE_NAME_MINIQB_FILE_WXNEW_STYLE_ENABLE = "ANDROID_MINIQB_FILE_WXNEW_STYLE_ENABLE" ;
    private static final String FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG = "ANDROID_MIDPAGE_INST_BLOCK_DLG" ;

    private static final String FEATURE_NAME_MINIQB_FILE_QUIT_ACTIVITY_ENABLE = "ANDROID_MINIQB_FILE_QUIT_ACTIVITY_ENABLE" ;
    private static final String FEATURE_NAME_MINIQB_FILE_CHECK_QB_ENABLE = "ANDROID_MINIQB_FILE_CHECK_QB_ENABLE" ;

    private static final String FEATURE_NAME_MINIQB_WXFILE_RIGHTTOPMENU_OPENBYOTHER_STYLE = "ANDROID_MINIQB_WXFILE_RIGHTTOPMENU_OPENBYOTHER_STYLE" ;

    // file reader zoomview dialog
    private static final String FEATURE_NAME_FILE_READER_ZOOM_VIEW_POSITION = "ANDROID_FILE_READER_ZOOM_VIEW_POSITION" ;

    private static final String FEATURE_NAME_FILE_READER_LONG_CLICK_STYLE = "ANDROID_FILE_READER_LONG_CLICK_STYLE_V2" ;
    private static final String FEATURE_NAME_FILE_READER_TIME_GAP_CLICK_AND_CLICK = "ANDROID_FILE_READER_TIME_GAP_CLICK_AND_CLICK" ;
    private static final String FEATURE_NAME_FILE_READER_RADIUS_CLICK_AND_CLICK = "ANDROID_FILE_READER_RADIUS_CLICK_AND_CLICK_DP" ;
    private static final String FEATURE_NAME_FILE_READER_RADIUS_ZOOM_DP = "ANDROID_FILE_READER_RADIUS_ZOOM_DP" ;

    private static final String FEATURE_NAME_FILE_READER_CLICK_AND_CLICK_ENABLE = "ANDROID_FILE_READER_CLICK_AND_CLICK_ENABLE" ;
    private static final String FEATURE_NAME_FILE_READER_ZOOM_ENABLE = "ANDROID_FILE_READER_ZOOM_ENABLE" ;
    private static final String FEATURE_NAME_FILE_READER_UGUI_FEATURE_GRAY = "ANDROID_FILE_READER_UGUI_FEATURE_GRAY_NEW" ;
    private static final String FEATURE_NAME_FILE_READER_UGDIALOG_FEATURE_GRAY = "ANDROID_FILE_READER_UGDIALOG_FEATURE_GRAY" ;
    private static final String FEATURE_NAME_FILE_READER_UGUI_LOADING_FEATURE_GRAY = "ANDROID_FILE_READER_UGUI_LOADING_FEATURE_GRAY" ;

    private static final String FEATURE_NAME_FILE_READER_MENU_SCROLL_STYLE_V202008 = "ANDROID_FILE_READER_MENU_SCROLL_STYLE_V202008" ;
    private static final String FEATURE_NAME_FILE_READER_MENU_SCROLL_STYLE_V202010 = "ANDROID_FILE_READER_MENU_SCROLL_STYLE_V202010" ;
    private static final String FEATURE_NAME_FILE_READER_LONGCLICK_BMP_STYLE_V202010 = "ANDROID_FILE_READER_LONGCLICK_BMP_STYLE_V202010" ;

    /**
     * The array position is the host ID used throughout: the constructor stores the index of the
     * matching package name, and the HOST_APP_* constants below mirror these positions. Index 0
     * holds the empty string, so an unmatched package keeps ID 0.
     */
    public static final String[] KNOWN_HOST_APPS = {"", // unkown
            "com.tencent.mm", //wechat
            "com.tencent.mobileqq", //qq
            "com.qzone", //qzone
            "com.tencent.x5sdk.demo", //demo --> old tbs demo app
            "com.tencent.mtt" //qb
    };

    /**
     * These values must stay equal to the array positions above, because the default tables are
     * keyed by the numbers 0 to 5.
     */
    public static final int HOST_APP_QB = 5 ;
    public static final int HOST_APP_TBSDEMO = 4;
    public static final int HOST_APP_UNKOWN = 0;
    public static final int HOST_APP_WECHAT = 1;
    public static final int HOST_APP_QQ = 2;
    public static final int HOST_APP_QZONE = 3;

    /**
     * This package is not in KNOWN_HOST_APPS; the constructor maps it to HOST_APP_TBSDEMO, but
     * only after the array search found nothing.
     */
    private static final String TBS_DEMO_NEW = "com.tencent.tbs" ; //new tbs demo, package name changed

    /**
     * Created once under sInstanceLock by either getInstance overload. The context of the first
     * call wins, and contexts passed later are ignored.
     */
    private static PreferenceManager sInstance = null ;
    /**
     * Zero-length array used only as a monitor object for the lazy creation of sInstance.
     */
    private static byte[] sInstanceLock = new byte[0] ;

    /**
     * Application context of the host, taken from the context passed to the first getInstance
     * call.
     */
    private Context mParentContext = null ;
    private String mParentPkgName = "";
    /**
     * Host ID, an index into KNOWN_HOST_APPS from 0 to 5, which selects the per-host entry in both
     * default tables.
     */
    private int mParentAppID = 0;

    /**
     * Overload that takes the context explicitly. Once the instance exists the argument is not
     * used, but on the first call it must be non-null, because the constructor calls
     * getApplicationContext on it.
     */
    @Deprecated
    public static PreferenceManager getInstance(Context ctx){

        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops a thread that waited on the lock from building a second instance.
        if(sInstance == null) {
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    sInstance = new PreferenceManager(ctx);
                }
            }
        }
        // Runs on every call, not only on creation, so DEBUG follows the service's current
        // debug-environment flag before the caller reads any switch.
        DEBUG = SmttService.getInstance().isDebugMiniQBEnv() ;
        return sInstance;
    }
    /**
     * Same as the overload above, but takes the context from MiniqbContextHolder, so the holder
     * must already have a caller context when the first instance is built.
     */
    public static PreferenceManager getInstance(){

        if(sInstance == null){
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    sInstance = new PreferenceManager(MiniqbContextHolder.getCallerContext());
                }
            }
        }
        DEBUG = SmttService.getInstance().isDebugMiniQBEnv() ;
        return sInstance;
    }

    /**
     * Version part of the key tried first for table defaults; it is fixed when the class loads.
     * The tables are filled only under DEAULT_VERSION_NAME, so this first lookup finds an entry
     * only when the two values are equal.
     */
    private static final String CURRENT_VERSION_NAME = MiniQbInfoUtils.getWholeMiniQbVersion() ;

    /*if you want to config a new switch , follow the steps as follows :
    * step 1: define a switch name as a #define value to control the filed reader ability;
    * step 2: config a valid default value for the defined switch name, in mDefaultSwitchStrMap
    * step 3: config the default value into cloud for all the switch names for the host Apps, and you must never delete them
    * step 4: when the default values in cloud are forgot to configure ,
    *           the defalt value in local code will be used .*/
    // prepare feature switch name constance strings, default values map
    private static boolean mDefaultStrMapInited = false;
    /**
     * Default string values keyed by the output of defaultKeyName; for example
     * "ANDROID_MINIQB_QPROXY_STRATEGY_01011000_2" maps to "2". The map is filled once by
     * initDefaultSwitchStrMap.
     */
    private static Map<String, String> mDefaultSwitchStrMap = new HashMap<String, String>() ;

    private static boolean mDefaultBoolMapInited = false;
    /**
     * Default boolean values using the same key scheme; the map is filled once by
     * initDefaultSwitchBoolMap.
     */
    private static Map<String, Boolean> mDefaultSwitchBoolMap = new HashMap<String, Boolean>() ;

    /**
     * Both thresholds are "30"; configDefaultStrValue uses the DEMO constant only for host ID 3.
     */
    private static final String AD_FILTER_TOAST_THRESHOLDS_DEFAULT_VALUE_FOR_HOST = "30";
    private static final String AD_FILTER_TOAST_THRESHOLDS_DEFAULT_VALUE_FOR_DEMO = "30";
    /**
     * Parsed as a float by getReadInQBBubbleThresHolds.
     */
    private static final String READ_IN_QB_BUBBLE_THRESHOLDS_DEFAULT_VALUE = "2.0";

    /**
     * Default package name for the download app on host IDs 0 to 4.
     */
    private static final String DEFAULT_DOWNLOAD_APP = "com.tencent.mtt";
    /**
     * Version placed in every table key. defaultKeyName also substitutes it for an empty version,
     * and the default lookups fall back to it when the current-version key is missing.
     */
    private static final String DEAULT_VERSION_NAME = "01011000";

    /**
     * Fills the bool table with one entry per feature and host ID. Not every feature covers every
     * ID: ad block, secondary webview and quit activity stop at ID 4, so on the QB host (5) the
     * lookup finds nothing and getDefaultPreferenceBool returns false. Call it only through
     * initDefaultSwitchBoolMap so the table is filled once.
     */
    private static void configDefaultBoolValue(Map<String, Boolean> boolMap) {
        // Each key joins the feature name, version and host ID with underscores, so this entry is
        // "TBS_GENERAL_FEATURE_SWITCH_QB_SILENT_DOWNLOAD_01011000_0".
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD,DEAULT_VERSION_NAME,0),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD,DEAULT_VERSION_NAME,1),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD,DEAULT_VERSION_NAME,2),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD,DEAULT_VERSION_NAME,3),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD,DEAULT_VERSION_NAME,4),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD,DEAULT_VERSION_NAME,5),false);


        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG,DEAULT_VERSION_NAME,0),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG,DEAULT_VERSION_NAME,1),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG,DEAULT_VERSION_NAME,2),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG,DEAULT_VERSION_NAME,3),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG,DEAULT_VERSION_NAME,4),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG,DEAULT_VERSION_NAME,5),false);


        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE,DEAULT_VERSION_NAME,0),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE,DEAULT_VERSION_NAME,1),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE,DEAULT_VERSION_NAME,2),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE,DEAULT_VERSION_NAME,3),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE,DEAULT_VERSION_NAME,4),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE,DEAULT_VERSION_NAME,5),true);


        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS,DEAULT_VERSION_NAME,0),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS,DEAULT_VERSION_NAME,1),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS,DEAULT_VERSION_NAME,2),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS,DEAULT_VERSION_NAME,3),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS,DEAULT_VERSION_NAME,4),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS,DEAULT_VERSION_NAME,5),false);


        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_CLIPBOARD,DEAULT_VERSION_NAME,0),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_CLIPBOARD,DEAULT_VERSION_NAME,1),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_CLIPBOARD,DEAULT_VERSION_NAME,2),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_CLIPBOARD,DEAULT_VERSION_NAME,3),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_CLIPBOARD,DEAULT_VERSION_NAME,4),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_QB_CLIPBOARD,DEAULT_VERSION_NAME,5),false);


        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_AUTO_DESTORY,DEAULT_VERSION_NAME,0),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_AUTO_DESTORY,DEAULT_VERSION_NAME,1),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_AUTO_DESTORY,DEAULT_VERSION_NAME,2),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_AUTO_DESTORY,DEAULT_VERSION_NAME,3),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_AUTO_DESTORY,DEAULT_VERSION_NAME,4),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_AUTO_DESTORY,DEAULT_VERSION_NAME,5),true);


        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER,DEAULT_VERSION_NAME,0),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER,DEAULT_VERSION_NAME,1),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER,DEAULT_VERSION_NAME,2),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER,DEAULT_VERSION_NAME,3),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER,DEAULT_VERSION_NAME,4),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER,DEAULT_VERSION_NAME,5),true);


        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB,DEAULT_VERSION_NAME,0),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB,DEAULT_VERSION_NAME,1),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB,DEAULT_VERSION_NAME,2),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB,DEAULT_VERSION_NAME,3),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB,DEAULT_VERSION_NAME,4),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB,DEAULT_VERSION_NAME,5),true);


        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_NONSUPPORT_GRAY,DEAULT_VERSION_NAME,0),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_NONSUPPORT_GRAY,DEAULT_VERSION_NAME,1),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_NONSUPPORT_GRAY,DEAULT_VERSION_NAME,2),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_NONSUPPORT_GRAY,DEAULT_VERSION_NAME,3),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_NONSUPPORT_GRAY,DEAULT_VERSION_NAME,4),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_NONSUPPORT_GRAY,DEAULT_VERSION_NAME,5),true);

        // edit action edit action disenabled for qb
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_EDIT_BUTTON_GRAY,DEAULT_VERSION_NAME,0),false);
        // Only the demo host (4) defaults to true here. isQbSupportExcelEdit uses this table
        // value, while isFileReaderQB71FeaturePrefEnable reads the same key with a fixed default
        // of true.
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_EDIT_BUTTON_GRAY,DEAULT_VERSION_NAME,1),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_EDIT_BUTTON_GRAY,DEAULT_VERSION_NAME,2),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_EDIT_BUTTON_GRAY,DEAULT_VERSION_NAME,3),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_EDIT_BUTTON_GRAY,DEAULT_VERSION_NAME,4),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_EDIT_BUTTON_GRAY,DEAULT_VERSION_NAME,5),false);

        // Every host ID defaults to false, so isQbSupportAllEdit is off unless 1 is stored or
        // DEBUG is set.
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_EDIT_ENABLE,DEAULT_VERSION_NAME,0),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_EDIT_ENABLE,DEAULT_VERSION_NAME,1),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_EDIT_ENABLE,DEAULT_VERSION_NAME,2),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_EDIT_ENABLE,DEAULT_VERSION_NAME,3),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_EDIT_ENABLE,DEAULT_VERSION_NAME,4),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_EDIT_ENABLE,DEAULT_VERSION_NAME,5),false);

        // pdf outline
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_PDF_CATALOGUE_BUTTON_GRAY,DEAULT_VERSION_NAME,0),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_PDF_CATALOGUE_BUTTON_GRAY,DEAULT_VERSION_NAME,1),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_PDF_CATALOGUE_BUTTON_GRAY,DEAULT_VERSION_NAME,2),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_PDF_CATALOGUE_BUTTON_GRAY,DEAULT_VERSION_NAME,3),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_PDF_CATALOGUE_BUTTON_GRAY,DEAULT_VERSION_NAME,4),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_PDF_CATALOGUE_BUTTON_GRAY,DEAULT_VERSION_NAME,5),false);

        // txt
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_TXT_ADAPT_BUTTON_GRAY,DEAULT_VERSION_NAME,0),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_TXT_ADAPT_BUTTON_GRAY,DEAULT_VERSION_NAME,1),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_TXT_ADAPT_BUTTON_GRAY,DEAULT_VERSION_NAME,2),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_TXT_ADAPT_BUTTON_GRAY,DEAULT_VERSION_NAME,3),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_TXT_ADAPT_BUTTON_GRAY,DEAULT_VERSION_NAME,4),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_TXT_ADAPT_BUTTON_GRAY,DEAULT_VERSION_NAME,5),false);

        // ppt play
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_PPT_FULLSCREEN_BUTTON_GRAY,DEAULT_VERSION_NAME,0),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_PPT_FULLSCREEN_BUTTON_GRAY,DEAULT_VERSION_NAME,1),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_PPT_FULLSCREEN_BUTTON_GRAY,DEAULT_VERSION_NAME,2),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_PPT_FULLSCREEN_BUTTON_GRAY,DEAULT_VERSION_NAME,3),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_PPT_FULLSCREEN_BUTTON_GRAY,DEAULT_VERSION_NAME,4),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_FILE_READER_PPT_FULLSCREEN_BUTTON_GRAY,DEAULT_VERSION_NAME,5),false);


        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_START_QBLOGO,DEAULT_VERSION_NAME,0),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_START_QBLOGO,DEAULT_VERSION_NAME,1),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_START_QBLOGO,DEAULT_VERSION_NAME,2),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_START_QBLOGO,DEAULT_VERSION_NAME,3),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_START_QBLOGO,DEAULT_VERSION_NAME,4),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_START_QBLOGO,DEAULT_VERSION_NAME,5),false);


        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ALLOW_AD_PUSH,DEAULT_VERSION_NAME,0),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ALLOW_AD_PUSH,DEAULT_VERSION_NAME,1),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ALLOW_AD_PUSH,DEAULT_VERSION_NAME,2),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ALLOW_AD_PUSH,DEAULT_VERSION_NAME,3),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ALLOW_AD_PUSH,DEAULT_VERSION_NAME,4),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ALLOW_AD_PUSH,DEAULT_VERSION_NAME,5),false);


        boolMap.put(defaultKeyName(FEATURE_NAME_ENABLE_AD_BLOCK,DEAULT_VERSION_NAME,0),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_ENABLE_AD_BLOCK,DEAULT_VERSION_NAME,1),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_ENABLE_AD_BLOCK,DEAULT_VERSION_NAME,2),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_ENABLE_AD_BLOCK,DEAULT_VERSION_NAME,3),false);
        // This feature has no entry for host ID 5, so the QB host falls back to false.
        boolMap.put(defaultKeyName(FEATURE_NAME_ENABLE_AD_BLOCK,DEAULT_VERSION_NAME,4),true);

        boolMap.put(defaultKeyName(FEATURE_NAME_ENABLE_SECONDARY_WEBVIEW,DEAULT_VERSION_NAME,0),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_ENABLE_SECONDARY_WEBVIEW,DEAULT_VERSION_NAME,1),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_ENABLE_SECONDARY_WEBVIEW,DEAULT_VERSION_NAME,2),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_ENABLE_SECONDARY_WEBVIEW,DEAULT_VERSION_NAME,3),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_ENABLE_SECONDARY_WEBVIEW,DEAULT_VERSION_NAME,4),true);


        // Only WeChat (ID 1) defaults to true, and ID 5 has no entry, so QB reads false.
        boolMap.put(defaultKeyName(FEATURE_NAME_MINIQB_FILE_QUIT_ACTIVITY_ENABLE,DEAULT_VERSION_NAME,0),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MINIQB_FILE_QUIT_ACTIVITY_ENABLE,DEAULT_VERSION_NAME,1),true);
        boolMap.put(defaultKeyName(FEATURE_NAME_MINIQB_FILE_QUIT_ACTIVITY_ENABLE,DEAULT_VERSION_NAME,2),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MINIQB_FILE_QUIT_ACTIVITY_ENABLE,DEAULT_VERSION_NAME,3),false);
        boolMap.put(defaultKeyName(FEATURE_NAME_MINIQB_FILE_QUIT_ACTIVITY_ENABLE,DEAULT_VERSION_NAME,4),false);
    }
    /**
     * Fills the string table for host IDs 0 to 4 only. No entry exists for ID 5, so on the QB host
     * getDefaultPreferenceString yields "" for every feature. List values use the
     * "[entry:digit|...]" form parsed by isMidpageExitHomePageEnabled and getEntryMiniQBSubType.
     */
    private synchronized static void configDefaultStrValue(Map<String, String> strMap) {

        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_OPEN_MINIQB_SUBTYPE,DEAULT_VERSION_NAME,0),"");
        // Entries 100 and 101 give subtype 1, and 102 and 103 give 0. Any other entry gets 0 from
        // getEntryMiniQBSubType.
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_OPEN_MINIQB_SUBTYPE,DEAULT_VERSION_NAME,1),"[100:1|101:1|102:0|103:0]");
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_OPEN_MINIQB_SUBTYPE,DEAULT_VERSION_NAME,2),"");
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_OPEN_MINIQB_SUBTYPE,DEAULT_VERSION_NAME,3),"");
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_OPEN_MINIQB_SUBTYPE,DEAULT_VERSION_NAME,4),"[100:1|101:1|102:0|103:0]");

        // per entry: whether exiting goes straight to the home page
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_EXIT_HOMEPAGE,DEAULT_VERSION_NAME,0),"");
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_EXIT_HOMEPAGE,DEAULT_VERSION_NAME,1),"");
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_EXIT_HOMEPAGE,DEAULT_VERSION_NAME,2),"");
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_EXIT_HOMEPAGE,DEAULT_VERSION_NAME,3),"");
        // Entry 2 maps to 1 and stays true, while entries 1, 3 and 13 map to 0 and read false. Any
        // entry not listed reads true.
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_EXIT_HOMEPAGE,DEAULT_VERSION_NAME,4),"[1:0|2:1|3:0|13:0]");

        // Kept as a string and returned unparsed by getMidpageMenuShowRedSpotFre.
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_MENU_SHOW_REDSPOT,DEAULT_VERSION_NAME,0),"3");
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_MENU_SHOW_REDSPOT,DEAULT_VERSION_NAME,1),"3");
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_MENU_SHOW_REDSPOT,DEAULT_VERSION_NAME,2),"3");
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_MENU_SHOW_REDSPOT,DEAULT_VERSION_NAME,3),"3");
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_MENU_SHOW_REDSPOT,DEAULT_VERSION_NAME,4),"3");

        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ADFILTER_TOAST_THRESHOLDS,DEAULT_VERSION_NAME,0),AD_FILTER_TOAST_THRESHOLDS_DEFAULT_VALUE_FOR_HOST);
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ADFILTER_TOAST_THRESHOLDS,DEAULT_VERSION_NAME,1),AD_FILTER_TOAST_THRESHOLDS_DEFAULT_VALUE_FOR_HOST);
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ADFILTER_TOAST_THRESHOLDS,DEAULT_VERSION_NAME,2),AD_FILTER_TOAST_THRESHOLDS_DEFAULT_VALUE_FOR_HOST);
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ADFILTER_TOAST_THRESHOLDS,DEAULT_VERSION_NAME,3),AD_FILTER_TOAST_THRESHOLDS_DEFAULT_VALUE_FOR_DEMO);
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_ADFILTER_TOAST_THRESHOLDS,DEAULT_VERSION_NAME,4),AD_FILTER_TOAST_THRESHOLDS_DEFAULT_VALUE_FOR_HOST);

        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_READ_IN_QB_BUBBLE_THRESHOLDS,DEAULT_VERSION_NAME,0),READ_IN_QB_BUBBLE_THRESHOLDS_DEFAULT_VALUE);
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_READ_IN_QB_BUBBLE_THRESHOLDS,DEAULT_VERSION_NAME,1),READ_IN_QB_BUBBLE_THRESHOLDS_DEFAULT_VALUE);
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_READ_IN_QB_BUBBLE_THRESHOLDS,DEAULT_VERSION_NAME,2),READ_IN_QB_BUBBLE_THRESHOLDS_DEFAULT_VALUE);
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_READ_IN_QB_BUBBLE_THRESHOLDS,DEAULT_VERSION_NAME,3),READ_IN_QB_BUBBLE_THRESHOLDS_DEFAULT_VALUE);
        strMap.put(defaultKeyName(FEATURE_NAME_MIDPAGE_READ_IN_QB_BUBBLE_THRESHOLDS,DEAULT_VERSION_NAME,4),READ_IN_QB_BUBBLE_THRESHOLDS_DEFAULT_VALUE);


        // QQ (ID 2) defaults to strategy "2", and the other covered hosts default to "1".
        strMap.put(defaultKeyName(FEATURE_NAME_QPROXY_STRATEGY,DEAULT_VERSION_NAME,0),"1");
        strMap.put(defaultKeyName(FEATURE_NAME_QPROXY_STRATEGY,DEAULT_VERSION_NAME,1),"1");
        strMap.put(defaultKeyName(FEATURE_NAME_QPROXY_STRATEGY,DEAULT_VERSION_NAME,2),"2");
        strMap.put(defaultKeyName(FEATURE_NAME_QPROXY_STRATEGY,DEAULT_VERSION_NAME,3),"1");
        strMap.put(defaultKeyName(FEATURE_NAME_QPROXY_STRATEGY,DEAULT_VERSION_NAME,4),"1");

        strMap.put(defaultKeyName(FEATURE_NAME_DOWNLOAD_APP,DEAULT_VERSION_NAME,0),DEFAULT_DOWNLOAD_APP);
        strMap.put(defaultKeyName(FEATURE_NAME_DOWNLOAD_APP,DEAULT_VERSION_NAME,1),DEFAULT_DOWNLOAD_APP);
        strMap.put(defaultKeyName(FEATURE_NAME_DOWNLOAD_APP,DEAULT_VERSION_NAME,2),DEFAULT_DOWNLOAD_APP);
        strMap.put(defaultKeyName(FEATURE_NAME_DOWNLOAD_APP,DEAULT_VERSION_NAME,3),DEFAULT_DOWNLOAD_APP);
        strMap.put(defaultKeyName(FEATURE_NAME_DOWNLOAD_APP,DEAULT_VERSION_NAME,4),DEFAULT_DOWNLOAD_APP);
    }

    /**
     * Lazy, once-only fill. It is static synchronized so that two threads making the first lookup
     * at the same time fill the map only once; every default lookup calls it before reading the
     * map.
     */
    private static synchronized void initDefaultSwitchBoolMap() {

        if (!mDefaultBoolMapInited) {
            configDefaultBoolValue(mDefaultSwitchBoolMap);
            mDefaultBoolMapInited = true;
        }
    }
    /**
     * String-table counterpart of initDefaultSwitchBoolMap, with its own once-only flag.
     */
    private static synchronized void initDefaultSwitchStrMap(){
        if (!mDefaultStrMapInited) {
            configDefaultStrValue(mDefaultSwitchStrMap);
            mDefaultStrMapInited = true;
        }
    }

    /**
     * Builds the table key as featureName_version_apkid. An ID outside 0..5 is treated as 0, and
     * an empty version is replaced by DEAULT_VERSION_NAME, so ("X", "", 9) gives "X_01011000_0".
     */
    private static String defaultKeyName(String featureName,String version,int apkid)
    {
            if (apkid>5 || apkid<0)
            {
                apkid=0;
            }

        return  featureName+"_"+(TextUtils.isEmpty(version)? DEAULT_VERSION_NAME:version)+"_"+String.valueOf(apkid);
    }
    /**
     * Derives the host ID by comparing the application package name with each KNOWN_HOST_APPS
     * entry in order; the first match wins, and an unmatched package keeps HOST_APP_UNKOWN. For
     * example, "com.tencent.mobileqq" gives 2, and "com.tencent.tbs" gives 4 through the check
     * after the loop.
     */
    private PreferenceManager(Context ctx){
        // Stores the application context, not the context passed in; ctx must be non-null.
        this.mParentContext = ctx.getApplicationContext();
        mParentPkgName = this.mParentContext.getPackageName();
        mParentAppID = HOST_APP_UNKOWN;
        for(int i=0; i<KNOWN_HOST_APPS.length; i++){
            if(KNOWN_HOST_APPS[i].equals(mParentPkgName)){
                mParentAppID = i;
                break;
            }
        }

        // Checked only after the loop, so the newer demo package is considered only when no listed
        // package matched.
        if((mParentAppID == HOST_APP_UNKOWN)&&(TBS_DEMO_NEW.equals(mParentPkgName))){
            mParentAppID = HOST_APP_TBSDEMO ;
        }

        return ;
    }


    /**
     * Table default for a string switch. It tries the current-version key for this host, then the
     * default-version key, and turns a missing entry or an empty key into "". Example on WeChat
     * (ID 1), when the current version differs from the default: the current-version QProxy key
     * misses, and "ANDROID_MINIQB_QPROXY_STRATEGY_01011000_1" gives "1".
     */
    private String getDefaultPreferenceString(String key)
    {
        String defaultString = null;
        if (!TextUtils.isEmpty(key)) {
            // Must run before the get calls below, which read the static map directly.
            initDefaultSwitchStrMap();
            String keyname = defaultKeyName(key,CURRENT_VERSION_NAME,mParentAppID);
            defaultString = mDefaultSwitchStrMap.get(keyname);

            if (defaultString==null)
            {
                keyname = defaultKeyName(key,DEAULT_VERSION_NAME,mParentAppID);
                defaultString = mDefaultSwitchStrMap.get(keyname);
            }
            // Logs the last key tried, which is the default-version key when the first lookup
            // missed.
            Log.i(TAG,"getDefaultPreferenceString:"+key+",keyName:"+keyname+",result:"+defaultString);
        }
        if (defaultString == null) {
            defaultString = "";
        }
        return  defaultString;
    }
    /**
     * Table default for a boolean switch; an empty key or no entry for this host yields false. For
     * example, the QB host (5) has no ad-block entry under either version, so the default is
     * false.
     */
    private boolean getDefaultPreferenceBool( String key){
        Boolean defaultBool = null;
        if (!TextUtils.isEmpty(key)) {
            initDefaultSwitchBoolMap();
            String keyname = defaultKeyName(key,CURRENT_VERSION_NAME,mParentAppID);

            if (mDefaultSwitchBoolMap.containsKey(key))
            {
                defaultBool = mDefaultSwitchBoolMap.get(keyname);
            }

            // Falls back to the entry stored under DEAULT_VERSION_NAME, which is where
            // configDefaultBoolValue puts every entry.
            if (defaultBool==null)
            {
                keyname = defaultKeyName(key,DEAULT_VERSION_NAME,mParentAppID);
                defaultBool = mDefaultSwitchBoolMap.get(keyname);
            }
        }

        // Unboxes with false for a missing entry, so a gap in the table reads as disabled.
        return  defaultBool==null?false:defaultBool.booleanValue();

    }

    /**
     * A non-empty stored string wins; otherwise the table default is returned, which may be "".
     */
    public String getPreferenceString(String key){
        return  readStringFromPSM(key,getDefaultPreferenceString(key));
    }

    /**
     * Returns -1 when both the stored and default strings are empty, and also when the text is not
     * an integer; the parse exception is printed and swallowed. Example: stored "12" gives 12,
     * while stored "abc" gives -1.
     */
    public int getPreferenceInt(String key){
        String result =  readStringFromPSM(key,getDefaultPreferenceString(key));
        int resultInt = -1;
        if (!TextUtils.isEmpty(result))
        {
            try {
                resultInt = Integer.parseInt(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  resultInt;

    }
    /**
     * Generic boolean lookup by feature name, with the table default as fallback; DEBUG forces
     * true. A stored 0 or 1 decides the result, and any other value keeps the default.
     */
    public boolean getPreferenceBool(String key){
        return (DEBUG? true:readBoolFromPSM(key,getDefaultPreferenceBool(key)));
    }

    /**
     * The table default is true only for QQ (2) and the demo host (4).
     */
    public boolean isMidPageQbSilentDownloadEnabled() {
        return (DEBUG? true:readBoolFromPSM(FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD,getDefaultPreferenceBool(FEATURE_NAME_MIDPAGE_QB_SILENT_DOWNLOAD)));
    }

    /**
     * The table default is true for IDs 1 to 4, and false for unknown hosts and QB.
     */
    public boolean isTbsClipBoardEnabled() {
        return (DEBUG? true:readBoolFromPSM(FEATURE_NAME_MIDPAGE_QB_CLIPBOARD,getDefaultPreferenceBool(FEATURE_NAME_MIDPAGE_QB_CLIPBOARD)));
    }

    /**
     * The table default is true only for the demo host (4).
     */
    public boolean isMidPageInstBlockDialogEnabled() {
        return (DEBUG? true:readBoolFromPSM(FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG,getDefaultPreferenceBool(FEATURE_NAME_MIDPAGE_INST_BLOCK_DIALIG)));
    }

    /**
     * Ignores DEBUG and uses a fixed default of false rather than the table.
     */
    public boolean isMiniQBGrayPrefEnable(){
        return readBoolFromPSM(FEATURE_NAME_TEST_MINIQB_GRAY, false);
    }

    /**
     * From here on, most accessors pass a hardcoded default instead of a table lookup, so the
     * per-host tables do not affect them; DEBUG still forces true.
     */
    public boolean isFileReaderMusicFeaturePrefEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_MUSIC_FEATURE_GRAY, true);
    }

    public boolean isFileReaderAdvFeaturePrefEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_ADV_FEATURE_GRAY, true);
    }

    public boolean isFileReaderUgFeaturePrefEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_UGUI_FEATURE_GRAY, true);
    }

    public boolean isFileReaderUgDialogFeaturePrefEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_UGDIALOG_FEATURE_GRAY, false);
    }

    public boolean isFileReaderMenuScrollStyleV202008Enable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_MENU_SCROLL_STYLE_V202008, false);
    }

    public boolean isFileReaderMenuScrollStyleV202010Enable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_MENU_SCROLL_STYLE_V202010, true);
    }

    // always enabled, regardless of DEBUG
    public boolean isFileReaderZipV202010Enable() {
        return true;
    }

    public boolean isFileReaderLongClickBMPV202010Enable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_LONGCLICK_BMP_STYLE_V202010, true);
    }

    public boolean isFileReaderUgLoadingFeaturePrefEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_UGUI_LOADING_FEATURE_GRAY, false);
    }


    /**
     * The upgrade-menu, red-bubble, send-file and recent-list switches default to true, while
     * feedback, upgrade and end default to false; a stored 0 or 1 overrides either default.
     */
    public boolean isFileReaderUpGradeMenuPrefEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_UPGRADE_MENU_GRAY, true);
    }
    public boolean isFileReaderUpGradeMenuRedBubblePrefEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_UPGRADE_MENU_RED_BUBBLE_GRAY, true);
    }

    public boolean isFileReaderSendFileEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_SEND_FILE_ENABLE, true);
    }

    public boolean isFileReaderRecentListMenuPrefEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_RECENT_LIST_MENU_GRAY, true);
    }
    public boolean isFileReaderFeedbackMenuPrefEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_MINI_FEEDBACK_GRAY, false);
    }
    public boolean isFileReaderUpgradePrefEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_UPGRADE_GRAY, false);
    }
    public boolean isFileReaderEndPrefEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_END_GRAY, false);
    }
    /**
     * Reads the same key as isQbSupportExcelEdit, but with a fixed default of true instead of the
     * per-host table value.
     */
    public boolean isFileReaderQB71FeaturePrefEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_EDIT_BUTTON_GRAY, true);
    }
    public boolean isFileReaderPDFOutlineEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_PDF_CATALOGUE_BUTTON_GRAY, true);
    }
    public boolean isFileReaderPDFServiceDisable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_PDF_SERVICE_DISABLE, true);
    }

    public boolean isFileReaderTxtReadModeEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_TXT_ADAPT_BUTTON_GRAY, true);
    }
    public boolean isFileReaderPPTPlayEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_PPT_FULLSCREEN_BUTTON_GRAY, true);
    }

    /**
     * The table default is true only on the demo host (4).
     */
    public boolean isStartQBLogoFeatureEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_MIDPAGE_START_QBLOGO,getDefaultPreferenceBool(FEATURE_NAME_MIDPAGE_START_QBLOGO));
    }
    public boolean isStartQBCheckEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_MINIQB_FILE_CHECK_QB_ENABLE, false);
    }
    /**
     * The table default is true only on WeChat (1); QB has no entry and gets false.
     */
    public boolean isQuitActivityEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_MINIQB_FILE_QUIT_ACTIVITY_ENABLE, getDefaultPreferenceBool(FEATURE_NAME_MINIQB_FILE_QUIT_ACTIVITY_ENABLE));
    }

    /**
     * Ignores DEBUG and returns the stored int, or 0.
     */
    public int getWXFileRightTopMenuOpenByOtherStyle() {
        return  readIntFromPSM( FEATURE_NAME_MINIQB_WXFILE_RIGHTTOPMENU_OPENBYOTHER_STYLE, 0);
    }

    /**
     * Returns 30 under DEBUG. Otherwise the table string ("30" on hosts 0 to 4) is parsed into the
     * fallback for the stored int. On QB the table gives "", the parse throws, and the fallback
     * stays 0.
     */
    public int getAdFilterToastThresHolds() {
        int result = 30;
        int defintWsult=0;
        if (DEBUG) {
            return result;
        } else {
            try {
                // A parse failure is printed and ignored, leaving the fallback at its initial 0.
                defintWsult = Integer.parseInt(getDefaultPreferenceString(FEATURE_NAME_MIDPAGE_ADFILTER_TOAST_THRESHOLDS));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return readIntFromPSM(FEATURE_NAME_MIDPAGE_ADFILTER_TOAST_THRESHOLDS, defintWsult);
        }
    }
    public int getAdFilterSingleUrlThreshhold() {
        // The debug value equals the normal default, so DEBUG only skips the stored value.
        return DEBUG? 5:readIntFromPSM(FEATURE_NAME_ADFILTER_SINGLE_URL_TOAST_THRESHOLD, 5);
    }

    /**
     * The file-reader position, style and radius getters below ignore DEBUG and return the stored
     * int or the given default.
     */
    public int getZoomViewPosition() {
        return readIntFromPSM(FEATURE_NAME_FILE_READER_ZOOM_VIEW_POSITION, 0);
    }
    /**
     * Constant 1; no stored preference is consulted.
     */
    public int getClickAndClickStyle() {
        return  1;
    }
    public int getLongClickStyle() {
        return readIntFromPSM(FEATURE_NAME_FILE_READER_LONG_CLICK_STYLE, 0);
    }
    public int getTimeGapInClickAndClickSecond() {
        return readIntFromPSM(FEATURE_NAME_FILE_READER_TIME_GAP_CLICK_AND_CLICK, 5 );
    }
    public int getRadiusInClickAndClickDP() {
        return readIntFromPSM(FEATURE_NAME_FILE_READER_RADIUS_CLICK_AND_CLICK, 20 );
    }
    public int getRadiusInZoomDP() {
        return readIntFromPSM(FEATURE_NAME_FILE_READER_RADIUS_ZOOM_DP, 20 );
    }


    /**
     * Returns 2 under DEBUG. Otherwise it parses the table default ("2.0" on hosts 0 to 4), then
     * the stored string with that default as fallback. A parse that throws leaves result at its
     * last parsed value, and the exception is discarded. Example: stored "3.5" gives 3.5, while
     * stored "x" gives 2.0.
     */
    public float getReadInQBBubbleThresHolds() {
        float result = 2;
        if (DEBUG) {
            return result;
        } else {
            try {
                String str = getDefaultPreferenceString(FEATURE_NAME_MIDPAGE_READ_IN_QB_BUBBLE_THRESHOLDS);
                result = Float.parseFloat(str);
                // readStringFromPSM hands back str when nothing is stored, so in that case the
                // second parse repeats the first.
                String strSwitch = readStringFromPSM(FEATURE_NAME_MIDPAGE_READ_IN_QB_BUBBLE_THRESHOLDS, str);
                result = Float.parseFloat(strSwitch);
            } catch (Exception e) {
            }
            return result;
        }
    }
    /**
     * These two ignore DEBUG and are true only when 1 is stored.
     */
    public boolean isShowUGZoomEnable() {
        return readBoolFromPSM(FEATURE_NAME_FILE_READER_ZOOM_ENABLE, false);
    }
    public boolean isShowUGClickAndClickEnable() {
        return readBoolFromPSM(FEATURE_NAME_FILE_READER_CLICK_AND_CLICK_ENABLE, false);
    }

    public boolean isFileReaderWxNewStyleEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_MINIQB_FILE_WXNEW_STYLE_ENABLE, false);
    }

    /**
     * The table default is true for IDs 0, 4 and 5, and false for 1 to 3.
     */
    public boolean isFileReaderNonsupportPrefEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_NONSUPPORT_GRAY, getDefaultPreferenceBool(FEATURE_NAME_FILE_READER_NONSUPPORT_GRAY));
    }

    public boolean isFileReaderZipEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_ZIP_ENABLE, false);
    }
    public boolean isFileReaderSilentDownloadPrefEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_SILENT_DOWNLOAD_GRAY, false);
    }
    public boolean isFileReaderListAllFilePrefEnable() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_LIST_ALL_FILE_GRAY, true);
    }

    /**
     * The table default is false for every host ID, so only a stored 1 or DEBUG enables it.
     */
    public boolean isMidpageInstallQbTipsEnabled() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS, getDefaultPreferenceBool(FEATURE_NAME_MIDPAGE_INSTALL_QB_TIPS));
    }
    /**
     * The table default is true for every host ID, so only a stored 0 disables it.
     */
    public boolean isMidpageDownloadDataShareEnabled() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE, getDefaultPreferenceBool(FEATURE_NAME_MIDPAGE_DOWNLOAD_DATA_SHARE));
    }
    /**
     * The table default is true for every host ID, so only a stored 0 disables it.
     */
    public boolean isMidpageAllowAutoDestoryEnabled() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_MIDPAGE_AUTO_DESTORY, getDefaultPreferenceBool(FEATURE_NAME_MIDPAGE_AUTO_DESTORY));
    }

    /**
     * Looks up entry in a list such as "[1:0|2:1|3:0|13:0]" (the stored string, else the table
     * default) and returns false only when the single character after "entry:" is "0". Example:
     * entry "2" finds "|2:" at index 4, reads index 4+2+1=7, which is "1", and returns true. Entry
     * "1" finds "[1:" at 0, reads index 3, which is "0", and returns false. An empty entry, an
     * empty list, a missing entry or an out-of-range read returns true.
     */
    public boolean isMidpageExitHomePageEnabled(String entry) {

        Log.e("destoryMini","isMidpageDownloadDataShareEnabled: "+entry);

        if(!TextUtils.isEmpty(entry)){
            String defaultstr = getDefaultPreferenceString(FEATURE_NAME_MIDPAGE_EXIT_HOMEPAGE);
            String str = readStringFromPSM(FEATURE_NAME_MIDPAGE_EXIT_HOMEPAGE, defaultstr);

            if(!TextUtils.isEmpty(str)){
                int pos = -1;
                // The match needs "[" or "|" directly before the entry, so entry "3" cannot hit
                // "13". The bracket form covers the first list item, and indexOf returns the first
                // occurrence.
                if(str.contains("["+entry+":")){
                    pos = str.indexOf("["+entry+":");
                }else if(str.contains("|"+entry+":")){
                    pos = str.indexOf("|"+entry+":");
                }

                if(pos >= 0){
                    String substring = null;
                    try {
                        // Skips the one-character delimiter, the entry and the colon, then reads
                        // exactly one character, so only single-digit values are read.
                        substring = str.substring(pos + 2 + entry.length(), pos + 2 + entry.length() + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(!TextUtils.isEmpty(substring)){
                        return !substring.equalsIgnoreCase("0");
                    }
                }
            }
        }
        return true;
    }

    /**
     * Same list parsing as isMidpageExitHomePageEnabled, but returns the digit as an int. With the
     * default "[100:1|101:1|102:0|103:0]", entry "102" finds "|102:" at 12, reads index 17, which
     * is "0", and returns 0; entry "100" returns 1. Empty input, a missing entry or an
     * out-of-range read gives 0. Only IDs 1 and 4 have a non-empty default.
     */
    public int getEntryMiniQBSubType(String entry) {
        if (!TextUtils.isEmpty(entry)) {
            String str = getDefaultPreferenceString(FEATURE_NAME_MIDPAGE_OPEN_MINIQB_SUBTYPE);
            str = readStringFromPSM(FEATURE_NAME_MIDPAGE_OPEN_MINIQB_SUBTYPE, str);
            if (!TextUtils.isEmpty(str)) {
                int pos = -1;
                if (str.contains("[" + entry + ":")) {
                    pos = str.indexOf("[" + entry + ":");
                } else if (str.contains("|" + entry + ":")) {
                    pos = str.indexOf("|" + entry + ":");
                }
                if (pos >= 0) {
                    String substring;
                    try {
                        substring = str.substring(pos + 2 + entry.length(), pos + 2 + entry.length() + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                    if (!TextUtils.isEmpty(substring)) {
                        return Integer.parseInt(substring);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Uses the stored string or the table default ("2" for QQ, "1" for IDs 0, 1, 3 and 4, "" for
     * QB). An empty value gives 0 without calling StringUtils.parseInt, whose fallback argument is
     * also 0.
     */
    public int getMiniqbQProxyStrategy() {
        int result = 0;
        String str = getDefaultPreferenceString(FEATURE_NAME_QPROXY_STRATEGY);
        str = readStringFromPSM(FEATURE_NAME_QPROXY_STRATEGY, str);

        if (!TextUtils.isEmpty(str)) {
            result = StringUtils.parseInt(str, 0);
        }
        return result;
    }

    /**
     * Returns the stored package name, else "com.tencent.mtt" on IDs 0 to 4. On QB the result is
     * "" when nothing is stored; it is never null, because the table default is never null.
     */
    public String getMiniqbDownloadAppPkgName() {

        String str = getDefaultPreferenceString(FEATURE_NAME_DOWNLOAD_APP);
        str = readStringFromPSM(FEATURE_NAME_DOWNLOAD_APP, str);
        Log.i(TAG,"getMiniqbDownloadAppPkgName:"+str);
        return str;
    }

    /**
     * The table default is true for IDs 0, 4 and 5, and false for 1 to 3.
     */
    public boolean isMidpageAllowSlientDownloadQB() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB, getDefaultPreferenceBool(FEATURE_NAME_MIDPAGE_ALLOW_SILENT_DOWNLOAD_QB));
    }
    /**
     * The table default is true for every host except ID 3.
     */
    public boolean isMidpageAllowOpenFileReader() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER, getDefaultPreferenceBool(FEATURE_NAME_MIDPAGE_CAN_OPEN_FILE_READER));
    }
    /**
     * The table default is true only on the demo host (4).
     */
    public boolean isMidpageAllowADPush() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_MIDPAGE_ALLOW_AD_PUSH, getDefaultPreferenceBool( FEATURE_NAME_MIDPAGE_ALLOW_AD_PUSH));
    }
    public boolean isSecurityCheckEnabled() {
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_ENABLE_SECURITY_CHECK, false);
    }
    /**
     * Plain string switch with a fixed default of "1"; DEBUG returns "1,2,3" instead.
     */
    public String getSecurityCheckConfig() {
        return DEBUG? "1,2,3":readStringFromPSM(FEATURE_NAME_SECURITY_CHECK_CONFIG, "1");
    }
    /**
     * The table default is true only for ID 4; QB has no entry and reads false.
     */
    public boolean isAdBlockEnabled() {
        return DEBUG? true: readBoolFromPSM(FEATURE_NAME_ENABLE_AD_BLOCK, getDefaultPreferenceBool(FEATURE_NAME_ENABLE_AD_BLOCK));
    }
    public boolean isSecondaryWebviewEnabled() {
        return DEBUG? true: readBoolFromPSM(FEATURE_NAME_ENABLE_SECONDARY_WEBVIEW, getDefaultPreferenceBool(FEATURE_NAME_ENABLE_SECONDARY_WEBVIEW));
    }

    /**
     * Returned as text ("3" on IDs 0 to 4, or "" on QB when nothing is stored); no parsing happens
     * here.
     */
    public String getMidpageMenuShowRedSpotFre()
    {
        return readStringFromPSM(FEATURE_NAME_MIDPAGE_MENU_SHOW_REDSPOT,getDefaultPreferenceString(FEATURE_NAME_MIDPAGE_MENU_SHOW_REDSPOT));
    }
    /**
     * The table default is true only on the demo host (4).
     */
    public boolean isQbSupportExcelEdit(){
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_EDIT_BUTTON_GRAY, getDefaultPreferenceBool(FEATURE_NAME_FILE_READER_EDIT_BUTTON_GRAY));
    }
    public boolean isQbSupportAllEdit(){
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_EDIT_ENABLE, getDefaultPreferenceBool(FEATURE_NAME_FILE_READER_EDIT_ENABLE));
    }
    /**
     * Raw int returned as stored, with a default of 15; DEBUG does not affect it.
     */
    public int getReaderEditAbilityFlag(){
        return readIntFromPSM(FEATURE_NAME_FILE_READER_EDIT_COMPOSITE_FLAG, 15);
    }
    /**
     * One switch per action number, keyed as the prefix plus the action; for example, action 7
     * reads "ANDROID_FILE_READER_EDIT_UPGRADE_ACTION_7". The default is true.
     */
    public boolean isSupportEditAction(int action){
        return DEBUG? true:readBoolFromPSM(FEATURE_NAME_FILE_READER_EDIT_ACTION_UPGRADE_GRAY + action, true);
    }
    /**
     * Raw int returned as stored, with a default of 0; DEBUG does not affect it.
     */
    public int getMenuShowFlag(){
        return readIntFromPSM(FEATURE_NAME_FILE_READER_MENU_SHOW_FLAG, 0);
    }

    /**
     * Maps the stored int onto a boolean: 0 is false, 1 is true, and any other value keeps
     * defValue, including the -1 returned when nothing is stored. Example: stored 2 with defValue
     * true returns true.
     */
    private boolean readBoolFromPSM(String feature, boolean defValue){
        int ret = readIntFromPSM(feature, -1);

        LogUtils.d(TAG, "read boolean preference, key = " + feature +
                ", default = " + defValue + ", value = " + ret);

        switch(ret){
            case 0:
                defValue = false;
                break;
            case 1:
                defValue = true;
                break;
            default:
                break;
        }

        return defValue;
    }

    /**
     * Every int and boolean switch is read through here. defValue is passed to SmttService as its
     * fallback, and the result is logged before it is returned.
     */
    private int readIntFromPSM(String feature, int defValue){
        int ret = SmttService.getInstance().getPreferenceInt(feature, defValue);

        LogUtils.d(TAG, "read int preference, key = " + feature +
                ", default = " + defValue + ", value = " + ret);

        return ret;
    }
    /**
     * Asks SmttService for the raw string with no default, then substitutes defValve when the
     * answer is null or empty, so a stored empty string cannot override a table default.
     */
    private String readStringFromPSM(String feature, String defValve)
    {
        String ret = SmttService.getInstance().getPreference(feature);

        LogUtils.d(TAG, "read string preference, key = " + feature +
                ", default = " + defValve + ", value = " + ret);
        return TextUtils.isEmpty(ret)? defValve : ret ;
    }
}
