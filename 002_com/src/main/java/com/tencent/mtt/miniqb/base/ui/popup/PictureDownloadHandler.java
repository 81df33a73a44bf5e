/*
 * Saves the image under a web page hit point into a picture folder inside the download directory,
 * trying its sources in a fixed order. startDownload first resolves the image URL via prepare. It
 * then writes the bitmap carried by the hit-test result; if there is none, it copies a local file,
 * writes the web view's cached bytes, or hands a web URL to DownloadManager. For downloads the
 * handler registers itself as a TaskObserver, and mDownloadImgFile is the state shared between the
 * request and onTaskCompleted, which reports the file on the main thread. A success triggers a
 * media-scanner broadcast, a clickable toast that opens the image, and a statistics event.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evlabex.tencent.common.threadpool.BrowserExecutorSupplier;
import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.evlabex.tencent.mtt.base.task.Task;
import com.evlabex.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.download.business.DownloadInfo;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLMttFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PictureDownloadHandler implements TaskObserver {
    private static final String STRING_PIC_DIR_NAME = "图片收藏";
    private static final String STRING_PIC_SAVED_AT = "已保存至手机，";
    private static final String STRING_PIC_SAVE_FAILED = "图片保存失败";
    private static final String STRING_PLZ_INSERT_SD_CARD = "请插入SD卡";


    private Context mContext;
    /**
     * Source of both the image URL and any decoded bitmap; read by prepare and
     * trySavePictureByHitResult.
     */
    private IX5WebViewBase.HitTestResult mHitPoint;
    /**
     * Set by prepare with the anchor stripped and null until then, so prepare must run before
     * either save path.
     */
    private String mPicUrl;
    private MidPageWebView mWebView;
    /**
     * Bound to the main looper so that download callbacks can show their toasts on the UI thread.
     */
    private Handler mUiHandler;
    /**
     * Target of a cache save or download; trySavePictureByUrl writes it and onTaskCompleted reads
     * it later, so a second request on the same handler replaces the file that a pending
     * completion reports.
     */
    private File mDownloadImgFile;
    private static final String TAG = "PictureDownloadHandler";

    public PictureDownloadHandler(
            Context context,
            IX5WebViewBase.HitTestResult hitPoint,
            MidPageWebView webview) {
        mHitPoint = hitPoint;
        mContext = context;
        mWebView = webview;
        mUiHandler = new Handler(Looper.getMainLooper());
    }
    /**
     * Does nothing when prepare fails. Otherwise it checks storage once and stops at the first
     * strategy that reports it handled the request, so the generic failure toast appears only when
     * neither the bitmap path nor the URL path applied.
     */
    public void startDownload() {
        if (prepare()) {
            if (!FileUtils.hasSDcard()) {
                MttToaster.show(STRING_PLZ_INSERT_SD_CARD, Toast.LENGTH_SHORT);
            } else {
                if (trySavePictureByHitResult())
                    LogUtils.d(TAG,"trySavePictureByHitResult complete");
                else if (trySavePictureByUrl())
                    LogUtils.d(TAG,"trySavePictureByUrl complete");
                else
                    MttToaster.show(STRING_PIC_SAVE_FAILED, Toast.LENGTH_SHORT);
            }
        }
    }
    /**
     * Returns false only when the hit result carries no bitmap or a recycled one. Every later
     * branch returns true after its own toast, so a failed write here does not fall through to the
     * URL path.
     */
    private boolean trySavePictureByHitResult() {
        Bitmap picBm = getBitmap(mHitPoint);
        if (picBm == null || picBm.isRecycled()) return false;
        if (!FileUtils.hasSDcard()) {
            MttToaster.show(STRING_PLZ_INSERT_SD_CARD, Toast.LENGTH_SHORT);
            return true;
        }
        String dirPath = FileUtils.createDir(
                DLMttFileUtils.getQQBrowserDownloadDir(mContext.getApplicationContext()),
                STRING_PIC_DIR_NAME).getAbsolutePath();
        if (TextUtils.isEmpty(dirPath)) {
            MttToaster.show(STRING_PIC_SAVE_FAILED, Toast.LENGTH_SHORT);
            return true;
        }
        File file = FileUtils.generateImageFile(dirPath, mPicUrl, false);
        int ret = FileUtils.saveImage(file, picBm);
        if (ret == FileUtils.SUCCESS) {
            // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the new file so it
            // shows up in the media store.
            mContext.getApplicationContext().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            showSavePicSuccToast(file);
            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB86");
            return true;
        }
        if (ret == FileUtils.ERR_SDCARD_NOT_AVAILABLE) {
            MttToaster.show(STRING_PLZ_INSERT_SD_CARD, Toast.LENGTH_SHORT);
            return true;
        }
        if (ret == FileUtils.ERR_SAVE_IMAGE_FAILED) {
            MttToaster.show(STRING_PIC_SAVE_FAILED, Toast.LENGTH_SHORT);
            return true;
        }
        // Result codes not checked above still count as handled, with no toast.
        return  true;
    }
    /**
     * Returns true once it has acted on the URL, even when that ends in a failure toast. It
     * returns false only when the directory path is empty or generateImageFile gives null, which
     * leaves startDownload to show the failure toast.
     */
    private boolean trySavePictureByUrl() {
        boolean handled = false;
        String dirPath = FileUtils.createDir(DLMttFileUtils.getQQBrowserDownloadDir(mContext.getApplicationContext()),
                STRING_PIC_DIR_NAME).getAbsolutePath();
        // Stays -1 unless a web view is present to supply cached bytes.
        int ret = -1;
        if (!TextUtils.isEmpty(dirPath)) {
            LogUtils.d(TAG, ":trySavePictureByUrl:mPicUrl=" + mPicUrl);
            // saveLocalImage copies on an IO thread and shows its own toast, so this branch
            // reports handled at once, before the copy finishes.
            if (FileUtils.isLocalFile(mPicUrl)) {
                saveLocalImage(dirPath, mPicUrl, true);
                TBSStatManager.getInstance().userBehaviorStatistics("AWTQB86");
                handled = true;
            } else {
                mDownloadImgFile = FileUtils.generateImageFile(dirPath, mPicUrl, false);
                if (mDownloadImgFile != null) {
                    LogUtils.d(TAG, ":trySavePictureByUrl:mDownloadImgFile=" + mDownloadImgFile);
                    if (mWebView != null) {
                        InputStream input = mWebView.getCacheFile(mPicUrl, false);
                        // isSharpP reads the header and closes the stream it is given, so the save
                        // opens a second stream from the cache. A missing cache entry and a SharpP
                        // header are both treated as a failed save.
                        if (input != null && !isSharpP(input))
                            ret = FileUtils.saveImage(mDownloadImgFile, mWebView.getCacheFile(mPicUrl, false));
                        else
                            ret = FileUtils.ERR_SAVE_IMAGE_FAILED;
                    }
                    if (ret == FileUtils.SUCCESS) {
                        // Posted to the main looper, the same place onTaskCompleted shows its
                        // toast.
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showSavePicToast(mDownloadImgFile);
                            }
                        });
                        TBSStatManager.getInstance().userBehaviorStatistics("AWTQB86");
                    } else if (ret == FileUtils.ERR_SDCARD_NOT_AVAILABLE) {
                        MttToaster.show(STRING_PLZ_INSERT_SD_CARD, Toast.LENGTH_SHORT);
                    } else if (ret == FileUtils.ERR_SAVE_IMAGE_FAILED && UrlUtils.isWebUrl(mPicUrl)) {

                        if (TextUtils.isEmpty(dirPath))
                            return true;

                        // A failed cache save of a web URL falls back to DownloadManager, writing
                        // into the same folder under the name chosen for mDownloadImgFile.
                        DownloadInfo dlInfo = new DownloadInfo();
                        dlInfo.url = mPicUrl;
                        dlInfo.fileName = mDownloadImgFile.getName();
                        dlInfo.fileFolderPath = dirPath;
                        dlInfo.flag |= 0x20;
                        dlInfo.hasChooserDlg = false;

                        DownloadManager dlMgr = DownloadManager.getInstance();
                        // Registering before any start call lets this handler's onTaskCompleted
                        // and onTaskFailed receive the outcome of the task for this URL.
                        dlMgr.addTaskListener(mPicUrl, this);

                        // An earlier download of the same URL is reused instead of starting a
                        // duplicate task.
                        DownloadTask prevDowloadTask = dlMgr.getDownloadedFileInfo(mPicUrl);
                        if (prevDowloadTask != null) {
                            String prevFilePath = prevDowloadTask.mFileFolderPath;
                            // Joins folder and name with exactly one separator: folder
                            // "/sdcard/pics" with name "a.jpg" gives "/sdcard/pics/a.jpg", and
                            // "/sdcard/pics/" gives the same path.
                            if (prevFilePath != null && !prevFilePath.endsWith(File.separator))
                                prevFilePath += File.separator;
                            prevFilePath += prevDowloadTask.mFileName;

                            if (TextUtils.isEmpty(prevFilePath)) {
                                dlMgr.startDownloadTask(dlInfo);
                                return true;
                            }

                            File prevFile = new File(prevFilePath);
                            // If the earlier file is still on disk it is reported at once.
                            // Otherwise the old task is restarted and mDownloadImgFile is pointed
                            // at its path, so the completion toast names the file that task
                            // writes.
                            if (prevFile.exists()) {
                                showSavePicToast(prevFile);
                            } else {
                                mDownloadImgFile = prevFile;
                                dlMgr.addTask(dlMgr.restartTask(prevDowloadTask.getDownloadTaskId()), true);
                            }
                        } else
                            dlMgr.startDownloadTask(dlInfo);
                        return true;
                    } else
                        MttToaster.show(STRING_PIC_SAVE_FAILED,Toast.LENGTH_SHORT);
                    handled = true;
                }
            }
        }
        return handled;
    }
    /**
     * Resolves mPicUrl from the hit result through UrlUtils.stripAnhcor. Returns false when the
     * hit data holds no image URL or when stripping throws.
     */
    private boolean prepare() {
        boolean ret = true;
        String picUrl = getPicUrl(mHitPoint);
        if (picUrl == null) {
            ret = false;
        }
        try {
            mPicUrl = UrlUtils.stripAnhcor(picUrl);
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
    /**
     * Only image data, with or without an anchor, yields a URL; any other hit type gives null.
     */
    private String getPicUrl(IX5WebViewBase.HitTestResult result) {
        if (result == null) return null;
        Object obj = result.getData();
        if (obj instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
            return ((IX5WebViewBase.HitTestResult.ImageAnchorData)obj).mPicUrl;
        } else if (obj instanceof IX5WebViewBase.HitTestResult.ImageData){
            return ((IX5WebViewBase.HitTestResult.ImageData)obj).mPicUrl;
        }
        return null;
    }
    /**
     * Mirrors getPicUrl for the decoded bitmap, which may be absent or recycled;
     * trySavePictureByHitResult checks both cases.
     */
    private Bitmap getBitmap(IX5WebViewBase.HitTestResult result) {
        if (result == null) return null;
        Object obj = result.getData();
        if (obj instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
            return ((IX5WebViewBase.HitTestResult.ImageAnchorData)obj).mBmp;
        } else if (obj instanceof IX5WebViewBase.HitTestResult.ImageData){
            return ((IX5WebViewBase.HitTestResult.ImageData)obj).mBmp;
        }
        return null;
    }
    /**
     * Copies a local image into dirPath on the IO executor, so the caller returns before the copy
     * ends. The destination name comes from renameFileIfExist for the source's base name. Unlike
     * the other save paths, this one sends no media-scanner broadcast.
     */
    private static void saveLocalImage(final String dirPath, final String localFilePath, final boolean showToast) {
        boolean hasPath = !TextUtils.isEmpty(dirPath);
        boolean hasLocalPath = !TextUtils.isEmpty(localFilePath);
        if (hasPath && hasLocalPath) {
            BrowserExecutorSupplier.forIoTasks().execute(new Runnable() {
                @Override
                public void run() {
                    String baseName = FileUtils.getFileName(localFilePath);
                    String dstBaseName = FileUtils.renameFileIfExist(dirPath, baseName);
                    File dstFile = new File(dirPath, dstBaseName);
                    boolean result = FileUtils.copyFile(localFilePath, dstFile.getPath());
                    if (showToast)
                        if (result){
                            MttToaster.show("图片保存在" + dirPath, Toast.LENGTH_SHORT);
                        }
                        else
                            MttToaster.show(STRING_PIC_SAVE_FAILED, Toast.LENGTH_SHORT);
                }
            });
        } else if (showToast){
            MttToaster.show(STRING_PIC_SAVE_FAILED, Toast.LENGTH_SHORT);
        }
    }
    /**
     * Shared success path for cache saves, reused files and finished downloads. It ignores a null
     * file, asks the media scanner to index the file, shows the clickable toast and records the
     * statistic.
     */
    private void showSavePicToast(File file) {
        if (file == null) return;
        LogUtils.d(TAG, ":showSavePicToast,file=" + file.getAbsolutePath());

        Context appContext = mContext.getApplicationContext();
        appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        showSavePicSuccToast(file);
        TBSStatManager.getInstance().userBehaviorStatistics("AWTQB86");
    }
    /**
     * Clicking the toast opens the saved file with ACTION_VIEW and an image MIME type. If
     * startActivity fails, for example because no app handles the intent, the exception is caught
     * and only printed.
     */
    private void showSavePicSuccToast(final File file) {
        MttToaster.showClickableToast(STRING_PIC_SAVED_AT, "点击查看", new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setAction(Intent.ACTION_VIEW);
                MidPageController.setDataAndType(mContext, intent, file, "image/*");
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override public void onTaskStarted(Task task) {
    }
    /**
     * A failed download only shows a toast; mDownloadImgFile is left as it was.
     */
    @Override public void onTaskFailed(Task task) {
        MttToaster.show(STRING_PIC_SAVE_FAILED, Toast.LENGTH_SHORT);
    }
    @Override public void onTaskCreated(Task task) {
    }

    @Override
    public void onTaskProgress(Task task) {
    }

    @Override public void onTaskExtEvent(Task task) {
    }
    /**
     * Runs when an observed task completes and posts to the main looper so the toast runs on the
     * UI thread. The file reported is whatever mDownloadImgFile holds when the runnable executes.
     */
    @Override public void onTaskCompleted(Task task) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                showSavePicToast(mDownloadImgFile);
            }
        });
    }
    /**
     * Reads up to ten bytes from the start of input and compares the first six with the header.
     * The stream is closed in every case except null input, so callers cannot reuse it, and a read
     * error leaves the result false.
     */
    public static boolean isSharpP(InputStream input) {
        boolean flag = false;

        if (input == null) {
            return flag;
        }

        byte[] buff = new byte[10];

        LogUtils.d(TAG,":isSharpP:into");

        try {
            input.read(buff);

            // SharpP images start with the ASCII header "SHARPP"
            if ((buff[0] == 0x53) &&
                    (buff[1] == 0x48) &&
                    (buff[2] == 0x41) &&
                    (buff[3] == 0x52) &&
                    (buff[4] == 0x50) &&
                    (buff[5] == 0x50)) {

                LogUtils.d(TAG,":isSharpP:ok");

                flag = true;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }
}
