/*
 * Deletes the X5 core_share directory when the core version built into the app differs from the
 * one last recorded in CoreInfoSp, then records the new version. fixX5Core drives this: it
 * compares the two versions, checks that the directory exists, and only then calls clearData and
 * updateInstalledCoreVer.
 */
package com.tencent.tmf.webview.x5.coreinfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * X5内核版本变化时,清理core_share目录中的内核数据
 */
public class CoreInfoManager {
    public static final String TAG = "CoreInfoManager";

    /**
     * 清理x5内核的缓存数据(删除core_share目录)
     */
    public static boolean clearData(Context context) {
        String shareDir = getCoreShareDirPath(context);
        File shareDirFile = new File(shareDir);
        // Removal runs as a shell rm -rf on the absolute path; the method returns true only when
        // the command's result code is 0.
        ShellUtils.CommandResult commandResult = ShellUtils.execCommand("rm -rf "+shareDirFile.getAbsolutePath(),false);
        Log.i(TAG, "commandResult: "+commandResult.result+"|"+commandResult.errorMsg+"|"+commandResult.successMsg);
        if (commandResult.result == 0) {
            return true;
        }

        return false;
    }

    /**
     * core_share目录是否存在
     */
    private static boolean coreShareDirExist(Context context) {
        String strCoreShareDir = getCoreShareDirPath(context);
        return new File(strCoreShareDir).exists();
    }

    /**
     * 检测内核版本是否有变化，若有变化且core_share目录存在，则清理该目录并记录新版本
     */
    public static void fixX5Core(Context context) {
        int curCoreVer = getCurrentCoreVer();
        int storedInstalledCoreVer = getInstalledCoreVer(context);
        // With nothing stored the recorded version reads as 0, so the first run with core_share
        // present clears it. If the directory is missing, nothing is recorded and the check
        // repeats on every call. The result of clearData is ignored, so the version is recorded
        // even when removal fails.
        if (curCoreVer > 0 && curCoreVer != storedInstalledCoreVer && coreShareDirExist(context)) {
            //内核版本有变化，core_share存在，则进行脏数据清理
            clearData(context);
            //更新最新安装版本
            updateInstalledCoreVer(context, curCoreVer);
        }
    }

    /**
     * core_share目录所在路径
     */
    private static String getCoreShareDirPath(Context context) {
        // Sibling of the files directory: if getFilesDir() is /data/data/pkg/files, this gives
        // /data/data/pkg/app_tbs/core_share.
        return context.getFilesDir().getParent() + "/app_tbs/core_share";
    }

    /**
     * 获取当前安装包中使用的内核版本
     */
    private static int getCurrentCoreVer() {
        return 3;
    }

    /**
     * 获取已记录的内核版本，未记录时返回0
     */
    private static int getInstalledCoreVer(Context context) {
        String strCoreVer = CoreInfoSp.getInstance(context).getTmfX5CoreInfo();
        if (!TextUtils.isEmpty(strCoreVer)) {
            // A stored value that is not a decimal integer makes parseInt throw
            // NumberFormatException, which is not caught here.
            return Integer.parseInt(String.valueOf(strCoreVer));
        }

        return 0;
    }

    /**
     * 更新已安装的内核版本
     */
    private static void updateInstalledCoreVer(Context context, int curCoreVer) {
        CoreInfoSp.getInstance(context).putTmfX5CoreInfo(""+curCoreVer);
    }
}
