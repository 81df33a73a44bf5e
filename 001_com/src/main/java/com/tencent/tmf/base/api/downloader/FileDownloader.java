/*
 * Process-wide downloader. It checks a request, reports success at once if the target file already
 * exists, and otherwise hands the job to the core Downloader, merging requests that share a
 * download id. runningList, guarded by lock, keeps the callers waiting on each id. The core
 * listeners look up that list to fan out progress, completion and errors, and completion or error
 * removes the entry. Every callback is first posted to the UI thread, and the UI runnable then
 * queues the background variant on a single worker thread, so each caller sees the UI call before
 * the thread call.
 */
package com.tencent.tmf.base.api.downloader;

import android.text.TextUtils;

import com.tencent.tmf.base.api.TMFBase;
import com.tencent.tmf.base.api.downloader.entity.DownloadConfig;
import com.tencent.tmf.base.api.downloader.entity.DownloadError;
import com.tencent.tmf.base.api.downloader.entity.DownloadInfo;
import com.tencent.tmf.base.api.downloader.entity.DownloadProgressInfo;
import com.tencent.tmf.base.api.log.TMFBaseLoggerFactory;
import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.base.api.thread.ThreadManager;
import com.tencent.tmf.base.api.utils.SystemUtil;
import com.tencent.tmf.base.core.download.DownloadError2;
import com.tencent.tmf.base.core.download.DownloadListener2;
import com.tencent.tmf.base.core.download.DownloadProgress;
import com.tencent.tmf.base.core.download.DownloadProgressListener;
import com.tencent.tmf.base.core.download.DownloadStartListener;
import com.tencent.tmf.base.core.download.Downloader;
import com.tencent.tmf.base.core.download.DownloaderConfig;
import com.tencent.tmf.base.download.request.DownloadTask2;
import com.tencent.tmf.base.core.download.util.DownloadIds;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class FileDownloader implements IFileDownloader {

    private static final Logger mLogger = TMFBaseLoggerFactory.getLogger(TMFBase.TAG, "FileDownloader");

    /**
     * Maps a download id to every caller callback waiting on that task. An entry lives from the
     * first request until completion or error removes it, and the map is read or changed only
     * while lock is held.
     */
    private final Map<Integer, List<DownloadCallback>> runningList;

    private final ReentrantLock lock;

    /**
     * The holder class creates the instance on the first call. TMFBase.init must have run before
     * then, because the constructor passes TMFBase.getContext() to Downloader.init and that value
     * is null until init.
     */
    public static IFileDownloader get() {
        return SingleHolder.INSTANCE;
    }

    private FileDownloader() {
        // Starts the core Downloader once per process with its own debug logging turned off,
        // whatever TMFBase's debug flag is.
        DownloaderConfig config = new DownloaderConfig.Builder().enableDebug(false).build();
        Downloader.init(TMFBase.getContext(), config);
        lock = new ReentrantLock();
        runningList = new HashMap<>();
    }

    /**
     * Returns -1 after reporting an error when there is no network, when url or dirPath is empty,
     * or when the directory cannot be created. Returns 0 when the file already exists, and
     * otherwise the task's download id. The checks run in that order, so a request with bad
     * parameters and no network is reported as a network error. config must be non-null; a null
     * callback is allowed and its notifications are dropped.
     */
    @Override
    public int download(DownloadConfig config, DownloadCallback callback) {
        final String url = config.getUrl();
        final String dirPath = config.getDownloadPath();
        String fileName = config.getFileName();

        if (!SystemUtil.isNetworkConnected(TMFBase.getContext())) {
            mLogger.error("no network, url={}", url);
            callbackError(DownloadCode.createNoNetworkError(), callback);
            return -1;
        }

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dirPath)) {
            mLogger.error("download param error url={} dirPath={}", url, dirPath);
            callbackError(DownloadCode.createParamError(), callback);
            return -1;
        }

        File dirFile = new File(dirPath);
        // mkdirs also creates any missing parent directories; a directory that already exists
        // skips this step.
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                mLogger.error("create dir={} fail", dirPath);
                callbackError(DownloadCode.createDownloadDirCreateFail(), callback);
                return -1;
            }
        }

        // An empty file name falls back to one derived from the url by DownloadIds.
        if (TextUtils.isEmpty(fileName)) {
            fileName = DownloadIds.fileNameFromUrl(url);
        }

        File file = new File(dirFile, fileName);
        // An existing file counts as already downloaded, with no check of its size or content. The
        // caller gets progress 100, the file length and download id 0, and no task is created.
        if (file.exists()) {
            mLogger.info("url={}, file={} exist", url, file.getAbsolutePath());
            callbackSucc(url, 0, file.getAbsolutePath(), 100, file.length(), callback);
            return 0;
        }

        // The task is built before the lock is taken; its download id decides whether this request
        // joins one already running.
        final DownloadTask2 task = Downloader.createTask(url, dirPath, fileName).build();

        final int downloadId = task.getDownloadId();
        try {
            lock.lock();
            // A repeat request only adds its callback and returns the same id without starting a
            // second transfer. The added callback then receives the running task's later progress
            // and its result.
            if (runningList.containsKey(downloadId)) {
                mLogger.info("download task[url={} dirPath={} fileName={} downloadId={}]exist, add callback to cache", url, dirFile, fileName, downloadId);
                List<DownloadCallback> list = runningList.get(downloadId);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(callback);
                return downloadId;
            }

            mLogger.info("add download task[url={} dirPath={} fileName={} downloadId={}]", url, dirFile, fileName, downloadId);
            // The first request for this id registers a new list, then starts the task after the
            // lock is released.
            List<DownloadCallback> callbackList = new ArrayList<>();
            callbackList.add(callback);
            runningList.put(downloadId, callbackList);
        } finally {
            lock.unlock();
        }

        // A new ProgressListener is made for each started task because it keeps its own last
        // reported percentage.
        task.setStartListener(new DownloadStartListener() {
            @Override
            public void onStartOrResume() {
                mLogger.info("start download url={}", url);
            }
        }).setProgressListener(new ProgressListener()).start(new DownloadListener2() {
            @Override
            public void onDownloadComplete(int downloadId) {
                mLogger.info("onDownloadComplete:{}", url);
                // Reports the file built above, so the path given to callers is dirPath joined
                // with fileName.
                callbackSucc(url, downloadId, file.getAbsolutePath());
            }

            @Override
            public void onError(int downloadId, DownloadError2 error) {
                mLogger.warn("downloadId:{} onError:{}", downloadId, error.toString());
                callbackError(downloadId, error);
            }
        });
        return downloadId;
    }

    @Override
    public void cancel(int downloadId) {
        Downloader.cancel(downloadId);
    }

    /**
     * 任务成功回调
     */
    private void callbackSucc(final String url, final int downloadId, final String path, final int progress, final long totalBytes, final DownloadCallback downloadCallback) {
        // Handles a file that is already present. It sends progress 100, then finish on the UI
        // thread, then onFinishOnThread on the single worker thread. runningList is not used
        // because no task was created.
        final DownloadInfo downloadInfo = new DownloadInfo(url, downloadId, path);
        ThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (downloadCallback != null) {
                    final DownloadProgressInfo downloadProgressInfo = new DownloadProgressInfo(progress, totalBytes);
                    downloadCallback.onProgressOnUiThread(downloadProgressInfo);
                    downloadCallback.onFinishOnUiThread(downloadInfo);
                    ThreadManager.getInstance().runOnSingleThread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadCallback != null) {
                                downloadCallback.onFinishOnThread(downloadInfo);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 任务失败回调
     */
    private void callbackError(final DownloadError downloadError, final DownloadCallback callback) {
        // Sends a check failure only to the one caller that asked. Because the UI runnable queues
        // the thread call, onErrorOnThread always comes after onErrorOnUiThread.
        ThreadManager.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onErrorOnUiThread(downloadError);
                    ThreadManager.getInstance().runOnSingleThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onErrorOnThread(downloadError);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 下载成功回调
     * @param url  下载链接
     * @param downloadId 下载Id
     * @param path 文件路径
     *
     */
    private void callbackSucc(final String url, final int downloadId, final String path) {
        try {
            lock.lock();
            // The entry is read and removed under the lock, so a later request with the same id
            // starts a new task instead of joining one that has finished.
            List<DownloadCallback> downloadCallbacks = runningList.get(downloadId);
            runningList.remove(downloadId);
            if (downloadCallbacks != null) {
                // All callers of this id share one DownloadInfo instance.
                final DownloadInfo downloadInfo = new DownloadInfo(url, downloadId, path);
                for (final DownloadCallback callback : downloadCallbacks) {
                    if (callback != null) {
                        // The runnables are only posted while the lock is held. They run later on
                        // the UI thread, so caller code runs outside the lock.
                        ThreadManager.getInstance().runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFinishOnUiThread(downloadInfo);
                                    ThreadManager.getInstance().runOnSingleThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onFinishOnThread(downloadInfo);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            mLogger.error("callbackSucc: {}", e.getMessage());
        }finally {
            lock.unlock();
        }
    }

    /**
     * 下载进度回调
     * @param downloadId  下载Id
     * @param progress 下载进度
     * @param totalBytes 文件总大小
     */
    private void callbackProgress(int downloadId, int progress, long totalBytes) {
        try {
            lock.lock();
            // Unlike completion and error, progress leaves the entry in place. Each caller gets
            // its own UI runnable with the same DownloadProgressInfo.
            List<DownloadCallback> downloadCallbacks = runningList.get(downloadId);
            if (downloadCallbacks != null && downloadCallbacks.size() > 0) {
                final DownloadProgressInfo downloadProgressInfo = new DownloadProgressInfo(progress, totalBytes);
                for (final DownloadCallback callback : downloadCallbacks) {
                    ThreadManager.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onProgressOnUiThread(downloadProgressInfo);
                            }
                        }
                    });
                }
            } else {
                // Reached when no callbacks are registered for this id, for example once
                // completion or error has removed the entry.
                mLogger.error("callbackProgress, downloadCallbacks is empty");
            }
        } catch (Exception e) {
            mLogger.error("callbackProgress: {}", e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * 下载失败回调
     */
    private void callbackError(int downloadId, DownloadError2 download2Error) {
        try {
            lock.lock();
            // Same take-and-remove step as on success. The core DownloadError2 is turned into a
            // public DownloadError that carries the download id, code and message.
            List<DownloadCallback> downloadCallbacks = runningList.get(downloadId);
            runningList.remove(downloadId);
            if (downloadCallbacks != null) {
                final DownloadError downloadError = new DownloadError(downloadId, download2Error.getCode(), download2Error.getMessage());
                for (final DownloadCallback callback : downloadCallbacks) {
                    if (callback != null) {
                        ThreadManager.getInstance().runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onErrorOnUiThread(downloadError);
                                }
                                // On this path the thread-side call is queued outside the first
                                // null check, and the check is repeated before the call is made.
                                ThreadManager.getInstance().runOnSingleThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onErrorOnThread(downloadError);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            mLogger.error("callbackError: {}", e.toString());
        } finally {
            lock.unlock();
        }
    }

    /**
     * 单例持有者
     */
    static final class SingleHolder {
        /**
         * INSTANCE is built when SingleHolder is first loaded, which happens on the first get()
         * call. JVM class initialisation runs that construction once, even when callers arrive
         * concurrently.
         */
        private static final FileDownloader INSTANCE = new FileDownloader();

        private SingleHolder() {}
    }

    /**
     * 进度监听
     */
    class ProgressListener implements DownloadProgressListener {

        /**
         * The highest whole percent reported so far. It starts at 0, so a 0% update is never sent.
         */
        private int lastProgressInt = 0;

        private ProgressListener() {}

        @Override
        public void onProgress(DownloadProgress progress) {
            if (progress == null) {
                return;
            }

            // 下载进度回调间隔
            int p = (int) (progress.downloadedBytes * 1.0f / progress.totalBytes * 100);
            // Example: 512 of 2048 bytes gives 25; a later 520 of 2048 bytes still gives 25 and is
            // dropped. Callers therefore get at most one update for each whole percent, and values
            // that do not rise are ignored.
            if (p > lastProgressInt) {
                lastProgressInt = p;
                callbackProgress(progress.downloadId, p, progress.totalBytes);
            }
        }
    }
}
