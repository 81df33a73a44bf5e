/*
 * Registers tasks by id, stamps each one and submits it to the shared download pool; cancel looks
 * tasks up in the same map.
 */
package com.tencent.tmf.base.core.download.engine;

import com.tencent.tmf.base.core.download.DownloadState;
import com.tencent.tmf.base.core.download.dispatch.AppRuntime;
import com.tencent.tmf.base.download.request.DownloadTask2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Holds the running tasks by id and runs each on the engine's download executor. */
public final class DownloadManager2 {

    private static final DownloadManager2 INSTANCE = new DownloadManager2();

    private final Map<Integer, DownloadTask2> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();

    private DownloadManager2() {
    }

    public static DownloadManager2 getInstance() {
        return INSTANCE;
    }

    public void addTask(DownloadTask2 task) {
        // A second task with the same id replaces the first in the map, so cancel then reaches
        // only the newer task.
        tasks.put(task.getDownloadId(), task);
        // QUEUED is set before submit; if it were set after, it could overwrite a RUNNING state
        // the worker thread had already set.
        task.setState(DownloadState.QUEUED);
        // Sequence numbers start at 1 and grow by one for each task added.
        task.setSequenceNumber(sequence.incrementAndGet());
        task.setFuture(AppRuntime.getInstance().getExecutorProvider().getDownloadExecutor().submit(new DownloadRunnable(task)));
    }

    public void removeTask(DownloadTask2 task) {
        tasks.remove(task.getDownloadId());
    }

    public void cancel(int downloadId) {
        // Removing the task first makes a repeated cancel a no-op.
        DownloadTask2 task = tasks.remove(downloadId);
        if (task != null) {
            task.cancel();
        }
    }
}
