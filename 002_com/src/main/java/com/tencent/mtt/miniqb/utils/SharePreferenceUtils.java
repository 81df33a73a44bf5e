/*
 * Reads and writes counters, timestamps and on/off flags in one private shared-preferences file
 * named by SHARED_PREFERENCES_NAME, with each value under its own key. Every method fetches the
 * preferences from the given context on each call, so getters and setters can be called in any
 * order and from any context of the app. Getters return a fixed default when the key was never
 * written or the preferences object is null. Setters write with commit(), which blocks until the
 * change is written to disk.
 */
package com.tencent.mtt.miniqb.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtils
{
    /**
     * These key strings are the names stored in the file, so renaming one orphans any value
     * already saved under the old name.
     */
    private static final String KEY_DOWNLOAD_PUSHTIPS_CLOSE_NUM = "key_download_pushtips_close_num";

    private static final String KEY_MENU_CLICK_NUM = "key_menu_click_num";
    private static final String KEY_UPDATE_CLICK_NUM = "key_update_click_num";
    private static final String KEY_MENU_SHOW_TIME = "key_menu_show_time";
    private static final String KEY_LAST_INST_BLOCK_DIALOG_SHOW_TIME = "key_last_inst_block_dialog_show_time";

    private static final String KEY_UPDATE_QB_WIFI_CONTROL_STATUS = "key_update_qb_wifi_control_status";
    private static final String KEY_UPDATE_QB_WIFI_CONTROL_FILE_READER_STATUS = "key_update_qb_wifi_control_file_reader_status";
    private static final String KEY_UPDATE_QB_POPUP_SHOW_FILE_READER_STATUS = "key_update_qb_popup_show_file_reader_status";
    private static final String KEY_UPDATE_LAST_TIME_UPDATEQB_POPUP_SHOWED = "key_update_last_time_updateqb_popup_showed";

    private static final String KEY_UPDATE_XLS_SWITCH_FIRSTTIME_OPEN = "key_update_xls_switch_firsttime_open";

    /*
     * 图片收藏定时扫描回收
     */
    private static final String KEY_IMAGE_SCAN_LAST_RECYCLE_TIME = "key_image_scan_last_recycle_time";

    /**
     * File name shared by every getter and setter here; MODE_PRIVATE limits access to this app.
     */
    private static final String SHARED_PREFERENCES_NAME = "tbs_mid_page_setting";

    /**
     * Returns 0 until putDownloadPushTipsCloseNum stores a count.
     */
    public static int getDownloadPushTipsCloseNum(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            return pref.getInt(KEY_DOWNLOAD_PUSHTIPS_CLOSE_NUM, 0);
        }
        return 0;
    }

    public static void putDownloadPushTipsCloseNum(Context context, int num)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            // commit() returns only after the write finishes, so a getter called next reads the
            // new count even after a process restart.
            pref.edit().putInt(KEY_DOWNLOAD_PUSHTIPS_CLOSE_NUM, num).commit();
        }
    }

    /**
     * 获取用户点击菜单统计值
     */
    public static int getMenuClickNum(Context context)
    {
        // Returns the stored menu click count, or 0 when none has been written.
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            return pref.getInt(KEY_MENU_CLICK_NUM, 0);
        }
        return 0;
    }

    /**
     * 设置用户点击菜单统计值
     *
     * @param num
     */
    public static void putMenuClickNum(Context context, int num)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(KEY_MENU_CLICK_NUM, num).commit();
    }

    /**
     * 设置菜单显示时间
     *
     * @param num
     */
    public static void putMenuShowTime(Context context, long num)
    {
        // Stored as a long exactly as given; getMenuShowTime returns it unchanged.
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            pref.edit().putLong(KEY_MENU_SHOW_TIME, num).commit();
        }
    }

    /**
     * 获取菜单显示时间
     */
    public static long getMenuShowTime(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            // -1 means no show time has been stored, so a stored 0 stays distinguishable from
            // never.
            return pref.getLong(KEY_MENU_SHOW_TIME, -1);
        }
        return -1;
    }

    /**
     * 记录上次弹窗时间点
     *
     * @param context
     * @param lastInstBlockDialogShowTime
     */
    public static void setLastInstBlockDialogShowTime(Context context, long lastInstBlockDialogShowTime)
    {
        // Stored as given; getLastInstBlockDialogShowTime reads it back under the same key.
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            pref.edit().putLong(KEY_LAST_INST_BLOCK_DIALOG_SHOW_TIME, lastInstBlockDialogShowTime).commit();
        }
    }

    /**
     * 上次弹窗类时间点
     *
     * @param context
     * @return
     */
    public static long getLastInstBlockDialogShowTime(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            // Uses the same -1 default as the menu show time when no dialog time has been stored.
            return pref.getLong(KEY_LAST_INST_BLOCK_DIALOG_SHOW_TIME, -1);
        }
        return -1;
    }

    /**
     * 获取用户点击升级的统计值
     */
    public static int getUpdateClickNum(Context context)
    {
        // Returns the update click count, or 0 until a count is first stored.
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            return pref.getInt(KEY_UPDATE_CLICK_NUM, 0);
        }
        return 0;
    }

    /**
     * 设置用户点击升级的统计值
     *
     * @param num
     */
    public static void putUpdateClickNum(Context context, int num)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            pref.edit().putInt(KEY_UPDATE_CLICK_NUM, num).commit();
        }
    }

    //UpdateQBWifi自动启动的状态，默认true.
    public static boolean getUpdateQbWifiControlStatus(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            // Defaults to true, so the control reads as on until something stores false.
            return pref.getBoolean(KEY_UPDATE_QB_WIFI_CONTROL_STATUS, true);
        }
        return true;
    }

    public static void putUpdateQbWifiControlStatus(Context context,boolean status)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            // Overwrites any earlier value; storing true gives the same result as the unset
            // default.
            pref.edit().putBoolean(KEY_UPDATE_QB_WIFI_CONTROL_STATUS, status).commit();
        }
    }

    //file reader 使用UpdateQbWifi触发启动的状态，默认true.
    public static boolean getUpdateQbWifiControlFileReaderStatus(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            // Also true by default, and stored under a separate key from the general control flag,
            // so each can be turned off on its own.
            return pref.getBoolean(KEY_UPDATE_QB_WIFI_CONTROL_FILE_READER_STATUS, true);
        }
        return true;
    }

    /**
     * 是否支持从fileReader使用UpdateQB的wifi控制能力
     * @param context
     * @param status
     * true 则支持使用，false，则不支持使用。
     */
    public static void putUpdateQbWifiControlFileReaderStatus(Context context,boolean status)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            pref.edit().putBoolean(KEY_UPDATE_QB_WIFI_CONTROL_FILE_READER_STATUS, status).commit();
        }
    }

    //由fileReader触发的UpdateQB升级弹窗已经显示过的状态。
    public static boolean getUpdateQbPopupShowedStatus(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            // Defaults to false, so the popup counts as not yet shown until
            // putUpdateQbPopupShowedStatus stores true.
            return pref.getBoolean(KEY_UPDATE_QB_POPUP_SHOW_FILE_READER_STATUS, false);
        }
        return false;
    }

    public static void putUpdateQbPopupShowedStatus(Context context,boolean status)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            pref.edit().putBoolean(KEY_UPDATE_QB_POPUP_SHOW_FILE_READER_STATUS, status).commit();
        }
    }

    //上次由FileReader触发的UpdateQB升级弹窗显示的时间点。
    public static long getLastTimeUpdateQbPopupShowed(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            // Returns 0 when no popup time has been stored, unlike the -1 default of the menu and
            // dialog times, so 0 here reads as never shown.
            return pref.getLong(KEY_UPDATE_LAST_TIME_UPDATEQB_POPUP_SHOWED, 0);
        }
        return 0;
    }

    public static void putLastTimeUpdateQbPopupShowed(Context context, long timestamp)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            // Stores the given timestamp as is; the unit is whatever the caller passes.
            pref.edit().putLong(KEY_UPDATE_LAST_TIME_UPDATEQB_POPUP_SHOWED, timestamp).commit();
        }
    }

    public static boolean getXLSSwitchFirstTimeOpend(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            // Defaults to true until putXLSSwitchFirstTimeOpend stores false.
            return pref.getBoolean(KEY_UPDATE_XLS_SWITCH_FIRSTTIME_OPEN, true);
        }
        return true;
    }

    public static void putXLSSwitchFirstTimeOpend(Context context,boolean status)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            pref.edit().putBoolean(KEY_UPDATE_XLS_SWITCH_FIRSTTIME_OPEN, status).commit();
        }
    }

    //收藏定时扫描，上次扫描的时间
    public static void putImageScanLastRecycleTime(Context context, long lastRecycleTime)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            // Stores the last recycle scan time; getImageScanLastRecycleTime returns 0 when none
            // has been stored.
            pref.edit().putLong(KEY_IMAGE_SCAN_LAST_RECYCLE_TIME, lastRecycleTime).commit();
        }
    }
    //收藏定时扫描，上次扫描的时间
    public static long getImageScanLastRecycleTime(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (pref != null) {
            return pref.getLong(KEY_IMAGE_SCAN_LAST_RECYCLE_TIME, 0);
        }
        return 0;
    }

}
