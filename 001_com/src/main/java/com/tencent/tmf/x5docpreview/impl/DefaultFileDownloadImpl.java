/*
 * Downloads a remote document into an app-specific folder through FileDownloader and reports
 * progress, completion and failure to one registered IFileLoadingListener. download() records the
 * URL and target path in fields, then starts the transfer. Progress is forwarded straight from the
 * UI-thread callback. Finish and error arrive on a worker thread, so they are posted as messages
 * to a main-looper Handler, which calls the listener and then clears its queue. One process-wide
 * instance holds this state, so the listener should be set before or during a download and cleared
 * with close() or cancel().
 */
package com.tencent.tmf.x5docpreview.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.tmf.base.api.downloader.DownloadCallback;
import com.tencent.tmf.base.api.downloader.FileDownloader;
import com.tencent.tmf.base.api.downloader.entity.DownloadConfig;
import com.tencent.tmf.base.api.downloader.entity.DownloadError;
import com.tencent.tmf.base.api.downloader.entity.DownloadInfo;
import com.tencent.tmf.base.api.downloader.entity.DownloadProgressInfo;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.x5docpreview.api.IFileDownload;
import com.tencent.tmf.x5docpreview.api.IFileLoadingListener;

public class DefaultFileDownloadImpl implements IFileDownload {

    private Logger logger = TMFBaseLoggerFactory.getLogger(PreviewConfig.TAG, "DefaultFileDownloadImpl");
    private Context mContext;
    private static DefaultFileDownloadImpl mInstance = null;
    private IFileLoadingListener mCallback;
    private String mUrl;
    private String mDownloadFilePath;
    private static final int MSG_DOWNLOAD_FINISH = 0x03;
    private static final int MSG_DOWNLOAD_FAIL = 0x04;

    /**
     * Runs on the main thread, so listener calls made here can touch views. With no listener set,
     * the message is dropped. mUrl and mDownloadFilePath are read when the message is handled, so
     * they reflect the latest download() call.
     */
    private Handler downLoadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (null == mCallback) {
                return;
            }
            switch (msg.what) {
                case MSG_DOWNLOAD_FINISH:
                    mCallback.loadingFinish(mUrl, mDownloadFilePath);
                    shutdownTask();
                    break;
                case MSG_DOWNLOAD_FAIL:
                    mCallback.loadingFail(mUrl);
                    shutdownTask();
                    break;
            }
        }
    };

    private DefaultFileDownloadImpl(Context context) {
        if (null == context) {
            throw new NullPointerException("context should not be null");
        }
        mContext = context;
    }

    /**
     * Creates the shared instance lazily under a class lock. Only the first call's context is
     * kept; later context arguments are ignored.
     */
    public static DefaultFileDownloadImpl getInstance(Context context) {
        if (null == mInstance) {
            synchronized (DefaultFileDownloadImpl.class) {
                if (null == mInstance) {
                    mInstance = new DefaultFileDownloadImpl(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    public void download(String url, String fileName, String relPath) {
        if (PreviewConfig.DEBUG) {
            if (PreviewConfig.DEBUG) {
                logger.info("开始下载: url = " + url);
            }
        }
        mUrl = url;
        // getDownloadDir already ends with a separator, so relPath "docs" and fileName "a.pdf"
        // give <dir>/docs//a.pdf. This is the path later handed to loadingFinish.
        mDownloadFilePath = PreviewUtils.getDownloadDir(mContext, relPath) + "/" + fileName;
        DownloadConfig downloadConfig = new DownloadConfig(url, PreviewUtils.getDownloadDir(mContext, relPath), fileName);
        FileDownloader.get()
                .download(downloadConfig, new DownloadCallback() {
                    @Override
                    public void onProgressOnUiThread(DownloadProgressInfo info) {
                        if (PreviewConfig.DEBUG) {
                            if (PreviewConfig.DEBUG) {
                                logger.info("progress={} totalBytes={}", info.getProgress(), info.getTotalBytes());
                            }
                        }
                        if (mCallback != null) {
                            // Progress is divided by 100 before it is reported, so 45 becomes
                            // 0.45.
                            mCallback.loadingProgress(info.getProgress() / 100.0f);
                        }
                    }

                    @Override
                    public void onErrorOnUiThread(DownloadError error) {
                    }

                    @Override
                    public void onFinishOnUiThread(DownloadInfo info) {
                    }

                    @Override
                    public void onFinishOnThread(DownloadInfo info) {
                        if (PreviewConfig.DEBUG) {
                            if (PreviewConfig.DEBUG) {
                                logger.json("下载完成: info = " + info);
                            }
                        }
                        // Completion is posted to the main-thread handler rather than reported
                        // here, because this callback runs off the UI thread.
                        if (downLoadHandler != null) {
                            downLoadHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);
                        }
                    }

                    @Override
                    public void onErrorOnThread(DownloadError error) {
                        if (PreviewConfig.DEBUG) {
                            if (PreviewConfig.DEBUG) {
                                logger.error("下载失败: err = " + error.toString());
                            }
                        }
                        if (downLoadHandler != null) {
                            downLoadHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
                        }
                    }
                });
    }

    /**
     * Removes every pending message and callback on the handler, so a queued finish or fail that
     * has not yet run is discarded.
     */
    private void shutdownTask() {
        if (null != downLoadHandler) {
            downLoadHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clears queued results and drops the listener, so the previous listener receives no further
     * progress or result calls; cancel() does the same.
     */
    public void close() {
        shutdownTask();
        setProgressListener(null);
    }

    @Override
    public void setProgressListener(IFileLoadingListener cb) {
        mCallback = cb;
    }

    @Override
    public void cancel() {
        close();
    }

}
