/*
 * Manages download tasks kept by DownloadproviderHelper. It builds tasks from DownloadInfo, reuses
 * or replaces existing records by URL, changes task state by writing status codes, and answers
 * queries over the not-completed and downloaded lists filtered by each task's hidden flag. One
 * lazily created instance runs init() from its private constructor, which subscribes it to
 * DownloadEventManager and registers it for broadcasts, of which onReceive acts only on
 * connectivity changes. Engine events reach the onTask* callbacks, which add statistics upload,
 * APK inspection and media scanning before fanning each event out through
 * BusinessDownloadEventManager, keyed by task URL with a default key as fallback. The
 * updateQBInMidpage methods build a TBSBlockDialog whose button opens, installs or downloads
 * through a QBMixDownloadManager.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.BroadcastReceiver;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.http.MttRequestBase;
import com.evlabex.tencent.common.http.Requester;
import com.evlabex.tencent.common.http.RequesterFactory;
import com.evlabex.tencent.common.utils.ByteUtils;
import com.evlabex.tencent.common.utils.Md5Utils;
import com.evlabex.tencent.common.utils.ReflectionUtils;
import com.evlabex.tencent.common.utils.SignatureUtil;
import com.evlabex.tencent.mtt.base.task.Task;
import com.evlabex.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.basemodule.MTT.ApkInfoReportReq;
import com.tencent.mtt.miniqb.basemodule.MTT.DistReqHeader;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSBlockDialog;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;
import com.tencent.mtt.miniqb.download.business.qb.CurrentUrlProvider;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import com.tencent.mtt.miniqb.download.business.qb.QBInstallListener;
import com.tencent.mtt.miniqb.download.business.qb.QBMixDownloadManager;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.QBDownloadProvider;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.QBDownloadService;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLConvertTools;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLMttFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadEventManager;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.miniqb.log.LogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager extends BroadcastReceiver implements TaskObserver{
    public static final String DEFALUT_QB_OPENURL = "qb://home";
    public static final String DOWNLOAD_URL = "http://download.example/d/directdown.jsp?channel_id=23150";

    /**
     * Length of the "package:" prefix of a package broadcast's data string, which getPkgName cuts
     * off; for example "package:com.example.app" becomes "com.example.app".
     */
    static final int PREFIX_LENGTH = 8;

    private static final String TAG = "DownloadManager";

    /**
     * Created on first getInstance() call under the class lock; hasInstance() reads it without
     * creating it.
     */
    static DownloadManager sInstance = null;
    
    public static final String MTT_UPLOAD_DOWNLOAD = "MTT_UPLOAD_DOWNLOAD_MINIQB";//ALLINOne里的统计模块

    /**
     * Values returned by pauseAllOngoingTask: COMMON when at least one ordinary task was paused,
     * APPOINT when only appointment tasks were, NO when none were; COMMON always wins over
     * APPOINT.
     */
    static int SHOW_TIPS_TYPE_COMMON = 1;
    static int SHOW_TIPS_TYPE_NO = 2;
    static int SHOW_TIPS_TYPE_APPOINT = 3;
    /**
     * Optional view told to refresh after a task is started and after a network pause; every use
     * checks it for null, so it may stay unset.
     */
    private DownloadView mDownloadView;

    int STATUS_QBINSTALLED = -1;
    int STATUS_NOSDCARD = -2;
    int STATUS_ISDOWNLOADING = -3;
    int STATUS_QBDOWNLOADED = -4;
    int STATUS_WILLDOWNLOAD = 1;
    private QBDownloadListener mQBDownloadListener = null;

    
    /**
     * The first call constructs the instance, and the constructor's init() registers it with
     * MidPageController.sContext and with the download event engine, so the context has to be
     * ready before that first call.
     */
    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) sInstance = new DownloadManager();
        return sInstance;
    }
    
    /**
     * Lets callers test for the singleton without triggering the receiver and observer
     * registrations that getInstance() would perform.
     */
    public static synchronized boolean hasInstance() {
        return sInstance != null;
    }
    
    private DownloadManager() {
        init();
    }

    /**
     * The view is held by plain reference and replaced on each call; passing null turns off the
     * refresh calls.
     */
    public void setDownloadView(DownloadView popIconView) {
        mDownloadView = popIconView;
    }

    /**
     * Each connectivity broadcast starts its own thread; taking this lock makes those threads run
     * their pause or resume passes one after another instead of interleaving over the same tasks.
     */
    private final Object mNetChangeLock = new Object();

    /**
     * uploadToBeacon is reached from the completion thread and from the failure-detection thread;
     * this lock makes one report be built and sent at a time.
     */
    private final Object mUploadLock = new Object();

    /**
     * Copies matching tasks into a new list, keeping only those whose hidden flag equals isHide;
     * the result is never null and is empty when the helper returns null.
     */
    public List<DownloadTask> notCompletedTaskList(boolean isHide) {
    	List<DownloadTask> ret = new LinkedList<DownloadTask>();
        List<DownloadTask> tasks = DownloadproviderHelper.getNotCompletedTaskList();
        if(tasks != null) {
            Iterator<DownloadTask> iter = tasks.iterator();
            while(iter.hasNext()) {
                DownloadTask task = iter.next();
                if(task.isHidden() == isHide) {
                    ret.add(task);
                }
            }
        }
        return ret;
    }

	/**
	 * Unlike notCompletedTaskList, this removes non-matching tasks from the helper's own list in
	 * place and returns that list, so the result is null whenever the helper returns null.
	 */
	public static List<DownloadTask> getAllTaskList(boolean isHide) {
		List<DownloadTask> tasks = DownloadproviderHelper.getAllDownloadList();
		if(tasks != null) {
			Iterator<DownloadTask> iterator = tasks.iterator();
			while(iterator.hasNext()) {
				DownloadTask task = iterator.next();
				if(task.isHidden() != isHide) {
					iterator.remove();
				}
			}
		}
		return tasks;
	}
	
    /**
     * Subscribing to DownloadEventManager is what routes engine events into the onTask* methods
     * below, which then forward them to the business observers.
     */
    public synchronized void init() {
    	DownloadEventManager.getInstance().addTaskObserver(this);
        // The package filter needs the "package" data scheme to match package broadcasts, while
        // connectivity broadcasts carry no data and would not match a filter that declares a
        // scheme, so the two actions use separate filters.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addDataScheme("package");

        IntentFilter filterNetwork = new IntentFilter();
        filterNetwork.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // Registration failures are caught and printed, so the instance still exists without
        // broadcast handling and QBDownloadService is still created afterwards.
        try {
            MidPageController.sContext.registerReceiver(this, filter);
            MidPageController.sContext.registerReceiver(this, filterNetwork);
            LogUtils.d("ZHTAG", "registerReceiver sus");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        QBDownloadService.create(MidPageController.sContext);
    }
    
    public void loadDataFromSDCard(){
        QBDownloadProvider.DownloadDBHelper.getInstance().synSDCardDB();
    }

    /**
     * The observer is filed under this exact URL and receives only events for tasks whose
     * getTaskUrl() equals it.
     */
    public void addTaskListener(String url, TaskObserver listener) {
    	BusinessDownloadEventManager.getInstance().addTaskObserver(url, listener);
    }
    
    /**
     * Removal goes by observer identity across every URL key, so the observer is detached from all
     * URLs it was ever added under, whatever url is passed.
     */
    public void removeTaskListener(String url, TaskObserver listener) {
    	BusinessDownloadEventManager.getInstance().removeTaskObserver(listener);
    }
    
    /**
     * Observers added without a URL go under the default key and are told about a task only when
     * no observer is filed under that task's URL.
     */
    public void addTaskObserver(TaskObserver observer) {
    	BusinessDownloadEventManager.getInstance().addTaskObserver(observer);
    }
    
    public void removeTaskObserver(TaskObserver observer) {
    	BusinessDownloadEventManager.getInstance().removeTaskObserver(observer);
    }

    /**
     * Sums total sizes of not-completed tasks that are at status 0 and report a positive size; for
     * example tasks at status 0 with sizes 10 MB and -1 plus one at status 2 with 5 MB give 10 MB.
     */
    public long getPendingDiskSpace() {
        long pendingFileSize = 0;
        List<DownloadTask> onGoingList = DownloadproviderHelper.getNotCompletedTaskList();
        if (onGoingList != null) {
            for (Iterator<DownloadTask> iter = onGoingList.iterator(); iter.hasNext();) {
                DownloadTask dt = iter.next();
                if (dt == null) continue;
                if ((dt.getStatus() == 0) && (dt.getTotalSize() > 0)) {
                    pendingFileSize += dt.getTotalSize();
                }
            }
        }

        return pendingFileSize;
    }

    /**
     * Needs a non-null info with url or mWebUrl set; otherwise it shows an empty-address toast and
     * returns null without creating anything.
     */
    public DownloadTask startDownloadTask(DownloadInfo downloadInfo) {        
        DownloadTask downloadTask = null;
        if(downloadInfo != null && (!TextUtils.isEmpty(downloadInfo.url) || !TextUtils.isEmpty(downloadInfo.mWebUrl))) {
            downloadTask = startRealDownlodTask(downloadInfo);
            // The icon fetch runs after the task is added, so it is keyed by the final file name
            // and folder, which addTaskWithCheck may have changed to avoid a clash.
            if(downloadTask != null && !TextUtils.isEmpty(downloadInfo.mIconUrl)) {
                downloadTask.setIconUrl(downloadInfo.mIconUrl);
                APKIconTaskHelper.startGetIcon(downloadTask.getIconUrl(), downloadTask.getFileName(), downloadTask.getFileFolderPath());
            }
            if(mDownloadView != null){
                mDownloadView.refreshTask();
            }
            // The caller's observer is told here directly, separately from the engine events that
            // later pass through BusinessDownloadEventManager.
            if(downloadInfo.observer != null){
            	downloadInfo.observer.onTaskCreated(downloadTask);           	
            }
        } else {
            LogUtils.d("ZHTAG", "startDownloadTask url or webUrl is null");
            MttToaster.show("下载地址为空", Toast.LENGTH_SHORT);
        }
        return downloadTask;
    }

    /**
     * Builds a fresh unsaved task, removes an earlier finished task for the same URL together with
     * its file when that file is gone or the caller set deleteTaskIfCompleted, then applies flags
     * and adds the task.
     */
    DownloadTask startRealDownlodTask(DownloadInfo downloadInfo) {
        DownloadTask task = getTaskFromInfo(downloadInfo);
		DownloadTask dupTask = DownloadproviderHelper.getDownloadedTask(downloadInfo.url);
        if (dupTask != null) {
        	boolean fileExists = dupTask.isFileExist();
        	// When the finished file still exists and deletion was not requested, the old record
        	// is kept and addTask may hand that record back instead of the new task.
        	if(!fileExists || downloadInfo.deleteTaskIfCompleted){
				deleteTask(dupTask.getDownloadTaskId(), true);
			}
        }        
        String skinName = downloadInfo.skinName;
        if (!TextUtils.isEmpty(skinName))
        	task.setAnnotation(skinName, true);
        task.setExtFlagShowToast(downloadInfo.hasToast, false);
        task.setExtFlagAutoInstall(downloadInfo.autoInstall, false);
		task.setExtFlagFileSizeReal(downloadInfo.isFileSizeReal, false);
        return addTaskWithCheck(task);
    }

    /**
     * Applies the foreground flag to every not-completed task, hidden ones included; it does
     * nothing when the helper returns null.
     */
    public void setTasksPrority(boolean foreground) {
        List<DownloadTask> onGoingList = DownloadproviderHelper.getNotCompletedTaskList();
        if(onGoingList == null)return ;
        for (Iterator it = onGoingList.iterator(); it.hasNext();) {
            DownloadTask task = (DownloadTask) it.next();
            task.setForground(foreground);
        }
    }

    public ContentProviderResult[] deleteTaskBatch(ArrayList<Integer> ids, boolean delFile, ArrayList<File> fileToDelList, ArrayList<String> snifferFileListIntercept) {

    	ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
        // Ids with no task are skipped here but still go to the helper's batch delete below.
        for(Integer id : ids) {
            DownloadTask tk = DownloadproviderHelper.getDownloadTask(id);
            if(tk != null) {
                String fileFolderPath = tk.getFileFolderPath();
                String fileName = tk.getFileName();
                // Each found task's type-icon file is removed before the batch deletion.
                DLMttFileUtils.deleteDownloadTypeIconFile(fileName, fileFolderPath);
                
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.taskId = tk.getDownloadTaskId();
                downloadInfo.statusCache = 7;
                downloadInfo.alreadyCompleted = (tk.getStatus() == 3);
                downloadInfo.flag = tk.getFlag();
                downloadInfo.annotation = tk.getAnnotation();
                downloadInfo.fileFolderPath = tk.getFileFolderPath();
                downloadInfo.fileName = tk.getFileName();
                downloadInfo.url= tk.getTaskUrl();
                downloadInfo.createTime = tk.getCreateTime();
                
                tasks.add(tk);
            }
        }
        
        // The helper performs the deletion for the whole id list and its results are returned
        // unchanged to the caller.
        return DownloadproviderHelper.deleteTaskBatch(ids, delFile, fileToDelList, snifferFileListIntercept);
    }

    /**
     * Id -1 marks a task that was never saved, so there is nothing to look up.
     */
    public void resumeTask(int taskId) {
        if(taskId == -1) return;
        DownloadTask tk = DownloadproviderHelper.getDownloadTask(taskId);
        if(tk != null) {
			// The paused-by-no-wifi mark is cleared even when the status below does not allow a
			// resume.
			tk.setPausedByNoWifi(false, false);
            // Only tasks at status 4, 5 or 6 are set back to status 0; a task in any other state
            // keeps its status.
            if (tk.getStatus() == 6 || tk.getStatus() == 5 || tk.getStatus() == 4) {
                tk.setStatus((byte) 0);
				// The mobile-data toast is shown only for visible tasks.
				if (!tk.isHidden() && Apn.is3GOr2GMode()) {
					MttToaster.show("正在使用移动数据网络流量进行下载", Toast.LENGTH_LONG);
				}
            } 
        }
    }
    
    /**
     * Writes status 11 and returns the task, or null when no task has that id.
     */
    public DownloadTask cancelTask(int taskId) {

        DownloadTask tk = DownloadproviderHelper.getDownloadTask(taskId);

        if(tk != null) {
            tk.setStatus((byte) 11);
        }

        return tk;
    }

    /**
     * Writes status 10 and returns the task, or null when the id is unknown; visible tasks get the
     * same mobile-data toast as resumeTask.
     */
    public DownloadTask restartTask(int taskId) {
        DownloadTask tk = DownloadproviderHelper.getDownloadTask(taskId);
        if(tk != null) {
			tk.setStatus((byte) 10);
			if (!tk.isHidden() && Apn.is3GOr2GMode()) {
				MttToaster.show("正在使用移动数据网络流量进行下载", Toast.LENGTH_LONG);
			}
        }

        return tk;
    }

    /**
     * Status 9 is written when the file should go too and status 8 when it should stay; the
     * type-icon file is removed in both cases.
     */
    public void deleteTask(int taskId, boolean deleteFile) {
        DownloadTask tk = DownloadproviderHelper.getDownloadTask(taskId);

        if(tk != null) {
            if (deleteFile) {
                tk.setStatus((byte) 9);
            } else {
                tk.setStatus((byte) 8);
            }
            if(tk != null){
                String fileFolderPath = tk.getFileFolderPath();
                String fileName = tk.getFileName();
                DLMttFileUtils.deleteDownloadTypeIconFile(fileName, fileFolderPath);
            }
        }
    }

    /**
     * Returns null when the task is null or its folder or file name is empty, so callers must
     * check before using the File.
     */
    public static File getDownloadFileByTask(DownloadTask task) {
        File file = null;

        if (task != null) {
            String path = task.getFileFolderPath();
            String name = task.getFileName();

            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(name)) {
                file = new File(path, name);
            }
        }

        return file;
    }

    /**
     * Has three outcomes: a null task or one already saved (id not -1) gives null; a task whose
     * URL already has a record with folder and name gives that record back, restarted or resumed;
     * otherwise the task is stored and returned.
     */
    public DownloadTask addTask(DownloadTask task, boolean isRestartTask) {
        DownloadTask returnTask = null;

        if (task == null || task.getDownloadTaskId() != -1) {
            //Error handing 
        	LogUtils.d("ZHTAG", "startDownloadTask task is unspecified");
            LogUtils.d("DownloadManager", "Add wrong task - " + task);
        } else if ((returnTask = isTaskAlreadyAdded(task)) != null && !TextUtils.isEmpty(returnTask.getFileFolderPath()) && !TextUtils.isEmpty(returnTask.getFileName()))
        {
        	// A record at status 3 is restarted only when its file is missing; with the file
        	// present it is returned untouched, while a record at any other status is resumed.
        	if (returnTask.getStatus() == 3) {
        		File newFile = new File(returnTask.getFileFolderPath(), returnTask.getFileName());
        		if(!newFile.exists()) restartTask(returnTask.getDownloadTaskId());
        	} else resumeTask(returnTask.getDownloadTaskId());
        	// Resume the task.
        } else {
            // A restarted task keeps its original creation time; only new tasks are stamped with
            // the current time.
            if (!isRestartTask) {
                long time = System.currentTimeMillis();
                task.setCreateTime(time, false);
            }
            DownloadproviderHelper.addTask(task);
            returnTask = task;
        }

        return returnTask;
    }

    /**
     * POST tasks are never matched, and neither is a task with an empty URL, so both always become
     * new records.
     */
    DownloadTask isTaskAlreadyAdded(DownloadTask task) {
        DownloadTask returnTask = null;
        
        if (!task.isPostTask()) {
            String url = task.getTaskUrl();
            if (!TextUtils.isEmpty(url)) {
                returnTask = DownloadproviderHelper.getDownloadTask(url);
            }
        }

        return returnTask;
    }

    /**
     * Returns null only for a null info; the new task carries id -1, which marks it unsaved as
     * addTask requires, and status 0.
     */
    DownloadTask getTaskFromInfo(DownloadInfo downloadInfo) {
        DownloadTask task = null;

        if (downloadInfo != null) {
            task = new DownloadTask(MidPageController.sContext, -1, downloadInfo.url,
            downloadInfo.fileName,
            downloadInfo.fileFolderPath, 0, downloadInfo.fileSize,
            true, downloadInfo.referer, downloadInfo.flag, false);

			task.mFlagChanged = true;
            // Optional text fields are copied only when non-empty, so empty values leave the
            // task's own defaults in place.
            if (!TextUtils.isEmpty(downloadInfo.mDownloadPkgName)) {
                task.setPackageName(downloadInfo.mDownloadPkgName, false);
            }
			task.setRetryUrls(downloadInfo.retryUrls);
            task.setAnnotation(downloadInfo.annotation, false);
            task.setAnnotationExt(downloadInfo.annotationExt, false);
            task.setSaveFlowSize(downloadInfo.saveFlowSize, false);
            task.setDownloadApkType(downloadInfo.mApkType);
            if(!TextUtils.isEmpty(downloadInfo.mIconUrl)){
            	task.setIconUrl(downloadInfo.mIconUrl);
            }
            if(!TextUtils.isEmpty(downloadInfo.mCookie)){
                task.setCookie(downloadInfo.mCookie, false);
            }
            if(!TextUtils.isEmpty(downloadInfo.mChannel)){
                task.setChannel(downloadInfo.mChannel, false);
            }
            if(!TextUtils.isEmpty(downloadInfo.mChannelPkgName)){
                task.setChannelPkgName(downloadInfo.mChannelPkgName, false);
            }
        }
        
        return task;
    }

    /**
     * Returns the task for the URL only when it is at status 3; any other status or no record
     * gives null.
     */
    public DownloadTask getDownloadedFileInfo(String url) {
        boolean success = false;
        DownloadTask task = DownloadproviderHelper.getDownloadTask(url);
        
        if (task != null) {
            if (task.getStatus() == 3) {
                success = true;
            }
        }

        if (!success) task = null;

        return task;
    }

    /**
     * Renames the task for a URL, first among not-completed tasks and then among downloaded ones;
     * returns true only when a new name was actually recorded.
     */
    public boolean renameTaskFileName(String url, String name) {
        boolean success = false;
        DownloadTask dt = DownloadproviderHelper.getNotCompletedDownloadTask(url);
        if (dt != null) {
            String oldName = dt.getFileName();
            
            // Nothing happens when the old name is null, equals the new one ignoring case, or
            // FileUtils.isSameFileName treats them as the same.
            if ((oldName != null)
                    && !oldName.equalsIgnoreCase(name)
                    && !FileUtils.isSameFileName(oldName, name)) {
            	// renameFileIfExist picks a name that does not clash with a file already in the
            	// task's folder.
            	String actualName = FileUtils.renameFileIfExist(dt.getFileFolderPath(), name);
                // For an unfinished task the new name is stored as an operation in mDownloadOps
                // and saved in the download_operations column, instead of through rename() as the
                // finished branch does.
                dt.mDownloadOps.init(1, actualName);

                ContentValues values = new ContentValues();
                values.put("id", dt.getDownloadTaskId());
                values.put("download_operations", dt.mDownloadOps.objectToDatabase());

                DownloadproviderHelper.updateTask(values, true);

                success = true;
            }
        } else {
            dt = DownloadproviderHelper.getDownloadedTask(url);
            if (dt == null) {
                success = false;
            } else {
                String oldName = dt.getFileName();
                if ((oldName != null)
                        && !oldName.equalsIgnoreCase(name)
                        && !FileUtils.isSameFileName(oldName, name)) {
                	String actualName = FileUtils.renameFileIfExist(dt.getFileFolderPath(), name);

                    // The type icon is read before rename(), because it is looked up by the old
                    // file name.
                    Bitmap bitmap = DLMttFileUtils.getDownloadTypeIcon(dt.getFileName(), dt.getFileFolderPath());

                    dt.rename(actualName);
                    // Pending operations are cleared and the column is emptied so no earlier
                    // queued rename is applied to the finished file.
                    dt.mDownloadOps.clear();

                    // The icon is saved again under the new name; when none existed no icon is
                    // written.
                    if (bitmap != null)
                    DLMttFileUtils.saveDownloadFileTypeIcon(actualName, dt.getFileFolderPath(), bitmap);

                    ContentValues values = new ContentValues();
                    values.put("id", dt.getDownloadTaskId());
                    values.put("filename", actualName);
                    values.put("download_operations", "");
                    DownloadproviderHelper.updateTask(values, true);

                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * Chooses a file name that does not clash in the folder before adding; a saved task (id not
     * -1) has the name written through with true, an unsaved one only in memory with false.
     */
    public DownloadTask addTaskWithCheck(DownloadTask dt) {
    	String actualName = FileUtils.renameFileIfExist(dt.getFileFolderPath(), dt.getFileName());
        if(dt.getDownloadTaskId()!=-1){
        	dt.setFileName(actualName, true);
        }else {
        	dt.setFileName(actualName, false);
        }
        return addTask(dt, false);
    }

    /**
     * True only when a finished record exists for the URL and its file is still on disk.
     */
    public boolean isCompletedTask(String url) {
        boolean result = false;

        DownloadTask dt = DownloadproviderHelper.getDownloadedTask(url);
        if ((dt != null) && dt.isDownloadFileExist()) {
            result = true;
        }

        return result;
    }

    /**
     * Stops at the first ongoing task that is visible or is a start-on-wifi task; for example a
     * list holding one hidden ordinary task and one hidden start-on-wifi task gives true.
     */
    public boolean hasOnGoingList() {
        boolean hasOnGoing = false;
        
        List<DownloadTask> ongoingList = DownloadproviderHelper.getOngoingTaskList();
        if (!ongoingList.isEmpty()) {
            Iterator<DownloadTask> it = ongoingList.iterator();
            while(it.hasNext()){
                DownloadTask task = it.next();
                hasOnGoing = !task.isHidden();
                if(hasOnGoing){
                    break;
                }else{
                    if(task.isStartOnWifiTask()){
                        hasOnGoing = true;
                        break;
                    }
                }
            }
        }

        return hasOnGoing;
    }

    /**
     * True as soon as any downloaded task is visible; an all-hidden or null list gives false.
     */
    public boolean hasDownloadedTask() {
        boolean hasDownload = false;

        List<DownloadTask> downloadedList = DownloadproviderHelper.getDownloadedList();

        if(downloadedList != null) {
            Iterator<DownloadTask> it = downloadedList.iterator();
            while(it.hasNext()){
                DownloadTask task = it.next();
                hasDownload = !task.isHidden();
                if (hasDownload) {
                    break;
                }
            }
        }

        return hasDownload;
    }
    
    /**
     * Filters the helper's list in place like getAllTaskList, returning null when the helper does.
     */
    public List<DownloadTask> getDownloadedTaskList(boolean isHide){
    	List<DownloadTask> downloadedList = DownloadproviderHelper.getDownloadedList();

    	if (downloadedList != null) {
    		Iterator<DownloadTask> iter = downloadedList.iterator();
    		while (iter.hasNext()) {
    			DownloadTask task = iter.next();
    			if (task.isHidden() != isHide) {
    				iter.remove();
    			}
    		}
    	}
    	
    	return downloadedList;
    }

    /**
     * Matches by exact URL equality over not-completed tasks; an empty URL gives false without a
     * lookup.
     */
    public boolean isOnGoing(String url) {
        boolean result = false;

        if (!TextUtils.isEmpty(url)) {
            List<DownloadTask> onGoingList = DownloadproviderHelper.getNotCompletedTaskList();
            if (onGoingList != null) {
                Iterator<DownloadTask> iter = onGoingList.iterator();
                while (iter.hasNext()) {
                    DownloadTask dt = iter.next();
                    if ((dt != null) && url.equals(dt.getTaskUrl())) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same matching as isOnGoing, but returns the first matching task, or null when none matches.
     */
    public DownloadTask getOnGoingTask(String url) {
        if (!TextUtils.isEmpty(url)) {
            List<DownloadTask> onGoingList = DownloadproviderHelper.getNotCompletedTaskList();
            if (onGoingList != null) {
                Iterator<DownloadTask> iter = onGoingList.iterator();
                while (iter.hasNext()) {
                    DownloadTask dt = iter.next();
                    if ((dt != null) && url.equals(dt.getTaskUrl())) {
                        return dt;
                    }
                }
            }
        }

        return null;
    }

	public int getNotCompletedTaskListSize(boolean isHide, int downType) {
		int listSize = 0;
		List<DownloadTask> notCompletedTaskList = notCompletedTaskList(isHide);
		if (notCompletedTaskList != null) {
			for (Iterator<DownloadTask> iter = notCompletedTaskList.iterator(); iter.hasNext();) {
				DownloadTask task = iter.next();
				// downType is a bit mask; a task counts when its flag shares any bit with it, for
				// example a flag of 0x2 matches a mask of 0x3 but a flag of 0x4 does not.
				if (task != null && !task.isHidden() && !task.isPreDownload() && (task.getFlag() & downType) > 0) {
					listSize++;
				}
			}
		}
		return listSize;
	}

    /**
     * Returns the first not-completed task whose file name equals name exactly, with case
     * counting; completed tasks are never searched.
     */
    public DownloadTask getTaskByFileName(String name) {
        if (!TextUtils.isEmpty(name)) {
            List<DownloadTask> onGoingList = DownloadproviderHelper.getNotCompletedTaskList();
            if (onGoingList != null) {
                Iterator<DownloadTask> iter = onGoingList.iterator();
                while (iter.hasNext()) {
                    DownloadTask dt = iter.next();
                    if (dt == null) continue;
                    String taskName = dt.getFileName();
                    if ((taskName != null) && name.equals(taskName)) {
                        return dt;
                    }
                }
            }
        }

        return null;
    }

    /**
     * True for any record with the URL, whatever its status.
     */
    public boolean hasTask(String url) {
        boolean result = false;

        if (!TextUtils.isEmpty(url)) {
            DownloadTask dt = DownloadproviderHelper.getDownloadTask(url);
            if (dt != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Looks the task up by skin name through getDownloadedSkinTask, not by URL.
     */
    public boolean hasTaskCompleted(String skinName) {
        boolean result = false;

        if (!TextUtils.isEmpty(skinName)) {
            DownloadTask dt = DownloadproviderHelper.getDownloadedSkinTask(skinName);
            if (dt != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Process-wide singleton owning one BusinessDownloadEventTaskObserver, which holds every
     * business observer and receives the events DownloadManager forwards.
     */
    public static class BusinessDownloadEventManager {
		static BusinessDownloadEventManager mInstance = null;		
		/**
		 * Key under which observers added without a URL are stored.
		 */
		final String DEFAULT_URL = "defaule_url";
		BusinessDownloadEventTaskObserver mDownloadEventTaskObserver = new BusinessDownloadEventTaskObserver();
		
		public static synchronized BusinessDownloadEventManager getInstance() {
			if(mInstance == null)
				mInstance = new BusinessDownloadEventManager();
			return mInstance;
		}
		
        public BusinessDownloadEventTaskObserver downloadEventTaskObserver() {
            return mDownloadEventTaskObserver;
        }

        public void addTaskObserver(TaskObserver observer) {
        	mDownloadEventTaskObserver.addTaskObserver(DEFAULT_URL, observer);
        }
        
        public void addTaskObserver(String url, TaskObserver observer) {
        	mDownloadEventTaskObserver.addTaskObserver(url, observer);
        }
        
        public void removeTaskObserver(TaskObserver observer) {
        	mDownloadEventTaskObserver.removeTaskObserver(observer);
        }
        
        /**
         * Maps each task URL to its observers; for every event, observers under the exact URL are
         * called, and observers under DEFAULT_URL are called only when no URL entry matched. For
         * example, with observers under "u1" and under the default key, a "u1" event reaches only
         * the first, a "u2" event only the default ones.
         */
        public class BusinessDownloadEventTaskObserver implements TaskObserver{
    		/**
    		 * A ConcurrentHashMap lets event dispatch walk the entries without taking the map lock
    		 * while add and remove take it; each list is a synchronized list iterated under its
    		 * own monitor.
    		 */
    		ConcurrentHashMap<String, List<TaskObserver>> mDownloadTaskIdTaskMapObserver = new ConcurrentHashMap<String, List<TaskObserver>>();
    		
            /**
             * A null url cannot be used, since ConcurrentHashMap rejects null keys; an observer
             * already in a URL's list is not added twice, but the same observer may sit under
             * several URLs.
             */
            public void addTaskObserver(String url, TaskObserver observer) {
    			synchronized(mDownloadTaskIdTaskMapObserver) {
    				if(mDownloadTaskIdTaskMapObserver.containsKey(url)) {
    					List<TaskObserver> observerArray = mDownloadTaskIdTaskMapObserver.get(url);
    					synchronized(observerArray) {
	    					if(!observerArray.contains(observer)) {
	    						observerArray.add(observer);
	    					}
    					}
    				} 
    				else {
    					List<TaskObserver> observerArray = Collections.synchronizedList(new ArrayList<TaskObserver>());
    					observerArray.add(observer);
    					mDownloadTaskIdTaskMapObserver.put(url, observerArray);
    				}
    			}
            }

            /**
             * Compares by identity and searches every URL's list; a list emptied by the removal is
             * dropped from the map, so dispatch never finds an empty entry.
             */
            public void removeTaskObserver(TaskObserver observer) {
    		synchronized(mDownloadTaskIdTaskMapObserver) {
    			Set<Map.Entry<String, List<TaskObserver>>> entrySet = mDownloadTaskIdTaskMapObserver.entrySet();
    			Iterator<Map.Entry<String, List<TaskObserver>>> iterator = entrySet.iterator();
    			
    			while(iterator.hasNext()) {
    				Map.Entry<String, List<TaskObserver>> entry = iterator.next();
    				List<TaskObserver> list = entry.getValue();
    				synchronized(list) {
		    			Iterator<TaskObserver> observerIterator = list.iterator();
		    			while(observerIterator.hasNext()) {
		    				if(observer == observerIterator.next()) {
		    					observerIterator.remove();
		    					if(list.isEmpty())
		    						iterator.remove();
		    				}
		    			}
    				}
    			}
    		}
            }

            /**
             * Casts the task to DownloadTask to read its URL, so only DownloadTask events may be
             * passed in. Observers are called while their list is locked and iterated, so an
             * observer must not add or remove observers for the same URL from inside the callback.
             */
            @Override
            public void onTaskCreated(Task task) {
            	boolean hasCallBack = false;
            	String taskUrl = ((DownloadTask)task).getTaskUrl();
            	
    			Set<Map.Entry<String, List<TaskObserver>>> entrySet = mDownloadTaskIdTaskMapObserver.entrySet();
    			Iterator<Map.Entry<String, List<TaskObserver>>> iterator = entrySet.iterator();	
    			
    			while(iterator.hasNext()) {
    				Map.Entry<String, List<TaskObserver>> entry = iterator.next();	
    				if(!entry.getKey().equals(taskUrl))
    					continue;     				
    				
    				hasCallBack = true;         				
    				List<TaskObserver> list = entry.getValue();
    				
    				synchronized(list) {
	        			Iterator<TaskObserver> observerIterator = list.iterator();
	        			while(observerIterator.hasNext()) {
	        				TaskObserver observer = observerIterator.next();
	        				observer.onTaskCreated(task);
	        			}
    				}
        			// Keys are unique, so the loop can stop after the first matching URL.
        			break;
    			}
    			
    			// The default observers act as a fallback and are skipped whenever a URL-specific
    			// entry handled the event.
    			if(!hasCallBack) {
	    			List<TaskObserver> list = mDownloadTaskIdTaskMapObserver.get(DEFAULT_URL);
	    			if(list != null) {
		    			synchronized(list) {
			    			Iterator<TaskObserver> observerIterator = list.iterator();
			    			while(observerIterator.hasNext()) {
			    				TaskObserver observer = observerIterator.next();
			    				observer.onTaskCreated(task);
			    			}
		    			}
	    			}
    			}
            }

            /**
             * Same URL-first, default-fallback dispatch as onTaskCreated, forwarding
             * onTaskStarted.
             */
            @Override
            public void onTaskStarted(Task task) {
            	boolean hasCallBack = false;
            	String taskUrl = ((DownloadTask)task).getTaskUrl();
            	
    			Set<Map.Entry<String, List<TaskObserver>>> entrySet = mDownloadTaskIdTaskMapObserver.entrySet();
    			Iterator<Map.Entry<String, List<TaskObserver>>> iterator = entrySet.iterator();	
    			
    			while(iterator.hasNext()) {
    				Map.Entry<String, List<TaskObserver>> entry = iterator.next();	
    				if(!entry.getKey().equals(taskUrl))
    					continue;     				
    				
    				hasCallBack = true;         				
    				List<TaskObserver> list = entry.getValue();
    				
    				synchronized(list) {
	        			Iterator<TaskObserver> observerIterator = list.iterator();
	        			while(observerIterator.hasNext()) {
	        				TaskObserver observer = observerIterator.next();
	        				observer.onTaskStarted(task);
	        			}
    				}
        			break;
    			}
    			
    			if(!hasCallBack) {
	    			List<TaskObserver> list = mDownloadTaskIdTaskMapObserver.get(DEFAULT_URL);
	    			if(list != null) {
		    			synchronized(list) {
			    			Iterator<TaskObserver> observerIterator = list.iterator();
			    			while(observerIterator.hasNext()) {
			    				TaskObserver observer = observerIterator.next();
			    				observer.onTaskStarted(task);
			    			}
		    			}
	    			}
    			}
            }

            /**
             * Same dispatch rule, forwarding onTaskProgress; DownloadManager only passes progress
             * on when the stored status allows it.
             */
            @Override
            public void onTaskProgress(Task task) {
            	boolean hasCallBack = false;
            	String taskUrl = ((DownloadTask)task).getTaskUrl();
            	
    			Set<Map.Entry<String, List<TaskObserver>>> entrySet = mDownloadTaskIdTaskMapObserver.entrySet();
    			Iterator<Map.Entry<String, List<TaskObserver>>> iterator = entrySet.iterator();	
    			
    			while(iterator.hasNext()) {
    				Map.Entry<String, List<TaskObserver>> entry = iterator.next();	
    				if(!entry.getKey().equals(taskUrl))
    					continue;     				
    				hasCallBack = true;         				
    				List<TaskObserver> list = entry.getValue();
    				
    				synchronized(list) {
	        			Iterator<TaskObserver> observerIterator = list.iterator();
	        			while(observerIterator.hasNext()) {
	        				TaskObserver observer = observerIterator.next();
	        				observer.onTaskProgress(task);
	        			}
    				}
        			break;
    			}
    			
    			if(!hasCallBack) {
	    			List<TaskObserver> list = mDownloadTaskIdTaskMapObserver.get(DEFAULT_URL);
	    			if(list != null) {
		    			synchronized(list) {
			    			Iterator<TaskObserver> observerIterator = list.iterator();
			    			while(observerIterator.hasNext()) {
			    				TaskObserver observer = observerIterator.next();
			    				observer.onTaskProgress(task);
			    			}
		    			}
	    			}
    			}
            }

            /**
             * Same dispatch rule, forwarding onTaskCompleted after DownloadManager has done its
             * completion work.
             */
            @Override
            public void onTaskCompleted(Task task) {
            	boolean hasCallBack = false;
            	String taskUrl = ((DownloadTask)task).getTaskUrl();
            	
    			Set<Map.Entry<String, List<TaskObserver>>> entrySet = mDownloadTaskIdTaskMapObserver.entrySet();
    			Iterator<Map.Entry<String, List<TaskObserver>>> iterator = entrySet.iterator();	
    			
    			while(iterator.hasNext()) {
    				Map.Entry<String, List<TaskObserver>> entry = iterator.next();	
    				if(!entry.getKey().equals(taskUrl))
    					continue;     				
    				
    				hasCallBack = true;         				
    				List<TaskObserver> list = entry.getValue();
    				
    				synchronized(list) {
	        			Iterator<TaskObserver> observerIterator = list.iterator();
	        			while(observerIterator.hasNext()) {
	        				TaskObserver observer = observerIterator.next();
	        				observer.onTaskCompleted(task);
	        			}
    				}
        			break;
    			}
    			
    			if(!hasCallBack) {
	    			List<TaskObserver> list = mDownloadTaskIdTaskMapObserver.get(DEFAULT_URL);
	    			if(list != null) {
		    			synchronized(list) {
			    			Iterator<TaskObserver> observerIterator = list.iterator();
			    			while(observerIterator.hasNext()) {
			    				TaskObserver observer = observerIterator.next();
			    				observer.onTaskCompleted(task);
			    			}
		    			}
	    			}
    			}
            }

            /**
             * Same dispatch rule, forwarding onTaskFailed; DownloadManager calls it only for tasks
             * at status 5.
             */
            @Override
            public void onTaskFailed(Task task) {
            	boolean hasCallBack = false;
            	String taskUrl = ((DownloadTask)task).getTaskUrl();
            	
    			Set<Map.Entry<String, List<TaskObserver>>> entrySet = mDownloadTaskIdTaskMapObserver.entrySet();
    			Iterator<Map.Entry<String, List<TaskObserver>>> iterator = entrySet.iterator();	
    			
    			while(iterator.hasNext()) {
    				Map.Entry<String, List<TaskObserver>> entry = iterator.next();	
    				if(!entry.getKey().equals(taskUrl))
    					continue;     				
    				
    				hasCallBack = true;         				
    				List<TaskObserver> list = entry.getValue();
    				
    				synchronized(list) {
	        			Iterator<TaskObserver> observerIterator = list.iterator();
	        			while(observerIterator.hasNext()) {
	        				TaskObserver observer = observerIterator.next();
	        				observer.onTaskFailed(task);
	        			}
    				}
        			break;
    			}
    			
    			if(!hasCallBack) {
	    			List<TaskObserver> list = mDownloadTaskIdTaskMapObserver.get(DEFAULT_URL);
	    			if(list != null) {
		    			synchronized(list) {
			    			Iterator<TaskObserver> observerIterator = list.iterator();
			    			while(observerIterator.hasNext()) {
			    				TaskObserver observer = observerIterator.next();
			    				observer.onTaskFailed(task);
			    			}
		    			}
	    			}
    			}
            }

            /**
             * Same dispatch rule, forwarding onTaskExtEvent.
             */
            @Override
            public void onTaskExtEvent(Task task) {
            	boolean hasCallBack = false;
            	String taskUrl = ((DownloadTask)task).getTaskUrl();
            	
    			Set<Map.Entry<String, List<TaskObserver>>> entrySet = mDownloadTaskIdTaskMapObserver.entrySet();
    			Iterator<Map.Entry<String, List<TaskObserver>>> iterator = entrySet.iterator();	
    			
    			while(iterator.hasNext()) {
    				Map.Entry<String, List<TaskObserver>> entry = iterator.next();	
    				if(!entry.getKey().equals(taskUrl))
    					continue;     				
    				
    				hasCallBack = true;         				
    				List<TaskObserver> list = entry.getValue();
    				
    				synchronized(list) {
	        			Iterator<TaskObserver> observerIterator = list.iterator();
	        			while(observerIterator.hasNext()) {
	        				TaskObserver observer = observerIterator.next();
	        				observer.onTaskExtEvent(task);
	        			}
    				}
        			break;
    			}
    			
    			if(!hasCallBack) {
	    			List<TaskObserver> list = mDownloadTaskIdTaskMapObserver.get(DEFAULT_URL);
	    			if(list != null) {
		    			synchronized(list) {
			    			Iterator<TaskObserver> observerIterator = list.iterator();
			    			while(observerIterator.hasNext()) {
			    				TaskObserver observer = observerIterator.next();
			    				observer.onTaskExtEvent(task);
			    			}
		    			}
	    			}
    			}
            }

        }
	}
    
    /**
     * Resumes only tasks that carry the paused-by-no-wifi mark and are visible, start-on-wifi or
     * back-auto tasks; hidden ordinary tasks stay paused.
     */
    void resumePausedTaskByNoWifi() {
    	LogUtils.d("ZHTAG", "resumePausedTaskByNoWifi 1");
        List<DownloadTask> onGoingList = DownloadproviderHelper.getNotCompletedTaskList();
        if (onGoingList != null) {
        	LogUtils.d("ZHTAG", "resumePausedTaskByNoWifi 2");
            for (Iterator<DownloadTask> iter = onGoingList.iterator(); iter.hasNext();) {
            	LogUtils.d("ZHTAG", "resumePausedTaskByNoWifi 3");
            	DownloadTask dt = iter.next();

                if (dt != null && (!dt.isHidden() || dt.isStartOnWifiTask() || dt.isBackAutoTask())) {
                	LogUtils.d("ZHTAG", "resumePausedTaskByNoWifi 4, " + dt.getFileName());
                    if (dt.getIsPausdedByNoWifi()) {
                    	LogUtils.d("ZHTAG", "resumePausedTaskByNoWifi 5, " + dt.getFileName());
                    	// The mark is cleared and saved before resumeTask, which then moves a task
                    	// at status 4, 5 or 6 back to status 0.
                    	dt.setPausedByNoWifi(false, true);
                        resumeTask(dt.getDownloadTaskId());
                    }
                }
            }
        }
    }

    /**
     * Pauses every not-completed task except those at status 5 or 6 or with flag bit 0x20, plus
     * start-on-wifi tasks that the first test left out, and reports which kind of tip to show.
     */
    public int pauseAllOngoingTask() {
        List<DownloadTask> onGoingList = new ArrayList<DownloadTask>() ;
        int rst = DownloadManager.SHOW_TIPS_TYPE_NO;
        List<DownloadTask> tempList = DownloadproviderHelper.getNotCompletedTaskList();
        
        if (tempList != null) {
            for (Iterator<DownloadTask> iter = tempList.iterator(); iter.hasNext();) {
            	DownloadTask dt = iter.next();

                // 如果是正在下载的任务则放入onGoingList中并停止
                if (dt != null && dt.getStatus() != 6 && dt.getStatus() != 5 && ((dt.getFlag() & 0x20) != 0x20)) {
                	onGoingList.add(dt);
                    if(!dt.isAppointmentTask()){
                        rst = DownloadManager.SHOW_TIPS_TYPE_COMMON;
                    }else {
                        // An appointment task gives APPOINT only when no ordinary task has been
                        // seen; for example an appointment task followed by an ordinary one ends
                        // as COMMON.
                        if (rst != DownloadManager.SHOW_TIPS_TYPE_COMMON) {
                            rst = DownloadManager.SHOW_TIPS_TYPE_APPOINT;
                        }
                    }
                }else{
                    //如果是一键下载等待wifi的任务也要放入待下载列表中
                    if(dt != null && dt.isStartOnWifiTask()){
                        // Start-on-wifi tasks are paused but do not change the result, so a list
                        // holding only such tasks still returns NO.
                        onGoingList.add(dt);
                    }
                }
            }
        }

        for (Iterator<DownloadTask> it = onGoingList.iterator(); it.hasNext();) {
        	DownloadTask dt = it.next();
			// The saved paused-by-no-wifi mark is what resumePausedTaskByNoWifi later looks for,
			// then cancelTask writes status 11.
			dt.setPausedByNoWifi(true, true);
            cancelTask(dt.getDownloadTaskId());
        }

        return rst;
    }

    /**
     * 根据安装intent中的包名获取该包的安装来源包名
     *
     * @param intent 安装请求的intent
     * @return 安装来源包名，获取不到时返回null
     */
    public static String getInstallerExtra(Intent intent) {
        PackageManager myapp = MidPageController.sContext.getPackageManager();
        String pkgName = getPkgName(intent);
        LogUtils.d("DownloadManager", "get package name from intent:" + pkgName);
        String rst = "";
        try {
            // The installer is asked for by reflection; any exception is printed and leaves the
            // result empty, which is then turned into null.
            Object installerPkg = ReflectionUtils.invokeInstance(myapp, "getInstallerPackageName", new Class[] {
                    String.class
                }
                , pkgName);
            if (installerPkg != null) {
                rst = (String) installerPkg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d("DownloadManager", "get task id from intent:" + rst);

        return (TextUtils.isEmpty(rst)) ? null : rst;
    }

    /**
     * 获取安装完成的apk包名
     *
     * @param intent 安装请求的intent
     * @return 安装完成的apk包名
     */
    public static String getPkgName(Intent intent) {
        String ret = null;
        try {
            // A null intent or data string, or one shorter than the prefix, throws inside the try
            // and gives null.
            ret = intent.getDataString().substring(PREFIX_LENGTH);
        } catch (Exception e) {}

        return ret;
    }
    /**
     * 将对应的apk类型任务标记为已安装
     *
     * @param intent 安装请求的intent
     */
    void updateInstalledTaskAndDeleteApk(Intent intent) {
        // Finds the APK task by the package name from the broadcast and saves it as installed; the
        // file is not touched here.
        String pkg = getPkgName(intent);
        if (!TextUtils.isEmpty(pkg)) {
            LogUtils.d("DownloadManager", "install start" + pkg);
            DownloadTask et = DownloadproviderHelper.getApkDownloadTask(pkg);
            if (et != null) {
                LogUtils.d("DownloadManager", "install" + pkg);
                et.setInstalled(true, true);
                // Fires an extension event on the task after the installed flag is saved.
                et.fireExtEvent();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
        	LogUtils.d("ZHTAG", "DownloadManager onReceive.");
            // Only the connectivity action is handled; work moves to a new thread so the pause and
            // resume passes do not run inside onReceive.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            	LogUtils.d("ZHTAG", "change network.");
                try {
                    new Thread() {

                        @Override
                        public void run() {
                            synchronized( mNetChangeLock ) {
								LogUtils.d("ZHTAG", "change network in thread.");
                                // Checks run in order: no network pauses, mobile data pauses,
                                // Wi-Fi resumes; a connection matching none of them changes
                                // nothing.
                                if(!Apn.isNetworkAvailable()) {
                                    int showTips = pauseAllOngoingTask();
                                    // The toast and view refresh happen only when
                                    // pauseAllOngoingTask paused at least one ordinary or
                                    // appointment task.
                                    if(showTips != SHOW_TIPS_TYPE_NO) {
                                        MttToaster.show("当前网络不可用，已经帮您暂停下载中的任务", Toast.LENGTH_SHORT);
                                        if(mDownloadView != null){
                                            mDownloadView.doUpdateDownload();
                                        }
                                    }
                                }else
                                if(Apn.is3GOr2GMode()){
                                    int showTips = pauseAllOngoingTask();
                                    if(showTips != SHOW_TIPS_TYPE_NO) {
                                        MttToaster.show("当前处于移动数据网络，已帮您暂停下载", Toast.LENGTH_SHORT);
                                        if(mDownloadView != null){
                                            mDownloadView.doUpdateDownload();
                                        }
                                    }
                                }else
                                    if(Apn.isWifiMode()){
                                        //逐个判断任务是否继续
                                        resumePausedTaskByNoWifi();
                                    }
                            }
                        }
                    }.start();
                } catch (OutOfMemoryError e) {
                	
                } catch (NoClassDefFoundError ncdfe) {
                	
                }
            }
        }
    }

	@Override
	public void onTaskCreated(Task task) {
		BusinessDownloadEventManager.getInstance().downloadEventTaskObserver().onTaskCreated(task);
	}

	@Override
	public void onTaskStarted(Task task) {
		BusinessDownloadEventManager.getInstance().downloadEventTaskObserver().onTaskStarted(task);
	}

	/**
	 * The status is read back from the database by id rather than from the event object, and only
	 * stored statuses 1 and 2 let the progress event through to observers.
	 */
	@Override
	public void onTaskProgress(Task parent) {
		int downLoadManagerTaskId = ((DownloadTask)parent).getDownloadTaskId();
		byte dtInDbStatus = DownloadproviderHelper.getDownloadTaskStatus(downLoadManagerTaskId);
		if (dtInDbStatus == 2 || dtInDbStatus == 1) {
			BusinessDownloadEventManager.getInstance().downloadEventTaskObserver().onTaskProgress(parent);
		}
	}

	/**
	 * Runs in order: statistics, optional copy into the SD-card database, a report thread, APK
	 * inspection and installer, a media-scan broadcast, and finally the business observers.
	 */
	@Override
	public void onTaskCompleted(Task parent) {
		TBSStatManager.getInstance().userBehaviorStatistics("AWTQB09");
		LogUtils.d("ZHTAG", "downloadManager, onTaskCompleted");
		final DownloadTask dt = (DownloadTask) parent;
		if (PreferenceManager.getInstance(MidPageController.sContext).isMidpageDownloadDataShareEnabled()) {
    		ContentValues values = DLConvertTools.downloadTast2ContentValues(dt);
            // The id column is removed before the row is inserted into the SD-card database.
            values.remove("id");
            QBDownloadProvider.DownloadDBHelper.getInstance().insertToSDCardDB("download", values);
    	}
		// 上传beacon
		new Thread() {
			@Override
			public void run() {
				// The report runs on its own thread with the network flag set to true, because the
				// download finished.
				uploadToBeacon(dt, dt.getErrorCode(), true, false, false);
			}
		}.start();

		if (DLFileUtils.isApkType(dt.getFileName())) {
			// Install state, icon and the APK report are worked out on a separate thread while
			// this method continues.
			getInstallStateAndLogoIcon(dt);
			ArrayList<String> statList = new ArrayList<String>();
			try {
				// apk文件，获取包名
				String localPath = dt.getFileFolderPath() + "/" + dt.getFileName();
				if (!TextUtils.isEmpty(localPath)) {
					PackageInfo info = MidPageController.sContext.getPackageManager().getPackageArchiveInfo(localPath,
							PackageManager.GET_ACTIVITIES);
					if (info != null) {
						// A missing package name or URL is replaced by a placeholder text; the
						// package name is then set on the task in memory only.
						String packName = TextUtils.isEmpty(info.packageName) ? "nullPkgName" : info.packageName;
						String url = TextUtils.isEmpty(dt.getTaskUrl()) ? "nullUrl" : dt.getTaskUrl();
						statList.add(packName);
						statList.add(url);
						dt.setPackageName(packName, false);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 如果是安卓包，则弹出安装框
		if (DLFileUtils.isApkType(dt.getFileName())) {
			TBSStatManager.getInstance().userBehaviorStatistics("AWTQB10");
			// The installer is opened on the main callback path, independent of the background
			// thread started above.
			DLFileUtils.openFile(new File(dt.getFileFolderPath() + File.separator + dt.getFileName()), MidPageController.sContext);
		}

		// 让系统知道文件已经下载完成
		Uri uri = Uri.parse("file://" + dt.getFileFolderPath() + "/" + dt.getFileName());
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		MidPageController.sContext.sendBroadcast(intent);
		
		BusinessDownloadEventManager.getInstance().downloadEventTaskObserver().onTaskCompleted(parent);
	}

	@Override
	public void onTaskFailed(Task parent) {
		// Only failures at status 5 are reported and forwarded; failures in any other state reach
		// no business observer.
		if (parent.mStatus == 5) {
			final DownloadTask dt = (DownloadTask) parent;
			// The detector thread is given a new DownloadTask built from dt rather than dt itself.
			final DownloadTask uploadDt = new DownloadTask(dt);

			startDetectThread(uploadDt);
			BusinessDownloadEventManager.getInstance().downloadEventTaskObserver().onTaskFailed(parent);
		}
	}

	// 探测网络是否可用，再上报失败的任务
	void startDetectThread(final DownloadTask dt) {
		try {
			new Thread() {
				@Override
				public void run() {
					Requester requester = RequesterFactory.getRequester(1, 0);
					// When no requester is available, the failure is not reported at all.
					if (requester != null) {
						requester.setReadTimeout(30000);
						MttRequestBase send = RequesterFactory.getMttRequestBase();
						send.setUrl("http://connectivity.example");
						send.setMethod((byte) 3);
						int stateCode = 0;
						try {
							// Any exception or error leaves the status code at 0, so the task is
							// reported with isContactNetware false; the requester is closed in
							// every case.
							stateCode = requester.execute(send).getStatusCode();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch(Error e){
                            e.printStackTrace();
                        }finally {
							if (requester != null) {
								requester.close();
							}
						}

						final boolean isContactNetware = stateCode == 200;

						uploadToBeacon(dt, dt.getErrorCode(), isContactNetware, false, false);
					}
				}
			}.start();
		} catch (OutOfMemoryError e) {
			
		}
	}

	@Override
	public void onTaskExtEvent(Task parent) {
		BusinessDownloadEventManager.getInstance().downloadEventTaskObserver().onTaskExtEvent(parent);
	}

    /**
     * Runs on a new thread: parses the downloaded archive, stores its version name, works out
     * install state, saves the app icon when one is found, and reports a checksum of the file's
     * tail.
     */
    public void getInstallStateAndLogoIcon(final DownloadTask task) {
        new Thread() {
            @Override
            public void run() {
                Bitmap logoIcon = null;
                Context context = MidPageController.sContext;
                String path = task.getFileFolderPath() + "/" + task.getFileName();
                PackageInfo info = null;

                try{
                    // Errors while parsing are printed; a null result skips the version, icon and
                    // report steps, though checkInstallState is still called and does nothing for
                    // null.
                    info = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                }catch(Error e){
                    e.printStackTrace();
                }

                if (info != null) {
                    task.setVersionName(info.versionName, false);
                }
                checkInstallState(info, context, task);
                if (info != null) {
                    try {
                        PackageManager pm = context.getPackageManager();
                        // getApplicationIcon with a package name looks up an installed app and
                        // throws when the package is not installed; that exception is caught, so
                        // no icon is saved.
                        Drawable drawable = pm.getApplicationIcon(info.packageName);
						if (drawable instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                            if (bitmap != null) {
                                logoIcon = bitmap;

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }catch(Error err){
                        err.printStackTrace();
                    }

                    if (logoIcon != null) {
                    	APKIconTaskHelper.saveAPKIcon(logoIcon, task.getFileName(), task.getFileFolderPath() );
                    }
                }
                if (info != null) {
                    LogUtils.d("DownloadBussiness", "==========上报刚下载的apk信息=============");
                    File file = new File(path);
                    if (file.exists()) {

                        int segSize = ApkPkgNameDetector.getInstance().mSegmentSize;
                        // The last segSize bytes are read; for example a 10,000-byte file with a
                        // 1,024-byte segment is read from offset 8,976.
                        byte[] segment = FileUtils.read(path, file.length() - segSize, segSize);
                        byte[] md5 = Md5Utils.getMD5(segment);

                        DistReqHeader header = new DistReqHeader();

                        String md5String = ByteUtils.byteToHexString(md5);
                        LogUtils.d("DownloadBussiness", "md5String : " + md5String);

                        ApkInfoReportReq req;

                        {
                            req = new ApkInfoReportReq();
                            req.header = header;
                            req.packageName = info.packageName;
                            req.versionCode = info.versionCode;
                            req.segmentSize = segSize;
                            req.segmentMd5 = md5String;

                            LogUtils.d("DownloadBussiness", req.toString());

                            // The report carries package name, version code, segment size and the
                            // segment's MD5 as hex, and is sent encrypted.
                            WUPRequest wupReq = new WUPRequest("appdistribution", "reportApkInfo");
                            wupReq.setEncodeName("UTF-8");
                            wupReq.put("req", req);
                            wupReq.setNeedEncrypt(true);
                            if (WUPTaskProxy.send(wupReq)) {
                                LogUtils.d("DownloadBussiness", "wup has been sent!!");
                            }
                        }
                    }

                }
            }
        }.start();

    }

	/**
	 * Marks installed only when getPackageInfo finds the package, versions match (or the archive's
	 * versionCode is 0 or less), and checkSignature does not return 0; for example archive version
	 * 120 against installed 118 gives false.
	 */
	void checkInstallState(PackageInfo info, Context context, DownloadTask task) {
        if (info != null) {
            task.setPackageName(info.packageName, false);
            int oldVersion = info.versionCode;
            boolean installed = true; // 先认为已安装
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            try {
                // A lookup exception, such as the package not being installed, sets installed to
                // false, which also guards the pi dereference below.
                pi = pm.getPackageInfo(info.packageName, 0);
            } catch (Exception e) {
                installed = false;
            }
            if (installed) {
                if (oldVersion > 0) {
                    if (oldVersion != pi.versionCode) { // 有的安装包版本号可能没有设置，versionCode<=0,也认为是已安装
                        installed = false;
                    }
                }
            }
            if (installed) {
                // 签名不相同，认为是未安装
                int result = SignatureUtil.checkSignature(info, context);
                if (result == 0) {
                    installed = false;
                }
            }
        	// Only the installed result is saved; the package name set above stays in memory.
        	task.setInstalled(installed, true);
        }
	}

	void uploadToBeacon(DownloadTask dt, int resultCode, boolean isContactNetware, boolean isCancel, boolean calculateQuota) {
		// 迅雷任务不做beacon统计
		if(dt.isXunleiTask()) return;
		// Builds a key-value report for the task and sends it as common data under
		// MTT_UPLOAD_DOWNLOAD while holding mUploadLock.
		synchronized (mUploadLock) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Status 5 maps to "0", status 3 to "1", and every other status to "2".
			if (dt.getStatus() == 5) {
				map.put("download_final_flag", "0");
			} else if (dt.getStatus() == 3) {
				map.put("download_final_flag", "1");
			} else {
				map.put("download_final_flag", "2");
			}

			map.put("download_url", dt.getTaskUrl());
			map.put("apn_type", Integer.toString(Apn.getUploadApn()));
            if (dt.isApkFile()) {
                // For an APK the package name is read from the archive on disk; the task's stored
                // name is used when the archive cannot be parsed.
                PackageInfo info = MidPageController.sContext.getPackageManager().getPackageArchiveInfo(dt.getFileFolderPath() + File.separator + dt.getFileName(),
                        PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    map.put("package_name", info.packageName);
                } else {
                    map.put("package_name", dt.getPackageName());
                }
            } else {
                map.put("package_name", dt.getPackageName());
            }
			// Uses the URL the downloader actually fetched data from when set, otherwise the task
			// URL.
			map.put("real_use_url", TextUtils.isEmpty(dt.getDownloaderDownloadDataUrl()) ? dt.getTaskUrl() : dt.getDownloaderDownloadDataUrl());
			map.put("channel_type", "" + dt.getDownloadApkType());

			map.put("file_name", dt.getFileName());
			map.put("refer", dt.getReferer());
			map.put("ext", FileUtils.getFileExt(dt.getFileName()));

            if (dt.isApkFile()) {
                PackageInfo info = MidPageController.sContext.getPackageManager().getPackageArchiveInfo(dt.getFileFolderPath() + File.separator + dt.getFileName(),
                        PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    map.put("package_name", info.packageName);
                } else {
                    map.put("package name", "");
                }
            }

			// Every key and value is logged before the report is sent.
			Set<String> keys = map.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
				LogUtils.d("ZHTAG", key + ":" + map.get(key));
			}
			TBSStatManager.getInstance().statCommonData(MTT_UPLOAD_DOWNLOAD, map);
		}
	}

	/**
	 * Callback that the public startDownload calls before opening an installed app or installing a
	 * downloaded package; the download branch does not call it.
	 */
	public interface QBDownloadStatusListenter {
		public void onDownloadFinished();
	}
	
	/**
	 * 用于中间页 更新浏览器
	 */
	public TBSBlockDialog updateQBInMidpage(Context context, String dialogTitle,
            String dialogDesc, String btnContent, Drawable icon,
            boolean showFootWarnning, boolean showCancelButton,
            String onDownLoadStatKey, String onInstalledStatKey,
            String updateButtonStatkey,
            Bundle report,
            CurrentUrlProvider provider,
            QBInstallListener installListener,
            boolean mIsEditMidpageEntryHeader,
            QBMixDownloadManager qbDownloadManager) {
		// Passes a null callbackId, so no dialog callback is registered.
		return updateQBInMidpage(context, dialogTitle, dialogDesc,
	             btnContent, icon, showFootWarnning, showCancelButton,
	             onDownLoadStatKey, onInstalledStatKey, updateButtonStatkey,
	             report, provider, installListener, mIsEditMidpageEntryHeader, null, qbDownloadManager);
	}
	
    /**
     * 用于中间页 更新浏览器
     */
    public TBSBlockDialog updateQBInMidpage(Context context, String dialogTitle,
                                       String dialogDesc, String btnContent, Drawable icon,
                                       boolean showFootWarnning, boolean showCancelButton,
                                       String onDownLoadStatKey, String onInstalledStatKey,
                                       String updateButtonStatkey,
                                       Bundle report,
                                       CurrentUrlProvider provider,
                                       QBInstallListener installListener,
                                       boolean mIsEditMidpageEntryHeader,
                                       String callbackId,
                                       QBMixDownloadManager qbDownloadManager) {
    	
    	// A null manager is replaced by a new QBMixDownloadManager, so updateQBInMidpageImp can
    	// use it without null checks.
    	if(qbDownloadManager == null ){
    		qbDownloadManager = new QBMixDownloadManager();
    	}
    	return updateQBInMidpageImp(context, dialogTitle, dialogDesc,
             btnContent, icon, showFootWarnning, showCancelButton,
             onDownLoadStatKey, onInstalledStatKey, updateButtonStatkey,
             report, provider, installListener, mIsEditMidpageEntryHeader, callbackId, qbDownloadManager);
    }
	
	/**
	 * Set from the most recent updateQBInMidpageImp call and registered when an install or
	 * download starts, so a later dialog replaces the listener of an earlier one.
	 */
	private QBInstallListener mQbInstallListener = null;
    TBSBlockDialog updateQBInMidpageImp(Context context, String dialogTitle,
                                    String dialogDesc, String btnContent, Drawable icon,
                                    boolean showFootWarnning, boolean showCancelButton,
                                    final String onDownLoadStatKey, final String onInstalledStatKey,
                                    final String updateButtonStatkey, final Bundle report,
                                    final CurrentUrlProvider provider,
                                    QBInstallListener installListener,
                                    boolean mIsEditMidpageEntryHeader,
                                    String callBackId,
                                    final QBMixDownloadManager qbDownloadManager) {
        // A null context gives null and no dialog is built.
        if (context == null)
            return null;

        final TBSBlockDialog instDlg = new TBSBlockDialog(context, TESResources.getResourceContext());
        mQbInstallListener = installListener;
        if (!TextUtils.isEmpty(callBackId)) {
            instDlg.registerCallback(callBackId);
        }

        instDlg.setReport(report);

        // The title is centred without an icon and left-aligned when a banner is shown.
        if (icon == null) {
            instDlg.setTitle(dialogTitle, Gravity.CENTER);
        } else {
            instDlg.setTitle(dialogTitle, Gravity.LEFT);
        }

        if (icon != null) {
            instDlg.setBanner(icon);
        }

        if (!TextUtils.isEmpty(dialogDesc)) {
            // The description is left-aligned only when both an icon and a title are present; an
            // empty description is not set.
            if (icon != null && !TextUtils.isEmpty(dialogTitle)) {
                instDlg.setDesc(dialogDesc, Gravity.LEFT);
            } else {
                instDlg.setDesc(dialogDesc, Gravity.CENTER);
            }
        }

        if(showCancelButton){
            instDlg.setIsShowExitBtn(showCancelButton);
        }

        // The mobile-data footer appears only when asked for, connected, and not on Wi-Fi.
        if (showFootWarnning && Apn.isNetworkConnected() && !Apn.isWifiMode()) {
            instDlg.setFooter("当前处于移动数据网络");
        }

        if (!TextUtils.isEmpty(btnContent)) {
            // The button shows an upgrading label while a non-silent download is running; an empty
            // btnContent leaves the button text unset.
            if (qbDownloadManager.isQBDownloading() && !QBFileDownloadManager.getInstance().isSilentDownloading()) {
                instDlg.setAct("升级中...");
            } else {
                instDlg.setAct(btnContent);
            }
        }
        final String statGoDownload;
        // The click and cancel statistics keys are read once from the report, with empty strings
        // when there is no report.
        if (report != null) {
            statGoDownload = report.getString("edit_click_download");
        } else {
            statGoDownload = "";
        }
        final String statCancel;
        if (report != null) {
            statCancel = report.getString("edit_cancel");
        } else {
            statCancel = "";
        }
        instDlg.setActClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogManager.logL3('m', 2000, "onclick update button");
                if (!TextUtils.isEmpty(statGoDownload)) {
                    TBSStatManager.getInstance().userBehaviorStatistics(statGoDownload);
                }
                // The button runs the same open, install or download choice that the Wi-Fi
                // auto-start below uses.
                startDownload(onDownLoadStatKey, onInstalledStatKey,
                        updateButtonStatkey, report, provider, instDlg, qbDownloadManager);
                if (report != null) {
                    String functionId = report.getString("param_key_functionid");
                    TBSStatManager.getInstance().userBehaviorStatistics("AWTQB116_" + functionId);
                }
            }
        });

        instDlg.setCloseClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                instDlg.dismiss();
                TBSStatManager.getInstance().userBehaviorStatistics(statCancel);
                if (report != null) {
                    String functionId = report.getString("param_key_functionid");
                    TBSStatManager.getInstance().userBehaviorStatistics("AWTQB117_" + functionId);
                }
            }
        });
        try {
            // A missing mid-page object throws and is ignored, leaving the dialog's default day
            // mode.
            instDlg.setIsDayMode(MidPageController.mMidPage.isDayMode());
        } catch (NullPointerException e) {
        }

   		// Records that the dialog was prepared, before deciding whether it is shown.
   		if(report != null){
   			String functionId = report.getString("param_key_functionid");
   			TBSStatManager.getInstance().userBehaviorStatistics("AWTQB135_"+functionId);
   		}

        // 需要立即开始且安装包已下载时直接安装，不再弹框
        if (mIsEditMidpageEntryHeader && qbDownloadManager.isQBDownloaded()) {
            if (report != null) {
                String functionId = report.getString("param_key_functionid");
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB119_" + functionId);
            }
            try {
                LogManager.logL3('m', 2000, "slient package exist and call install and auto");
                qbDownloadManager.registerQBInstallListener(mQbInstallListener);
                if (provider != null) {
                    qbDownloadManager.installDownloadFile(MidPageController.sContext, onDownLoadStatKey, onInstalledStatKey,
                            report);
                } else {
                    qbDownloadManager.installDownloadFile(MidPageController.sContext, onDownLoadStatKey, onInstalledStatKey,
                            report);
                }
            } catch (NullPointerException e) {
                if (e.getStackTrace() != null) {
                    LogManager.printStackTrace(e.getStackTrace().toString());
                }
            }
        } else {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one; posting runs startDownload after show() returns, and that call may
            // dismiss the dialog.
            instDlg.show();
            // wifi下需要立即开始时直接开始下载
            if (mIsEditMidpageEntryHeader && Apn.isNetworkConnected() && Apn.isWifiMode()) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        startDownload(onDownLoadStatKey, onInstalledStatKey,
                                updateButtonStatkey, report, provider, instDlg,qbDownloadManager);
                    }
                });
            }
        }

        return instDlg;
    }
    
	// 已安装则打开浏览器，已下载则安装，否则开始下载
	private void startDownload(String statKeyInstalling, String statKeyInstalled, String statKeyClick,
			Bundle report, CurrentUrlProvider provider, TBSBlockDialog instDlg, QBMixDownloadManager qbDownloadManager) {
		if (!TextUtils.isEmpty(statKeyClick)) {
			TBSStatManager.getInstance().userBehaviorStatistics(statKeyClick);
		}
		if (qbDownloadManager.isFileAppInstalled()) {
			instDlg.dismiss();
			MidPageController.getInstance().callQBActivity(MidPageController.sContext);
		} else if (qbDownloadManager.isQBDownloaded()) {
			instDlg.dismiss();
			if (report != null) {
				String functionId = report.getString("param_key_functionid");
				TBSStatManager.getInstance().userBehaviorStatistics("AWTQB119_" + functionId);
			}
			try {
				LogManager.logL3('m', 2000, "slient package exist and call install");
				qbDownloadManager.registerQBInstallListener(mQbInstallListener);
				if (provider != null) {
					qbDownloadManager.installDownloadFile(MidPageController.sContext, statKeyInstalling, statKeyInstalled, report);
				} else {
					qbDownloadManager.installDownloadFile(MidPageController.sContext, statKeyInstalling, statKeyInstalled, report);
				}
			} catch (NullPointerException e) {
				if (e.getStackTrace() != null) {
					LogManager.printStackTrace(e.getStackTrace().toString());
				}
			}
		} else {
			if (report != null) {
				String functionId = report.getString("param_key_functionid");
				TBSStatManager.getInstance().userBehaviorStatistics("AWTQB120_" + functionId);
			}
			try {
				LogManager.logL3('m', 2000, "slient package does not exist and call download");
				QBDownloadListener listener = null;
				if (report != null) {
					String statStart = report.getString("stat_downloadStart");
					String statSuccess = report.getString("stat_downloadSuccess");
					// A statistics listener is created only when a report is present; otherwise
					// the download starts with a null listener.
					listener = createDownloadListener(statStart, statSuccess);
				}
				qbDownloadManager.startDownload(MidPageController.sContext, statKeyInstalling, statKeyInstalled, "",
						listener , mQbInstallListener,report);
			} catch (NullPointerException e) {
				if (e.getStackTrace() != null) {
					LogManager.printStackTrace(e.getStackTrace().toString());
				}
			}
		}
	}
    
	// 已安装则打开浏览器，已下载则安装，否则开始下载，并通知listener
	public void startDownload(final String statKeyInstalling, final String statKeyInstalled, final String statKeyClick,
			final Bundle report, CurrentUrlProvider provider, final QBDownloadStatusListenter listener) {
		
		if (!TextUtils.isEmpty(statKeyClick)) {
			TBSStatManager.getInstance().userBehaviorStatistics(statKeyClick);
		}
		if (MidPageController.isFileAppInstalled()) {
			listener.onDownloadFinished();
			MidPageController.getInstance().callQBActivity(MidPageController.sContext);
		} else if (QBFileDownloadManager.getInstance().isQBDownloaded()) {
			listener.onDownloadFinished();
			if (report != null) {
				String functionId = report.getString("param_key_functionid");
				TBSStatManager.getInstance().userBehaviorStatistics("AWTQB119_" + functionId);
			}
			try {
				LogManager.logL3('m', 2000, "slient package exist and call install");
				// With a provider, installation runs with whatever install listener is already
				// registered; without one, a listener whose callbacks all return false is
				// registered first.
				if (provider != null) {
					QBFileDownloadManager.getInstance().installDownloadFile(MidPageController.sContext, statKeyInstalling,
							statKeyInstalled, report);
				} else {
					QBInstallListener installListener = new QBInstallListener() {

						@Override
						public boolean onUninstallFinished() {
							return false;
						}

						@Override
						public boolean onInstalling() {
							return false;
						}

						@Override
						public boolean onInstallFinished() {
							return false;
						}
					};
					QBFileDownloadManager.getInstance().registerQBInstallListener(installListener);
					QBFileDownloadManager.getInstance().installDownloadFile(MidPageController.sContext, statKeyInstalling,
							statKeyInstalled, report);
				}
			} catch (NullPointerException e) {
				if (e.getStackTrace() != null) {
					LogManager.printStackTrace(e.getStackTrace().toString());
				}
			}
		} else {
			if (report != null) {
				String functionId = report.getString("param_key_functionid");
				TBSStatManager.getInstance().userBehaviorStatistics("AWTQB120_" + functionId);
			}
			try {
				LogManager.logL3('m', 2000, "slient package does not exist and call download");
				// With a provider the download starts with no listeners; without one, a no-op
				// install listener is registered and a statistics listener is added when a report
				// is present.
				if (provider != null) {
					QBFileDownloadManager.getInstance().startDownload(MidPageController.sContext, statKeyInstalling,
							statKeyInstalled, null, null, report);
				} else {
					QBInstallListener installListener = new QBInstallListener() {

						@Override
						public boolean onUninstallFinished() {
							return false;
						}

						@Override
						public boolean onInstalling() {
							return false;
						}

						@Override
						public boolean onInstallFinished() {
							return false;
						}
					};
					QBFileDownloadManager.getInstance().registerQBInstallListener(installListener);
					QBDownloadListener listenerTemp = null;
					if (report != null) {
						String statStart = report.getString("stat_downloadStart");
						String statSuccess = report.getString("stat_downloadSuccess");
						listenerTemp = createDownloadListener(statStart, statSuccess);
					}
					QBFileDownloadManager.getInstance().startDownload(MidPageController.sContext, statKeyInstalling,
							statKeyInstalled, null, listenerTemp, report);
				}
			} catch (NullPointerException e) {
				if (e.getStackTrace() != null) {
					LogManager.printStackTrace(e.getStackTrace().toString());
				}
			}
		}

	}

	// 下载开始和成功时上报统计
    QBDownloadListener createDownloadListener(final String statStart, final String statSuccess) {
        QBDownloadListener listener = new QBDownloadListener() {

            @Override
            public void onDownloadStart(boolean silentDownload) {
                if (!TextUtils.isEmpty(statStart)) {
                    TBSStatManager.getInstance().userBehaviorStatistics(statStart);
                }
            }

            @Override
            public void onDownloadProgress(boolean silentDownload, int progress) {

            }

            @Override
            public void onDownloadPause(boolean silentDownload, int progress) {

            }

            @Override
            public void onDownloadResume(boolean silentDownload, int progress) {

            }

            @Override
            public void onDownloadSucess(boolean silentDownload, String downloadFile, Bundle report) {
                if (!TextUtils.isEmpty(statSuccess)) {
                    TBSStatManager.getInstance().userBehaviorStatistics(statSuccess);
                }
            }

            @Override
            public void onDownloadFailed(boolean silentDownload, Bundle report) {

            }

        };
        return listener;
    }
}
