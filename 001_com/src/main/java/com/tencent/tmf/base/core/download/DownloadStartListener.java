/*
 * Callback with no arguments for a download task that starts or resumes.
 */
package com.tencent.tmf.base.core.download;

public interface DownloadStartListener {

    void onStartOrResume();
}
