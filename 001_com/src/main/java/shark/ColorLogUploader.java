/*
 * Uploads chosen days of the colour log. It checks that logging is set up and, when asked, that
 * the device is on Wi-Fi, then flushes the log, collects the day files that exist and zips them
 * into one file in the cache. It then queues an upload request on a dispatcher that is created
 * once. Failure codes reach the caller's callback straight from upload; the transfer's own success
 * or failure arrives later through the request's callback. The lazily built dispatcher is the only
 * state the calls share.
 */
package shark;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.android.upload.api.UploadCallback;
import com.tencent.tmf.colorlog.api.ColorLogConfig;
import com.tencent.tmf.colorlog.api.IColorLogUploadCallback;
import com.tencent.tmf.shark.api.IShark;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Uploads the colour log files of the given days: they are zipped into one file that goes to the
 * gateway through the framework's fragment upload (commands 1104-1106).
 */
public final class ColorLogUploader {
    /**
     * The single shared uploader; getInstance always returns it.
     */
    private static final ColorLogUploader INSTANCE = new ColorLogUploader();
    /**
     * Null until the first upload that gets past the checks, then reused by every later upload.
     */
    private UploadDispatcher dispatcher;

    public static ColorLogUploader getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two first uploads racing here still build one dispatcher. It holds the
     * application context, so the caller's context is not kept alive.
     */
    private synchronized UploadDispatcher dispatcher(Context context) {
        if (dispatcher == null) {
            dispatcher = new UploadDispatcher(context.getApplicationContext());
        }
        return dispatcher;
    }

    /**
     * @param dates    days as yyyyMMdd
     * @param onlyWifi upload only on Wi-Fi (otherwise it fails)
     * @param taskId   the cloud command's task ("" for an upload by hand)
     */
    public void upload(IShark shark, ArrayList<String> dates, boolean onlyWifi, String taskId,
                       final IColorLogUploadCallback callback) {
        ColorLogConfig config = XlogController.controller.config;
        // A null shark or config ends the call with ERR_UPLOAD_FAILED before any file is touched.
        if (shark == null || config == null) {
            Log.e("ColorLogUploader", "upload: color log not initialised");
            result(callback, IColorLogUploadCallback.ERR_UPLOAD_FAILED);
            return;
        }
        Context context = config.getContext();
        // With onlyWifi set, any network type other than 2 fails the upload at once instead of
        // waiting for a better network.
        if (onlyWifi && NetworkUtils3.getNetworkType(context) != 2) {
            Log.i("ColorLogUploader", "upload: Wi-Fi only and not on Wi-Fi");
            result(callback, IColorLogUploadCallback.ERR_UPLOAD_FAILED);
            return;
        }
        XlogController.flush(true);
        List<File> files = new ArrayList<File>();
        // Days with no file are skipped; ERR_MATCH_NO_FILE comes only when none exists. A date
        // listed twice adds the same file twice, and the zip step then fails on the duplicate
        // entry name, giving ERR_UPLOAD_FAILED.
        for (String date : dates) {
            File file = ColorLog.logFile(config, date);
            if (file.isFile()) {
                files.add(file);
            }
        }
        if (files.isEmpty()) {
            Log.i("ColorLogUploader", "upload: no log file of " + dates);
            result(callback, IColorLogUploadCallback.ERR_MATCH_NO_FILE);
            return;
        }
        // For prefix P, dates D1 and D2 and task T the name is P_D1_D2_T.zip; an empty or null
        // task drops the _T part. The same arguments reuse the same cache file.
        File zip = new File(context.getCacheDir(), config.getLogNamePrefix() + "_" + TextUtils.join("_", dates)
            + (TextUtils.isEmpty(taskId) ? "" : "_" + taskId) + ".zip");
        try {
            zip(files, zip);
        } catch (Exception e) {
            Log.e("ColorLogUploader", "upload: zip failed", e);
            result(callback, IColorLogUploadCallback.ERR_UPLOAD_FAILED);
            return;
        }
        UploadRequest request = new UploadRequest(dispatcher(context), zip.getAbsolutePath());
        request.shark = shark;
        request.filePath = zip.getAbsolutePath();
        request.mTargetFile = zip;
        request.fileName = zip.getName();
        request.params.put("type", "colorlog");
        request.params.put("dates", TextUtils.join(",", dates));
        // A null task id is sent as an empty string, so the parameter is always present.
        request.params.put("taskId", taskId == null ? "" : taskId);
        request.callback = new UploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String requestUrl, byte[] bytes) {
                Log.i("ColorLogUploader", "upload: done " + requestUrl);
                result(callback, IColorLogUploadCallback.ERR_NONE);
            }

            @Override
            public void onFailure(int retCode) {
                Log.i("ColorLogUploader", "upload: failed " + retCode);
                result(callback, IColorLogUploadCallback.ERR_UPLOAD_FAILED);
            }
        };
        // Queues the request as message 1 on the dispatcher's handler and returns; the result
        // comes later through the callback above.
        request.mDispatcher.handler.obtainMessage(1, request).sendToTarget();
    }

    /**
     * Writes each file as one entry under its bare name, copying 8192 bytes at a time. Both
     * streams are closed in finally blocks even when a read or write throws. FileOutputStream
     * truncates any existing file of that name.
     */
    private static void zip(List<File> files, File zip) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            byte[] buf = new byte[8192];
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }

    /**
     * A null callback simply drops the result code.
     */
    private static void result(IColorLogUploadCallback callback, int code) {
        if (callback != null) {
            callback.onUploadResult(code);
        }
    }
}
