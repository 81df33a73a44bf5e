package com.tencent.tmf.colorlog.api;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.conch.api.ConchConfig;
import com.tencent.tmf.conch.api.ConchService;
import com.tencent.tmf.shark.api.IShark;

import java.util.ArrayList;

import shark.ColorLogConchManager;
import shark.ColorLogUploader;
import shark.XlogController;

/**
 * Description: color log logger对外接口
 */

public class ColorLogger {

    private static IShark mSharkService;

    /**
     * upload() later reads the IShark stored here, so init must run before any upload.
     */
    public static void init(ColorLogConfig colorLogConfig, IShark iShark) {
        if (iShark == null) {
            throw new RuntimeException("iShark can not be null");
        }
        mSharkService = iShark;
        XlogController.init(colorLogConfig);
        ColorLogConchManager manager = ColorLogConchManager.Holder.getInstance();
        manager.colorLogConfig = colorLogConfig;
        manager.mSharkService = iShark;
        // The conch service and listener are created once only. A later init with another IShark
        // or config keeps the first service.
        if (manager.conchService == null) {
            manager.conchService = ConchService.with(
                    ConchConfig.builder(colorLogConfig.getContext()).setIShark(iShark).build());
        }
        if (manager.conchPushListener == null) {
            manager.conchPushListener = new ColorLogConchManager.ConchPushListener(manager);
        }
        // 注册 color log 相关的 conch 推送
        Log.d("ColorLogConchManager", "registerConchPush id=6380,6383");
        // Both push ids share one listener. Registration runs on every init call, including
        // repeated ones.
        manager.conchService.registerConchPush(6380, manager.conchPushListener);
        manager.conchService.registerConchPush(6383, manager.conchPushListener);
    }

    /**
     * Send a DEBUG log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void d(String tag, String msg) {
        XlogController.d(tag, msg);
    }

    /**
     * Send an INFO log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void i(String tag, String msg) {
        XlogController.i(tag, msg);
    }

    /**
     * Send a WARN log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void w(String tag, String msg) {
        XlogController.w(tag, msg);
    }

    /**
     * Send an ERROR log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void e(String tag, String msg) {
        XlogController.e(tag, msg);
    }

    /**
     * log trace
     * @param log
     */
    public static void trace(String log) {
        XlogController.trace(log);
    }

    /**
     * 刷盘
     */
    public static void flush(boolean isSync) {
        XlogController.flush(isSync);
    }

    /**
     * 获取线程调用栈
     */
    public static String getThreadStacks() {
        return XlogController.getThreadStacks();
    }

    /**
     * 上传log文件
     * @param uploadDate  上传的日志日期
     */
    public static void upload(String uploadDate, IColorLogUploadCallback callback) {
        ColorLogUploader uploader = ColorLogUploader.getInstance();
        // The field is read once so the upload uses a single service reference throughout.
        IShark sharkService = mSharkService;
        // An empty or null date fails at once with ERR_EMPTY_UPLOAD_DATE and never reaches the
        // uploader. A null callback is allowed in both branches.
        if (TextUtils.isEmpty(uploadDate)) {
            Log.d("ColorLogUploader", "uploadColorLog: empty upload log date, need not upload!");
            if (callback != null) {
                callback.onUploadResult(IColorLogUploadCallback.ERR_EMPTY_UPLOAD_DATE);
            }
        } else {
            // The uploader takes a list, so the single date is wrapped in one.
            ArrayList<String> uploadDates = new ArrayList<>();
            uploadDates.add(uploadDate);
            uploader.upload(sharkService, uploadDates, false, "", callback);
        }
    }

    /**
     * 手动打开xlog日志
     */
    public static boolean openLog() {
        return XlogController.manualOpenXLog();
    }

    /**
     * 手动关闭xlog日志
     */
    public static boolean closeLog() {
        return XlogController.closeXLog();
    }

    /**
     * 销毁日志
     */
    public static void destroy() {
        XlogController.destroy();
    }
}
