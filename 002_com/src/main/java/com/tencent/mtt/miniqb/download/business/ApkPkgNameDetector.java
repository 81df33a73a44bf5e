package com.tencent.mtt.miniqb.download.business;

import java.util.HashMap;

/**
 * Learns what app a download link gives before it is downloaded: it has the security manager
 * check the file address, whose answer names the package, version, icon and a safe address.
 * The listener gets status 0 with the result, or -1 when the check fails. The result of a task
 * removed meanwhile (its sheet closed) is dropped.
 */
public class ApkPkgNameDetector {
    private static ApkPkgNameDetector sInstance;

    /** Bytes at the end of an APK that identify it (hashed when a downloaded APK is reported). */
    public int mSegmentSize = 4096;

    private final HashMap<String, DetectListener> mTasks = new HashMap<String, DetectListener>();

    public interface DetectListener {
        void onResult(DetectStatus status);
    }

    public static class DetectResult {
        public String packageName;
        public String marketPkgName;
        public String channelUrl;
        public String backupUrl;
        public long apkFileSize;
        public int apkType;
        public int apkSwitch;
        public String apkIconUrl;
        public String appVersionName;
        public String appName;
    }

    public static class DetectStatus {
        public int mStatus = -1;
        public DetectResult mDetectResult = new DetectResult();
    }

    public static synchronized ApkPkgNameDetector getInstance() {
        if (sInstance == null) {
            sInstance = new ApkPkgNameDetector();
        }
        return sInstance;
    }

    public void addDetectorTask(DownloadInfo info, DetectListener listener) {
        final String url = info.url;
        synchronized (mTasks) {
            mTasks.put(url, listener);
        }
        MttSecurityManager.getInstance().securityFileCheck(url, info.referer, info.fileName,
                MttSecurityManager.SecurityCheckType._SCT_SOFT, new MttSecurityManager.SecurityCheckListener() {
                    @Override
                    public void onSecurityCheckCompleted(MttSecurityManager.SecurityLevel level, boolean urlReChecked) {
                        DetectStatus status = new DetectStatus();
                        if (level != null) {
                            status.mStatus = 0;
                            DetectResult r = status.mDetectResult;
                            r.packageName = level.mDownloadPkgName;
                            r.marketPkgName = level.mMarketPkgName;
                            r.channelUrl = level.safeDownloadUrl;
                            r.backupUrl = level.mBackupApkUrl;
                            r.apkFileSize = level.mSafeUrlFileSize;
                            r.apkType = level.mApkType;
                            r.apkSwitch = level.mApkSwitch;
                            r.apkIconUrl = level.mIconUrl;
                            r.appVersionName = level.mNewVersion;
                            r.appName = level.mRealFileName;
                        }
                        deliver(url, status);
                    }

                    @Override
                    public void onSecurityCheckFail() {
                        deliver(url, new DetectStatus());
                    }
                }, false);
    }

    public void removeDetectorTask(String url) {
        synchronized (mTasks) {
            mTasks.remove(url);
        }
    }

    void deliver(String url, DetectStatus status) {
        DetectListener listener;
        synchronized (mTasks) {
            listener = mTasks.remove(url);
        }
        if (listener != null) {
            listener.onResult(status);
        }
    }
}
