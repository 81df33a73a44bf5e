package shark;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Where the offline-package work runs: a worker pool, the UI thread, and named handler threads. Also the
 * download library's dispatcher: download tasks wait in a queue and run on the worker pool, at most
 * MAX_RUNNING_DOWNLOADS at a time.
 */
public final class TaskDispatcher {
    private static final TaskDispatcher INSTANCE = new TaskDispatcher();
    private static final Map<String, HandlerThread> THREADS = new HashMap<String, HandlerThread>();
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final Handler ui = new Handler(Looper.getMainLooper());

    private static final int MAX_RUNNING_DOWNLOADS = 5;
    /** While above 0, a finished download does not start the next waiting one (processCalls does). */
    public final AtomicInteger cancelingCount = new AtomicInteger();
    private final List<DownloadTask2> readyDownloads = new ArrayList<DownloadTask2>();
    private final List<DownloadTask2> runningDownloads = new ArrayList<DownloadTask2>();

    public static TaskDispatcher getInstance() {
        return INSTANCE;
    }

    public void postToWorker(Runnable task) {
        workers.execute(task);
    }

    public void execute(Runnable task) {
        workers.execute(task);
    }

    public void postToUiThread(Runnable task) {
        ui.post(task);
    }

    /** The started handler thread of that name (one per name). */
    public static synchronized HandlerThread getHandlerThread(String name) {
        HandlerThread thread = THREADS.get(name);
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread(name);
            thread.start();
            THREADS.put(name, thread);
        }
        return thread;
    }

    public static Handler getHandler(String name) {
        return new Handler(getHandlerThread(name).getLooper());
    }

    /** Queues a download unless it is queued or running already; it starts when a place is free. */
    public synchronized void enqueue(DownloadTask2 task) {
        if (isPending(task) || isRunning(task)) {
            return;
        }
        task.canceled = false;
        DownloadHub.getInstance().tasks.put(task.id, task);
        readyDownloads.add(task);
        processCalls();
    }

    public synchronized boolean isPending(DownloadTask2 task) {
        return readyDownloads.contains(task);
    }

    public synchronized boolean isRunning(DownloadTask2 task) {
        return runningDownloads.contains(task);
    }

    /** Stops a download: a waiting one ends as cancelled at once, a running one at its next read. */
    public synchronized void cancelLocked(DownloadTask2 task) {
        task.canceled = true;
        if (readyDownloads.remove(task)) {
            task.endCanceled();
        } else if (runningDownloads.contains(task)) {
            task.cancelCall();
        }
    }

    /** Starts waiting downloads while places are free. */
    public synchronized void processCalls() {
        while (runningDownloads.size() < MAX_RUNNING_DOWNLOADS && !readyDownloads.isEmpty()) {
            final DownloadTask2 task = readyDownloads.remove(0);
            runningDownloads.add(task);
            workers.execute(task::execute);
        }
    }

    synchronized void finished(DownloadTask2 task) {
        runningDownloads.remove(task);
        if (cancelingCount.get() == 0) {
            processCalls();
        }
    }
}
