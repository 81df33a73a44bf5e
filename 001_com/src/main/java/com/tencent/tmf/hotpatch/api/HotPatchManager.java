/*
 * Runs hot-patch work on one background handler thread: downloading a patch, merging it through
 * Tinker, deleting a downloaded file, and cleaning all patches and then restarting. The public
 * start methods only build a HotPatchInfo and post a message. The handler sends each message type
 * to a private worker. Download completion is posted back onto the same thread, so file checks and
 * listener callbacks run there in order. Download, merge and delete of one (base ID, patch number)
 * pair meet on the same file, HOT_PATCH_DATA_FOLDER plus getPatchName. Downloads and merges go
 * ahead only when the base ID equals the Tinker ID read from the manifest.
 */
package com.tencent.tmf.hotpatch.api;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.tencent.tmf.hotpatch.impl.data.HotPatchInfo;
import com.tencent.tmf.hotpatch.impl.service.DownloadManager2;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.tencent.tmf.utils.ContextHolder;

/**
 * Tinker的管理中心，负责管理补丁的下载、更新、删除的时机等等
 */
public class HotPatchManager {
    /**
     * 补丁管理器是否使用本地文件测试
     */
    public static final boolean USE_LOCAL_TEST_PATCH = false;
    /**
     * 开始下载补丁
     */
    private static final int MSG_START_DOWNLOAD = 1;
    /**
     * 开始合并补丁
     */
    private static final int MSG_UPGRADE_PATCH = 2;
    /**
     * 开始合并本地补丁
     */
    private static final int MSG_LOCAL_UPGRADE = 3;
    /**
     * 删除补丁包
     */
    private static final int MSG_DELETE_PATCH = 4;
    /**
     * 清除补丁
     */
    private static final int MSG_CLEAN_PATCHES = 5;
    private static final String TAG = "TmfHotPatch";
    private static final String HOT_PATCH_PRE_NAME = "HotPatch_";
    /**
     * Static, but assigned in the private constructor, so it holds <filesDir>/Patch only after
     * getInstance has built the instance; before that it is null.
     */
    private static String HOT_PATCH_DATA_FOLDER;
    private HotpatchListener mHotpatchListener;
    private Handler mHandler;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile HotPatchManager mInstance = null;
    /**
     * Filled lazily by getTinkerID; it stays null until the manifest lookup returns non-null, so
     * the lookup is repeated on each call until then.
     */
    private String mTinkerID;


    /**
     * ContextHolder.sContext must already be set before the first call, because the constructor
     * reads the files directory from it.
     */
    public static HotPatchManager getInstance() {
        if (mInstance == null) {
            synchronized (HotPatchManager.class) {
                if (mInstance == null) {
                    mInstance = new HotPatchManager();
                }
            }
        }
        return mInstance;
    }

    private HotPatchManager() {
        // 获取补丁下载的文件夹，设置成应用私有目录
        HOT_PATCH_DATA_FOLDER = ContextHolder.sContext.getFilesDir().getAbsolutePath()
                + File.separator + "Patch";

        // A single thread serializes every message, so a download, merge and delete of the same
        // file never run at the same time; the thread is started here and never quit.
        HandlerThread thread = new HandlerThread("tmf_tinker_manager_handler_thread");
        thread.start();
        mHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                HotPatchInfo hotPatchInfo = null;
                switch (msg.what) {
                    // The cast sits in a try block so a message whose obj is not a HotPatchInfo is
                    // logged and dropped; arg1 carries the auto-merge flag as 1 or 0.
                    case MSG_START_DOWNLOAD:
                        try {
                            hotPatchInfo = (HotPatchInfo) msg.obj;
                        } catch (Exception e) {
                            TinkerLog.e(TAG, "【补丁下载】，handler transfer exception when download !");
                            break;
                        }
                        downloadAndUpgradePatch(hotPatchInfo, msg.arg1 > 0);
                        break;
                    case MSG_UPGRADE_PATCH:
                        try {
                            hotPatchInfo = (HotPatchInfo) msg.obj;
                        } catch (Exception e) {
                            TinkerLog.e(TAG, "【补丁合并】，handler transfer exception when upgrade!");
                            break;
                        }
                        // The ID check comes before the path is built, so a patch for another base
                        // build is never merged.
                        if (!TextUtils.equals(getTinkerID(), hotPatchInfo.mPatchBaseID)) {
                            TinkerLog.e(TAG, "【补丁合并】，tinkerID不一致，合并失败！");
                            break;
                        }
                        // Merges a file fetched by an earlier download; the path is rebuilt from
                        // ID and number, so it matches where that download wrote.
                        doUpgradePatch(hotPatchInfo, HOT_PATCH_DATA_FOLDER + File.separator + getPatchName(hotPatchInfo));
                        break;
                    case MSG_LOCAL_UPGRADE:
                        upgradeLocalPatch();
                        break;
                    case MSG_DELETE_PATCH:
                        try {
                            hotPatchInfo = (HotPatchInfo) msg.obj;
                        } catch (Exception e) {
                            TinkerLog.e(TAG, "【补丁包删除】，handler transfer exception when delete !");
                            hotPatchInfo = null;
                        }
                        deleteDownloadPatch(hotPatchInfo);
                        break;
                    case MSG_CLEAN_PATCHES:
                        // Drops clean requests queued behind this one, so several quick calls to
                        // startCleanPatches clean and restart only once.
                        mHandler.removeMessages(MSG_CLEAN_PATCHES);
                        try {
                            TinkerApplicationHelper.cleanPatch(BaseHotpatchApplication.getTinkerApplication());
                        } catch (Exception e) {
                            TinkerLog.e(TAG, "【补丁清除】，发生异常：" + e.getMessage());
                            e.printStackTrace();
                            // Returns without scheduling a restart when cleaning fails, so the
                            // process keeps running on its current code.
                            return;
                        }
                        TinkerLog.i(TAG, "【补丁清除】，清除成功");
                        // The restart is posted 5000 ms later on this same thread; other queued
                        // messages are still handled during that delay.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TinkerLog.i(TAG, "【补丁清除】，开始重启");
                                restartProcess();
                            }
                        }, 5000);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void startDownloadPatch(String tinkerId, int patchNum, String patchUrl, String patchMD5, int patchSize, boolean isAutoMerge) {
        HotPatchInfo hotPatchInfo = new HotPatchInfo(tinkerId, patchNum, patchUrl, patchMD5, patchSize);
        // The boolean travels in arg1 (1 for true, 0 for false) because Message has no boolean
        // field.
        mHandler.obtainMessage(MSG_START_DOWNLOAD, isAutoMerge ? 1 : 0, 0, hotPatchInfo).sendToTarget();
    }

    /**
     * Starts no download; the merge needs a file already written to the patch folder by an earlier
     * startDownloadPatch with the same ID and number.
     */
    public void startUpgradePatch(String tinkerId, int patchNum) {
        HotPatchInfo hotPatchInfo = new HotPatchInfo();
        hotPatchInfo.mPatchBaseID = tinkerId;
        hotPatchInfo.mPatchVer = patchNum;
        mHandler.obtainMessage(MSG_UPGRADE_PATCH, hotPatchInfo).sendToTarget();
    }

    public void startUpgradeLocalPatch() {
        mHandler.obtainMessage(MSG_LOCAL_UPGRADE).sendToTarget();
    }

    public void startDeleteDownloadedPatch(String tinkerId, int patchNum) {
        HotPatchInfo hotPatchInfo = new HotPatchInfo();
        hotPatchInfo.mPatchBaseID = tinkerId;
        hotPatchInfo.mPatchVer = patchNum;
        mHandler.obtainMessage(MSG_DELETE_PATCH, hotPatchInfo).sendToTarget();
    }

    public void startCleanPatches() {
        mHandler.obtainMessage(MSG_CLEAN_PATCHES).sendToTarget();
    }

    private void downloadAndUpgradePatch(final HotPatchInfo hotPatchInfo, final boolean isAutoMerge) {
        // Removes download requests queued after this one, so when several are posted quickly only
        // the earliest queued one is downloaded.
        mHandler.removeMessages(MSG_START_DOWNLOAD);

        if (hotPatchInfo == null) {
            TinkerLog.e(TAG, "【补丁下载】，downloadAndInstallPatch, patchInfo is null !");
            return;
        }

        if (!TextUtils.equals(getTinkerID(), hotPatchInfo.mPatchBaseID)) {
            TinkerLog.e(TAG, "【补丁下载】，待下载的补丁包和当前tinkerID不符！");
            return;
        }
        TinkerLog.i(TAG, "【补丁下载】，downloadAndInstallPatch, patchInfo:" + hotPatchInfo);

        final String patchName = getPatchName(hotPatchInfo);
        if (TextUtils.isEmpty(patchName)) {
            TinkerLog.e(TAG, "【补丁下载】，下载失败，下载前生成文件名失败！");
            return;
        }

        final String patchFileDownloadPath = HOT_PATCH_DATA_FOLDER + File.separator + patchName;
        TinkerLog.i(TAG, "【补丁下载】，开始下载补丁: " + patchFileDownloadPath + ", MD5: " + hotPatchInfo.mPatchFileMD5);
        // onFinish posts back to mHandler, so the file checks and listener calls run on the
        // manager thread whatever thread DownloadManager2 calls back on.
        DownloadManager2.getInstance().enqueueGetFile(HOT_PATCH_DATA_FOLDER, patchName, hotPatchInfo.mPatchUrl, hotPatchInfo.mPatchFileMD5, false,
                new DownloadManager2.DownloadCallback2() {
                    @Override
                    public void onFinish(final int rawRetCode) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TinkerLog.i(TAG, "【补丁下载】，下载完成回调，rawRetCode：" + rawRetCode);
                                int statusCode = rawRetCode;
                                // A non-zero code from the downloader is passed to the listener
                                // unchanged and no size check is done.
                                if (rawRetCode != 0) {
                                    TinkerLog.e(TAG, "【补丁下载】，下载失败！");
                                    if (mHotpatchListener != null) {
                                        mHotpatchListener.onDownloadCallback(hotPatchInfo, statusCode);
                                    }
                                    return;
                                } else {
                                    // Checks the file after a reported success: missing gives
                                    // -7000, and a size differing from mPatchFileSize gives -7006,
                                    // for example 1000 bytes on disk against an expected 1024.
                                    File hotPatchFile = new File(patchFileDownloadPath);
                                    // 检测补丁下载结果
                                    if (!hotPatchFile.exists()) {
                                        TinkerLog.e(TAG, "【补丁下载】，下载完成但文件为空！");
                                        statusCode = -7000;
                                    } else if (hotPatchFile.length() != hotPatchInfo.mPatchFileSize) {
                                        TinkerLog.e(TAG, "【补丁下载】，下载完成但文件长度不符！");
                                        statusCode = -7006;
                                    }
                                }

                                if (statusCode != 0) {
                                    TinkerLog.e(TAG, "【补丁下载】，校验包大小失败：" + statusCode);
                                    if (mHotpatchListener != null) {
                                        mHotpatchListener.onDownloadCallback(hotPatchInfo, statusCode);
                                    }
                                    return;
                                }
                                // Success is reported with 0 before any merge; the merge result
                                // comes separately through onMergeCallback.
                                if (mHotpatchListener != null) {
                                    mHotpatchListener.onDownloadCallback(hotPatchInfo, statusCode);
                                }
                                TinkerLog.i(TAG, "【补丁下载】，下载成功，是否顺便合并：" + isAutoMerge);
                                if (isAutoMerge) {
                                    doUpgradePatch(hotPatchInfo, patchFileDownloadPath);
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * 合并sdcard中的本地补丁（当前仅输出日志）
     */
    private void upgradeLocalPatch() {
        // Drops local-upgrade requests queued behind this one, so repeated calls log once.
        mHandler.removeMessages(MSG_LOCAL_UPGRADE);
        TinkerLog.i(TAG, "【补丁合并】，合并sdcard中的本地补丁");
    }

    /**
     * 检查 AndroidManifest.xml 和 anim 文件是否有变化
     *
     * @return 0 表示无变化，否则为 StepMergeResult 中对应的原因
     */
    private int fastCheckUnsupportedChange(final File patchFile) {
        // A missing or empty file returns 0, meaning no blocking change, so this check never
        // rejects it; doUpgradePatch has already rejected a missing file.
        if (null == patchFile || !patchFile.isFile() || patchFile.length() == 0) {
            return 0;
        }
        int ret = 0;
        ZipFile zf = null;
        try {
            zf = new ZipFile(patchFile);

            // 检查component的meta变化
            if (Build.VERSION.SDK_INT < 21) {
                ZipEntry componentMetaEntry = zf.getEntry("assets/inc_component_meta.txt");
                if (componentMetaEntry != null && componentMetaEntry.getSize() > 0) {
                    TinkerLog.e(TAG, "component meta entry found, manifest.xml is changed");
                    ret = StepMergeResult.AbortForManifestChange;
                    return ret;
                }
            }

            // 检查anim的变化
            Enumeration<? extends ZipEntry> entries = zf.entries();
            ZipEntry zipEntry = null;
            while (entries.hasMoreElements()) {
                zipEntry = entries.nextElement();
                String entryName = zipEntry.getName();
                // Entry names containing "../" are skipped entirely and never flagged.
                if (!entryName.contains("../")) {
                    // A match anywhere in the name counts, so "res/anim/fade.xml" or any name
                    // containing "r/a/" returns 22.
                    if (entryName.contains("r/a/") || entryName.contains("res/anim/")) {
                        TinkerLog.e(TAG, "" + entryName + " found, animation is changed");
                        ret = StepMergeResult.AbortForAnimChange;
                        return ret;
                    }
                }
            }
        } catch (IOException e) {
            TinkerLog.e(TAG, "fastCheckUnsupportedChange exception:" + e.getMessage());
        } finally {
            // In finally, so the zip is also closed on the early returns above.
            SharePatchFileUtil.closeZip(zf);
        }
        return ret;
    }

    /**
     * 在本地 Sp 中打开 Tinker 的补丁开关
     */
    private void setHotPatchEnableByBusiness(Context context) {
        // commit() writes synchronously, so the re-read in doUpgradePatch right after this call
        // sees the new value.
        SharedPreferences preferences = context.getSharedPreferences("tinker_share_config",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        preferences.edit().putBoolean("tinker_enable_1.9.14", true).commit();
    }

    /**
     * 执行补丁合并的动作
     */
    private void doUpgradePatch(final HotPatchInfo patchInfo, final String patchPath) {
        // Removes queued explicit upgrade requests, including when reached through an auto-merge
        // after download.
        mHandler.removeMessages(MSG_UPGRADE_PATCH);

        if (TextUtils.isEmpty(patchPath)) {
            TinkerLog.e(TAG, "【补丁合并】，合并失败，补丁路径为空！");
            if (mHotpatchListener != null) {
                // Merge status codes reported to the listener: -2 for an empty path, -3 for a
                // missing file, 21 or 22 for blocked changes, otherwise Tinker's return code.
                mHotpatchListener.onMergeCallback(patchInfo, -2);
            }
            return;
        }

        final File patch = new File(patchPath);
        try {
            if (!patch.exists()) {
                TinkerLog.e(TAG, "【补丁合并】，合并失败，补丁不存在！");
                if (mHotpatchListener != null) {
                    mHotpatchListener.onMergeCallback(patchInfo, -3);
                }
                return;
            }
        } catch (Exception e) {
            TinkerLog.e(TAG, "【补丁合并】，检测补丁是否存在时发生异常！");
        }

        // Manifest or anim changes stop the merge before Tinker is called, and the code 21 or 22
        // goes to the listener.
        int checkResult = fastCheckUnsupportedChange(patch);
        if (checkResult != 0) {
            TinkerLog.e(TAG, "【补丁合并】，补丁包含了manifest.xml/anim(" + checkResult + ")的改动，丢弃");
            if (mHotpatchListener != null) {
                mHotpatchListener.onMergeCallback(patchInfo, checkResult);
            }
            return;
        }

        // 若补丁总开关没打开，先尝试打开一次
        boolean isTinkerOpen = ShareTinkerInternals.isTinkerEnableWithSharedPreferences(ContextHolder.sContext);
        // When the switch is off the listener first gets 0, and the merge below still runs whether
        // or not re-enabling worked, so it may receive two merge callbacks.
        if (!isTinkerOpen) {
            setHotPatchEnableByBusiness(ContextHolder.sContext);
            isTinkerOpen = ShareTinkerInternals.isTinkerEnableWithSharedPreferences(ContextHolder.sContext);
            if (mHotpatchListener != null) {
                mHotpatchListener.onMergeCallback(patchInfo, 0);
            }
            TinkerLog.e(TAG, "【补丁合并】，补丁功能关闭，重新打开" + (isTinkerOpen ? "成功" : "失败"));
        }
        TinkerLog.i(TAG, "【补丁合并】，准备合并补丁，补丁功能" + (isTinkerOpen ? "已打开" : "已被关闭"));

        // 调用 onPatchReceived() 合并补丁
        int ret = Tinker.with(ContextHolder.sContext).getPatchListener().onPatchReceived(patchPath);
        if (mHotpatchListener != null) {
            mHotpatchListener.onMergeCallback(patchInfo, ret);
        }
        TinkerLog.i(TAG, "【补丁合并】，合并补丁，合并任务启动" + (ret == 0 ? "成功" : "失败") + ", returnCode=" + ret);
    }

    private void deleteDownloadPatch(HotPatchInfo hotPatchInfo) {
        TinkerLog.i(TAG, "【补丁包删除】，deleteDownloadPatch，info：" + hotPatchInfo.toString());
        mHandler.removeMessages(MSG_DELETE_PATCH);
        String patchName = getPatchName(hotPatchInfo);
        // Builds the same path as the download, so it removes exactly the file for this ID and
        // number.
        String deletePath = HOT_PATCH_DATA_FOLDER + File.separator + patchName;
        File patch = new File(deletePath);
        if (patch.exists()) {
            try {
                // The boolean result of delete is ignored; a failed delete is not logged.
                patch.delete();
            } catch (Exception e) {
                TinkerLog.e(TAG, "【补丁包删除】，删除异常异常！");
            }
        }
    }

    private String getPatchName(HotPatchInfo hotPatchInfo) {

        if (hotPatchInfo == null) {
            return "";
        }
        // Drops the last two characters of the base ID and appends the number padded to two
        // digits: ID "ABC123" with version 5 gives "HotPatch_ABC105.jar". An ID shorter than two
        // characters makes substring throw.
        return HOT_PATCH_PRE_NAME + hotPatchInfo.mPatchBaseID.substring(0, hotPatchInfo.mPatchBaseID.length() - 2)
                + String.format("%02d", hotPatchInfo.mPatchVer) + ".jar";
    }

    /**
     * 杀掉进程，并通过 AlarmManager 重新启动应用
     */
    public void restartProcess() {
        try {
            // Other app processes are killed first, then a launch-intent alarm is set 100 ms
            // ahead, and only after that is this process killed, so the alarm exists before the
            // process dies. Any Throwable is logged and the process keeps running.
            ShareTinkerInternals.killAllOtherProcess(ContextHolder.sContext);

            Intent startIntent = ContextHolder.sContext.getPackageManager().getLaunchIntentForPackage(ContextHolder.sContext.getPackageName());
            PendingIntent restartIntent = PendingIntent.getActivity(ContextHolder.sContext, 0, startIntent, 0);
            AlarmManager mgr = (AlarmManager) ContextHolder.sContext.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent); // 100毫秒后重启应用
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Throwable e) {
            TinkerLog.e(TAG, "【补丁清除】，重启发生异常：" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Codes returned by fastCheckUnsupportedChange and passed on to onMergeCallback, set apart
     * from 0, which means no change.
     */
    interface StepMergeResult {
        /**
         * 补丁包合并过程中 AndroidMinifest.xml 发生了变化
         */
        int AbortForManifestChange = 21;
        /**
         * 补丁包合并过程中 res/anim 发生了变化
         */
        int AbortForAnimChange = 22;
    }

    /**
     * 获取当前的TinkerID
     */
    private String getTinkerID() {
        // An empty or null cache triggers a manifest read; a null result leaves the cache unset,
        // and null is then returned, which fails every ID comparison.
        if (TextUtils.isEmpty(mTinkerID)) {
            String currentID = ShareTinkerInternals.getManifestTinkerID(ContextHolder.sContext);
            TinkerLog.e(TAG, "TinkerID未初始化化，获取：" + currentID);
            if (currentID != null) {
                mTinkerID = currentID;
            }
        }
        TinkerLog.i(TAG, "当前TinkerID为：" + mTinkerID);
        return mTinkerID;
    }


    /**
     * Records a patch's state; a disabled patch's downloaded file is deleted so it is not merged.
     */
    public void setPatchState(String tinkerId, int patchNum, HotPatchInfo.STATE state) {
        // The key joins ID and number, for example "abc" and 3 give "abc_3", and the value is the
        // enum name; apply() writes asynchronously.
        ContextHolder.sContext.getSharedPreferences("tmf_hotpatch_state", Context.MODE_PRIVATE).edit()
                .putString(tinkerId + "_" + patchNum, state.name()).apply();
        if (state == HotPatchInfo.STATE.STATE_DISABLED) {
            // The delete is only posted here and runs later on the manager thread.
            startDeleteDownloadedPatch(tinkerId, patchNum);
        }
    }

    /** Forgets a patch: its recorded state and its downloaded file. */
    public void deletePatchInfo(int patchType, String tinkerId, int patchName, int patchNum) {
        // Removes the key in the same "ID_number" form that setPatchState writes, then posts
        // deletion of the downloaded file.
        ContextHolder.sContext.getSharedPreferences("tmf_hotpatch_state", Context.MODE_PRIVATE).edit()
                .remove(tinkerId + "_" + patchNum).apply();
        startDeleteDownloadedPatch(tinkerId, patchNum);
    }

    /**
     * Read on the manager thread at each callback; while it is null, results are only logged.
     */
    public void setHotPatchListener(HotpatchListener listener) {
        mHotpatchListener = listener;
    }

    /**
     * Download status is 0 on success, the downloader's raw code, -7000 or -7006; merge status
     * uses the codes listed at doUpgradePatch.
     */
    public interface HotpatchListener {
        void onDownloadCallback(HotPatchInfo hotPatchInfo, int statusCode);

        void onMergeCallback(HotPatchInfo hotPatchInfo, int statusCode);
    }
}
