package com.tencent.tmf.keyboard.task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs a job that finishes elsewhere (e.g. a service connection) and waits until countDown is called, at most
 * the given time. release lets a waiter go at once.
 */
public class SyncJob {
    private volatile CountDownLatch mLatch;

    public void doAsSyncJob(long timeoutMillis, Runnable job) {
        CountDownLatch latch = new CountDownLatch(1);
        mLatch = latch;
        job.run();
        try {
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void countDown() {
        CountDownLatch latch = mLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    public void release() {
        countDown();
    }
}
