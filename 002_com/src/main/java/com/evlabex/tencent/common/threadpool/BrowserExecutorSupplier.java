package com.evlabex.tencent.common.threadpool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** The browser's shared thread pools: core tasks, IO, background work, the main thread, a short-task looper. */
public class BrowserExecutorSupplier {

    /** Work handed to a pool; subclasses put it in {@link #doRun()}. */
    public static abstract class BackgroundRunable implements Runnable {
        public abstract void doRun();

        @Override
        public void run() {
            doRun();
        }
    }

    private static ExecutorService sCoreTaskExecutor;
    private static ExecutorService sIoExecutor;
    private static ExecutorService sBackgroundExecutor;
    private static Executor sMainThreadExecutor;
    private static HandlerThread sShortTimeThread;

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    public static synchronized ExecutorService coreTaskExecutor() {
        if (sCoreTaskExecutor == null) {
            sCoreTaskExecutor = Executors.newFixedThreadPool(4, factory("BrowserCoreTask"));
        }
        return sCoreTaskExecutor;
    }

    public static synchronized ExecutorService forIoTasks() {
        if (sIoExecutor == null) {
            sIoExecutor = Executors.newCachedThreadPool(factory("BrowserIo"));
        }
        return sIoExecutor;
    }

    public static synchronized ExecutorService forBackgroundTasks() {
        if (sBackgroundExecutor == null) {
            sBackgroundExecutor = Executors.newFixedThreadPool(2, factory("BrowserBackground"));
        }
        return sBackgroundExecutor;
    }

    public static synchronized Executor forMainThreadTasks() {
        if (sMainThreadExecutor == null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            sMainThreadExecutor = new Executor() {
                @Override
                public void execute(Runnable command) {
                    handler.post(command);
                }
            };
        }
        return sMainThreadExecutor;
    }

    public static synchronized Looper getLooperForRunShortTime() {
        if (sShortTimeThread == null) {
            sShortTimeThread = new HandlerThread("BrowserShortTime");
            sShortTimeThread.start();
        }
        return sShortTimeThread.getLooper();
    }

    public static void postForIoTasks(BackgroundRunable runnable) {
        forIoTasks().execute(runnable);
    }

    public static void postForBackgroundTasks(BackgroundRunable runnable) {
        forBackgroundTasks().execute(runnable);
    }
}
