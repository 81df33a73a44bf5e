/*
 * Handles download requests from the browser engine by lazily creating one file downloader and
 * passing each five-argument request to it with a guessed file name and an APK flag. The
 * nine-argument and video callbacks do nothing.
 */
package com.tencent.tbs.ad.plugin.net;

import android.content.Context;

import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.smtt.export.external.interfaces.DownloadListener;

public class AdDownloadListener implements DownloadListener {
    private Context mContext;
    /**
     * Created on the first download and reused for every later one.
     */
    private AdFileDownloader mAdFileDownloader;

    public AdDownloadListener(Context context) {
        mContext = context;
    }

    @Override
    public void onDownloadStart(String url, String method, byte[] postData, String userAgent,
            String contentDisposition, String mimetype, long contentLength, String referUrl,
            String urlBeforeRedirect) {
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        if (mAdFileDownloader == null) {
            mAdFileDownloader = new AdFileDownloader(mContext);
        }

        String fileName = UrlUtils.guessFileName(url, contentDisposition, mimetype);
        // True only for the Android package MIME type, compared ignoring case; a null mimetype
        // gives false.
        boolean isApk =
                (mimetype != null) && (mimetype.equalsIgnoreCase("application/vnd.android.package-archive"));

        mAdFileDownloader.startDownload(mContext, url, fileName, contentLength, null, isApk);
    }

    @Override
    public void onDownloadVideo(String url, long videoSize, int quality) {
    }
}
