/*
 * Keeps one process-wide instance, created when the class loads, that holds a main-looper Handler
 * and a single-thread executor.
 */
package com.tencent.tmf.base.api.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The framework's threads: the main thread and one shared background thread that runs tasks in order.
 */
public final class ThreadManager {

    private static final ThreadManager INSTANCE = new ThreadManager();

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private final ExecutorService mSingle = Executors.newSingleThreadExecutor();

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    /**
     * On the main thread the runnable runs at once, inside this call; from any other thread it is
     * posted and runs later.
     */
    public void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mUiHandler.post(runnable);
        }
    }

    /**
     * Tasks run one at a time in submission order, so a task that blocks delays every later one.
     */
    public void runOnSingleThread(Runnable runnable) {
        mSingle.execute(runnable);
    }
}
