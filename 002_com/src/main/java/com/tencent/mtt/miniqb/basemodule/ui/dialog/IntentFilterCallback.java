/*
 * Callbacks a dialog uses to start, pause and resume a download and query its state. They also
 * hand back the downloaded file and report when an intent is sent, the dialog is dismissed or the
 * download succeeds.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;

import java.io.File;

public interface IntentFilterCallback {
    void onStartDownload(String downloadUrl, QBDownloadListener downloadListener);

    void onPauseDownload();

    void onResumeDownload();

    boolean isDownloadingPaused();

    boolean isDownloadStarted();

    boolean isDownloadIntercept();

    File getDownloadedPackage();

    void onQBStarted();

    void onSendingIntent(Intent intent, ResolveInfo targetInfo, boolean isContinue);

    void onDialogDismissed();

    void onDownloadSucess();
}
