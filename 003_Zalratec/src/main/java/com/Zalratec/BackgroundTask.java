/*
 * Runs one TaskHost job off the UI thread and hands its result back on the main looper. execute
 * calls onPreExecute on the caller's thread, then runs renderBitmap on a shared two-thread pool.
 * The result is posted to the main thread, which calls onCancelled if cancel() was called in the
 * meantime, or onPostExecute otherwise. The Cookie is shared between cancel() and the running job.
 */
package com.Zalratec;

import android.os.Handler;
import android.os.Looper;

import com.artifex.mupdf.fitz.Cookie;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs a TaskHost on the reader's worker pool: onPreExecute on the calling (UI) thread, the job on a worker, then
 * onPostExecute, or onCancelled once cancel() was called, on the main thread.
 */
class BackgroundTask {
    /**
     * Daemon threads do not keep the process alive; the pool size of two is shared by every task.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "pdf-render");
            t.setDaemon(true);
            return t;
        }
    });

    protected final TaskHost taskHost;
    protected final Cookie cancelToken = new Cookie();

    BackgroundTask(TaskHost taskHost) {
        this.taskHost = taskHost;
    }

    static Executor getExecutor() {
        return EXECUTOR;
    }

    public void onPreExecute() {
    }

    public void onPostExecute(Object result) {
    }

    public void onCancelled(Object result) {
    }

    /**
     * Aborting the cookie lets a job already inside renderBitmap see the cancel; the host is told
     * right away.
     */
    public void cancel() {
        cancelToken.abort();
        taskHost.onCancel();
    }

    public void execute(final Void... params) {
        onPreExecute();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    // A cancel that arrives before a worker picks up the job skips the work; a
                    // throw is logged and leaves the result null.
                    if (!cancelToken.isCanceled()) result = taskHost.renderBitmap(cancelToken, params);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                final Object done = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancellation is checked at delivery time, so a cancel after the job
                        // finished still goes to onCancelled.
                        if (cancelToken.isCanceled()) onCancelled(done);
                        else onPostExecute(done);
                    }
                });
            }
        });
    }
}
