package com.tencent.mtt.miniqb.download.business;

import com.evlabex.tencent.mtt.base.task.TaskObserver;

/**
 * What a download is asked with: the address and where the file goes, plus what the download
 * sheets and the safety check learn about it before DownloadManager.startDownloadTask makes the
 * task.
 */
public class DownloadInfo {
    public int taskId = -1;
    public String url;
    public String originalUrl;
    public String mWebUrl;
    public String fileName;
    public String mRealFileName;
    public String fileFolderPath;
    public long fileSize;
    public String referer;
    public String mimeType;
    public String postData;
    public int flag;
    public int fromWhere;
    public String annotation;
    public String annotationExt;
    public String skinName;
    public String retryUrls;
    public long saveFlowSize;
    public long createTime;
    public int statusCache;
    public boolean alreadyCompleted;
    public boolean hasToast = true;
    public boolean hasChooserDlg = true;
    public boolean autoInstall;
    public boolean isFileSizeReal = true;
    public boolean deleteTaskIfCompleted;
    public String mIconUrl;
    public String mCookie;
    public String mChannel;
    public String mChannelPkgName;
    public String mDownloadPkgName;
    public String mMarketPkgName;
    public String safeUrl;
    public String mBackupApkUrl;
    public long mSafeUrlFileSize;
    public int mApkType;
    public int mPkgSwitch;
    public String mNewVersion;
    public TaskObserver observer;

    public void setRealFileName(String realFileName) {
        mRealFileName = realFileName;
    }
}
