/*
 * Holds one process-wide ExecutorProvider, created when the class loads. DownloadManager2 submits
 * tasks to its pool, and DownloadRunnable posts progress through its callback executor.
 */
package com.tencent.tmf.base.core.download.dispatch;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The engine's executors: downloads run on a small pool, listener callbacks on the main thread. */
public final class AppRuntime {

    private static final AppRuntime INSTANCE = new AppRuntime();

    private final ExecutorProvider executorProvider = new ExecutorProvider();

    private AppRuntime() {
    }

    public static AppRuntime getInstance() {
        return INSTANCE;
    }

    public ExecutorProvider getExecutorProvider() {
        return executorProvider;
    }

    public static final class ExecutorProvider {
        /**
         * Three threads: up to three tasks download at once, and the rest wait in the pool's queue
         * in submission order.
         */
        private final ExecutorService downloadExecutor = Executors.newFixedThreadPool(3);
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final Executor callbackExecutor = new Executor() {
            // Always posts, even when called from the main thread, so a callback never runs inside
            // its caller and callbacks run in the order they were posted.
            @Override
            public void execute(Runnable command) {
                mainHandler.post(command);
            }
        };

        public ExecutorService getDownloadExecutor() {
            return downloadExecutor;
        }

        public Executor getCallbackExecutor() {
            return callbackExecutor;
        }
    }
}
