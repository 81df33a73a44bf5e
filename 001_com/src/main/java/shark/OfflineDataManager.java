/*
 * Manages the on-disk layout of offline business packages. There is a resource root holding one
 * folder per business id, and a temp folder holding copied or downloaded zips. Both sit either on
 * external storage or under the app files dir, chosen by OfflineManager.sConfig.storeInSDCard.
 * Every path getter rebuilds the directories through prepareDirs and initDirs, which also refresh
 * the static path fields the getters return. Installing runs in order: the zip lands in the temp
 * folder as <bid>_temp, unpackOuterZip2 swaps it for the inner zip, and unpackTempZip extracts
 * that into the business folder and keeps it as <bid>_loz.zip.
 */
package shark;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.tinyapp.api.AppInfo;
import com.tencent.tmf.tinyapp.api.OfflineManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//目录管理类
public class OfflineDataManager {

    /**
     * Written only by initDirs: the internal pair when storage is internal, the sd pair when it is
     * on the SD card. Each value ends in a separator, e.g. <filesDir>/tnapp/tnres/. They are
     * public and process-wide, and a pair stays null until initDirs has run for its mode.
     */
    public static String internalResDir = null;
    public static String internalTmpDir = null;
    public static String sdResDir = null;
    public static String sdTmpDir = null;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile OfflineDataManager instance = null;
    private OfflineDataManager() {}

    public static OfflineDataManager getInstance() {
        if (instance == null) {
            synchronized (OfflineDataManager.class) {
                if (instance == null) {
                    instance = new OfflineDataManager();
                }
            }
        }
        return instance;
    }

    ////////////////////////////////////////////////////////////////////target files//////////////////////////////////

    public static String getTempZipName(String businessId) {
        // For business id abc this gives abc_temp. The same path holds in turn the outer zip, the
        // inner zip, and the output of combineZip2.
        return businessId + "_temp";
    }

    private static String getPatchZipName(String businessId) {
        // For abc this gives abc_loz.zip, the name unpackTempZip gives the inner zip once
        // extraction succeeds.
        return businessId + "_loz.zip";
    }

    //准备好所有的目录
    private boolean prepareDirs(Context context, String businessId) {
        // Only checks for a null context and an empty id; the id itself plays no part in building
        // the directories.
        if (context == null || TextUtils.isEmpty(businessId)) {
            return false;
        }
        // storeInSDCard is re-read on every call, so changing the flag makes the next getter build
        // and return the other location.
        if (!initDirs(context, OfflineManager.sConfig.storeInSDCard)) {
            return false;
        }
        return true;
    }

    //初始化目录
    private boolean initDirs(Context context, boolean storeInSDCard) {
        String resDir;
        String tmpDir;
        //初始化目录
        if (storeInSDCard) {
            try {
                // If the state query throws, the exception is swallowed and setup continues as
                // though the card were mounted.
                String strState = Environment.getExternalStorageState();
                if (!strState.equals(Environment.MEDIA_MOUNTED)) {
                    Log.w("OfflineData", "[ta_debug_w]initEnv(), sd not mounted");
                    return false;
                }
            } catch (Exception e) {
            }
            //read from sdcard
            String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            // For package com.x.y this yields <external root>/tmf/com.x.y/tnapp/, with tnres/ and
            // tmp/ below it.
            String sdBaseDir = sdRoot + String.format("tmf/%s/tnapp/", context.getPackageName());
            resDir = sdBaseDir + "tnres/";
            sdResDir = resDir;
            tmpDir = sdBaseDir + "tmp/";
            sdTmpDir = tmpDir;
        } else {
            // Internal layout mirrors the SD one under the files dir: <filesDir>/tnapp/tnres/ and
            // <filesDir>/tnapp/tmp/.
            String dataDir = context.getFilesDir().toString() + File.separator;
            //read from data/data
            String baseDir = dataDir + "tnapp/";
            resDir = baseDir + "tnres/";
            internalResDir = resDir;
            tmpDir = baseDir + "tmp/";
            internalTmpDir = tmpDir;
        }
        // Failing to create the resource folder aborts with false. A failed temp folder creation
        // below is ignored, and true is still returned.
        File resDirFile = new File(resDir);
        if (!resDirFile.exists()) {
            boolean ret = resDirFile.mkdirs();
            if (!ret) {
                Log.w("OfflineData", "[ta_debug_w]initEnv(), mkdirs failed: " + resDirFile);
                return false;
            }
        }
        File tmpDirFile = new File(tmpDir);
        if (!tmpDirFile.exists()) {
            tmpDirFile.mkdirs();
        }
        return true;
    }


    //获取原始的资源目录
    public final String getResDir(Context context, String businessId) {
        if (TextUtils.isEmpty(businessId)) {
            return null;
        }
        if (!prepareDirs(context, businessId)) {
            return null;
        }
        // Returns the static field that prepareDirs has just refreshed for the current mode, so it
        // matches the flag at call time.
        return OfflineManager.sConfig.storeInSDCard ? sdResDir : internalResDir;
    }

    //获取业务的目录
    public final String getBizDir(Context context, String businessId) {
        String resDir = getResDir(context, businessId);
        if (!TextUtils.isEmpty(resDir)) {
            // No separator follows the id, so callers append "/config.json" themselves; e.g.
            // .../tnres/abc.
            return resDir + businessId;
        }
        return null;
    }

    /**
     * 获取下载的临时目录
     */
    public final String getTmpDir(Context context, String businessId) {
        if (TextUtils.isEmpty(businessId)) {
            return null;
        }
        if (!prepareDirs(context, businessId)) {
            return null;
        }
        // Same rules as getResDir; null means the id was empty or directory setup failed, e.g. SD
        // storage selected but not mounted.
        return OfflineManager.sConfig.storeInSDCard ? sdTmpDir : internalTmpDir;
    }

    /**
     * 格式：
     * bid1_version1|bid2_version2|bid3_version3|....
     */
    public final String getLocalOfflineVersions(Context context) {
        // Builds the resource path inline rather than through getResDir, so the root itself is not
        // created here. When the SD card is selected but not mounted, the result stays empty.
        String localResDir;
        String result = "";
        try {
            if (OfflineManager.sConfig.storeInSDCard) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
                    localResDir = sdRoot + String.format("tmf/%s/tnapp/", context.getPackageName()) + "tnres/";
                    result = getLocalVersionsString(context, localResDir);
                }
            } else {
                String dataDir = context.getFilesDir().toString() + File.separator;
                localResDir = dataDir + "tnapp/" + "tnres/";
                result = getLocalVersionsString(context, localResDir);
            }
        } catch (Exception e) {
            Log.w("OfflineData", "getLocalOfflineVersions getFilesDir error");
        }
        // getLocalVersionsString returns null for an empty path or after an exception; that is
        // turned into an empty string here.
        if (result == null) {
            result = "";
        }
        Log.d("OfflineData", "getLocalOfflineVersions:" + result);
        return result;
    }

    /**
     * Same scan as getLocalOfflineVersions, but the result maps id to version, e.g. {abc=3,
     * xyz=5}. An unmounted card or any exception gives an empty map.
     */
    public final Map<String, Integer> getLocalOfflineVersionsV2(Context context) {
        String localResDir;
        Map<String, Integer> tempMap = new HashMap<>();
        try {
            if (OfflineManager.sConfig.storeInSDCard) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator;
                    localResDir = sdRoot + String.format("tmf/%s/tnapp/", context.getPackageName()) + "tnres/";
                    Map<String, Integer> resultMap = getLocalVersionsMap(context, localResDir);
                    tempMap.putAll(resultMap);
                }
            } else {
                String dataDir = context.getFilesDir().toString() + File.separator;
                localResDir = dataDir + "tnapp/" + "tnres/";
                Map<String, Integer> resultMap = getLocalVersionsMap(context, localResDir);
                tempMap.putAll(resultMap);
            }
        } catch (Exception e) {
            Log.w("OfflineData", "getLocalOfflineVersionsV2, " + e);
        }
        Log.d("OfflineData", "getLocalOfflineVersionsV2, versions: " + tempMap);
        return tempMap;
    }


    //获取本地业务ID和APPName的Map关系
    public final Map<String, AppInfo> getLocalAppInfos(Context context) {
        String localResDir;
        Map<String, AppInfo> tempMap = new HashMap<>();
        try {
            if (OfflineManager.sConfig.storeInSDCard) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
                    localResDir = sdRoot + String.format("tmf/%s/tnapp/", context.getPackageName()) + "tnres/";
                    tempMap = getAppInfosByPath2(context, localResDir);//获取本地App信息包括name和icon
                }
            } else {
                String dataDir = context.getFilesDir().toString() + File.separator;
                localResDir = dataDir + "tnapp/" + "tnres/";
                tempMap = getAppInfosByPath2(context, localResDir);//获取本地App信息包括name和icon
            }
        } catch (Exception e) {
            Log.w("OfflineData", "getLocalOfflineVersionsV2, " + e);
        }
        Log.d("OfflineData", "getLocalAppInfos, appInfoMap: " + tempMap);
        return tempMap;
    }

    //从assets中读取压缩包, 解压到相应目录
    public final boolean releaseBizFromAssets(Context context, String businessId) {
        // Releases a bundled package only if its asset config exists, is not expired and is newer
        // than the installed one. Copy, outer unpack and inner unpack must then run in that order,
        // since each step consumes the <bid>_temp file the previous one left.
        Log.i("OfflineData", "[ta_debug]releaseBizFromAssets, bid: " + businessId);
        JSONObject assetConfig = getAssetConfig(context, businessId);
        if (assetConfig == null) {
            Log.w("OfflineData", "[ta_debug_w]releaseBizFromAssets, bid: " + businessId + " 从assets里面没有读到离线包的配置信息！");
            return false;
        } else {
            long assetExpiredTimestamp = assetConfig.optLong("expired", 0);
            long curTime = System.currentTimeMillis();
            // An expired value of 0, or none at all, means no expiry. A positive millisecond
            // timestamp earlier than now rejects the asset.
            if (assetExpiredTimestamp > 0 && curTime > assetExpiredTimestamp) {
                Log.w("OfflineData", "[ta_debug_w]releaseBizFromAssets, bid: " + businessId + " assets里面的包过期了，忽略！");
                return false;
            } else {
                JSONObject bizConfigInfo = getBizConfig(context, businessId);
                if (bizConfigInfo != null) {
                    int localVersion = bizConfigInfo.optInt("version", 0);
                    int assetVersion = assetConfig.optInt("version", 0);
                    // Example: installed version 4 with asset version 4 returns true without
                    // copying anything; installed 3 with asset 4 goes on to release. With no
                    // installed config.json, the asset is always released.
                    if (localVersion >= assetVersion) {//本地版本不低于assets中的版本, 忽略
                        Log.w("OfflineData", "[ta_debug_w]releaseBizFromAssets, bid: " + businessId + " 离线包目录已经存在比assets中更新或相同的版本, version: " + localVersion + ">=" + assetVersion);
                        return true;
                    }
                }
                if (copyZipFromAssets(context, businessId)) {
                    if (unpackOuterZip2(context, businessId)) {
                        return unpackTempZip(context, businessId);
                    }
                    return false;
                } else {
                    Log.w("OfflineData", "[ta_debug_w]releaseBizFromAssets, bid: " + businessId + " 从assets解压失败");
                    return false;
                }
            }
        }
    }

    //从asset拷贝压缩包, 到下载临时目录
    public final boolean copyZipFromAssets(Context context, String businessId) {
        // Fails with false when the temp folder cannot be prepared.
        String tmpDir = getTmpDir(context, businessId);
        if (TextUtils.isEmpty(tmpDir)) {
            return false;
        }
        // For abc this reads assets tnapp/abc/abc.zip and writes it to <tmp>/abc_temp.
        String assetPath = String.format("tnapp/%s/%s.zip",  businessId, businessId);//assets目录的压缩包名格式: bid/bid.zip
        String desPath = tmpDir + getTempZipName(businessId);
        return FileUtils3.copyAssetFile(context, assetPath, desPath);
    }

    /**
     * 格式：
     * bid/config.json
     */
    protected final JSONObject getAssetConfig(Context context, String businessId) {
        if (context == null || TextUtils.isEmpty(businessId)) {
            return null;
        }
        // Reads assets tnapp/<bid>/config.json. A missing asset returns null, and content that
        // does not parse as JSON also ends as null.
        String configInfo = businessId + "/" + "config.json";
        String filePath = "tnapp/" + configInfo;
        InputStream assetIS = null;
        try {
            assetIS = context.getAssets().open(filePath);
        } catch (IOException e) {
            return null;
        }
        String result = FileUtils3.readStream(assetIS);
        try {
            assetIS.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONObject respJson = null;
        try {
            respJson = new JSONObject(result);
        } catch (JSONException e) {
            Log.i("OfflineData", "getAssetConfig, " + e);
        }
        return respJson;
    }

    /**
     * 从url中提取文件名
     * @param urlFullName
     *            完整的url地址
     * @return 文件名
     */
    protected final String getFileNameFromUrl(String urlFullName) {
        if (TextUtils.isEmpty(urlFullName)) {
            return null;
        }
        String tempName = urlFullName.substring(urlFullName.indexOf(":") + 3);
        String[] tempBox = tempName.split("\\?");
        String name = tempBox[0];
        if (name.contains("#")) {
            tempBox = name.split("\\#");
            name = tempBox[0];
        }
        if (name != null)
            name = name.replaceFirst(":", "-");

        return name;
    }

    //解前zip
    protected synchronized final boolean unpackTempZip(Context context, String businessId) {
        // synchronized on the instance, as is unpackOuterZip2, so the two unpack steps never run
        // at the same time on the singleton.
        long begin = System.currentTimeMillis();
        if (TextUtils.isEmpty(businessId)) {
            return false;
        }
        String tmpDir = getTmpDir(context, businessId);
        if (TextUtils.isEmpty(tmpDir)) {
            return false;
        }
        String tempZipPath = tmpDir + getTempZipName(businessId);
        String patchZipPath = tmpDir + getPatchZipName(businessId);
        File tempZipFile = new File(tempZipPath);
        // Needs the inner zip that unpackOuterZip2 leaves at <tmp>/<bid>_temp; without it nothing
        // is touched.
        if (!tempZipFile.exists()) {//没有temp文件
            Log.w("OfflineData", "[ta_debug_w]unpackTempZip, no temp zip: " + tempZipFile + ", businessId: " + businessId);
            return false;
        }
        String bizDir = getBizDir(context, businessId);
        if (TextUtils.isEmpty(bizDir)) {
            return false;
        }
        //删除原有目录
        File bizDirFile = new File(bizDir);
        // The business folder is wiped before extraction so files dropped from the new package do
        // not linger. If the wipe fails, false is returned with whatever remains.
        if (bizDirFile.exists()) {
            boolean ret = FileUtils3.deleteRecursive(bizDir, false);
            if (!ret) {
                Log.w("OfflineData", "[ta_debug_w]unpackTempZip, 解压前删除旧目录失败");
                return false;
            }
        }
        boolean ret = bizDirFile.mkdirs();
        if (!ret) {
            Log.w("OfflineData", "[ta_debug_w]unpackTempZip, mkdirs failed: " + bizDir);
            return false;
        }
        // unzipToDir reports success as 0; any other code is handled as failure.
        int unzipCode = ZipUtils.unzipToDir(tempZipPath, bizDir);
        if (unzipCode == 0) {//成功
            // On success the extracted zip is kept as <bid>_loz.zip, replacing the previous one.
            // renameTo is tried first and moveFile is the fallback, and the method returns the
            // result of that move, not of the unzip.
            FileUtils3.deleteFile(patchZipPath);//删除老包
            ret = tempZipFile.renameTo(new File(patchZipPath));//将_temp文件重命名为_loz.zip
            if(!ret){
                ret = FileUtils3.moveFile(tempZipPath, patchZipPath);
            }
            Log.i("OfflineData", "[ta_debug]unpackTempZip, bid: " + businessId + " 第二层解压" + ((ret)?"成功":"失败") + " 耗时：" + (System.currentTimeMillis() - begin));
            return ret;
        } else {
            // On failure both the half-filled business folder and the temp zip are removed, so no
            // copy of the package remains installed.
            FileUtils3.deleteRecursive(bizDir, false);
            FileUtils3.deleteFile(tempZipPath);
            Log.w("OfflineData", "[ta_debug_w]unpackTempZip, unZip2Dir failed, unzipCode: " + unzipCode + " " + tempZipPath);
            return false;
        }
    }

    /**
     * Strips the outer layer. <tmp>/<bid>_temp is unzipped into <tmp>/<bid>/, the inner
     * <tmp>/<bid>/<bid>.zip is moved back to the <bid>_temp path, and the extraction folder is
     * removed. That leaves the inner zip exactly where unpackTempZip expects it.
     */
    protected synchronized final boolean unpackOuterZip2(Context context, String businessId){
        if (TextUtils.isEmpty(businessId)) {
            return false;
        }
        String tmpDir = getTmpDir(context, businessId);
        if (TextUtils.isEmpty(tmpDir)) {
            return false;
        }
        String twiceZippedFile = tmpDir + getTempZipName(businessId);//下载或配置拷贝后, 第一层解压前的文件
        File zipFile = new File(twiceZippedFile);
        String parentFilePath = zipFile.getParent();
        String oncedZippedFolder = parentFilePath + File.separator + businessId;//一次解压的目录.
        String oncedZippedBizFile = parentFilePath + File.separator + businessId + File.separator + businessId + ".zip";//一次解压后的文件
        if (!zipFile.exists()) {
            Log.w("OfflineData", "unpackOuterZip, not exits: " + twiceZippedFile + " businessId: " + businessId);
            return false;
        }
        long begin = System.currentTimeMillis();
        boolean ret = false;
        int unzipCode = ZipUtils.unzipToDir(twiceZippedFile, oncedZippedFolder);//第一层解压到_temp同级目录
        // The outer file is deleted whether or not unzipping worked, so after a failure no _temp
        // file remains and a retry needs a fresh copy.
        FileUtils3.deleteFile(twiceZippedFile);//删除_temp文件
        if (unzipCode != 0) {
            Log.w("OfflineData", "[ak_offline_w]unpackOuterZip, unZip2Dir fail: " + unzipCode + ", twiceZippedFilePath: " + twiceZippedFile + " -> " + oncedZippedFolder);
        } else {//第一次解压成功
            File oncedZippedFile = new File(oncedZippedBizFile);//第一次解压出来的业务文件
            if (oncedZippedFile.exists()) {
                // The inner zip must be named after the id. If it is missing or cannot be moved,
                // false is returned and nothing is left at the _temp path.
                ret = oncedZippedFile.renameTo(new File(twiceZippedFile));
                if(!ret){
                    ret = FileUtils3.moveFile(oncedZippedBizFile, twiceZippedFile);
                }
                if (!ret) {
                    Log.w("OfflineData", "[ta_debug_w]unpackOuterZip(), 第一层解压失败，移动zip不成功： " + oncedZippedFile + " -> " + twiceZippedFile);
                }
            } else {
                Log.w("OfflineData", "[ta_debug_w]unpackOuterZip(), 第一层解压失败，解压后的zip不存在： " + oncedZippedFile);
            }
        }
        // Reached on every path past the existence check, removing the extraction folder along
        // with any other files the outer zip held.
        FileUtils3.deleteRecursive(oncedZippedFolder, false);//删除第一次解压目录
        Log.i("OfflineData", "[ta_debug]unpackOuterZip(), bid: " + businessId + ", 第一层解压" + ((ret)?"成功":"失败") + " 耗时: " + (System.currentTimeMillis() - begin));
        return ret;
    }

    /*
    获取config.json
     */
    public final JSONObject getBizConfig(Context context, String businessId) {
        // Reads <bizDir>/config.json. Returns null when the id is empty, the folder cannot be
        // resolved, the file is absent or cannot be opened, or its text is not valid JSON.
        if (TextUtils.isEmpty(businessId)) {
            return null;
        }
        String bizDir = getBizDir(context, businessId);
        if(TextUtils.isEmpty(bizDir)) {
            return null;
        }
        String resPath = bizDir + "/config.json";
        File file = new File(resPath);
        InputStream resIS = null;
        if (file.exists()) {
            try {
                resIS = new FileInputStream(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (resIS == null) {
            return null;
        }
        String result = FileUtils3.readStream(resIS);
        try {
            resIS.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject json = null;
        try {
            json = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns 0 as the "no usable package" value for a null context, an empty id, no config, an
     * expired package or any throwable. Example: expired set to a millisecond time already past
     * gives 0 even when version is 7.
     */
    public final int getBizVersion2(Context context, String businessId) {
        if (context == null || TextUtils.isEmpty(businessId)) {
            return 0;
        }
        try {
            JSONObject bizObj = getBizConfig(context, businessId);
            if (bizObj == null) {
                return 0;
            }
            long now = System.currentTimeMillis();
            long expiredTime = bizObj.optLong("expired", 0);
            if(expiredTime > 0 && now > expiredTime){
                return 0;
            }
            return bizObj.optInt("version", 0);
        } catch (Throwable e) {
            Log.w("OfflineData", "[ta_debug_w]getBizVersion(), exception: " + e);
            return 0;
        }
    }

    //获取本地包版本号
    private String getLocalVersionsString(Context context, String resDir) {
        // Lists the direct subfolders of resDir and, for each whose config.json parses, appends
        // name_version followed by a pipe. Example: folders abc (version 3) and xyz (version 5)
        // give abc_3|xyz_5, in whatever order listFiles returns them.
        if (TextUtils.isEmpty(resDir)) {
            return null;
        }
        try {
            StringBuffer sb = new StringBuffer();
            File folder = new File(resDir);
            if (folder.exists() && folder.isDirectory()) {
                File[] fileList = folder.listFiles();
                if (fileList != null && fileList.length > 0) {
                    for (int i = 0; i < fileList.length; i++) {
                        File bizFolder = fileList[i];
                        if (bizFolder.isDirectory()) {
                            // getBizConfig resolves the folder through getBizDir for the currently
                            // configured storage, not through resDir, and repeats directory setup
                            // on each iteration.
                            JSONObject bizConfig = getBizConfig(context, bizFolder.getName());
                            if (bizConfig != null) {
                                sb.append(bizFolder.getName() + "_" + bizConfig.optInt("version", 0) + "|");
                            }
                        }
                    }
                    // Drops the trailing pipe; when no folder had a config, the result is an empty
                    // string.
                    if (sb.length() > 0) {
                        sb.delete(sb.length() - 1, sb.length());
                    }
                }
            }
            return sb.toString();
        } catch (Exception e) {
        }
        return null;
    }

    //获取本地包版本号
    private Map<String, Integer> getLocalVersionsMap(Context context, String resDir) {
        // Folders without a parsable config.json are skipped. An exception stops the scan and
        // returns the entries collected so far.
        Map<String , Integer> tempMap = new HashMap<>();
        if (TextUtils.isEmpty(resDir)) {
            return tempMap;
        }
        try {
            File folder = new File(resDir);
            if (folder.exists() && folder.isDirectory()) {
                File[] fileList = folder.listFiles();
                if (fileList != null && fileList.length > 0) {
                    for (int i = 0; i < fileList.length; i++) {
                        File bizFolder = fileList[i];
                        if (bizFolder.isDirectory()) {
                            String businessId = bizFolder.getName();
                            JSONObject bizConfig = getBizConfig(context, businessId);
                            if (bizConfig != null) {
                                int version = bizConfig.optInt("version", 0);
                                tempMap.put(businessId, version);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return tempMap;
    }

    //根据路径获取App信息(name和icon), key: businessId, value: AppInfo
    private Map<String, AppInfo> getAppInfosByPath2(Context context, String resDir) {
        Map<String, AppInfo> tempMap = new HashMap<>();
        if (TextUtils.isEmpty(resDir)) {
            return tempMap;
        }

        try {
            File folder = new File(resDir);
            if (folder.exists() && folder.isDirectory()) {
                File[] fileList = folder.listFiles();
                if (fileList != null && fileList.length > 0) {
                    for (int i = 0; i < fileList.length; i++) {
                        File bizFolder = fileList[i];
                        if (bizFolder.isDirectory()) {
                            String businessId = bizFolder.getName();
                            OfflineUpdateChecker.getInstance();
                            // Name and icon come from the tnapp_che_upd preferences under
                            // ta_name_<bid> and ta_icon_<bid>, not from the folder. A folder with
                            // no stored name is left out, while a missing icon is passed on as
                            // null.
                            String name = context.getSharedPreferences("tnapp_che_upd", 0).getString("ta_name_" + businessId, null);
                            OfflineUpdateChecker.getInstance();
                            String icon = context.getSharedPreferences("tnapp_che_upd", 0).getString("ta_icon_" + businessId, null);
                            if (!TextUtils.isEmpty(name)) {
                                AppInfo appInfo = new AppInfo(businessId, name, icon);
                                tempMap.put(businessId, appInfo);
                            } else {
                                Log.w("OfflineData", "[ta_debug_w]getAppInfosByPath(), 无法获取本地包的name, businessId: " + businessId + " name: " + name + " icon: " + icon);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w("OfflineData", "[ta_debug_w]getAppInfosByPath(), exception: ", e);
        }
        return tempMap;
    }

    //合并zip
    protected final boolean combineZip2(Context context, String businessId) {
        // Hands bsPatch the <bid>_loz.zip path, then <bid>_temp, then <bid>_temp again as output,
        // so the result takes the place of the <bid>_temp file. The _loz.zip is the zip
        // unpackTempZip kept after the previous install. Both input files must exist; otherwise,
        // or on any throwable, the result is false.
        boolean ret = false;

        try {
            String tmpDir = getTmpDir(context, businessId);
            String oldZipPath = tmpDir + getTempZipName(businessId);//解压前的_temp文件
            String patchZipPath = tmpDir + getPatchZipName(businessId);//差分包
            String tempPath = tmpDir + getTempZipName(businessId);//存放合并后的新包
            File patchFile = new File(patchZipPath);
            File oldFile = new File(oldZipPath);
            //检查补丁与老包是否存在
            if (patchFile.exists() && oldFile.exists()) {
                ret = OfflineManager.sConfig.bsPatch.patch(patchZipPath, oldZipPath, tempPath);
            } else {
                Log.w("OfflineData", "[ta_debug]combineZip(), 合并差分包出错, bid: " + businessId + " 老包或差分包不存在: " + patchFile.exists() + " " + oldFile.exists());
            }
        } catch (Throwable t) {
            Log.w("OfflineData", "[ta_debug]combineZip(), 合并差分包出错, bid: " + businessId + " throwable: " + t);
        }
        Log.i("OfflineData", "[ta_debug]combineZip(), 合并差分包" + ((ret) ? "成功" : "失败") + " bid: " + businessId);
        return ret;
    }

    /**
     * 校验通过返回true
     */
    public final boolean verifySingleFile(Context context, String businessId, String downloadUrl) {
        if (TextUtils.isEmpty(businessId)) {
            Log.i("OfflineData", "verfySingleFile, businessId == null ");
            return false;
        }
        String bizDir = getBizDir(context, businessId);//业务目录
        if (TextUtils.isEmpty(bizDir)) {
            return false;
        }
        File bizDirFile = new File(bizDir);//业务文件夹
        if (!bizDirFile.exists()) {
            return false;
        }
        // The URL is reduced to a host-and-path name, as shown in getFileNameFromUrl, which
        // OfflineVerifier then checks against the business folder.
        String filePath = getFileNameFromUrl(downloadUrl);
        long begin = System.currentTimeMillis();
        boolean md5Match = OfflineVerifier.verifyFile(filePath, bizDir, businessId);
        // A mismatch deletes the whole business folder, not just the one file, so the package must
        // be unpacked again before use.
        if (!md5Match) {
            FileUtils3.deleteRecursive(bizDir, false);
            Log.w("OfflineData", "[ta_debug_w]verfySingleFile, fail, delete bizDir: " + bizDir + " filePath: " + filePath);
            return false;
        } else {
            Log.d("OfflineData", "verfySingleFile, succ, cost: " + (System.currentTimeMillis() - begin) + ", file: " + filePath);
            return true;
        }
    }

    /**
     * 删除业务目录
     *
     * @return true: 全部删除成功; false: 有错误发生
     */
    public final boolean clearBiz(Context context, String businessId, boolean existUnzipDir) {
        // Deletes the business folder when it resolves. Unless existUnzipDir is true, it also
        // deletes <bid>_temp and <bid>_loz.zip from the temp folder. Any reported delete failure
        // makes the result false, but every delete is still attempted.
        String bizDir = getBizDir(context, businessId);
        boolean failed = false;
        if (!TextUtils.isEmpty(bizDir) && !FileUtils3.deleteRecursive(bizDir, false)) {
            failed = true;
        }
        if (!existUnzipDir) {
            String tmpDir = getTmpDir(context, businessId);
            if (!TextUtils.isEmpty(tmpDir)) {
                if (!FileUtils3.deleteFile(tmpDir + getTempZipName(businessId))) {
                    failed = true;
                }
                String patchZipName = getPatchZipName(businessId);
                if (!FileUtils3.deleteFile(tmpDir + patchZipName)) {
                    failed = true;
                }
            }
        }
        return !failed;
    }
}
