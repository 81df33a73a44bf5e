package com.tencent.tmf.base.api.downloader.entity;

/**
 * Download progress in percent (0..100) and the file's total size in bytes.
 */
public class DownloadProgressInfo {
    private final int progress;
    private final long totalBytes;

    public DownloadProgressInfo(int progress, long totalBytes) {
        this.progress = progress;
        this.totalBytes = totalBytes;
    }

    public int getProgress() {
        return progress;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
