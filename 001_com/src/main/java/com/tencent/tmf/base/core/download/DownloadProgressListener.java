/*
 * Receives DownloadProgress reports, which DownloadRunnable posts to the main thread once per
 * chunk read.
 */
package com.tencent.tmf.base.core.download;

public interface DownloadProgressListener {

    void onProgress(DownloadProgress progress);
}
