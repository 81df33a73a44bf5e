/*
 * Finds or creates the download folder "QQBrowser/Download" under the SD card directory. It saves,
 * reads and deletes each download's type icon as a hidden PNG file next to the download. It also
 * gives the icon's pixel size for the screen's density.
 */
package com.tencent.mtt.miniqb.download.engine.mtt.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.QSize;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;

import java.io.File;

/**
 * The download folder and the type icons kept beside downloads (a hidden ".name.png.icon" file
 * next to the file, as APKIconTaskHelper writes them).
 */
public class DLMttFileUtils {

    /** Icons are stored at 48 dp square. */
    static final int ICON_DP = 48;

    public static File getQQBrowserDownloadDir(Context context) {
        File dir = new File(FileUtils.getSDcardDir(), "QQBrowser" + File.separator + "Download");
        // The File is returned whether or not mkdirs succeeds.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    static File iconFile(String fileName, String folder) {
        // For example, "a.apk" in a folder gets the icon file ".a.apk.png.icon" there; the leading
        // dot hides it.
        return new File(folder, "." + fileName + ".png.icon");
    }

    public static Bitmap getDownloadTypeIcon(String fileName, String folder) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(folder)) {
            return null;
        }
        File f = iconFile(fileName, folder);
        // Null when no icon was saved or when the file cannot be decoded as an image.
        return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
    }

    public static void saveDownloadFileTypeIcon(String fileName, String folder, Bitmap bitmap) {
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(folder) && bitmap != null) {
            FileUtils.saveImage(iconFile(fileName, folder), bitmap);
        }
    }

    public static void deleteDownloadTypeIconFile(String fileName, String folder) {
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(folder)) {
            iconFile(fileName, folder).delete();
        }
    }

    public static QSize getDownloadFileTypeIconSize(Context context) {
        // 48 dp times the density, rounded by adding 0.5: a density of 2.0 gives 96 px and 1.5
        // gives 72 px.
        int px = (int) (ICON_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        return new QSize(px, px);
    }
}
