/*
 * Holds network Tasks in a PriorityBlockingQueue ordered by Task.compareTo, and builds the
 * NetworkDispatcher instances that are handed this queue together with the network and delivery.
 * add() stamps a task, enqueues it and reports a running total to the optional reporter.
 * postTaskDelayed re-adds a task later from a handler thread that is created lazily. start() stops
 * any earlier dispatchers before building new ones, so calling start twice does not leave two sets
 * running.
 */
package com.evlabex.tencent.mtt.base.net.frame;

import android.os.Handler;
import android.os.HandlerThread;

import com.evlabex.tencent.mtt.base.task.Task;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/** Tasks waiting for a {@link NetworkDispatcher}, highest priority first. */
public class RequestQueue {
    /** Told how many tasks wait whenever one is added. */
    public interface StatusReporter {
        void onRequestCountChanged(int count);
    }

    /**
     * The ordering comes from Task.compareTo: higher priority first, then the oldest sequence
     * first.
     */
    private final PriorityBlockingQueue<Task> mNetworkQueue = new PriorityBlockingQueue<Task>();
    private final Network mNetwork;
    private final ResponseDelivery mDelivery;
    private final NetworkDispatcher[] mDispatchers;
    /**
     * This only ever increments, so it counts every add, including delayed re-adds, and not the
     * number of tasks still waiting.
     */
    private final AtomicInteger mRequestCount = new AtomicInteger();
    private StatusReporter mStatusReporter;
    private Handler mDelayHandler;

    public RequestQueue(Network network, int threadPoolSize, ResponseDelivery delivery) {
        mNetwork = network;
        mDelivery = delivery;
        // The slots stay null until start(), so stop() before start() does nothing.
        mDispatchers = new NetworkDispatcher[threadPoolSize];
    }

    public void setStatusReporter(StatusReporter reporter) {
        mStatusReporter = reporter;
    }

    public synchronized void start() {
        // Quits and clears any dispatchers from an earlier start before new ones replace them in
        // the same slots.
        stop();
        for (int i = 0; i < mDispatchers.length; i++) {
            // The index string is passed to each dispatcher as its name.
            mDispatchers[i] = new NetworkDispatcher(this, mNetwork, mDelivery, String.valueOf(i));
            mDispatchers[i].start();
        }
    }

    public synchronized void stop() {
        for (int i = 0; i < mDispatchers.length; i++) {
            if (mDispatchers[i] != null) {
                mDispatchers[i].quit();
                mDispatchers[i] = null;
            }
        }
    }

    public Task add(Task task) {
        // A re-added task gets a fresh add time each pass, so the wait timing covers only the
        // latest pass.
        task.taskInfo.addToQueueTime = System.currentTimeMillis();
        task.addMarker("add-to-queue");
        mNetworkQueue.add(task);
        int count = mRequestCount.incrementAndGet();
        if (mStatusReporter != null) {
            mStatusReporter.onRequestCountChanged(count);
        }
        return task;
    }

    /** Puts the task back after delayMillis (a retry). */
    public void postTaskDelayed(final Task task, long delayMillis) {
        // The lock guards only the lazy creation, so a single delay thread is started and kept for
        // the life of the queue.
        synchronized (this) {
            if (mDelayHandler == null) {
                HandlerThread t = new HandlerThread("request_queue_delay");
                t.start();
                mDelayHandler = new Handler(t.getLooper());
            }
        }
        mDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs on the delay thread and goes through the full add path, so the time
                // stamp, the marker and the count all update again.
                add(task);
            }
        }, delayMillis);
    }

    public PriorityBlockingQueue<Task> getNetworkQueue() {
        return mNetworkQueue;
    }

    /** Tasks added so far. */
    public int getRequestCount() {
        return mRequestCount.get();
    }
}
