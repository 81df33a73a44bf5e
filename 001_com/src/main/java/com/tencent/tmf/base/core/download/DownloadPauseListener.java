/*
 * Callback with no arguments that a download task can fire on pause.
 */
package com.tencent.tmf.base.core.download;

public interface DownloadPauseListener {

    void onPause();
}
