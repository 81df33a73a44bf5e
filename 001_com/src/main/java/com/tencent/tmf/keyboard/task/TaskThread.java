/*
 * A single background HandlerThread, created on the first getInstance call. Every runnable posted
 * through postToWorker runs on it one at a time, in posting order.
 */
package com.tencent.tmf.keyboard.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The keyboard's one worker thread: configuration messages and jobs run on it in order.
 */
public class TaskThread {
    private final HandlerThread mThread;
    private final Handler mHandler;

    private TaskThread() {
        mThread = new HandlerThread("tmf-keyboard-worker");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public static TaskThread getInstance() {
        return Holder.INSTANCE;
    }

    public Looper getWorkLooper() {
        return mThread.getLooper();
    }

    public void postToWorker(Runnable runnable) {
        mHandler.post(runnable);
    }

    /**
     * The holder's field is only initialised when it is first read, which starts the thread lazily
     * and only once.
     */
    private interface Holder {
        TaskThread INSTANCE = new TaskThread();
    }
}
