/*
 * Fetches a file into a directory on a background handler thread, and skips the transfer when a
 * file already at the target path is accepted, either because no MD5 is given or because its
 * digest matches. getFile only queues a runnable. The runnable checks the existing file,
 * configures the shared HttpDownloader, runs download2, and reports the code to the FinishListener
 * on that background thread. All requests share one HttpDownloader whose fields are overwritten
 * per request. They stay consistent because runnables posted to one Handler run one at a time on
 * its looper.
 */
package shark;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.tinyapp.api.OfflineManager;

import java.io.File;

public class OfflineDownloader implements Downloader {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile OfflineDownloader instance;
    HttpDownloader fileDownloader;
    /**
     * Bound to the looper of a named handler thread, so posted runnables run there in order, never
     * concurrently.
     */
    private Handler handler;

    public OfflineDownloader() {
        fileDownloader = new HttpDownloader(OfflineManager.sAppContext);
        handler = new Handler(TaskDispatcher.getHandlerThread("Download_HandlerThread").getLooper());
    }

    public static OfflineDownloader getInstance() {

        if (instance == null) {
            synchronized (OfflineDownloader.class) {
                if (instance == null) {
                    instance = new OfflineDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once. The listener later gets 0 when an existing file is accepted, -1 when
     * anything throws, and otherwise the code returned by download2.
     */
    public final void getFile(final String dirPath,
                              final String fileName,
                              final String url,
                              final String md5,
                              final boolean allowResume,
                              final FinishListener listener) {

        Runnable runnable = new Runnable() {
            @Override
            public final void run() {

                try {
                    File initFile = new File(dirPath + File.separator + fileName);
                    Log.d("FileDownloader", "[ta_debug_verify]doGetFile, file: " + initFile);
                    boolean exit = false;
                    // Only a regular file counts; a directory at that path falls through to a
                    // download.
                    if (initFile.isFile()) {
                        if (!TextUtils.isEmpty(md5)) {
                            String md5Initfile = FileUtils3.md5(initFile.getAbsolutePath());
                            if (!md5.equalsIgnoreCase(md5Initfile)) {
                                // A file with the wrong digest is removed so the download does not
                                // start from stale content.
                                initFile.delete();
                                Log.w("FileDownloader", "[ta_debug_verify]doGetFile, 已存在但md5不匹配，删除旧文件， " + md5Initfile + " -> " + md5 + " " + initFile);
                            } else {
                                exit = true;
                                Log.d("FileDownloader", "[ta_debug_verify]doGetFile, 已存在且md5匹配，无需下载, " + initFile);
                            }
                        } else {
                            exit = true;
                            Log.d("FileDownloader", "[ta_debug_verify]doGetFile, 已存在且不用校验md5，无需下载, " + initFile);
                        }
                        // This early exit reports success without touching the shared downloader's
                        // state.
                        if (exit) {
                            if (null != listener) {
                                listener.onFinish(url, 0);
                            }
                            return;
                        }
                    }
                    // Per-request settings go into the shared downloader, which is safe only
                    // because this runnable never overlaps another one on the handler thread.
                    fileDownloader.saveDir = dirPath;
                    // The name comes from fileName, then from md5; if both are empty, the fileName
                    // left by the previous request stays in place.
                    if (!TextUtils.isEmpty(fileName)) {
                        fileDownloader.fileName = fileName;
                    } else {
                        if (!TextUtils.isEmpty(md5)) {
                            fileDownloader.fileName = md5;
                        }
                    }
                    Md5Matcher md5Matcher = null;
                    // Without an md5 no verifier is built, and download2 receives null for it.
                    if (!TextUtils.isEmpty(md5)) {
                        md5Matcher = new Md5Matcher(OfflineDownloader.this, md5);
                    }
                    HttpDownloader fileDownloader = OfflineDownloader.this.fileDownloader;
                    // Progress counters and the cancel flag are reset so values from the previous
                    // request do not carry into this one.
                    fileDownloader.completedSize = 0L;
                    fileDownloader.totalSize = 0L;
                    fileDownloader.cancelled = false;
                    int onFinisherr = fileDownloader.download2(md5, url, allowResume, md5Matcher, 0);
                    Log.d("FileDownloader", "[ta_debug_verify]doGetFile, err: " + onFinisherr);
                    if (null != listener) {
                        listener.onFinish(url, onFinisherr);
                    }
                } catch (Throwable e) {
                    Log.w("FileDownloader", "[ta_debug_w][ta_debug_verify]doGetFile, exception: " + e.getMessage());
                    if (null != listener) {
                        listener.onFinish(url, -1);
                    }
                    return;
                }
            }
        };
        handler.post(runnable);
    }
}
