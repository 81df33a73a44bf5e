/*
 * A finished download: its url, task id and local file path. All three are set once in the
 * constructor and also appear in toString.
 */
package com.tencent.tmf.base.api.downloader.entity;

/**
 * A finished download: its url, task id and the local file.
 */
public class DownloadInfo {
    private final String url;
    private final int downloadId;
    private final String path;

    public DownloadInfo(String url, int downloadId, String path) {
        this.url = url;
        this.downloadId = downloadId;
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "DownloadInfo{url=" + url + ", downloadId=" + downloadId + ", path=" + path + "}";
    }
}
