/*
 * Hands tasks to the request queue obtained for the application context; the instance holds no
 * state, so getInstance only supplies one shared entry point.
 */
package com.tencent.mtt.miniqb.basemodule.task;

import com.evlabex.tencent.mtt.ContextHolder;
import com.evlabex.tencent.mtt.base.net.frame.RequestManager;
import com.evlabex.tencent.mtt.base.task.Task;

/** Runs tasks on the shared request queue. */
public class TaskManager {
    private static TaskManager sInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new TaskManager();
        }
        return sInstance;
    }

    public Task addTask(Task task) {
        return RequestManager.getRequestQueue(ContextHolder.getAppContext()).add(task);
    }
}
