/*
 * Fetches a file into a directory on a dedicated handler thread. It reuses a copy already present
 * there when no md5 is given or the copy's md5 matches; otherwise it configures one shared
 * HttpDownloader and runs download2. getFile only posts the work, so results arrive later through
 * DownloadCallback2.onFinish on that thread. The callback receives 0 for a reused file, the
 * downloader's code after a download, and -1 for any thrown error.
 */
package shark;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.weboffline.api.OfflineManager;

import java.io.File;

public class FileDownloader3 implements DownloadCallbacks
{
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed object to other threads.
     */
    private static volatile FileDownloader3 instance;

    /**
     * One downloader is shared by every getFile call on this instance. All work runs on one
     * Looper, so posted tasks run one at a time and never change its fields while another download
     * is using them.
     */
    HttpDownloader task;
    private Handler handler;

    public static FileDownloader3 getInstance() {
        if (instance == null) {
            synchronized (FileDownloader3.class) {
                if (instance == null) {
                    instance = new FileDownloader3();
                }
            }
        }
        return instance;
    }

    public FileDownloader3(){
        task = new HttpDownloader(OfflineManager.sAppContext);
        // Binding the handler to this thread's Looper makes posted runnables run off the caller's
        // thread, in the order they were posted.
        handler = new Handler(TaskDispatcher.getHandlerThread("Download_HandlerThread").getLooper());
    }

    /**
     * Downloads the file on the download thread unless a usable copy already exists in the target directory.
     */
    public final void getFile(final String dir, final String fileName, final String url, final String md5, final boolean isSubProcess,
                              final DownloadCallbacks.DownloadCallback2 callback) {
        handler.post(new Runnable() {
            public void run() {
                try {
                    // Uses fileName unless fileName is empty and md5 is not, in which case md5
                    // becomes the name. For example, fileName "" with md5 "abc" gives dir/abc.
                    File file = new File(dir + File.separator + (TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(md5) ? md5 : fileName));
                    Log.d("FileDownloader", "[ak_debug_verify]doGetFile, file: " + file);
                    boolean exists = file.isFile();
                    if (exists) {
                        if (!TextUtils.isEmpty(md5)) {
                            // The comparison ignores case, so upper- and lower-case hex digests
                            // both match.
                            String localMd5 = FileUtils3.md5(file.getAbsolutePath());
                            if (!md5.equalsIgnoreCase(localMd5)) {
                                // A copy whose md5 does not match is deleted, and exists is
                                // cleared so the code falls through to a fresh download into the
                                // same path.
                                file.delete();
                                Log.w("FileDownloader", "[ak_debug_verify]doGetFile, \u5df2\u5b58\u5728\u4f46md5\u4e0d\u5339\u914d\uff0c\u5220\u9664\u65e7\u6587\u4ef6\uff0c " + localMd5 + " -> " + md5 + " " + file);
                                exists = false;
                            } else {
                                Log.d("FileDownloader", "[ak_debug_verify]doGetFile, \u5df2\u5b58\u5728\u4e14md5\u5339\u914d\uff0c\u65e0\u9700\u4e0b\u8f7d, " + file);
                            }
                        } else {
                            Log.d("FileDownloader", "[ak_debug_verify]doGetFile, \u5df2\u5b58\u5728\u4e14\u4e0d\u7528\u6821\u9a8cmd5\uff0c\u65e0\u9700\u4e0b\u8f7d, " + file);
                        }

                        // The existing file is reused
                        if (exists) {
                            if (null != callback) {
                                // A reused file is reported with code 0, and the method returns
                                // without touching the shared task.
                                callback.onFinish(url, 0);
                            }
                            return;
                        }
                    }

                    {
                        task.saveDir = dir;
                        // Without a file name the md5 is used as the file name
                        if (!TextUtils.isEmpty(fileName)) {
                            task.fileName = fileName;
                        } else {
                            if (!TextUtils.isEmpty(md5)) {
                                task.fileName = md5;
                            }
                        }

                        // Reset the task state before a new download
                        task.completedSize = 0;
                        task.totalSize = 0;
                        task.tempExists = false;
                        task.cancelled = false;

                        // Whatever integer download2 returns is logged and then passed to the
                        // callback unchanged.
                        int err = task.download2(md5, url, isSubProcess, null, 0);
                        Log.d("FileDownloader", "[ak_debug_verify]doGetFile, err: " + err);
                        if (null != callback) {
                            callback.onFinish(url, err);
                        }
                    }
                } catch (Throwable e) {
                    // A thrown error is logged and reported to the callback.
                    Log.w("FileDownloader", "[ak_debug_w][ak_debug_verify]doGetFile, exception: " + e.getMessage());
                    if (null != callback) {
                        callback.onFinish(url, -1);
                    }
                }
            }
        });
    }
}
