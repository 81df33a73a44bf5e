/*
 * Finds, fetches, scales and stores icons for downloaded files. startGetIcon looks in the
 * QImageManager memory cache first. On a hit it writes the bitmap to disk at once; otherwise it
 * queues a PictureTask whose observer hands the bytes, or null on failure, to pictureTaskFinished.
 * That method caches the bytes, decodes them back through the cache and passes the bitmap to
 * saveAPKIcon, which scales it and saves it through saveDownloadFileTypeIcon as a dot-prefixed PNG
 * beside the file. getIcon reads icons back, preferring the cached URL bitmap and then, for APK
 * tasks only, DLMttFileUtils.getDownloadTypeIcon.
 */
package com.tencent.mtt.miniqb.download.business;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.QSize;
import com.evlabex.tencent.mtt.base.task.Task;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.ui.widget.PictureTask;
import com.tencent.mtt.miniqb.base.ui.widget.imagecache.QImage;
import com.tencent.mtt.miniqb.base.ui.widget.imagecache.QImageManager;
import com.tencent.mtt.miniqb.basemodule.task.TaskManager;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserverBase;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLMttFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;

import java.io.File;

public class APKIconTaskHelper {
    
    /**
     * An empty or null URL does nothing. A cache hit is saved as is, without the scaling
     * saveAPKIcon applies. A miss starts an asynchronous task, so the icon file may not exist yet
     * when this returns.
     */
    public static void startGetIcon(String iconUrl, final String fileName, final String filePath) {
        if (!TextUtils.isEmpty(iconUrl)) {         
            QImageManager qm = QImageManager.getInstance();
            //查询图片是否缓存在内存中
            QImage qimage = qm.get(iconUrl);
            Bitmap iconBmp = null;
            //判断图片是否存在
            if (qimage != null)
                iconBmp = qimage.getBitmap();
            // 判断图标是否存在
            if (iconBmp != null) {
                saveDownloadFileTypeIcon(fileName, filePath, iconBmp);
            }
            else {
                // The parameter is not final, so a final copy is made for the anonymous observer
                // to capture.
                final String fStrIconUrl = iconUrl;
                TaskObserverBase myTaskObserverBase = new TaskObserverBase() {
                    public void onTaskCompleted(Task task) {
                        super.onTaskCompleted(task);
                        pictureTaskFinished(fileName, filePath, ((PictureTask)task).getResponseData(), fStrIconUrl);
                    }
                    
                    public void onTaskFailed(Task task) {
                        super.onTaskFailed(task);
                        // Failure goes down the same path with null data, which
                        // pictureTaskFinished ignores.
                        pictureTaskFinished(fileName, filePath, null, fStrIconUrl);
                    }                    
                };
                PictureTask pictureTask = new PictureTask(fStrIconUrl, myTaskObserverBase);
                TaskManager.getInstance().addTask(pictureTask);
            }
        }
    }
    
    /**
     * Puts the bytes in the cache under the URL and reads them back as a bitmap, so decoding is
     * left to QImageManager and later getIcon calls find the same entry. Null data or a failed
     * decode saves nothing.
     */
    private static void pictureTaskFinished(String fileName, String filePath, byte[] iconData, String strIconUrl) {
        if (iconData != null) {
            QImageManager qm = QImageManager.getInstance();
            qm.put(strIconUrl, iconData);
            //查询图片是否缓存在内存中
            QImage qimage = qm.get(strIconUrl);
            Bitmap iconBmp = null;
            if (qimage != null)
                iconBmp = qimage.getBitmap();
            if (iconBmp != null) {
                saveAPKIcon(iconBmp, fileName, filePath);
            }   
        }
    }
    
    /**
     * Returns the cached bitmap for the task's icon URL when there is one. Otherwise it returns
     * null for non-APK tasks and the DLMttFileUtils icon for APKs. Out-of-memory errors give null,
     * or whatever bitmap was already held. An IncompatibleClassChangeError from anywhere in the
     * body also gives null instead of propagating.
     */
    public static Bitmap getIcon(DownloadTask task) {
        Bitmap iconBmp = null;
        try {            
            String iconUrl = task.getIconUrl();
            // The literal "0" is handled like an empty URL and skips the cache lookup.
            if (!TextUtils.isEmpty(iconUrl) && (!iconUrl.equals("0"))) {
                QImageManager qm = QImageManager.getInstance();
                try {
                    //查找compBmp Cache
                    QImage qimage = qm.get(iconUrl);
                    if (qimage != null)
                        iconBmp = qimage.getBitmap();
                    //判断图片是否存在
                    if (iconBmp != null)
                        return iconBmp;
                }catch(OutOfMemoryError e) {
                    return null;
                }
            }
            
            //检查是否是APK
            if (!task.isApkFile()) {
                return null;
            }
            
            // 检查图标是否存在
            try {
                iconBmp = DLMttFileUtils.getDownloadTypeIcon(task.getFileName(),
                        task.getFileFolderPath());
                return iconBmp;
            } catch (OutOfMemoryError e) {
                return iconBmp;
            }
        }catch(IncompatibleClassChangeError e) {
            return null;
        }
    }
    
    /**
     * Scales and saves only when the bitmap's size differs from getDownloadFileTypeIconSize; a
     * bitmap already at that size, or null, is returned without saving. For example, with a 48x48
     * target a 96x96 bitmap is scaled and written, while a 48x48 one is neither.
     */
    public static Bitmap saveAPKIcon(Bitmap bitmap, String fileName, String filePath) {
        //缩放图标
        QSize comIconSize = DLMttFileUtils.getDownloadFileTypeIconSize(MidPageController.sContext);

        if (bitmap != null
                && (bitmap.getWidth() != comIconSize.mWidth || bitmap.getHeight() != comIconSize.mHeight)) {
            // If scaling runs out of memory, the assignment never happens, so the original
            // unscaled bitmap is the one saved and returned.
            try {
                bitmap = Bitmap.createScaledBitmap(bitmap, comIconSize.mWidth,
                        comIconSize.mHeight, true);
            } catch (OutOfMemoryError e) {
            }

            // 保存图标
            if (bitmap != null) {
                saveDownloadFileTypeIcon(fileName, filePath, bitmap);
            }
        }
        return bitmap;
    }
    
    /**
     * Names the file "." + fileName + ".png.icon" inside filePath, so app.apk in folder d becomes
     * d/.app.apk.png.icon. Empty names and null bitmaps are skipped; filePath is not checked here.
     */
    static void saveDownloadFileTypeIcon(String fileName, String filePath, Bitmap typeIcon) {
        if (!TextUtils.isEmpty(fileName) && typeIcon != null) {
            File typeIconFile = new File(filePath, "." + fileName + ".png.icon");
            FileUtils.saveImage(typeIconFile, typeIcon);
        }
    }
}
