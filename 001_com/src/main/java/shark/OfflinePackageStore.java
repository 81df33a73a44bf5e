/*
 * Keeps offline web packages on disk and moves each one through a fixed set of directories.
 * initEnv2 picks external storage or the app files directory from
 * OfflineManager.sConfig.storeInSDCard, creates the html5 and tmp directories and records their
 * paths in the static fields. A package arrives as tmp/<bid>_temp and may be decrypted in place by
 * decrypt2. unpackOuterZip3 unwraps it, combineZip3 may patch it, and unpackTempZip extracts it
 * into html5/<bid>, leaving tmp/<bid>_loz.zip behind. Version and timestamp queries read
 * html5/<bid>/config.json and the _loz.zip files.
 */
package shark;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.cipher.api.AESCipher;
import com.tencent.tmf.weboffline.api.OfflineManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线包存储的环境，包括文件夹、文件的位置等
 */
public class OfflinePackageStore {

    /**
     * 存储在内部的离线包路径
     */
    public static String internalHtml5Dir = null;

    /**
     * 存储在内部的tmp路径
     */
    public static String internalTmpDir = null;

    /**
     * 存储在SD卡的离线包路径
     */
    public static String sdHtml5Dir = null;

    /**
     * 存储在SD卡的tmp路径
     */
    public static String sdTmpDir = null;


    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    private static volatile OfflinePackageStore instance = null;


    private OfflinePackageStore() {
    }

    public static OfflinePackageStore getInstance() {
        if(instance == null) {
            synchronized(OfflinePackageStore.class) {
                // The second check inside the class lock stops two threads that both saw null from
                // each building an instance.
                if(instance == null) {
                    instance = new OfflinePackageStore();
                }
            }
        }
        return instance;
    }


    /**
     * Reads the flag fresh on each call, and a null OfflineManager.sConfig means internal storage.
     * Every path getter re-reads it, so changing the flag between calls switches which static
     * directory they return.
     */
    private boolean isStoreInSdCard() {
        return OfflineManager.sConfig != null && OfflineManager.sConfig.storeInSDCard;
    }

    /**
     * Needs a non-null context and a non-empty businessId, but the id only gates the check: the
     * directories built are shared by all businesses. Each call re-runs initEnv2, so directories
     * deleted in the meantime are created again.
     */
    private boolean isEnvReady(Context context, String businessId) {
        if(context == null || TextUtils.isEmpty(businessId)) {
            return false;
        }
        return initEnv2(context, this.isStoreInSdCard());
    }

    /**
     * storeInSD==true: <br/>
     * sdcard - tmf - packageName - qbiz - html5<br/>
     * sdcard - tmf - packageName - qbiz - tmp<br/>
     * 
     * storeInSD==false: <br/>
     * filesDir - qbiz - html5<br/>
     * filesDir - qbiz - tmp<br/>
     * 
     * 初始化存储环境
     */
    private boolean initEnv2(Context context, boolean storeInSD) {
        String html5Dir = null;
        String tmpDir = null;
        // With SD storage the paths become <external root>/tmf/<package name>/qbiz/html5/ and
        // .../tmp/. For example, root /sdcard and package com.demo.app give
        // /sdcard/tmf/com.demo.app/qbiz/html5/. Only the sd* static fields are written on this
        // branch.
        if(storeInSD) {
            File sdFile = null;
            // An exception from the state query is swallowed and setup carries on as if the card
            // were mounted. Only an explicit non-mounted state stops it.
            try {
                // has sd card
                String sdStatus = Environment.getExternalStorageState();
                if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                    Log.w("OfflineData", "[ak_debug_w]initEnv(), sd not mounted");
                    return false;
                }
            }
            catch(Exception ex) {}

            File root = Environment.getExternalStorageDirectory();
            sdFile = root;

            String path = sdFile.getAbsolutePath() + File.separator;
            path += String.format("tmf/%s/qbiz/", context.getPackageName());
            html5Dir = path + "html5/";
            sdHtml5Dir = html5Dir;
            tmpDir = path + "tmp/";
            sdTmpDir = tmpDir;
        }
        else {
            // Internal layout is <filesDir>/qbiz/html5/ and <filesDir>/qbiz/tmp/, written only to
            // the internal* static fields.
            String path = context.getFilesDir().toString() + File.separator + "qbiz/";
            html5Dir = path + "html5/";
            internalHtml5Dir = html5Dir;
            tmpDir = path + "tmp/";
            internalTmpDir = tmpDir;
        }
        // init env
        File file = new File(html5Dir);
        // Only a failure to create html5 makes setup fail. The tmp mkdirs result is ignored, so a
        // missing tmp directory shows up only later, when files are written there.
        if(!file.exists()) {
            if(!file.mkdirs()) {
                Log.w("OfflineData", "[ak_debug_w]initEnv(), mkdirs failed: " + file);
                return false;
            }
        }
        File tmpFile = new File(tmpDir);
        if(!tmpFile.exists()) {
            tmpFile.mkdirs();
        }

        return true;
    }

    /**
     * 获取html5目录
     */
    public final String getHtml5Dir(Context context, String businessId) {
        // Returns null for an empty id, a null context or a failed setup. Otherwise it returns one
        // of the static html5 paths, which always end with a separator.
        if(TextUtils.isEmpty(businessId)) {
            return null;
        }
        boolean initEnv = isEnvReady(context, businessId);
        if(!initEnv) {
            return null;
        }
        if(isStoreInSdCard()) {
            return sdHtml5Dir;
        }
        else {
            return internalHtml5Dir;
        }
    }

    /**
     * 获取业务存放的根目录，到这一级的目录最好不要乱动
     */
    public final String getBizDir(Context context, String businessId) {
        // Appends the id with no trailing separator. For example, internal storage and id news
        // give <filesDir>/qbiz/html5/news, so callers such as getBizConfig add their own slash.
        String html5Dir = this.getHtml5Dir(context, businessId);
        if(!TextUtils.isEmpty(html5Dir)) {
            return html5Dir + businessId;
        }
        return null;
    }

    /**
     * 获取某个业务的临时文件夹，内部存放下载下来的单业务离线包，
     * 两层解压后包括真正的离线包都是存在这里的
     */
    public final String getTmpDir(Context context, String businessId) {
        // Returns the shared tmp directory, not a per-business one. The id only has to be
        // non-empty, and business files inside it are told apart by the <bid>_temp and
        // <bid>_loz.zip names.
        if(TextUtils.isEmpty(businessId)) {
            return null;
        }
        boolean initEnv = this.isEnvReady(context, businessId);
        if(!initEnv) {
            return null;
        }
        if(this.isStoreInSdCard()) {
            return sdTmpDir;
        }
        return internalTmpDir;
    }

    /**
     * Working file for one business in tmp. Download copy, decryption, outer unpack and patch all
     * read or write tmp/<bid>_temp.
     */
    public static String getTempFileName(String businessId) {
        return businessId + "_temp";
    }

    /**
     * Name kept in tmp after a successful final unpack. It is the base file for patching, and its
     * modification time serves as the package timestamp.
     */
    private static String getOfflineZipName(String businessId) {
        return businessId + "_loz.zip";
    }

    /**
     * 获取本地存储的所有业务版本号<br/>
     * businessId_version|businessId_version2|...
     */
    public final String getLocalOfflineVersions(Context context) {
        // Builds the same html5 path as initEnv2 without creating anything, so an absent directory
        // simply yields an empty string.
        String versions = "";
        try {
            if(this.isStoreInSdCard()) {
                String sdStatus = Environment.getExternalStorageState();
                if(sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                    File sdFile = null;
                    File root = Environment.getExternalStorageDirectory();
                    sdFile = root;

                    String path = sdFile.getAbsolutePath() + File.separator;
                    path += String.format("tmf/%s/qbiz/", context.getPackageName());
                    versions = this.getVersionsString(context, path + "html5/");
                }
            }
            else {
                // filesDir/qbiz/html5/businessId
                String path = context.getFilesDir().toString() + File.separator + "qbiz/";
                versions = this.getVersionsString(context, path + "html5/");
            }
        }
        catch(Exception ex) {
            Log.w("OfflineData", "getLocalOfflineVersions getFilesDir error");
        }
        // getVersionsString returns null on an exception, so this keeps the result an empty string
        // rather than null; an unmounted card also ends here with an empty string.
        if(versions == null) {
            versions = "";
        }
        Log.d("OfflineData", "getLocalOfflineVersions:" + versions);
        return versions;
    }

    /**
     * 获取本地存储的所有业务的bid和版本号
     */
    public final Map<String, Integer> getLocalVersionMap(Context context) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        try {
            if(this.isStoreInSdCard()) {
                String sdStatus = Environment.getExternalStorageState();
                // When external storage is not mounted the map stays empty, just as it does when
                // no packages exist.
                if(sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                    File sdFile = null;
                    File root = Environment.getExternalStorageDirectory();
                    sdFile = root;

                    String path = sdFile.getAbsolutePath() + File.separator;
                    path += String.format("tmf/%s/qbiz/", context.getPackageName());
                    Map<String, Integer> tmpMap = this.getVersionMap(context, path + "html5/");
                    map.putAll(tmpMap);
                }
            }
            else {
                // filesDir/qbiz/html5/businessId
                String path = context.getFilesDir().toString() + File.separator + "qbiz/";
                Map<String, Integer> tmpMap = this.getVersionMap(context, path + "html5/");
                map.putAll(tmpMap);
            }
        }
        catch(Exception ex) {
            Log.w("OfflineData", "getLocalOfflineVersionsV2, " + ex, ex);
        }
        Log.d("OfflineData", "getLocalOfflineVersionsV2, versions: " + map);
        return map;
    }

    /**
     * 获取所有本地存储的离线包业务bid及其最后修改时间
     */
    protected final Map<String, Long> getOfflineLastModified(Context context) {
        Map<String, Long> map = new HashMap<String, Long>();
        try {
            // Any non-empty id works here because tmp is shared; the placeholder only passes the
            // emptiness check. The call also runs directory setup as a side effect.
            String tmpDir = this.getTmpDir(context, "fake_bid_forall");
            if(TextUtils.isEmpty(tmpDir)) {
                return map;
            }
            File tmpFile = new File(tmpDir);
            if(tmpFile.exists() && tmpFile.isDirectory()) {
                File[] listFiles = tmpFile.listFiles();
                if(listFiles != null && listFiles.length > 0) {
                    for(int i = 0; i < listFiles.length; i++) {
                        File f = listFiles[i];
                        String name = f.getName();
                        // 忽略tmp中的其他无关文件
                        if(name.endsWith("_loz.zip")) {
                            name = name.substring(0, name.length() - "_loz.zip".length());
                            map.put(name, f.lastModified());
                        }
                    }
                }
            }
        }
        catch(Exception ex) {
            Log.w("OfflineData", "[ak_debug_w]getOfflineLastModified, " + ex, ex);
        }
        Log.d("OfflineData", "[ak_debug]getOfflineLastModified, ret: " + map);
        return map;
    }

    /**
     * 从assets中释放名称为bid的业务离线包，本地已有相同或更新的版本时不再释放
     */
    public final boolean releaseBizFromAssets(Context context, String bid) {
        Log.i("OfflineData", "[ak_debug]releaseBizFromAssets, bid: " + bid);
        // Reads the asset html5/<bid>/config.json; without a readable config nothing is released
        // and false is returned.
        JSONObject obj = this.getAssetConfig(context, bid);
        if(obj == null) {
            Log.w("OfflineData", "[ak_debug_w]releaseBizFromAssets, bid: " + bid + " "
                    + "从assets里面没有读到离线包的配置信息！");
            return false;
        }
        // 判断离线包是否过期
        long expiredTime = obj.optLong("expired", 0);
        if(expiredTime > 0) {
            long currentTime = System.currentTimeMillis();
            if(currentTime > expiredTime) {
                Log.w("OfflineData", "[ak_debug_w]releaseBizFromAssets, bid: " + bid + " "
                        + "assets里面的包过期了，忽略！");
                return false;
            }
        }

        boolean release = false;
        JSONObject bizConfigV = this.getBizConfig(context, bid);
        // A local config whose version is at least the asset's counts as success without copying;
        // for example, local 5 and asset 5 return true. With no local config the asset is always
        // copied, and local expiry is not checked here.
        if(bizConfigV != null && bizConfigV.optInt("version", 0) >= obj.optInt("version", 0)) {
            Log.w("OfflineData", "[ak_debug_w]releaseBizFromAssets, bid: " + bid + " "
                    + "离线包目录已经存在比assets中更新或相同的版本, version: " + bizConfigV.optInt("version", 0) + ">=" + obj.optInt("version", 0));
            release = true;
        }
        // 要从assets里面解压到tmp目录，将外层的第一层解压
        else {
            boolean uncompressRet = false;
            String tmpDir = this.getTmpDir(context, bid);
            if(!TextUtils.isEmpty(tmpDir)) {
                String fileName = getTempFileName(bid);
                // Copies the asset html5/<bid>/<bid>.zip to tmp/<bid>_temp, then unpacks the outer
                // and inner layers in order. A failed outer unpack leaves release false and skips
                // the inner one.
                String assetsName = "html5/" + bid + "/" + bid + ".zip";
                uncompressRet = FileUtils3.copyAssetFile(context, assetsName, tmpDir + fileName);
            }

            if(uncompressRet) { // 再将内层的zip包解压到bid的目录下
                if(this.unpackOuterZip3(context, bid)) {
                    release = this.unpackTempZip(context, bid);
                }
            }
            else {
                Log.w("OfflineData", "[ak_debug_w]releaseBizFromAssets, bid: " + bid + " 从assets解压失败");
                release = false;
            }
        }
        return release;
    }

    /**
     * Returns null when the asset cannot be opened or its text does not parse as a JSON object. An
     * opened stream is closed right after reading.
     */
    private JSONObject getAssetConfig(Context context, String bid) {
        if(context == null || TextUtils.isEmpty(bid)) {
            return null;
        }
        String name = bid + "/config.json";
        String assetPath = "html5/" + name;

        InputStream inputSteram = null;
        try {
            inputSteram = context.getAssets().open(assetPath);
        }
        catch(IOException ex) {
            return null;
        }
        String text = FileUtils3.readStream(inputSteram);
        try {
            inputSteram.close();
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(text);
        }
        catch(JSONException e) {
            Log.i("OfflineData", "getAssetConfig, " + e);
        }
        return jsonObject;
    }

    /**
     * 对下载下来的离线包进行解密
     */
    final boolean decrypt2(Context context, String bid, String cryptKey) {
        if(TextUtils.isEmpty(bid)) {
            return false;
        }
        // Works on tmp/<bid>_temp in place. The plaintext is written to
        // tmp/<bid>_decrypt/<bid>_temp and then moved back over the source name, so later steps
        // keep using the same path.
        String tmpDir = OfflinePackageStore.getInstance().getTmpDir(context, bid);
        if(TextUtils.isEmpty(tmpDir)) {
            return false;
        }
        long t0 = System.currentTimeMillis();
        boolean decryptResult = true;
        String tmpFileName = getTempFileName(bid);
        // 先确定这个解压出来的文件是存在的
        String filePath = tmpDir + tmpFileName;
        File file = new File(filePath);
        if(!file.exists()) {
            OfflineLogger.warn("OfflineData", "[ak_debug_w]decrypt(), ", filePath, " is not exist");
            return false;
        }
        // 在指定的解密目录下生成要存放解密的后文件，相关目录不存在的话要建立
        String path2 = tmpDir + bid + "_decrypt/";
        String decryptFilePath = path2 + tmpFileName;
        File decryptFile = new File(decryptFilePath);
        // A leftover output file from an earlier run is deleted. Otherwise the output directory
        // and an empty file are created first, and a failure there returns false before the source
        // is touched.
        boolean fileExists = decryptFile.exists();
        if(fileExists) {
            // 有残留的解密未完成文件，删除它
            FileUtils3.deleteFile(decryptFilePath);
        }
        else {
            boolean fileOk = false;
            boolean parentExists = decryptFile.getParentFile().exists();
            if(!parentExists) {
                fileOk = decryptFile.getParentFile().mkdirs();
                if(!fileOk) {
                    OfflineLogger.warn("OfflineData", "[ak_debug_w]decrypt(), create ", decryptFile
                            .getParentFile().getAbsolutePath(), " fail");
                    return false;
                }
            }
            try {
                fileOk = decryptFile.createNewFile();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            if(!fileOk) {
                OfflineLogger.warn("OfflineData", "[ak_debug_w]decrypt(), create ", decryptFilePath, " fail");
                return false;
            }
        }
        // 解密
        try {
            // The key bytes come from String.getBytes with the platform default charset. A null
            // key throws here and is counted as a failed decryption.
            decryptResult = AESCipher.decryptFile(file, decryptFile, cryptKey.getBytes());
        }
        catch(Throwable t) {
            t.printStackTrace();
            decryptResult = false;
        }

        // 删除原来没有解密的文件
        boolean deleteRaw = FileUtils3.deleteFile(filePath);
        if(!deleteRaw) {
            OfflineLogger.warn("OfflineData", "[ak_debug_w]decrypt(), delete ", filePath, " fail");
        }
        if(!decryptResult) {
            OfflineLogger.warn("OfflineData", "[ak_debug_w]decrypt(), decrypt fail", ", businessId: ", bid);
            // 删除解密目录
            boolean delDecryptDir = FileUtils3.deleteRecursive(path2, false);
            if(!delDecryptDir) {
                OfflineLogger.warn("OfflineData", "[ak_debug_w]decrypt(), delete ", path2, " fail");
            }
            return false;
        }
        else {
            boolean moveOk = false;
            // 把解密后的文件移回原来的位置，重命名失败时再用移动的方式处理
            moveOk = decryptFile.renameTo(file);
            if(!moveOk) {
                moveOk = FileUtils3.moveFile(decryptFilePath, filePath);
            }
            if(!moveOk) {
                OfflineLogger.warn("OfflineData", "[ak_debug_w]decrypt(), move ", decryptFilePath, " to ", filePath,
                        " fail");
                return false;
            }
            else {
                boolean delDecryptDir = FileUtils3.deleteRecursive(path2, false);
                if(!delDecryptDir) {
                    OfflineLogger.warn("OfflineData", "[ak_debug_w]decrypt(), delete ", path2, " fail");
                }
                OfflineLogger.info("OfflineData", "[ak_debug_w]decrypt(), 文件解密成功，"
                        + "耗时 ", String.valueOf(System.currentTimeMillis() - t0));
                return true;
            }
        }
    }

    /**
     * 合并zip
     */
    protected final boolean combineZip3(Context context, String businessId) {
        boolean combineResult = false;
        try {
            // Needs both tmp/<bid>_loz.zip, the base left by the last unpackTempZip, and
            // tmp/<bid>_temp. The patcher from OfflineManager.sConfig writes its output to the
            // _temp name, which is where unpackTempZip reads it next.
            String tmpDir = this.getTmpDir(context, businessId);
            String tmpFileName = OfflinePackageStore.getTempFileName(businessId);
            String oldZip = tmpDir + OfflinePackageStore.getOfflineZipName(businessId);
            String patchZip = tmpDir + OfflinePackageStore.getTempFileName(businessId);
            String newZip = tmpDir + tmpFileName;

            File oldFile = new File(oldZip);
            File patchFile = new File(patchZip);
            if(oldFile.exists() && patchFile.exists()) {
                combineResult = OfflineManager.sConfig.bsPatch.patch(oldZip, patchZip, newZip);
            }
            else {
                Log.w("OfflineData", "[ak_debug]combineZip(), 合并差分包出错, bid: " + businessId + " 老包或差分包不存在: "
                        + oldFile.exists() + " " + patchFile.exists());
            }
        }
        catch(Throwable t) {
            Log.w("OfflineData", "[ak_debug]combineZip(), 合并差分包出错, bid: " + businessId + " throwable: " + t);
        }
        Log.i("OfflineData", "[ak_debug]combineZip(), 合并差分包" + (combineResult ? "成功" : "失败") + " bid: " + businessId);
        return combineResult;
    }

    /**
     * 解压缩tmp下的名称为bid的zip包
     */
    protected final synchronized boolean unpackTempZip(Context context, String bid) {
        long startTime = System.currentTimeMillis();
        if(TextUtils.isEmpty(bid)) {
            return false;
        }
        String tmpDir = this.getTmpDir(context, bid);
        if(TextUtils.isEmpty(tmpDir)) {
            return false;
        }
        String fileName = tmpDir + getTempFileName(bid);
        String newZipName = tmpDir + getOfflineZipName(bid);
        // 先确定这个文件是存在的
        File file = new File(fileName);
        if(!file.exists()) {
            Log.w("OfflineData", "[ak_debug_w]unpackTempZip, no temp zip: " + file + ", businessId: " + bid);
            return false;
        }
        String path = this.getBizDir(context, bid);
        if(TextUtils.isEmpty(path)) {
            return false;
        }

        boolean success = false;

        File biz = new File(path);
        File subDir = biz;
        // The old html5/<bid> tree is removed before extracting, so no files from an earlier
        // version survive. If that removal fails, the old package stays and false is returned.
        if(subDir.exists()) {
            boolean ok = FileUtils3.deleteRecursive(path, false);
            if(!ok) {
                Log.w("OfflineData", "[ak_debug_w]unpackTempZip, 解压前删除旧目录失败");
                return false;
            }
        }
        boolean mkdirs = subDir.mkdirs();
        if(!mkdirs) {
            Log.w("OfflineData", "[ak_debug_w]unpackTempZip, mkdirs failed: " + path);
            return false;
        }
        // 目录准备就绪后，开始正式的解压
        int zipCode = ZipUtils.unzipToDir(fileName, path);
        // unzipToDir returns 0 on success. Any existing <bid>_loz.zip is deleted first, so the
        // rename can make this zip the base for the next patch.
        if(zipCode == 0) {
            // 解压成功后把临时文件重命名为_loz.zip
            FileUtils3.deleteFile(newZipName);
            boolean renameOk = file.renameTo(new File(newZipName));
            if(!renameOk) {
                // renameTo失败时再用移动的方式处理
                renameOk = FileUtils3.moveFile(fileName, newZipName);
            }
            // A failed rename and move after a good unzip still returns false, even though
            // html5/<bid> already holds the new files.
            success = renameOk;
            Log.i("OfflineData", "[ak_debug]unpackTempZip, bid: " + bid + " "
                    + "第二层解压" + (success ? "成功" : "失败") + " 耗时："
                    + (System.currentTimeMillis() - startTime));
        }
        else { // success=false
            // On a failed unzip, both the partial directory and the temp file are removed, leaving
            // the business with no unpacked package until a new copy arrives.
            FileUtils3.deleteRecursive(path, false);
            FileUtils3.deleteFile(fileName);
            Log.w("OfflineData", "[ak_debug_w]unpackTempZip, unZip2Dir failed, " + "unzipCode: " + zipCode
                    + " " + fileName);
        }
        return success;
    }


    /**
     * 第一层解压，取出内层的zip包替换tmp下的临时文件
     */
    protected final synchronized boolean unpackOuterZip3(Context context, String bid) {
        boolean offlineZipExist = true;
        if(TextUtils.isEmpty(bid)) {
            return false;
        }
        String tmpDir = this.getTmpDir(context, bid);
        if(TextUtils.isEmpty(tmpDir)) {
            return false;
        }
        // The outer layer is extracted beside the temp file into tmp/<bid>/ and must contain
        // <bid>.zip; for example, bid news needs tmp/news/news.zip.
        String fileName = tmpDir + OfflinePackageStore.getTempFileName(bid);
        File file = new File(fileName);
        // 第一层解压的目录
        String path = file.getParent() + File.separator + bid;
        // 原包zip
        String oldZipName = path + File.separator + bid + ".zip";
        // 先确定这个解压出来的文件是存在的
        if(!file.exists()) {
            Log.w("OfflineData", "unpackOuterZip, not exits: " + fileName + " businessId: " + bid);
            return false;
        }
        long start = System.currentTimeMillis();
        int ret = ZipUtils.unzipToDir(fileName, path);
        // 解压之后，把fileName删除
        FileUtils3.deleteFile(fileName);
        if(ret == 0) {
            File oldZip = new File(oldZipName);
            if(oldZip.exists()) {
                // 把oldZip 重命名为fileName
                boolean renameOk = oldZip.renameTo(new File(fileName));
                if(!renameOk) {
                    renameOk = FileUtils3.moveFile(oldZipName, fileName);
                    if(!renameOk) {
                        Log.w("OfflineData", "[ak_debug_w]unpackOuterZip(), 第一层解压失败"
                                + "，移动zip不成功： " + oldZip + " -> "
                                + fileName);
                    }
                }
                offlineZipExist = renameOk;
            }
            else {
                Log.w("OfflineData", "[ak_debug_w]unpackOuterZip(), 第一层解压失败"
                        + "，解压后的zip不存在： " + oldZip);
                offlineZipExist = false;
            }
        }
        else {
            offlineZipExist = false;
            Log.w("OfflineData", "[ak_offline_w]unpackOuterZip, unZip2Dir fail: " + ret
                    + ", twiceZippedFilePath: " + fileName + " -> " + path);
        }
        // The extraction directory is removed in every case, which also drops any other files that
        // came out of the outer layer.
        FileUtils3.deleteRecursive(path, false);
        Log.i("OfflineData", "[ak_debug]unpackOuterZip(), bid: " + bid + ", "
                + "第一层解压" + (offlineZipExist ? "成功" : "失败") + " 耗时: "
                + (System.currentTimeMillis() - start));
        return offlineZipExist;
    }


    /**
     * 从biz的配置文件中获取到该业务相关的配置信息
     */
    public final JSONObject getBizConfig(Context context, String businessId) {
        // Reads html5/<bid>/config.json. A missing file, an open failure or text that is not a
        // JSON object all give null. Going through getBizDir also runs directory setup.
        if(TextUtils.isEmpty(businessId)) {
            return null;
        }
        String bizDir = this.getBizDir(context, businessId);
        if(TextUtils.isEmpty(bizDir)) {
            return null;
        }
        String configPath = bizDir + "/config.json";
        File configFile = new File(configPath);
        if(configFile.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(configFile);
            }
            catch(IOException e) {
                e.printStackTrace();
            }

            if(inputStream == null) {
                return null;
            }
            String str = FileUtils3.readStream(inputStream);
            try {
                inputStream.close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }

            try {
                return new JSONObject(str);
            }
            catch(Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 获取业务版本
     */
    public final int getBizVersion3(Context context, String businessId) {
        if(context == null || TextUtils.isEmpty(businessId)) {
            return 0;
        }
        try {
            int ret = 0;
            JSONObject json = this.getBizConfig(context, businessId);
            if(json != null) {
                long curTime = System.currentTimeMillis();
                long expireTime = json.optLong("expired", 0);
                // An expired package reports version 0, the same as a missing config or an
                // exception, so callers treat it as absent.
                if(expireTime > 0 && curTime > expireTime) { // 离线包包过期
                }
                else {
                    int version = json.optInt("version", 0);
                    ret = version;
                }
            }
            return ret;
        }
        catch(Throwable ex) {
            Log.w("OfflineData", "[ak_debug_w]getBizVersion(), exception: " + ex);
            return 0;
        }
    }

    /**
     * Each subdirectory with a readable config adds <name>_<version>|, and the last bar is
     * removed: directories a (version 3) and b (version 5) give a_3|b_5, in whatever order
     * listFiles returns. The config is found through getBizConfig, which resolves the directory
     * from the current storage setting rather than from path.
     */
    private String getVersionsString(Context context, String path) {
        if(TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            StringBuffer sb = new StringBuffer();
            File file = new File(path);
            // file must is Directory
            if(file.exists() && file.isDirectory()) {
                File[] list = file.listFiles();
                if(list != null && list.length > 0) {
                    for(int i = 0; i < list.length; i++) {
                        File f = list[i];
                        if(f.isDirectory()) {
                            JSONObject json = this.getBizConfig(context, f.getName());
                            if(json != null) {
                                sb.append(f.getName() + "_" + json.optInt("version", 0) + "|");
                            }
                        }
                    }
                    // delete last |
                    if(sb.length() > 0) {
                        sb.delete(sb.length() - 1, sb.length());
                    }
                }
            }
            return sb.toString();
        }
        catch(Exception ex) {
            return null;
        }
    }

    /**
     * Same scan as getVersionsString, but into a map. Directories without a readable config are
     * skipped, and an exception returns the entries gathered so far.
     */
    private Map<String, Integer> getVersionMap(Context context, String path) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        if(TextUtils.isEmpty(path)) {
            return map;
        }
        try {
            File file = new File(path);
            // file must is Directory
            if(file.exists() && file.isDirectory()) {
                File[] list = file.listFiles();
                if(list != null && list.length > 0) {
                    for(int i = 0; i < list.length; i++) {
                        File f = list[i];
                        if(f.isDirectory()) {
                            String fileName = f.getName();
                            JSONObject json = this.getBizConfig(context, fileName);
                            if(json != null) {
                                int version = json.optInt("version", 0);
                                map.put(fileName, version);
                            }
                        }
                    }
                }
            }
        }
        catch(Exception ex) {}
        return map;
    }

    /**
     * 删除某个业务的离线包文件，正在下载时只删除html5目录
     */
    public final boolean deleteBiz(Context context, String bid, boolean downloading) {
        // Removes html5/<bid> first. With downloading true, tmp/<bid>_temp and tmp/<bid>_loz.zip
        // are kept, and only the html5 removal decides the result.
        boolean delBiz = true;
        // 删除html5目录
        String html5Dir = this.getBizDir(context, bid);
        if(!TextUtils.isEmpty(html5Dir)) {
            boolean ok = FileUtils3.deleteRecursive(html5Dir, false);
            if(!ok) {
                delBiz = false;
            }
        }

        if(downloading) {
            return delBiz;
        }

        // 删除tmp目录中的文件
        String downloadDir = this.getTmpDir(context, bid);
        boolean delBizTemp = true;
        if(!TextUtils.isEmpty(downloadDir)) {
            String fileName = OfflinePackageStore.getTempFileName(bid);
            String fileName2 = OfflinePackageStore.getOfflineZipName(bid);
            String filePath = downloadDir + fileName;
            String oldFilePath = downloadDir + fileName2;
            // Both tmp deletes are attempted even if the first fails, and any failed delete makes
            // the whole call return false.
            boolean delZip = FileUtils3.deleteFile(filePath);
            if(!delZip) {
                delBizTemp = false;
            }
            // 删除loz.zip
            delZip = FileUtils3.deleteFile(oldFilePath);
            if(!delZip) {
                delBizTemp = false;
            }
        }
        return delBiz && delBizTemp;
    }

    public final long getPackageLastModified(Context context, String businessId) {
        try {
            File tmpFile = null;
            // Returns the modification time of tmp/<bid>_loz.zip. File.lastModified gives 0 for a
            // missing file, so a business never fully unpacked reports 0, as do an empty id and a
            // failed setup.
            String tmpDir = this.getTmpDir(context, businessId);
            if(TextUtils.isEmpty(tmpDir)) {
                tmpFile = null;
            }
            else {
                String fileName = OfflinePackageStore.getOfflineZipName(businessId);
                String filePath = tmpDir + fileName;
                tmpFile = new File(filePath);
            }
            if(tmpFile != null) {
                return tmpFile.lastModified();
            }
        }
        catch(Exception ex) {}
        return 0;
    }
}
