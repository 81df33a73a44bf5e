package com.tencent.tmf.base.core.download;

/** One progress report of a running task. totalBytes is -1 while the server did not say the size. */
public class DownloadProgress {
    public final int downloadId;
    public final long downloadedBytes;
    public final long totalBytes;

    public DownloadProgress(int downloadId, long downloadedBytes, long totalBytes) {
        this.downloadId = downloadId;
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }
}
