/*
 * Listener for a single download: finish and error each come in a UI-thread form and a
 * background-thread form, while progress is reported only through the UI-thread method.
 */
package com.tencent.tmf.base.api.downloader;

import com.tencent.tmf.base.api.downloader.entity.DownloadError;
import com.tencent.tmf.base.api.downloader.entity.DownloadInfo;
import com.tencent.tmf.base.api.downloader.entity.DownloadProgressInfo;

public interface DownloadCallback {

    void onFinishOnUiThread(DownloadInfo info);

    void onFinishOnThread(DownloadInfo info);

    void onErrorOnUiThread(DownloadError error);

    void onErrorOnThread(DownloadError error);

    void onProgressOnUiThread(DownloadProgressInfo progressInfo);
}
