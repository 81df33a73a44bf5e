/*
 * Keeps a process-wide registry of download models keyed by the MD5 of their URL, builds
 * configured DownloadTask2 objects for them, and hands tasks to the shared DownloadHub dispatcher.
 * createTask must run first: it sets the model's key and registers it. startTasks later looks the
 * model up by that key and reads its task field, which the caller must have filled in. Registry
 * values are weak references, so a model that nothing else holds can disappear and lookups then
 * return null. getTaskStatus merges cached completion with the dispatcher's live pending and
 * running state, and deleteFiles is a standalone recursive delete helper.
 */
package com.garrevio.feportal.component.download;

import android.util.Log;

import com.garrevio.feportal.util.EncodeUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import shark.DownloadHub;
import shark.DownloadTask2;
import shark.StatusUtil;
import shark.TaskDispatcher;
import shark.TaskListener;
import shark.Util;

//单例 用于对列表和下载的具体管理
public class FeDownloadManager {
    private String TAG = "FeDownloadManager";
    private static FeDownloadManager instance;
    //存储当前所有任务
    private volatile ConcurrentHashMap<String, WeakReference<DownloadModel>> tasksMap = new ConcurrentHashMap<String, WeakReference<DownloadModel>>();

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized FeDownloadManager getInstance() {
        if (instance == null) {
            instance = new FeDownloadManager();
        }
        return instance;
    }


    /**
     * 外部创建下载任务
     */
    public DownloadTask2 createTask(DownloadModel info) {
        // Builder fields are set here and then passed one by one to the DownloadTask2 constructor,
        // so a builder field left out of that argument list has no effect; headerMapFields and
        // connectionCount go through with whatever the builder already holds.
        DownloadTask2.Builder builder = new DownloadTask2.Builder(info.url, info.parentFile);
        builder.filename = info.name;
        // uri 必须是 file scheme
        if (!Util.isUriFileScheme(builder.uri)) {
            throw new IllegalArgumentException("Uri isn't file scheme we can't let filename from response");
        }
        builder.isFilenameFromResponse = true;
        builder.passIfAlreadyCompleted = true;
        builder.isPreAllocateLength = false;
        // Progress callbacks come at most every 100 ms on the UI thread; reads use 4 KB chunks,
        // flushes happen at 16 KB, and syncs at 64 KB or every 2 s.
        builder.minIntervalMillisCallbackProcess = 100;
        builder.isWifiRequired = false;
        builder.autoCallbackToUIThread = true;
        builder.priority = 0;
        builder.readBufferSize = 4096;
        builder.flushBufferSize = 16384;
        builder.syncBufferSize = 65536;
        builder.syncBufferIntervalMillis = 2000;
        DownloadTask2 downloadTask = new DownloadTask2(builder.url, builder.uri, builder.priority, builder.readBufferSize,
                builder.flushBufferSize, builder.syncBufferSize, builder.syncBufferIntervalMillis,
                builder.autoCallbackToUIThread, builder.minIntervalMillisCallbackProcess, builder.headerMapFields,
                builder.filename, builder.passIfAlreadyCompleted, builder.isWifiRequired, builder.isFilenameFromResponse,
                builder.connectionCount, builder.isPreAllocateLength);
        // If registration throws, it is only logged: the task is still returned but info.key keeps
        // its earlier value, so startTasks and deleteTask cannot find this model by the new key.
        try {
            // Two models with the same URL get the same key, so the later registration replaces
            // the earlier one in the map.
            String taskID = EncodeUtil.md5(info.url);
            info.key = taskID;
            WeakReference<DownloadModel> weakReference = new WeakReference<DownloadModel>(info);
            tasksMap.put(taskID, weakReference);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return downloadTask;
    }

    /**
     * 引擎开始下载任务
     */
    public void startTasks(String taskID, TaskListener listener) {
        // An unregistered or collected model gives null here, which leads only to an error log
        // below.
        DownloadModel temp = getTasks(taskID);
        DownloadTask2 task = temp == null ? null : temp.task;
        // A model whose status text equals 已完成 is skipped silently, before any dispatcher check.
        if (temp != null && "已完成".equals(temp.status)) {
            return;
        }
        if (task == null) {
            Throwable e = new Throwable("找不到id为" + taskID + "的任务");
            Log.e(TAG, "startTasks: ", e);
        } else {
            StatusUtil.Status taskStatus = getTaskStatus(task);
            // Only tasks not yet queued, running or completed are enqueued; RUNNING is ignored and
            // COMPLETED only logs an error.
            if (taskStatus == StatusUtil.Status.PENDING ||
                    taskStatus == StatusUtil.Status.IDLE ||
                    taskStatus == StatusUtil.Status.UNKNOWN) {
                // The listener is attached before enqueue so the task's callbacks go to this
                // caller.
                task.listener = listener;
                TaskDispatcher downloadDispatcher = DownloadHub.getInstance().dispatcher;
                downloadDispatcher.cancelingCount.incrementAndGet();
                downloadDispatcher.enqueue(task);
                downloadDispatcher.cancelingCount.decrementAndGet();
            } else if (taskStatus == StatusUtil.Status.COMPLETED) {
                Throwable e = new Throwable("task id =" + taskID + "任务不可执行");
                Log.e(TAG, "startTasks: ", e);
            }
        }
    }

    public DownloadModel getTasks(String taskID) {
        WeakReference<DownloadModel> weakReference = tasksMap.get(taskID);
        return weakReference == null ? null : weakReference.get();
    }

    //返回所有任务id的集合
    public Set<String> getTasksID() {
        // Returns the map's live key view, which also holds keys whose models have already been
        // collected.
        return ((AbstractMap<String, WeakReference<DownloadModel>>) tasksMap).keySet();
    }

    //返回所有任务
    public Object[] getAllTask() {
        // Elements are the WeakReference wrappers, not DownloadModel objects; callers must call
        // get() on each and handle null.
        return tasksMap.values().toArray();
    }

    //删除任务
    public void deleteTask(DownloadModel info) {
        // Models never registered through createTask have a null key and are ignored.
        if (info.key != null) {
            tasksMap.remove(info.key);
        }
    }

    /**
     * Deletes depth-first, children before the directory itself. The filter applies only to plain
     * files, and directories are always attempted, so a directory still holding a filtered-out
     * file reports a failed delete. showLog controls only the directory line and the tab prefix;
     * per-file lines print either way.
     */
    public static void deleteFiles(File file, FilenameFilter filenameFilter, boolean showLog) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                // 递归删除子目录或者文件
                deleteFiles(f, filenameFilter, showLog);
            }
            boolean deleted = file.delete();
            if (showLog) {
                System.out.println("目录【" + file.getAbsolutePath() + "】删除" + (deleted ? "成功" : "失败"));
            }
        } else if (file.isFile()) {
            String logPrefix = showLog ? "\t" : "";
            if (filenameFilter == null || filenameFilter.accept(file.getParentFile(), file.getName())) {
                System.out.println(logPrefix + "- 文件【" + file.getAbsolutePath() + "】删除" + (file.delete() ? "成功" : "失败"));
            } else {
                System.out.println(logPrefix + "+ 文件【" + file.getAbsolutePath() + "】不满足匹配规则，不删除");
            }
        } else {
            System.out.println("文件不存在");
        }
    }

    /**
     * A cached COMPLETED wins. Otherwise the dispatcher decides: pending is checked before
     * running, and a task in neither falls back to the cached value.
     */
    public StatusUtil.Status getTaskStatus(DownloadTask2 task) {
        //缓存状态
        StatusUtil.Status cacheStatus = StatusUtil.isCompletedOrUnknown(task);
        // to check cache status.
        StatusUtil.Status status;
        if (cacheStatus == StatusUtil.Status.COMPLETED) {
            status = StatusUtil.Status.COMPLETED;
        } else {
            TaskDispatcher downloadDispatcher = DownloadHub.getInstance().dispatcher;
            if (downloadDispatcher.isPending(task)) {
                // task is pending
                status = StatusUtil.Status.PENDING;
            } else if (downloadDispatcher.isRunning(task)) {
                // task is running
                status = StatusUtil.Status.RUNNING;
            } else {
                // task is not run
                status = cacheStatus;
            }
        }
        return status;
    }
}
