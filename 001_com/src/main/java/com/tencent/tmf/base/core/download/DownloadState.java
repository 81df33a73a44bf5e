/*
 * Task lifecycle: DownloadManager2 sets QUEUED, DownloadRunnable sets RUNNING and FAILED and
 * checks for CANCELLED.
 */
package com.tencent.tmf.base.core.download;

public enum DownloadState {
    QUEUED, RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED
}
