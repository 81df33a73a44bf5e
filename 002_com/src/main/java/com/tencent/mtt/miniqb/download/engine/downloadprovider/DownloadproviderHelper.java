package com.tencent.mtt.miniqb.download.engine.downloadprovider;

import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLConvertTools;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The business side's view of the provider's {@code download} table: rows come back as
 * {@link DownloadTask}s, one object per task id, so the task the service runs is the one the
 * lists show and the requests (pause, restart, delete: a status set on the task) reach it.
 */
public class DownloadproviderHelper {

    static final ConcurrentHashMap<Integer, DownloadTask> sTasks = new ConcurrentHashMap<Integer, DownloadTask>();

    static QBDownloadProvider.DownloadDBHelper db() {
        return QBDownloadProvider.DownloadDBHelper.getInstance();
    }

    /** Stores a new task's row and gives the task its id; the service then starts it. */
    public static int addTask(DownloadTask task) {
        ContentValues cv = DLConvertTools.downloadTast2ContentValues(task);
        cv.remove("id");
        // Held while the row goes in, so a list read by the service finds this object for it.
        synchronized (sTasks) {
            int id = db().addTask(cv);
            task.mTaskId = id;
            sTasks.put(id, task);
        }
        return task.mTaskId;
    }

    /** Writes the given columns of the row named by the "id" value. */
    public static int updateTask(ContentValues values, boolean notify) {
        Integer id = values.getAsInteger("id");
        if (id == null) {
            return 0;
        }
        return db().updateTask(values, id, notify && QBDownloadService.mQBDownloadService != null);
    }

    /** Stores the bytes received so far and keeps a speed sample. */
    public static void updateProgress(DownloadTask task) {
        ContentValues cv = new ContentValues();
        cv.put("downloadedsize", task.getDownloadedSize());
        db().updateTask(cv, task.getDownloadTaskId(), false);
        QBDownloadProvider.DownloadSpeedDataSource.accumulateSpeedData(task.getDownloadTaskId(), task.getDownloadedSize());
    }

    /** Bytes a second between the oldest and the newest sample kept; 0 with fewer than two. */
    public static long getSpeed(int taskId) {
        Cursor c = QBDownloadProvider.DownloadSpeedDataSource.getSpeedData(taskId);
        try {
            if (!c.moveToFirst()) {
                return 0;
            }
            long size0 = 0, time0 = 0, size1 = 0, time1 = 0;
            for (int i = 1; i <= 5; i += 2) {
                if (c.isNull(i)) {
                    break;
                }
                if (i == 1) {
                    size0 = c.getLong(i);
                    time0 = c.getLong(i + 1);
                }
                size1 = c.getLong(i);
                time1 = c.getLong(i + 1);
            }
            return time1 > time0 ? (size1 - size0) * 1000 / (time1 - time0) : 0;
        } finally {
            c.close();
        }
    }

    /** Removes the row (and the task object); the file too when asked. */
    static void removeTask(DownloadTask task, boolean deleteFile) {
        // Held while the row goes, so a list read cannot put this object back.
        synchronized (sTasks) {
            db().deleteTask(task);
            sTasks.remove(task.getDownloadTaskId());
        }
        QBDownloadProvider.DownloadSpeedDataSource.deleteSpeedData(task.getDownloadTaskId());
        if (deleteFile) {
            new File(task.getFileFolderPath(), task.getFileName()).delete();
        }
    }

    public static ContentProviderResult[] deleteTaskBatch(ArrayList<Integer> ids, boolean delFile,
                                                          ArrayList<File> fileToDelList,
                                                          ArrayList<String> snifferFileListIntercept) {
        ContentProviderResult[] results = new ContentProviderResult[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            DownloadTask task = getDownloadTask(ids.get(i));
            int count = 0;
            if (task != null) {
                File file = new File(task.getFileFolderPath(), task.getFileName());
                boolean keep = snifferFileListIntercept != null && snifferFileListIntercept.contains(file.getAbsolutePath());
                if (QBDownloadService.mQBDownloadService != null) {
                    QBDownloadService.mQBDownloadService.stopTask(task);
                }
                removeTask(task, delFile && !keep);
                if (delFile && !keep && fileToDelList != null) {
                    fileToDelList.add(file);
                }
                count = 1;
            }
            results[i] = new ContentProviderResult(count);
        }
        return results;
    }

    static List<DownloadTask> query(String selection, String[] args) {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        // Held while rows become objects, so a row being added gets the object addTask holds.
        synchronized (sTasks) {
            Cursor c = null;
            try {
                c = db().query("download", null, selection, args, "id");
                while (c != null && c.moveToNext()) {
                    ContentValues cv = DLConvertTools.cursor2ContentValues(c);
                    Integer id = cv.getAsInteger("id");
                    DownloadTask task = id == null ? null : sTasks.get(id);
                    if (task == null) {
                        task = DownloadTask.fromContentValues(MidPageController.sContext, cv);
                        sTasks.put(task.getDownloadTaskId(), task);
                    }
                    tasks.add(task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return tasks;
    }

    static DownloadTask first(String selection, String[] args) {
        List<DownloadTask> tasks = query(selection, args);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public static List<DownloadTask> getAllDownloadList() {
        return query(null, null);
    }

    public static DownloadTask getDownloadTask(int taskId) {
        DownloadTask task = sTasks.get(taskId);
        return task != null ? task : first(QBDownloadProvider.WHERE_ID, new String[]{String.valueOf(taskId)});
    }

    public static DownloadTask getDownloadTask(String url) {
        return first(QBDownloadProvider.WHERE_URL, new String[]{url});
    }

    public static byte getDownloadTaskStatus(int taskId) {
        DownloadTask task = getDownloadTask(taskId);
        return task == null ? -1 : task.getStatus();
    }

    public static DownloadTask getApkDownloadTask(String packageName) {
        return first(QBDownloadProvider.WHERE_PKG_NAME, new String[]{packageName});
    }

    public static List<DownloadTask> getDownloadedList() {
        return query("status=?", new String[]{"3"});
    }

    public static DownloadTask getDownloadedTask(String url) {
        return first(QBDownloadProvider.WHERE_URL + " AND status=?", new String[]{url, "3"});
    }

    public static DownloadTask getDownloadedSkinTask(String skinName) {
        return first(QBDownloadProvider.WHERE_SKIN_ANME + " AND status=?", new String[]{skinName, "3"});
    }

    public static DownloadTask getNotCompletedDownloadTask(String url) {
        return first(QBDownloadProvider.WHERE_URL + " AND status<>?", new String[]{url, "3"});
    }

    public static List<DownloadTask> getNotCompletedTaskList() {
        return query("status<>?", new String[]{"3"});
    }

    public static List<DownloadTask> getNotCompletedTaskList(boolean isHide) {
        List<DownloadTask> tasks = getNotCompletedTaskList();
        List<DownloadTask> ret = new ArrayList<DownloadTask>();
        for (DownloadTask task : tasks) {
            if (task.isHidden() == isHide) {
                ret.add(task);
            }
        }
        return ret;
    }

    /** Tasks waiting, starting or receiving data. */
    public static List<DownloadTask> getOngoingTaskList() {
        return query("status IN (?,?,?,?)", new String[]{"0", "1", "2", "10"});
    }
}
