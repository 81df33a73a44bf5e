/*
 * Holds the launch options for a window. They are parsed from a string map, which jsonToMap can
 * build from JSON object text, and read back through getters. Each recognized key replaces its
 * field's default, and an absent key leaves the default in place. Boolean or integer text that
 * cannot be used falls back to the default that the parsing helper is given. When the url key is
 * present it replaces the entry URL passed to the constructor, and entry ids 100 to 127 force
 * window type 1.
 */
package com.tencent.mtt.miniqb.framework;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 输入参数的描述和接收
 */
public class MiniqbBootParam {
    private static final String TAG = "MiniqbBootParam";

    public static final String BOOT_PARAM_DOWNLOAD_ONLY           = "downloadOnly";
    public static final String BOOT_PARAM_ENTRY_ID                = "entryId";
    public static final String BOOT_PARAM_STAT_KEY                = "StatKey";
    public static final String BOOT_PARAM_WND_TYPE                = "windowType";
    public static final String BOOT_PARAM_ALLOW_AUTO_DESTROY      = "allowAutoDestroy";
    public static final String BOOT_PARAM_IS_LOACAL_FILE          = "local";
    public static final String BOOT_PARAM_IS_FULL_SCREEN          = "fullscreen";
    public static final String BOOT_PARAM_WITH_ANIMATION          = "animator";
    public static final String BOOT_PARAM_TARGET_URL              = "url";
    public static final String BOOT_PARAM_NIGHT_MODE              = "nightmode";
    public static final String BOOT_PARAM_WITH_VIDEO_TYPE         = "videoType";

    //miniqb透传的输入参数
    private Map<String,String> mRawParamMap = null;

    protected String mFromWhere = "";
    protected String mEntryUrl = "";
    protected boolean mDownloadMode = false;

    //stat所需参数
    protected int mEntryId = 0;

    protected String mBootStatKey = null;

    /**
     * After parsing it is always 0 or 1, and it is 1 whenever the parsed entry id lies in 100 to
     * 127.
     */
    protected int mWindowType = 0;

    /**
     * Stays true when the key is absent or its value is empty; any other value except "true" in
     * some letter case sets it false.
     */
    protected boolean mAllowAutoDestroy = true;

    protected boolean mIsLocalFile = false;

    protected boolean mFullScreenMode = false;

    protected boolean mWithAnimation = true;

    protected boolean mIsNightMode = false;

    protected boolean mDownloadOnly = false;

    protected boolean mIsVideoType = false;

    protected Map<String, Bitmap> mImagesMap = null;
    protected Map<String, Boolean> mGitImageMap = null;
    protected Map<String, byte[]> mImagesResourceMap = null;

    protected Bundle mBundle= null;

    /**
     * Leaves every option at its field default and keeps mRawParamMap null.
     */
    public MiniqbBootParam(String entryUrl) {
        this.mEntryUrl = entryUrl;
    }

    /**
     * The URL is set before parseMap so that a url key in the map can replace it.
     */
    public MiniqbBootParam(Map<String, String> bootParamMap, String entryUrl) {
        this.mEntryUrl = entryUrl;
        parseMap(bootParamMap);
    }

    public MiniqbBootParam(Map<String, String> bootParamMap, String entryUrl, String fromWhere) {
        this.mEntryUrl = entryUrl;
        mFromWhere = fromWhere;
        parseMap(bootParamMap);
    }


    /**
     * 将传入的JSON字符串转换为Map
     */
    public static HashMap<String, String>  jsonToMap(String inputParams){

        HashMap<String, String> transParams = null;
        // Returns null for null or empty text and for text that does not parse as a JSON object,
        // because the catch turns any failure into null.
        if (TextUtils.isEmpty(inputParams)) {
            return null;
        }else {

            try {
                JSONObject params = new JSONObject(inputParams);
                transParams = new HashMap<String, String>();
                Iterator<String> it = params.keys();

                while(it.hasNext()) {
                    String key = it.next();
                    if(TextUtils.isEmpty(key)) {
                        continue;
                    }
                    // Every value becomes a string, so {"a":1} maps a to "1"; keys that are empty
                    // were skipped just above.
                    String value = params.optString(key);
                    transParams.put(key, value);
                }
            }catch (Throwable t){
                t.printStackTrace();

                return null;
            }
        }

        return transParams;
    }

    public Map<String, String> getRawParamMap() {
        return mRawParamMap;
    }

    public String getFromWhere() {
        return mFromWhere;
    }

    public boolean isDownloadMode() {
        return mDownloadMode;
    }

    public String getEntryUrl(){
        return mEntryUrl;
    }

    public int getEntryId() {
        return mEntryId;
    }

    public String getMiniqbBootStatKey() {
        return mBootStatKey;
    }

    public boolean getAllowAutoDestroy() {
        return mAllowAutoDestroy;
    }

    public boolean getIsLocalFile() {
        return mIsLocalFile;
    }

    public boolean getIsFullScreenMode() {
        return mFullScreenMode;
    }

    public boolean getWithAnimation() {
        return mWithAnimation;
    }

    public int getWndType() {
        return mWindowType;
    }

    public boolean getIsNightMode() {
        return mIsNightMode;
    }

    public boolean getIsVideoType() {
        return mIsVideoType;
    }

    public Map<String, Bitmap> getImagesMap() {
        return mImagesMap;
    }

    public Map<String, Boolean> getGifImagesMap() {
        return mGitImageMap;
    }

    public Map<String, byte[]> getImagesResourceMap() {
        return mImagesResourceMap;
    }


    public Bundle getMiniqbFrameworkBundle() {
        return mBundle;
    }

    /**
     * The window type is not recalculated here, so setting 110 after construction does not change
     * mWindowType to 1.
     */
    public void setEntryId(int entryId){
        mEntryId = entryId;
    }

    /**
     * Comes only from the downloadOnly key and is kept apart from isDownloadMode, which no code
     * here sets.
     */
    public boolean downloadOnly() {
        return mDownloadOnly;
    }

    private void parseMap(Map<String,String> paramMap) {

        if(paramMap == null || paramMap.isEmpty()) {

            LogUtils.d(TAG, "parseMap is null or empty, ignore");

            return;
        }

        // Only a non-empty map is kept, so getRawParamMap returns null when the constructor
        // received null or an empty map.
        mRawParamMap = paramMap;

        if(paramMap.containsKey(BOOT_PARAM_DOWNLOAD_ONLY)) {

            mDownloadOnly = parseBoolean(paramMap.get(BOOT_PARAM_DOWNLOAD_ONLY), false);
        }

        if(paramMap.containsKey(BOOT_PARAM_ENTRY_ID)) {
            mEntryId = parseInterger(paramMap.get(BOOT_PARAM_ENTRY_ID), 0);

            // Entry ids 100 to 127 mean window type 1. The check is repeated in the windowType
            // branch because that key is parsed afterwards and would otherwise overwrite this
            // value.
            if((mEntryId >= 100) &&
                    (mEntryId <= 127)) {

                mWindowType = 1;
            }
        }

        if(paramMap.containsKey(BOOT_PARAM_STAT_KEY)){

            mBootStatKey = paramMap.get(BOOT_PARAM_STAT_KEY);
        }

        if(paramMap.containsKey(BOOT_PARAM_WND_TYPE)){

            mWindowType = parseInterger(paramMap.get(BOOT_PARAM_WND_TYPE), 0);

            // The entry id range wins over the given value, and any value other than 0 or 1
            // becomes 0, so an entry id of 110 with a window type of 0 gives 1, and an entry id of
            // 5 with a window type of 7 gives 0.
            if((mEntryId >= 100) &&
                    (mEntryId <= 127)) {

                mWindowType = 1;
            } else if(mWindowType != 1 &&
                    mWindowType != 0) {

                mWindowType = 0;
            }
        }

        if(paramMap.containsKey(BOOT_PARAM_ALLOW_AUTO_DESTROY)){

            // The default of true applies only to empty text; a value such as "yes" parses as
            // false.
            mAllowAutoDestroy = parseBoolean(paramMap.get(BOOT_PARAM_ALLOW_AUTO_DESTROY), true);
        }

        if(paramMap.containsKey(BOOT_PARAM_IS_LOACAL_FILE)) {

            mIsLocalFile = parseBoolean(paramMap.get(BOOT_PARAM_IS_LOACAL_FILE), false);
        }

        if(paramMap.containsKey(BOOT_PARAM_IS_FULL_SCREEN)) {

            mFullScreenMode = parseBoolean(paramMap.get(BOOT_PARAM_IS_FULL_SCREEN), false);
        }

        if(paramMap.containsKey(BOOT_PARAM_WITH_ANIMATION)) {

            mWithAnimation = parseBoolean(paramMap.get(BOOT_PARAM_WITH_ANIMATION), true);
        }

        if(paramMap.containsKey(BOOT_PARAM_TARGET_URL)) {

            // Replaces the constructor URL whenever the key is present, and sets it to null if the
            // key maps to null.
            mEntryUrl = paramMap.get(BOOT_PARAM_TARGET_URL);
        }

        if(paramMap.containsKey(BOOT_PARAM_NIGHT_MODE)){

            mIsNightMode  = parseBoolean(paramMap.get(BOOT_PARAM_NIGHT_MODE),false);
        }

        if(paramMap.containsKey(BOOT_PARAM_WITH_VIDEO_TYPE)){

            mIsVideoType  = parseBoolean(paramMap.get(BOOT_PARAM_WITH_VIDEO_TYPE),false);
        }
    }

    /**
     * Empty or null text keeps defaultVal; any other text gives true only for "true" in some
     * letter case, so "1" and "yes" give false.
     */
    private boolean parseBoolean(String value, boolean defaultVal) {

        if(!TextUtils.isEmpty(value)) {

            try {

                defaultVal = value != null ? Boolean.parseBoolean(value.toLowerCase()) : defaultVal;

            } catch (Exception e) {
                //保留默认值
            }
        }

        return defaultVal;
    }

    /**
     * Empty text, and text that Integer.parseInt rejects such as "12a", " 3" or a number outside
     * the int range, return defaultVal, while "-5" gives -5.
     */
    private int parseInterger(String value, int defaultVal) {

        if(!TextUtils.isEmpty(value)) {

            try {

                defaultVal = Integer.parseInt(value);
            } catch (Exception e) {
                //保留默认值
            }
        }

        return defaultVal;
    }

    @Override
    public String toString() {

        // Lists only some fields: night mode, video type, the raw map, the image maps and the
        // bundle are left out.
        return "entryUrl=" + mEntryUrl
                + ", dowloadMode=" + mDownloadMode
                + ", mFromWhere=" + mFromWhere
                + ", mEntryId=" + mEntryId
                + ", mBootStatKey" + mBootStatKey
                + ", mWindowType=" + mWindowType
                + ", mAllowAutoDestroy=" + mAllowAutoDestroy
                + ", mIsLocalFile=" + mIsLocalFile
                + ", mFullScreenMode=" + mFullScreenMode
                + ", mWithAnimation=" + mWithAnimation
                + ", mDownloadOnly=" + mDownloadOnly;
    }
}
