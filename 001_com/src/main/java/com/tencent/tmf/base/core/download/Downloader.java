/*
 * Static facade over the engine singletons: init stores the debug flag, createTask hands back a
 * builder, and cancel forwards to DownloadManager2.
 */
package com.tencent.tmf.base.core.download;

import android.content.Context;

import com.tencent.tmf.base.core.download.engine.DownloadConfig2;
import com.tencent.tmf.base.core.download.engine.DownloadManager2;
import com.tencent.tmf.base.download.request.DownloadTaskBuilder;

/** The download engine's entry: init once, then create tasks and start them. */
public final class Downloader {

    private Downloader() {
    }

    public static void init(Context context, DownloaderConfig config) {
        // A null config turns debug off.
        DownloadConfig2.getInstance().setDebug(config != null && config.debug);
        DownloadManager2.getInstance();
    }

    /**
     * Only builds a DownloadTaskBuilder; nothing is queued by this call.
     */
    public static DownloadTaskBuilder createTask(String url, String dirPath, String fileName) {
        return new DownloadTaskBuilder(url, dirPath, fileName);
    }

    /**
     * An id with no registered task is ignored.
     */
    public static void cancel(int downloadId) {
        DownloadManager2.getInstance().cancel(downloadId);
    }
}
