/*
 * Callback with no arguments that a download task can fire on cancellation.
 */
package com.tencent.tmf.base.core.download;

public interface DownloadCancelListener {

    void onCancel();
}
