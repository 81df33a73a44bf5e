/*
 * Fetches one URL and hands its bytes to a listener. M3U8CacheSegmentMgr drives it: it stores the
 * segment as the attach object, sets itself as listener, passes the task's headers, calls
 * startDownload, and calls stop when it stops. It maps each callback back to its segment through
 * getAttachObject.
 */
package com.tencent.mtt.video.internal.wc;

import android.os.Bundle;

import java.io.IOException;
import java.util.Map;

/**
 * Downloads a range of a video URL into a cache.
 */
public interface IHttpDownloader {
    enum DownloaderState {
        BEGIN_START, CONNECTED, DOWNLOAED, DOWNLOAD_ERROR, STOPPED
    }

    interface IHttpDownloaderListener {
        void onConnected(IHttpDownloader downloader, long connectTime, String mimeType);

        int onPreProcessData(IHttpDownloader downloader, byte[] data, int offset, int length, long contentOffset) throws IOException;

        int onDownloadProgress(IHttpDownloader downloader, byte[] data, int length, int success, long contentOffset);

        void onDownloadCompleted(IHttpDownloader downloader);

        void onError(IHttpDownloader downloader, int errorCode, String msg);

        boolean abortRetry();

        void onCacheStatusInfo(int what, String url, Bundle extraInfo);
    }

    void setListener(IHttpDownloaderListener listener);

    void setHttpHeaders(Map<String, String> headers);

    void setDownloadLength(long length);

    void setDownloaderCacheChecker(IDownloaderCacheChecker checker);

    /**
     * Listener, headers and attach object are set before this call. The segment manager also puts
     * the downloader in its map first, under its lock, so callbacks that arrive at once find their
     * segment.
     */
    void startDownload();

    void stop();

    String getUrl();

    String getJumpUrl();

    int getHttpCode();

    long getConentLength();

    long getFileContentLength();

    boolean isFileCached();

    String getConentType();

    String getHttpHeader(String name);

    DownloaderState getDownloadState();

    Object getAttachObject();

    void setAttachObject(Object obj);
}
