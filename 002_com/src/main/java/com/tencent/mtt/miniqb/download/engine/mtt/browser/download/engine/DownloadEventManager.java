/*
 * Fans each task event out to every registered observer, and is itself a TaskObserver, so each
 * task registers this one shared instance and reaches every listener through it. Observers sit in
 * a copy-on-write list, so a dispatch loop walks the snapshot it began with and needs no lock. The
 * instance is made on the first getInstance call.
 */
package com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine;

import com.evlabex.tencent.mtt.base.task.Task;
import com.evlabex.tencent.mtt.base.task.TaskObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's one event hub: every download task tells its state changes here, and the
 * observers (the download manager) pass them on to the business side.
 */
public class DownloadEventManager implements TaskObserver {
    private static DownloadEventManager sInstance;

    /**
     * Iteration runs on a snapshot, so an observer may add or remove itself from inside a callback
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<TaskObserver> mObservers = new CopyOnWriteArrayList<TaskObserver>();

    /**
     * Synchronized so two first callers at once cannot make two hubs with separate observer lists.
     */
    public static synchronized DownloadEventManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadEventManager();
        }
        return sInstance;
    }

    public void addTaskObserver(TaskObserver observer) {
        // addIfAbsent keeps an observer from being registered twice, which would make it receive
        // each event twice.
        mObservers.addIfAbsent(observer);
    }

    public void removeTaskObserver(TaskObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public void onTaskCreated(Task task) {
        for (TaskObserver o : mObservers) o.onTaskCreated(task);
    }

    @Override
    public void onTaskStarted(Task task) {
        for (TaskObserver o : mObservers) o.onTaskStarted(task);
    }

    @Override
    public void onTaskCompleted(Task task) {
        for (TaskObserver o : mObservers) o.onTaskCompleted(task);
    }

    @Override
    public void onTaskFailed(Task task) {
        for (TaskObserver o : mObservers) o.onTaskFailed(task);
    }

    @Override
    public void onTaskProgress(Task task) {
        for (TaskObserver o : mObservers) o.onTaskProgress(task);
    }

    @Override
    public void onTaskExtEvent(Task task) {
        for (TaskObserver o : mObservers) o.onTaskExtEvent(task);
    }
}
