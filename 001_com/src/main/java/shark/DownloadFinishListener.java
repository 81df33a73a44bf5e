/*
 * Runs the post-download pipeline for an offline package and reports one numeric result to the
 * downloader's listener. A successful download is decrypted if it is a full package, md5-checked
 * or hash-checked, unpacked, merged into the local package if it is a patch, and then marked as
 * downloaded. Failing steps stop the chain with their own code. The listener reads the shared
 * OfflineDownloader3 fields and, on a failed patch merge, rewrites them before starting a
 * full-package retry. Each outcome is reported through OfflineReporter.
 */
package shark;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.weboffline.api.OfflineManager;

import java.util.Properties;

/**
 * One instance serves one download attempt. The constructor captures the url, the md5 values and
 * the local package timestamp known when the download began.
 */
public final class DownloadFinishListener implements DownloadCallbacks.DownloadCallback2 {
    final boolean fromPush;
    /**
     * startTime comes from the caller in milliseconds and is passed on to a retry listener, so
     * durations after a full-package retry include the failed patch attempt. lastModified is the
     * local package timestamp recorded at the update check.
     */
    final long startTime, lastModified;
    final int version;
    /**
     * targetDir and fileName are joined by plain concatenation, so targetDir needs its trailing
     * separator for the path to name the downloaded file.
     */
    final String url, zipPath, targetDir, fileName, expectedMd5, fullMd5, fullUrl;
    final OfflineDownloader3 downloader;

    public DownloadFinishListener(OfflineDownloader3 downloader, long startMillis, boolean fromPush, int version,
                                  String url, String zipPath, String targetDir, String fileName, String fileMd5,
                                  long lastModified, String fullUrl, String fullMd5) {
        this.downloader = downloader;
        startTime = startMillis;
        this.fromPush = fromPush;
        this.version = version;
        this.url = url;
        this.zipPath = zipPath;
        this.targetDir = targetDir;
        this.fileName = fileName;
        expectedMd5 = fileMd5;
        this.lastModified = lastModified;
        this.fullUrl = fullUrl;
        this.fullMd5 = fullMd5;
    }

    /**
     * The listener receives 0 on success and a step-specific code otherwise. Those codes are 1 for
     * a failed temp unpack, 2 for a failed merge with no full URL, 3 for a failed decrypt, 4 for a
     * failed outer unpack, 5 for failed directory verification, 6 for an md5 mismatch and 7 for a
     * local package that changed since the check. A non-zero download errCode is forwarded
     * unchanged.
     */
    @Override
    public final void onFinish(String filePath, int errCode) {
        long startTimeCurrent = System.currentTimeMillis();
        // Covers the whole download; for example, a start at 10000 and a finish at 12500 gives
        // 2500 ms, which is passed to the reporter as an int.
        long timeConsuming = startTimeCurrent - startTime;
        Log.i(OfflineDownloader3.TAG, "[ak_debug_verify]downloadBiz, 下载完成, bid: " + downloader.businessId + " errCode: " + errCode + " 耗时: " + timeConsuming);
        if (errCode == 0) {
            OfflineReporter successReporter = OfflineReporter.getInstance();
            Properties successProperties = new Properties();
            successProperties.put("source", fromPush ? "1" : "0");
            successProperties.put("bid", downloader.businessId);
            successProperties.put("ver", "" + version);
            successProperties.put("isPatch", downloader.isPatch ? "1" : "0");
            successProperties.put("timeConsuming", timeConsuming);
            successReporter.trackCustomKVTimeIntervalEvent(OfflineManager.sAppContext, (int) timeConsuming, "WO_DOWNLOAD_SUCC", successProperties);
            // Only full packages are decrypted; patches skip this, and an empty zipPath skips it
            // too.
            if (!downloader.isPatch && !TextUtils.isEmpty(zipPath)) {
                long stepStartTime = System.currentTimeMillis();
                boolean isDecryptSuccess = OfflinePackageStore.getInstance().decrypt2(downloader.mContext, downloader.businessId, zipPath);
                long elapsedTime = System.currentTimeMillis() - stepStartTime;
                OfflineReporter decryptReporter = OfflineReporter.getInstance();
                Properties decryptProperties = new Properties();
                decryptProperties.put("source", fromPush ? "1" : "0");
                decryptProperties.put("bid", downloader.businessId);
                decryptProperties.put("ver", "" + version);
                decryptProperties.put("isPatch", downloader.isPatch ? "1" : "0");
                decryptProperties.put("timeConsuming", elapsedTime);
                if (!isDecryptSuccess) {
                    decryptReporter.trackCustomKVTimeIntervalEvent(OfflineManager.sAppContext, (int) elapsedTime, "WO_DECRYPT_FAILED", decryptProperties);
                    if (downloader.listener != null) {
                        downloader.listener.onFinish(filePath, 3);
                    }
                    // Each failure branch calls the listener and returns, so the listener hears at
                    // most one code from this run.
                    return;
                }
                decryptReporter.trackCustomKVTimeIntervalEvent(OfflineManager.sAppContext, (int) elapsedTime, "WO_DECRYPT_SUCC", decryptProperties);
            }
            // quickVerify picks one of two integrity checks: the md5 of the downloaded file before
            // unpacking, or, without it, per-file hashes of the unpacked directory at the end.
            if (OfflineManager.sConfig.quickVerify) {
                long stepStartTime = System.currentTimeMillis();
                String currentMd5 = FileUtils3.md5(targetDir + fileName);
                // An empty md5 counts as a mismatch; case is ignored, so "AB12" matches "ab12".
                boolean isVerifyPass = !TextUtils.isEmpty(currentMd5) && currentMd5.equalsIgnoreCase(expectedMd5);
                long consumingTimeMd5 = System.currentTimeMillis() - stepStartTime;
                if (!isVerifyPass) {
                    // The mismatching file is deleted before the failure is reported with
                    // isHashNotMatch set to 1.
                    FileUtils3.deleteFile(targetDir + fileName);
                    OfflineLogger.warn(OfflineDownloader3.TAG, "[ak_debug_verify]downloadBiz, 文件md5校验失败: ", " md5: ", expectedMd5, " fileMd5: ", currentMd5);
                    OfflineReporter md5Reporter = OfflineReporter.getInstance();
                    Properties md5Properties = new Properties();
                    md5Properties.put("source", fromPush ? "1" : "0");
                    md5Properties.put("bid", downloader.businessId);
                    md5Properties.put("ver", "" + version);
                    md5Properties.put("errCode", "" + errCode);
                    md5Properties.put("url", url);
                    md5Properties.put("isPatch", downloader.isPatch ? "1" : "0");
                    md5Properties.put("isHashNotMatch", "1");
                    md5Properties.put("timeConsuming", consumingTimeMd5);
                    md5Reporter.trackCustomKVTimeIntervalEvent(OfflineManager.sAppContext, (int) consumingTimeMd5, "WO_DOWNLOAD_FAILED", md5Properties);
                    if (downloader.listener != null) {
                        downloader.listener.onFinish(filePath, 6);
                    }
                    return;
                }
                Log.i(OfflineDownloader3.TAG, "[ak_debug_verify]downloadBiz, md5校验, bid: " + downloader.businessId + " 总耗时: " + consumingTimeMd5);
            }
            // needCheck comes from the caller, and a failed merge resets it from defaultNeedCheck
            // for the full-package retry.
            if (downloader.needCheck) {
                if (!OfflinePackageStore.getInstance().unpackOuterZip3(downloader.mContext, downloader.businessId)) {
                    if (downloader.listener != null) {
                        downloader.listener.onFinish(filePath, 4);
                    }
                    return;
                }
            }
            if (downloader.isPatch) { // 差分包
                // Example: a check that recorded 1000 while the local package now reports 2000
                // yields result 7, and unlike a failed merge the patch file is not deleted.
                long patchLastModified = OfflinePackageStore.getInstance().getPackageLastModified(downloader.mContext, downloader.businessId);
                if (patchLastModified != lastModified) { // 本地包的最后修改时间与开始检查更新时不同, 差分包不能用
                    Log.w(OfflineDownloader3.TAG, "[ak_debug_verify]downloadBiz, bid: " + downloader.businessId + "\n 这个patch包不能用，因为当前本地包的最后修改时间(b)已经和开始检查更新时的最后修改时间（a）不同：\n a=" + lastModified + ", b= " + patchLastModified + ", \n 返回错误：7");
                    if (downloader.listener != null) {
                        downloader.listener.onFinish(filePath, 7);
                    }
                    return;
                }
                if (!OfflinePackageStore.getInstance().combineZip3(downloader.mContext, downloader.businessId)) { // 合并差分包与本地包
                    // The patch file is deleted on both branches below.
                    FileUtils3.deleteFile(targetDir + fileName);
                    if (TextUtils.isEmpty(fullUrl)) {
                        Log.w(OfflineDownloader3.TAG, "[ak_debug_verify]downloadBiz, bid: " + downloader.businessId + " 合并差分包出错且无全量包URL，返回错误：2");
                        if (downloader.listener != null) {
                            downloader.listener.onFinish(filePath, 2);
                        }
                    } else {
                        Log.w(OfflineDownloader3.TAG, "[ak_debug_verify]downloadBiz, bid: " + downloader.businessId + " 合并差分包出错，尝试下载全量包: " + fullUrl);
                        // These writes change the shared downloader, so the retry run treats the
                        // download as a full package and, with the default defaultNeedCheck,
                        // unpacks the outer package.
                        downloader.isPatch = false;
                        downloader.needCheck = downloader.defaultNeedCheck;
                        // A listener carrying the full package md5 is passed, so this pipeline runs
                        // again for the full package. That run calls downloader.listener once, so
                        // no result is reported here.
                        FileDownloader3.getInstance().getFile(targetDir, fileName, fullUrl, fullMd5, false,
                                new DownloadFinishListener(downloader, startTime, fromPush, version, fullUrl, zipPath,
                                        targetDir, fileName, fullMd5, lastModified, fullUrl, fullMd5));
                    }
                    // Reported on both branches, after the retry is started when a full URL
                    // exists.
                    OfflineReporter.getInstance().reportError("WO_PATCH_FAILED", fromPush, downloader.businessId, version, -1, 0);
                    return;
                }
                OfflineReporter.getInstance().report("WO_PATCH_SUCC", fromPush, downloader.businessId, version);
            }
            // Full packages and merged patches both reach this temp unpack.
            if (!OfflinePackageStore.getInstance().unpackTempZip(downloader.mContext, downloader.businessId)) {
                if (downloader.listener != null) {
                    downloader.listener.onFinish(filePath, 1);
                }
                return;
            }
            if (!OfflineManager.sConfig.quickVerify) {
                long stepStartTime = System.currentTimeMillis();
                String resourcePath = OfflinePackageStore.getInstance().getBizDir(downloader.mContext, downloader.businessId);
                // The verifier's base directory is set to this business before either check runs.
                OfflineVerifier.setBaseDir(downloader.businessId);
                boolean isVerifyPass = false;
                // File hashes are checked only if the directory check passes; either failure
                // deletes this business's offline package and yields result 5.
                if (OfflineVerifier.verifyDirectory(resourcePath)) {
                    isVerifyPass = OfflineVerifier.verifyFileHashes(resourcePath);
                }
                if (!isVerifyPass) {
                    OfflineLogger.warn(OfflineDownloader3.TAG, "[ak_debug_verify]downloadBiz, 校验失败, bid: ", downloader.businessId, " 耗时: " + (System.currentTimeMillis() - stepStartTime));
                    OfflinePackageStore.getInstance().deleteBiz(downloader.mContext, downloader.businessId, false); // 校验失败, 删除该业务的离线包
                    if (downloader.listener != null) {
                        downloader.listener.onFinish(filePath, 5);
                    }
                    return;
                }
                OfflineLogger.info(OfflineDownloader3.TAG, "[ak_debug_verify]downloadBiz, 校验成功, bid: ", downloader.businessId, " 耗时: " + (System.currentTimeMillis() - stepStartTime));
            }
            // Measures only the steps after the download, counted from startTimeCurrent.
            long checkTime = System.currentTimeMillis() - startTimeCurrent;
            Log.i(OfflineDownloader3.TAG, "[ak_debug_verify]downloadBiz, 解密解压校验成功, bid: " + downloader.businessId + " 总耗时: " + checkTime);
            OfflineResourceManager.getInstance().markDownloaded(downloader.mContext, downloader.businessId); // 标记已经下载更新完成
            if (downloader.listener != null) {
                downloader.listener.onFinish(filePath, 0);
            }
        } else { // 下载失败
            OfflineReporter failedReporter = OfflineReporter.getInstance();
            Properties failedProperties = new Properties();
            failedProperties.put("source", fromPush ? "1" : "0");
            failedProperties.put("bid", downloader.businessId);
            failedProperties.put("ver", "" + version);
            failedProperties.put("errCode", "" + errCode);
            failedProperties.put("url", url);
            failedProperties.put("isPatch", downloader.isPatch ? "1" : "0");
            // Set to 0 so transport failures can be told apart from md5 mismatches reported under
            // the same event.
            failedProperties.put("isHashNotMatch", "0");
            failedProperties.put("timeConsuming", timeConsuming);
            failedReporter.trackCustomKVTimeIntervalEvent(OfflineManager.sAppContext, (int) timeConsuming, "WO_DOWNLOAD_FAILED", failedProperties);
            if (downloader.listener != null) {
                // No unpacking or cleanup runs on this path.
                downloader.listener.onFinish(filePath, errCode);
            }
        }
    }
}
