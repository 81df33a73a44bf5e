/*
 * Downloads one business package archive into a temp file and turns the outcome into a single
 * error code for the caller's FinishListener. downloadBiz hands the URL to OfflineDownloader, and
 * the anonymous listener does the rest when the download ends: it reports success or failure
 * through OfflineReporter2, optionally unpacks an outer zip, merges a patch, and unpacks the temp
 * zip. Callers set isPatch and isCompressTwice before calling downloadBiz, and the listener reads
 * them only when the download finishes. If a patch merge fails and a full-package URL exists, the
 * listener rewrites those fields and passes itself to a second download of the full package.
 */
package shark;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.tinyapp.api.OfflineManager;

import java.util.Properties;

/**
 * Each instance is bound to one business id. Its three public flags are read and changed by the
 * download listener, so one instance should drive one download at a time.
 */
public final class OfflineDownloader2 {
    private static String TAG;
    private String businessId;
    private Context mContext;
    private Downloader.FinishListener callback;

    /**
     * When true, the outer zip is unpacked before any patch merge or final unpack.
     */
    public boolean isCompressTwice;
    /**
     * Copied into isCompressTwice when a failed patch falls back to the full package, so the full
     * package's layout can differ from the patch's.
     */
    public boolean isFullpackageCompressTwice;
    /**
     * When true, the downloaded file is merged with the installed package by combineZip2 before
     * the temp zip is unpacked.
     */
    public boolean isPatch;

    static {
        TAG = "OfflineDownload";
    }

    /**
     * An empty businessId throws IllegalArgumentException. The callback may be null, because every
     * call to it is guarded by a null check.
     */
    public OfflineDownloader2(String businessId, Context context, Downloader.FinishListener callback) {
        this.isPatch = false;
        this.isCompressTwice = false;
        this.isFullpackageCompressTwice = true;
        if (TextUtils.isEmpty(businessId)) {
            throw new IllegalArgumentException("businessId must not be empty!");
        }
        this.mContext = context;
        this.businessId = businessId;
        this.callback = callback;
    }

    /**
     * Returns false only when no temp directory is available; true means the download was started
     * and the result comes later through the callback. Codes sent to the callback are 0 for
     * success, 1 when the final unpack fails, 2 when a patch fails with no full URL, and otherwise
     * the downloader's own error code.
     */
    public final boolean downloadBiz(final String zipUrl, final String fullUrl, int bizVersion, int fullVersion, String zipMd5, final String fullMd5, final boolean fromPush) {
        Log.i(TAG, String.format("[%s]downloadBiz， \n bid: %s\n isPatch: %s\n isCompressTwice: %s\n isFullpackageCompressTwice: %s\n url: %s\n baseFileUrl: %s\n fileSize: %s\n baseFileSize: %s\n md5: %s\n baseFileMd5: %s\n fromPush: %s", new Object[]{"ta_debug_d", this.businessId, Boolean.valueOf(this.isPatch), Boolean.valueOf(this.isCompressTwice), Boolean.valueOf(this.isFullpackageCompressTwice), zipUrl, fullUrl, bizVersion, fullVersion, zipMd5, fullMd5, Boolean.valueOf(fromPush)}));
        final long startTime = System.currentTimeMillis();
        // The directory and the file name are joined later to delete a failed patch archive, so
        // the directory value is expected to end with a separator.
        final String bizOriginPath = OfflineDataManager.getInstance().getTmpDir(this.mContext, this.businessId);
        final String bizFileBeTmp = OfflineDataManager.getTempZipName(this.businessId);
        if (TextUtils.isEmpty(bizOriginPath)) {
            Log.w(TAG, "[ta_debug_w]downloadBiz，cannot get filePath");
            return false;
        }
        // Passing false here matches the fallback call below, so both downloads use the same
        // target file.
        OfflineDownloader.getInstance().getFile(bizOriginPath, bizFileBeTmp, zipUrl, zipMd5, false, new Downloader.FinishListener() {
            @Override
            public final void onFinish(String filePath, int downloadErrCode) {
                // Measured from the first call even on the fallback download, so the second
                // report's time covers both downloads.
                long timeConsuming = System.currentTimeMillis() - startTime;
                Log.i(OfflineDownloader2.TAG, "[" + "ta_debug_verify" + "]downloadBiz, 下载完成, bid: " + OfflineDownloader2.this.businessId + " errCode: " + downloadErrCode + " 耗时: " + timeConsuming);
                if (downloadErrCode != 0) {
                    if (OfflineDownloader2.this.callback != null) {
                        OfflineDownloader2.this.callback.onFinish(filePath, downloadErrCode);
                    }
                    // The downloader's code -9 is reported as a hash mismatch; every other nonzero
                    // code is reported as a plain failure.
                    boolean isHashNotMatch = downloadErrCode == -9;
                    OfflineReporter2 reporter = OfflineReporter2.getInstance();
                    Properties p = new Properties();
                    p.put("source", fromPush ? "1" : "0");
                    p.put("bid", OfflineDownloader2.this.businessId);
                    p.put("errCode", downloadErrCode + "");
                    p.put("url", zipUrl);
                    p.put("isPatch", OfflineDownloader2.this.isPatch ? "1" : "0");
                    p.put("isHashNotMatch", isHashNotMatch ? "1" : "0");
                    p.put("timeConsuming", timeConsuming);
                    reporter.trackCustomKVTimeIntervalEvent(OfflineManager.sAppContext, (int) timeConsuming, "TA_DOWNLOAD_FAILED", p);
                } else {
                    boolean patchSucc = true;
                    OfflineReporter2 reporter = OfflineReporter2.getInstance();
                    Properties p = new Properties();
                    p.put("source", fromPush ? "1" : "0");
                    p.put("bid", OfflineDownloader2.this.businessId);
                    p.put("isPatch", OfflineDownloader2.this.isPatch ? "1" : "0");
                    p.put("timeConsuming", timeConsuming);
                    reporter.trackCustomKVTimeIntervalEvent(OfflineManager.sAppContext, (int) timeConsuming, "TA_DOWNLOAD_SUCC", p);
                    // Its return value is ignored, so a failed outer unpack only shows up later
                    // when combineZip2 or unpackTempZip fails.
                    if (OfflineDownloader2.this.isCompressTwice) {
                        OfflineDataManager.getInstance().unpackOuterZip2(OfflineDownloader2.this.mContext, OfflineDownloader2.this.businessId);
                    }
                    if (OfflineDownloader2.this.isPatch) {
                        boolean combineZip2 = OfflineDataManager.getInstance().combineZip2(OfflineDownloader2.this.mContext, OfflineDownloader2.this.businessId);
                        if (combineZip2) {
                            OfflineReporter2.getInstance().trackSourceBidEvent("TA_DOWNLOAD_SUCC_PATCH_SUCC", fromPush, OfflineDownloader2.this.businessId);
                        } else {
                            patchSucc = combineZip2;
                            // Removes the bad patch archive so the full package, if one is
                            // fetched, is written to a fresh file at the same path.
                            FileUtils3.deleteFile(bizOriginPath + bizFileBeTmp);
                            if (TextUtils.isEmpty(fullUrl)) {
                                Log.w(OfflineDownloader2.TAG, "[ta_debug_verify]downloadBiz, bid: " + OfflineDownloader2.this.businessId + " 合并差分包出错且无全量包URL，返回错误：" + 2);
                                if (OfflineDownloader2.this.callback != null) {
                                    OfflineDownloader2.this.callback.onFinish(filePath, 2);
                                }
                            } else {
                                // Patch merge failed: fall back to downloading the full package
                                Log.w(OfflineDownloader2.TAG, "[ta_debug_verify]downloadBiz, bid: " + OfflineDownloader2.this.businessId + " 合并差分包出错，尝试下载全量包: " + fullUrl);
                                // Clearing isPatch makes the second onFinish skip this branch. For
                                // example, with the defaults, isPatch goes from true to false and
                                // isCompressTwice becomes true, so the full package has its outer
                                // zip unpacked and then goes straight to unpackTempZip.
                                OfflineDownloader2.this.isPatch = false;
                                OfflineDownloader2.this.isCompressTwice = OfflineDownloader2.this.isFullpackageCompressTwice;
                                OfflineDownloader.getInstance().getFile(bizOriginPath, bizFileBeTmp, fullUrl, fullMd5, false, this);
                            }
                            // Sent whether or not a full-package download follows.
                            OfflineReporter2.getInstance().trackErrorEvent("TA_DOWNLOAD_SUCC_PATCH_FAILED", fromPush, OfflineDownloader2.this.businessId, -1, 0);
                        }
                    }
                    // False only after a failed patch merge, so neither the retry path nor the
                    // code-2 path reaches the unpack or a second callback here.
                    if (patchSucc) {
                        if (OfflineDataManager.getInstance().unpackTempZip(OfflineDownloader2.this.mContext, OfflineDownloader2.this.businessId)) {
                            // The update time is saved only after the package is unpacked into
                            // place.
                            OfflineUpdateChecker.getInstance().saveLastUpdateTime(OfflineDownloader2.this.mContext, OfflineDownloader2.this.businessId);
                            if (OfflineDownloader2.this.callback != null) {
                                OfflineDownloader2.this.callback.onFinish(filePath, 0);
                            }
                        } else if (OfflineDownloader2.this.callback != null) {
                            OfflineDownloader2.this.callback.onFinish(filePath, 1);
                        }
                    }
                }
            }
        });
        return true;
    }
}
