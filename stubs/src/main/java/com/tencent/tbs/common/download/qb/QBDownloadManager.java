package com.tencent.tbs.common.download.qb;

/**
 * Stand-in for the web core's download manager of the browser app (the core is not part of this
 * build). The browser app is never downloaded here, so there is no download to pause, resume or
 * cancel: each call finds none and does nothing.
 */
public class QBDownloadManager {
    private static final QBDownloadManager sInstance = new QBDownloadManager();

    public static QBDownloadManager getInstance() {
        return sInstance;
    }

    public void pauseDownload() {
    }

    public void resumeDownload() {
    }

    public void cancelDownload() {
    }
}
