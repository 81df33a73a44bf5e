/*
 * Holds one download request and its lifecycle: the settings copied from a DownloadTaskBuilder,
 * the current state, byte counts, the Future given to setFuture, and the listeners. start stores
 * the result listener, computes the id from url, directory and file name, and hands the task to
 * DownloadManager2. Other code then drives it through setState, the byte setters, dispatchStart
 * and dispatchPause, and ends it with complete or notifyError. Listener calls are posted to the
 * callback executor rather than run on the caller's thread, and no new ones are posted once the
 * state is CANCELLED. Both ending paths run finish, which drops the listeners and removes the task
 * from the manager; cancel instead cancels the Future, reports the cancel and passes the file path
 * and id to DownloadIds.cleanUp.
 */
package com.tencent.tmf.base.download.request;

import com.tencent.tmf.base.core.download.DownloadCancelListener;
import com.tencent.tmf.base.core.download.DownloadError2;
import com.tencent.tmf.base.core.download.DownloadListener2;
import com.tencent.tmf.base.core.download.DownloadPauseListener;
import com.tencent.tmf.base.core.download.DownloadPriority;
import com.tencent.tmf.base.core.download.DownloadProgressListener;
import com.tencent.tmf.base.core.download.DownloadStartListener;
import com.tencent.tmf.base.core.download.DownloadState;
import com.tencent.tmf.base.core.download.dispatch.AppRuntime;
import com.tencent.tmf.base.core.download.engine.DownloadConfig2;
import com.tencent.tmf.base.core.download.engine.DownloadManager2;
import com.tencent.tmf.base.core.download.util.DownloadIds;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

public class DownloadTask2 {


    /**
     * Zero means not yet computed; getDownloadId fills it lazily and start always recomputes it.
     */
    private int downloadId;

    /**
     * Volatile so the CANCELLED checks in the dispatch methods see a write made on another thread;
     * it stays null until setState, complete or cancel assigns it.
     */
    private volatile DownloadState state;

    private int sequenceNumber;

    private String url;
    private String saveDirectory;
    private String fileName;

    private DownloadPriority priority;

    private HashMap<String, List<String>> headers;

    private Object tag;

    private int readTimeout;
    private int connectTimeout;
    private String userAgent;
    private Future future;

    private DownloadProgressListener progressListener;
    private DownloadListener2 downloadListener;
    private DownloadStartListener startListener;
    private DownloadPauseListener pauseListener;
    private DownloadCancelListener cancelListener;

    private long downloadedBytes;
    private long totalBytes;

    DownloadTask2(DownloadTaskBuilder builder) {
        this.url = builder.url;
        this.saveDirectory = builder.saveDirectory;
        this.fileName = builder.fileName;
        this.headers = builder.headers;
        this.priority = builder.priority;
        this.tag = builder.tag;

        // A builder value of zero means unset, so the timeout falls back to DownloadConfig2; for
        // example builder.readTimeout 0 takes the config value, while 15000 stays 15000.
        this.readTimeout = (builder.readTimeout != 0) ? builder.readTimeout : getDefaultReadTimeout();
        this.connectTimeout = (builder.connectTimeout != 0) ? builder.connectTimeout : getDefaultConnectTimeout();
        this.userAgent = builder.userAgent;
    }

    public DownloadPriority getPriority() {
        return priority;
    }


    public String getUrl() {
        return url;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public String getSaveDirectory() {
        return saveDirectory;
    }

    public String getFileName() {
        return fileName;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }


    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }


    public HashMap<String, List<String>> getHeaders() {
        return headers;
    }

    public void setFuture(Future future) {
        this.future = future;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }


    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getUserAgent() {
        // Falls back to the DownloadConfig2 user agent on the first call and caches it, so later
        // config changes do not reach this task.
        if (userAgent == null) {
            userAgent = DownloadConfig2.getInstance().getUserAgent();
        }
        return userAgent;
    }

    public int getDownloadId() {
        // Computed from url, saveDirectory and fileName only while the cached value is zero, so a
        // setUrl made after the first read does not change the returned id.
        if (downloadId == 0) {
            downloadId = DownloadIds.generateId(url, saveDirectory, fileName);
        }
        return downloadId;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public DownloadProgressListener getProgressListener() {
        return progressListener;
    }

    public DownloadTask2 setStartListener(DownloadStartListener startListener) {
        this.startListener = startListener;
        return this;
    }

    public DownloadTask2 setProgressListener(DownloadProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    /**
     * Regenerates the id even if one is cached, so a URL changed through setUrl before start is
     * reflected; the listener is stored before the manager gets the task so callbacks posted
     * afterwards can find it.
     */
    public int start(DownloadListener2 downloadListener) {
        this.downloadListener = downloadListener;
        downloadId = DownloadIds.generateId(url, saveDirectory, fileName);
        DownloadManager2.getInstance().addTask(this);
        return downloadId;
    }

    /**
     * Unlike complete, this leaves the state unchanged; the error callback and then the finish
     * cleanup both run on the callback executor, in that order.
     */
    public void notifyError(final DownloadError2 error) {
        if (state != DownloadState.CANCELLED) {
            AppRuntime.getInstance().getExecutorProvider().getCallbackExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (downloadListener != null) {
                        downloadListener.onError(downloadId, error);
                    }
                    finish();
                }
            });
        }
    }

    /**
     * Synchronized so the CANCELLED check and the COMPLETED write cannot interleave with the state
     * write in cancel, which takes the same lock; finish runs after the listener so the listener
     * is not cleared before it is called.
     */
    public synchronized void complete() {
        if (state != DownloadState.CANCELLED) {
            setState(DownloadState.COMPLETED);
            AppRuntime.getInstance().getExecutorProvider().getCallbackExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (downloadListener != null) {
                        downloadListener.onDownloadComplete(downloadId);
                    }
                    finish();
                }
            });
        }
    }

    /**
     * The state is checked when posting, not when the runnable runs; a null start listener makes
     * the posted task do nothing.
     */
    public void dispatchStart() {
        if (state != DownloadState.CANCELLED) {
            AppRuntime.getInstance().getExecutorProvider().getCallbackExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (startListener != null) {
                        startListener.onStartOrResume();
                    }
                }
            });
        }
    }

    public void dispatchPause() {
        if (state != DownloadState.CANCELLED) {
            AppRuntime.getInstance().getExecutorProvider().getCallbackExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    if (pauseListener != null) {
                        pauseListener.onPause();
                    }
                }
            });
        }
    }

    /**
     * Not guarded by the state because its only caller, cancel, has just set CANCELLED.
     */
    private void dispatchCancel() {
        AppRuntime.getInstance().getExecutorProvider().getCallbackExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
            }
        });
    }

    public void cancel() {
        synchronized (this) {
            // Set first so the dispatch methods stop posting callbacks and a later complete sees
            // CANCELLED.
            state = DownloadState.CANCELLED;
        }
        // Reads the field once so the null check and the cancel act on the same Future; passing
        // true allows a running task to be interrupted.
        Future future = this.future;
        if (future != null) {
            future.cancel(true);
        }
        dispatchCancel();
        // The path is built from saveDirectory and fileName and passed with the current
        // downloadId, which is still zero if neither start nor getDownloadId has run.
        DownloadIds.cleanUp(DownloadIds.getFilePath(saveDirectory, fileName), downloadId);
    }

    /**
     * Listeners are cleared before removal, so any callback still queued on the executor finds
     * null and does nothing.
     */
    private void finish() {
        destroy();
        DownloadManager2.getInstance().removeTask(this);
    }

    private void destroy() {
        this.progressListener = null;
        this.downloadListener = null;
        this.startListener = null;
        this.pauseListener = null;
        this.cancelListener = null;
    }

    private int getDefaultReadTimeout() {
        return DownloadConfig2.getInstance().getReadTimeout();
    }

    private int getDefaultConnectTimeout() {
        return DownloadConfig2.getInstance().getConnectTimeout();
    }

}
