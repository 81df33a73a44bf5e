/*
 * Runs posted Runnables and FutureTasks on one shared background thread, so submitted work runs
 * one item at a time in the order it was submitted.
 */
package com.tencent.mtt.video.internal.engine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class VideoAsyncExecutor {
    private static VideoAsyncExecutor sInstance = null;
    /**
     * Pool of one thread; nothing in this class shuts it down.
     */
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(1);

    private VideoAsyncExecutor() {
    }

    public void postRunnale(Runnable runnable) {
        this.mThreadPool.execute(runnable);
    }

    public <T> void excuteFutureTask(FutureTask<T> futureTask) {
        this.mThreadPool.execute(futureTask);
    }

    public static synchronized VideoAsyncExecutor getIntance() {
        VideoAsyncExecutor videoAsyncExecutor;
        synchronized (VideoAsyncExecutor.class) {
            if (sInstance == null) {
                sInstance = new VideoAsyncExecutor();
            }
            videoAsyncExecutor = sInstance;
        }
        return videoAsyncExecutor;
    }
}
