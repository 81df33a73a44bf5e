/*
 * Base class for a unit of network work whose subclass supplies doRun. run() and perform() both
 * just call it, and perform returns whatever response setMttResponse stored. Observers sit in a
 * lock-guarded list without duplicates and are told the value of mStatus whenever
 * fireObserverEvent is called. cancel, finish and a null setMttResponse all close the held
 * response stream and requester. compareTo lets priority queues order tasks by priority and then
 * by creation sequence, while markers and TaskInfo collect a text trace and timings.
 */
package com.evlabex.tencent.mtt.base.task;

import com.evlabex.tencent.common.http.MttRequestBase;
import com.evlabex.tencent.common.http.MttResponse;
import com.evlabex.tencent.common.http.Requester;
import com.evlabex.tencent.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A unit of network work: {@link #doRun()} does the request, {@link #mStatus} tells where it is and every change is
 * told to the {@link TaskObserver}s by {@link #fireObserverEvent()}. Runs as a Runnable, or from a
 * {@code RequestQueue} through {@link #perform()} and {@link #deliverResponse}.
 */
public abstract class Task implements Runnable, Comparable<Task> {
    private static final String TAG = "Task";

    /**
     * fireObserverEvent maps these values to observer callbacks. Status 4 has no constant but is
     * routed with failed and canceled.
     */
    public static final byte STATUS_CREATED = 0;
    public static final byte STATUS_STARTED = 1;
    public static final byte STATUS_PROGRESS = 2;
    public static final byte STATUS_COMPLETED = 3;
    public static final byte STATUS_FAILED = 5;
    public static final byte STATUS_CANCELED = 6;

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    /** Timings a RequestQueue records for one pass of the task. */
    public static class TaskInfo {
        public long id;
        public long addToQueueTime;
        public long waitTime;
        public int requestCount;
        public long performTime;
        public long addToDeliverQueueTime;
        public long deliverWaitTime;
        public long deliverTime;
        public int responseCount;
    }

    /**
     * This is shared by all tasks, so each task gets a distinct sequence number starting at 1.
     */
    private static final AtomicInteger sSequence = new AtomicInteger();

    public TaskInfo taskInfo = new TaskInfo();

    protected MttRequestBase mMttRequest;
    protected Requester mRequester;
    protected volatile boolean mCanceled = false;
    /**
     * The field is volatile, so a status set on one thread is seen by fireObserverEvent on
     * another.
     */
    public volatile byte mStatus = STATUS_CREATED;
    protected int mErrorCode = 0;
    protected int mWasteTime = 0;
    protected byte mTaskType;
    protected int mTaskAttr = 0;
    protected boolean mRetring = false;
    protected boolean mNeedNotifyCanceled = false;

    private final List<TaskObserver> mObservers = new ArrayList<TaskObserver>();
    private MttResponse mMttResponse;
    private Priority mPriority = Priority.NORMAL;
    private final int mSequence = sSequence.incrementAndGet();
    private final StringBuilder mMarkers = new StringBuilder();

    public abstract void doRun();

    @Override
    public void run() {
        // run() discards the response, while perform() hands it back.
        doRun();
    }

    /** Runs the task on the calling thread and returns its response. */
    public MttResponse perform() {
        doRun();
        return mMttResponse;
    }

    /** The response reached the deliver side of a queue; the task has told its observers already. */
    public void deliverResponse(MttResponse response) {
    }

    public void finish(String reason) {
        addMarker(reason);
        // The reason is recorded in the trace before the response stream and requester are closed.
        closeQuietly();
    }

    public void addMarker(String marker) {
        // StringBuilder is not thread-safe, so appends and reads share its lock.
        synchronized (mMarkers) {
            mMarkers.append(marker).append(';');
        }
    }

    public String getMarkers() {
        synchronized (mMarkers) {
            return mMarkers.toString();
        }
    }

    public boolean isRetring() {
        return mRetring;
    }

    public void addObserver(TaskObserver observer) {
        synchronized (mObservers) {
            // Null and already-present observers (by equals) are ignored, so an observer is told
            // each event at most once.
            if (observer != null && !mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public void removeObserver(TaskObserver observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    /** Tells every observer of the current status. */
    public void fireObserverEvent() {
        List<TaskObserver> observers;
        synchronized (mObservers) {
            // Callbacks run on a copy outside the lock, so an observer may add or remove observers
            // while being told without a ConcurrentModificationException.
            observers = new ArrayList<TaskObserver>(mObservers);
        }
        // The status is read once, so every observer in this pass gets the same event even if
        // mStatus changes meanwhile.
        byte status = mStatus;
        for (TaskObserver o : observers) {
            try {
                switch (status) {
                    case STATUS_CREATED:
                        o.onTaskCreated(this);
                        break;
                    case STATUS_STARTED:
                        o.onTaskStarted(this);
                        break;
                    case STATUS_PROGRESS:
                        o.onTaskProgress(this);
                        break;
                    case STATUS_COMPLETED:
                        o.onTaskCompleted(this);
                        break;
                    case 4:
                    case STATUS_FAILED:
                    case STATUS_CANCELED:
                        o.onTaskFailed(this);
                        break;
                    default:
                        o.onTaskExtEvent(this);
                        break;
                }
            } catch (Throwable t) {
                LogUtils.e(TAG, t);
            }
        }
    }

    public void cancel() {
        // The flag is set before the close, so code that fails because of the close can already
        // see isCanceled() return true.
        mCanceled = true;
        closeQuietly();
        // Without setNeedNotfiyCanceled(true), a cancel only closes the stream and requester, and
        // observers get no event.
        if (mNeedNotifyCanceled) {
            mStatus = STATUS_CANCELED;
            fireObserverEvent();
        }
    }

    /** Whether a cancel is told to the observers as a state change (status 6). */
    public void setNeedNotfiyCanceled(boolean need) {
        mNeedNotifyCanceled = need;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** Closes the current response body and connection. */
    public void closeQuietly() {
        // The field is read once into a local, so the same response is tested and closed even if
        // setMttResponse runs concurrently.
        MttResponse rsp = mMttResponse;
        if (rsp != null && rsp.getInputStream() != null) {
            try {
                rsp.getInputStream().close();
            } catch (Exception e) {
                // already closed
            }
        }
        Requester requester = mRequester;
        if (requester != null) {
            requester.close();
        }
    }

    public void setMttResponse(MttResponse response) {
        // Setting null closes the old response's stream and the requester before the field is
        // cleared.
        if (response == null) {
            closeQuietly();
        }
        mMttResponse = response;
    }

    public MttResponse getMttResponse() {
        return mMttResponse;
    }

    public void setStatus(byte status) {
        mStatus = status;
    }

    public byte getStatus() {
        return mStatus;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getWasteTime() {
        return mWasteTime;
    }

    public void setTaskType(byte type) {
        mTaskType = type;
    }

    public byte getTaskType() {
        return mTaskType;
    }

    public void addTaskAttr(int attr) {
        // Attributes are bit flags. Example: adding 1 and then 4 gives 5, and removing 1 leaves 4.
        // hasTaskAttr is true if any bit of attr is set.
        mTaskAttr |= attr;
    }

    public void removeTaskAttr(int attr) {
        mTaskAttr &= ~attr;
    }

    public boolean hasTaskAttr(int attr) {
        return (mTaskAttr & attr) != 0;
    }

    public String getTaskUrl() {
        return mMttRequest == null ? null : mMttRequest.getUrl();
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    public Priority getTaskPriority() {
        return mPriority;
    }

    public int getSequence() {
        return mSequence;
    }

    /** Higher priority first, then the order of creation. */
    @Override
    public int compareTo(Task other) {
        // Example: HIGH (ordinal 2) against NORMAL (1) gives 1-2=-1, so HIGH sorts first. With
        // equal priorities, the lower sequence, meaning the task created earlier, comes first.
        return mPriority == other.mPriority ? mSequence - other.mSequence
                : other.mPriority.ordinal() - mPriority.ordinal();
    }
}
