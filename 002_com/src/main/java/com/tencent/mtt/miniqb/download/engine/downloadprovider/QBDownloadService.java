package com.tencent.mtt.miniqb.download.engine.downloadprovider;

import android.content.Context;

import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the downloads of the {@code download} table. Each change of the table ({@link #update()})
 * makes it read the rows again and act on their status: a waiting task (0) is started when a
 * place is free, a pause (11) stops a running task, a restart (10) starts over from byte 0, a
 * delete (8, or 9 with the file) removes the row once the task has stopped.
 */
public class QBDownloadService {
    public static QBDownloadService mQBDownloadService;

    static final int MAX_RUNNING = 3;

    final Context mContext;
    final ConcurrentHashMap<Integer, DownloadTask> mRunning = new ConcurrentHashMap<Integer, DownloadTask>();
    private final ExecutorService mScanner = Executors.newSingleThreadExecutor();
    private final AtomicBoolean mScanPending = new AtomicBoolean();

    QBDownloadService(Context context) {
        mContext = context;
    }

    public static synchronized QBDownloadService create(Context context) {
        if (mQBDownloadService == null) {
            mQBDownloadService = new QBDownloadService(context);
            DownloadTask.sDownloadTaskManager = mQBDownloadService;
            mQBDownloadService.update();
        }
        return mQBDownloadService;
    }

    /** Stops every running task (they keep their rows and resume later) and the service. */
    public static synchronized void destroy() {
        QBDownloadService service = mQBDownloadService;
        if (service == null) {
            return;
        }
        mQBDownloadService = null;
        DownloadTask.sDownloadTaskManager = null;
        for (DownloadTask task : service.mRunning.values()) {
            task.cancel();
        }
        service.mScanner.shutdown();
    }

    /** Tasks left "started" or "downloading" by a run that ended with the process are paused. */
    public void correctDB() {
        for (DownloadTask task : DownloadproviderHelper.getNotCompletedTaskList()) {
            byte status = task.getStatus();
            if ((status == 1 || status == 2) && !mRunning.containsKey(task.getDownloadTaskId())) {
                task.setStatus((byte) 6);
            }
        }
    }

    /** The table changed: look at it again (several changes in a row give one pass). */
    public void update() {
        if (mScanPending.compareAndSet(false, true)) {
            try {
                mScanner.execute(new Runnable() {
                    @Override
                    public void run() {
                        mScanPending.set(false);
                        scan();
                    }
                });
            } catch (Exception e) {
                mScanPending.set(false);
            }
        }
    }

    /** A downloader lost the network: the task pauses, to go on when the network is back. */
    public void pauseTaskFromDownloader(DownloadTask task) {
        task.cancel();
    }

    /** Stops a task that runs and waits until it has written what it received. */
    void stopTask(DownloadTask task) {
        DownloadTask running = mRunning.get(task.getDownloadTaskId());
        if (running != null) {
            running.cancel();
            synchronized (running) {
                long until = System.currentTimeMillis() + 10000;
                while (mRunning.containsKey(task.getDownloadTaskId()) && System.currentTimeMillis() < until) {
                    try {
                        running.wait(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    void scan() {
        List<DownloadTask> tasks = DownloadproviderHelper.getAllDownloadList();
        for (DownloadTask task : tasks) {
            int id = task.getDownloadTaskId();
            boolean running = mRunning.containsKey(id);
            switch (task.getStatus()) {
                case 0:
                    if (!running && mRunning.size() < MAX_RUNNING) {
                        start(task);
                    }
                    break;
                case 10:
                    if (running) {
                        task.cancel();
                    } else {
                        task.resetSections();
                        task.setStatus((byte) 0);
                    }
                    break;
                case 11:
                    if (running) {
                        task.cancel();
                    } else {
                        task.setStatus((byte) 6);
                        task.fireObserverEvent();
                    }
                    break;
                case 8:
                case 9:
                    if (running) {
                        task.cancel();
                    } else {
                        DownloadproviderHelper.removeTask(task, task.getStatus() == 9);
                        task.fireExtEvent();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void start(final DownloadTask task) {
        final int id = task.getDownloadTaskId();
        mRunning.put(id, task);
        Thread thread = new Thread("download-task:" + id) {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    mRunning.remove(id);
                    synchronized (task) {
                        task.notifyAll();
                    }
                    update();
                }
            }
        };
        thread.start();
    }
}
