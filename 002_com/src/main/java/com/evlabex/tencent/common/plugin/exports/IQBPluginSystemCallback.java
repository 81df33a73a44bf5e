package com.evlabex.tencent.common.plugin.exports;

/**
 * Plugin system stand-in: hears a plugin's download and preparation.
 */
public interface IQBPluginSystemCallback {
    void onPrepareStart(String pkgName);

    void onDownloadCreateed(String pkgName, String url);

    void onDownloadStart(String pkgName, int totalBytes);

    void onDownloadProgress(String pkgName, int soFarBytes, int totalBytes);

    void onDownloadSuccessed(String pkgName, String path);

    void onNeedDownloadNotify(String pkgName, boolean need);

    /** status 0 means prepared; anything else failed, errorCode says why. */
    void onPrepareFinished(String pkgName, QBPluginItemInfo info, int status, int errorCode);
}
