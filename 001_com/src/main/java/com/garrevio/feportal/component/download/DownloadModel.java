/*
 * Holds one download entry and links the shark download engine to the list row and to the stored
 * DownloadInfo records. The main constructor works out the target path, builds the engine listener
 * and asks FeDownloadManager for a task, which startTask later starts with the model's key and
 * listener. As engine callbacks arrive, the listener updates status, fileSize and the total length
 * and passes each event on to the current DownloadDelegate. It also writes the file size and the
 * final status back to the first stored row whose KEY matches. Every listener callback reads the
 * delegate field when it fires, so setDelegate can swap the receiver at any time.
 */
package com.garrevio.feportal.component.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrevio.feportal.util.FileUtil;
import com.garrevio.feportal.util.TimeUtil;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import shark.BlockInfo;
import shark.DownloadHub;
import shark.DownloadInfo2;
import shark.DownloadTask2;
import shark.EndCause;
import shark.ListenerHelper;
import shark.SizeFormatter;
import shark.TaskDispatcher;
import shark.TaskListener;
import shark.TaskProgress;

public class DownloadModel {

    /**
     * Both shown call sites pass null here.
     */
    public Long id = null;
    public int uniqueId = 0;
    public int videoUniqueId = 0; //视频ID
    /**
     * key is what startTask hands to the manager and what the listener matches against the KEY
     * column when it updates stored rows.
     */
    public String key = "";
    public String url = ""; //url
    public String name; //文件名称
    /**
     * Display text that the adapter prints as it is; the listener changes it on start, during
     * progress and at the end.
     */
    public String status = ""; //当前状态
    public String filePath = ""; //文件路径
    public String category = ""; //分类
    public String startTime = ""; //开始下载时间
    public String fileSize = ""; //文件大小

    /**
     * Created once in the constructor and reused by startTask, cancelTask and removeTask; a
     * re-download builds a whole new model rather than reusing this task.
     */
    public DownloadTask2 task;
    public File parentFile;
    TaskListener downloadListener;
    /**
     * Starts as a no-op subclass; the adapter replaces it on each bind.
     */
    DownloadDelegate delegate;

    /**
     * A random UUID per instance; the adapter stores it on a row's progress bar to tell whether a
     * callback still belongs to the model that row shows.
     */
    String tag = "";   // 唯一标识

    /**
     * A snapshot taken once in the constructor; the adapter and taskEnd call FileUtil again
     * instead of reading this.
     */
    boolean fileIsExist = false;

    /**
     * Both are filled by infoReady; until then totalLength is 0 and the readable form is empty.
     */
    private String readableTotalLength = "";
    private long totalLength = 0;

    public DownloadModel(Long id, String url, String directory, @Nullable String name, String fileSize, String status) {

        this.id = id;
        this.uniqueId = uniqueId;
        this.videoUniqueId = videoUniqueId;
        this.url = url;
        this.name = name;
        this.status = status;
        parentFile = new File(directory);
        tag = UUID.randomUUID().toString();

        this.fileSize = fileSize;

        Date date = new Date();
        // This is the construction time, not the moment the engine actually starts.
        this.startTime = TimeUtil.date2String(date);

        // The path is the directory plus the given name, or plus the URL's last segment when name
        // is null or empty: url ".../visit/a.jpeg" with name "" and directory d gives "d/a.jpeg".
        // Any exception, such as a null url, is printed and leaves filePath empty and fileIsExist
        // false.
        try {
            String[] ss = url.split("/");
            filePath = directory + "/" + (name == null || name.isEmpty() ? ss[ss.length - 1] : name);
            fileIsExist = FileUtil.checkFileExist(filePath);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // A do-nothing delegate, so listener callbacks have a target before any adapter calls
        // setDelegate.
        delegate = new DownloadDelegate() {
            @Override
            public void taskStart(@NonNull DownloadTask2 task) {
                super.taskStart(task);
            }
        };

        configDownloadListener();

        // The task is only created here; startTask is what starts it.
        task = FeDownloadManager.getInstance().createTask(this);
    }


    public DownloadModel(Long id, int uniqueId, int videoUniqueId, String url, String directory) {

        // The two ids are assigned only after the main constructor, and so after createTask, has
        // returned.
        this(id, url, directory, "", "", "");
        this.uniqueId = uniqueId;
        this.videoUniqueId = videoUniqueId;
    }

    public DownloadModel(Long id, int uniqueId, int videoUniqueId, String url, String directory, String name) {

        this(id, url, directory, name, "", "");
        this.uniqueId = uniqueId;
        this.videoUniqueId = videoUniqueId;
    }

    /**
     * Starts through the manager with this model's key and listener, so engine events reach the
     * current delegate; returns the task made in the constructor.
     */
    public DownloadTask2 startTask() {
        FeDownloadManager.getInstance().startTasks(key, downloadListener);
        return this.task;
    }

    /**
     * Cancels directly on the shared dispatcher: cancelingCount is raised only around
     * cancelLocked, and processCalls runs once the count is back down.
     */
    public void cancelTask() {
        DownloadTask2 task = this.task;
        TaskDispatcher dispatcher = DownloadHub.getInstance().dispatcher;
        dispatcher.cancelingCount.incrementAndGet();
        dispatcher.cancelLocked(task);
        dispatcher.cancelingCount.decrementAndGet();
        dispatcher.processCalls();
    }

    /**
     * Cancels first, then removes the task id from DownloadHub's task map.
     */
    public void removeTask() {
        cancelTask();
        DownloadHub.getInstance().tasks.remove(this.task.id);
    }

    public DownloadModel setDelegate(DownloadDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    private void configDownloadListener() {

        downloadListener = new TaskListener() {

            @Override
            public void taskStart(@NonNull DownloadTask2 task) {

                delegate.taskStart(task);
                status = "开始下载";
            }

            @Override
            public void connectStart(@NonNull DownloadTask2 task, int blockIndex, @NonNull Map<String, List<String>> requestHeaders) {

                delegate.connectStart(task, blockIndex, requestHeaders);
            }

            @Override
            public void connectEnd(@NonNull DownloadTask2 task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaders) {

                delegate.connectEnd(task, blockIndex, responseCode, responseHeaders);
            }

            @Override
            public void infoReady(@NonNull DownloadTask2 task, @NonNull DownloadInfo2 taskInfo, boolean fromBreakpoint, @NonNull ListenerHelper.Options model) {

                // chunked is set to false on the engine's info before its total length is read.
                taskInfo.chunked = false;
                totalLength = taskInfo.getTotalLength();
                // totalLength feeds every later percentage; fileSize is overwritten with the
                // formatted text so that the row and the stored record show the reported size.
                readableTotalLength = SizeFormatter.formatSize(totalLength, true);

                fileSize = readableTotalLength;

                delegate.infoReady(task, taskInfo, fromBreakpoint, model);

                List<DownloadInfo> list = DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils().queryByNativeSql("WHERE T.\"KEY\" = ?", new String[]{key});

                // Only the first row with this key is updated; when there is no match, nothing is
                // stored, but the in-memory fileSize has still changed.
                if (list != null && list.size() > 0) {
                    DownloadInfo sameInfo = list.get(0);
                    sameInfo.setFileSize(fileSize);

                    //修改本条数据
                    DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils().update(sameInfo);
                }
            }

            @Override
            public void progressBlock(@NonNull DownloadTask2 task, int blockIndex, long currentBlockOffset, @NonNull TaskProgress common) {

                String progressTV = SizeFormatter.formatSize(currentBlockOffset, true) + "/" + readableTotalLength;

                String speed = common.getSpeed();

                // Percentage of this block's offset against the whole length, capped at 100: 512
                // of 1024 bytes gives 50.0, and an offset past the total gives 100.0.
                float p = (float) currentBlockOffset / totalLength * 100.0f;
                p = p >= 100.0f ? 100.0f : p;

                delegate.progressBlock(task, blockIndex, currentBlockOffset, common, p);
            }

            @Override
            public void progress(@NonNull DownloadTask2 task, long currentOffset, @NonNull TaskProgress common) {

                //共下载了多少内容
                String progressTv = SizeFormatter.formatSize(currentOffset, true) + "/" + readableTotalLength;
                String speedTV = common.getSpeed();

                // Same formula over the overall offset, e.g. 256 of 1024 gives 25.0; no cap is
                // applied here.
                float p = (float) currentOffset / totalLength * 100.0f;

                delegate.progress(task, currentOffset, speedTV, progressTv, p);
                // Status becomes the downloading text only after the delegate has drawn the
                // progress.
                status = "正在下载";
            }

            @Override
            public void blockEnd(@NonNull DownloadTask2 task, int blockIndex, BlockInfo info, @NonNull TaskProgress common) {

                delegate.blockEnd(task, blockIndex, info, common);
            }

            @Override
            public void taskEnd(@NonNull DownloadTask2 task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull TaskProgress common) {

                // The manager drops this model before status is decided, whatever the cause.
                FeDownloadManager.getInstance().deleteTask(DownloadModel.this);

                // On ERROR the file decides: an existing file at filePath counts as completed,
                // otherwise the status is failed; in both cases the task id leaves the hub map.
                if (cause == EndCause.ERROR) {
                    boolean fileExist = FileUtil.checkFileExist(filePath);
                    if (fileExist) {
                        status = "已完成";
                    } else {
                        status = "下载失败";
                    }

                    DownloadHub.getInstance().tasks.remove(task.id);
                }
                // Causes other than ERROR and COMPLETED leave status unchanged.
                if (cause == EndCause.COMPLETED) {
                    status = "已完成";
                }

                // The delegate redraws the row from status, so it sees the end after status is set.
                delegate.taskEnd(task, cause, realCause, common);

                // Persists the final status to the first stored row with this key; this happens
                // after the delegate has run.
                List<DownloadInfo> list = DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils().queryByNativeSql("WHERE T.\"KEY\" = ?", new String[]{key});

                if (list != null && list.size() > 0) {
                    DownloadInfo sameInfo = list.get(0);
                    sameInfo.setStatus(status);

                    //修改本条数据
                    DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils().update(sameInfo);
                }
            }
        };
    }


    /**
     * Every method is empty, so a subclass overrides only the events it needs; progressBlock and
     * progress add the computed percentage, and progress gets preformatted speed and size text in
     * place of the TaskProgress.
     */
    public static abstract class DownloadDelegate {

        public void taskStart(@NonNull DownloadTask2 task) {}

        public void connectStart(@NonNull DownloadTask2 task,
                                 int blockIndex, @NonNull Map<String, List<String>> requestHeaders) {}

        public void connectEnd(@NonNull DownloadTask2 task,
                               int blockIndex, int responseCode, @NonNull Map<String, List<String>>
                                       responseHeaders) {
        }

        public void infoReady(@NonNull DownloadTask2 task, @NonNull DownloadInfo2 info,
                              boolean fromBreakpoint, @NonNull ListenerHelper.Options model) {
        }

        public void progressBlock(@NonNull DownloadTask2 task,
                                  int blockIndex, long currentBlockOffset, @NonNull TaskProgress common,float p) {}

        public void progress(@NonNull DownloadTask2 task, long currentOffset, String speedTV, String progressTv, float p) {

        }

        public void blockEnd(@NonNull DownloadTask2 task, int blockIndex, BlockInfo info,
                             @NonNull TaskProgress common) {
        }

        public void taskEnd(@NonNull DownloadTask2 task, @NonNull EndCause cause, @Nullable
                Exception realCause, @NonNull TaskProgress common) {
        }
    }
}
