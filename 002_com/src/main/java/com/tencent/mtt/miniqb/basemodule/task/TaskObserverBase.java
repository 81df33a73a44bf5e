/*
 * Lets code that needs a TaskObserver react to only some events: a subclass overrides, say,
 * onTaskCompleted and onTaskFailed and inherits no-ops for the other four callbacks.
 */
package com.tencent.mtt.miniqb.basemodule.task;

import com.evlabex.tencent.mtt.base.task.Task;
import com.evlabex.tencent.mtt.base.task.TaskObserver;

/** A TaskObserver that ignores every event; subclasses override the ones they need. */
public class TaskObserverBase implements TaskObserver {
    @Override
    public void onTaskCreated(Task task) {
    }

    @Override
    public void onTaskStarted(Task task) {
    }

    @Override
    public void onTaskCompleted(Task task) {
    }

    @Override
    public void onTaskFailed(Task task) {
    }

    @Override
    public void onTaskProgress(Task task) {
    }

    @Override
    public void onTaskExtEvent(Task task) {
    }
}
