/*
 * Callbacks a task fires to observers for lifecycle stages and extra events.
 */
package com.evlabex.tencent.mtt.base.task;

public interface TaskObserver {
    void onTaskCreated(Task task);
    void onTaskStarted(Task task);
    void onTaskCompleted(Task task);
    void onTaskFailed(Task task);
    void onTaskProgress(Task task);
    void onTaskExtEvent(Task task);
}
