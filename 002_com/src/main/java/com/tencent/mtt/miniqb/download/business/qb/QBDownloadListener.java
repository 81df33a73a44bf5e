package com.tencent.mtt.miniqb.download.business.qb;

import android.os.Bundle;

/** Hears a browser-app download (silent or shown): start, progress, pause, resume, done, failed. */
public interface QBDownloadListener {
    void onDownloadStart(boolean isSilentDownload);

    void onDownloadProgress(boolean isSilentDownload, int progress);

    void onDownloadPause(boolean isSilentDownload, int progress);

    void onDownloadResume(boolean isSilentDownload, int progress);

    void onDownloadSucess(boolean isSilentDownload, String downloadPath, Bundle extra);

    void onDownloadFailed(boolean isSilentDownload, Bundle extra);
}
