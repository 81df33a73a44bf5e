/*
 * Final outcome of a download task, by id: completion or a DownloadError2.
 */
package com.tencent.tmf.base.core.download;

public interface DownloadListener2 {

    void onDownloadComplete(int downloadId);

    void onError(int downloadId, DownloadError2 error);
}
