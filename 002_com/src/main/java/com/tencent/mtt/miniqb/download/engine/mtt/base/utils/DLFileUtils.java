/*
 * Opens downloaded files by building an ACTION_VIEW intent from the file's URI and MIME type. The
 * same intent is used to check whether any app can view the file and, limited to one package, to
 * open the file in the browser app. It also maps a file extension to the name of its type icon.
 */
package com.tencent.mtt.miniqb.download.engine.mtt.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.evlabex.tencent.common.utils.FileUtils;

import java.io.File;
import java.util.Locale;

/** Opening a downloaded file and naming its type icon. */
public class DLFileUtils {

    public static boolean isApkType(String fileName) {
        // Lowercasing with Locale.US makes "SETUP.APK" match no matter which language the device
        // uses.
        return fileName != null && fileName.toLowerCase(Locale.US).endsWith(".apk");
    }

    static String getMimeType(File file) {
        if (isApkType(file.getName())) {
            // APKs get the package-archive type directly, so the intent reaches the package
            // installer.
            return "application/vnd.android.package-archive";
        }
        String ext = FileUtils.getFileExt(file.getName());
        String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        return mime == null ? "*/*" : mime;
    }

    static Intent getOpenFileIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a Context that is not an Activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
        return intent;
    }

    /** Hands the file to the app that views its type; false when none does. */
    public static boolean openFile(File file, Context context) {
        if (file == null || context == null || !file.exists()) {
            return false;
        }
        try {
            context.startActivity(getOpenFileIntent(file));
            return true;
        } catch (ActivityNotFoundException e) {
            // No app that views this type means the file could not be opened.
            return false;
        } catch (RuntimeException e) {
            // Any other runtime failure while launching is also reported as false, not thrown.
            return false;
        }
    }

    public static boolean hasOpenApp(Context context, File file) {
        // Flags of 0 list every activity that matches the intent; an empty list means no app can
        // view the file.
        return context != null && file != null
                && !context.getPackageManager().queryIntentActivities(getOpenFileIntent(file), 0).isEmpty();
    }

    /** The intent that has the browser app open the file. */
    public static Intent getQBOpenFileIntent(Context context, File file) {
        Intent intent = getOpenFileIntent(file);
        // Setting the package limits matching to that app; if it is not installed, starting the
        // intent finds no activity.
        intent.setPackage("com.tencent.mtt");
        return intent;
    }

    /** Name of the type icon drawable of a file (looked up by name in the app's resources). */
    public static String getFileIcon(String path) {
        String ext = FileUtils.getFileExt(path);
        // A missing extension becomes "", which falls through to the default icon.
        ext = ext == null ? "" : ext.toLowerCase(Locale.US);
        if (ext.equals("apk")) return "x5_midpage_download_icon_apk";
        if (ext.equals("xls") || ext.equals("xlsx")) return "x5_midpage_download_icon_excel";
        if (ext.equals("doc") || ext.equals("docx")) return "x5_midpage_download_icon_word";
        if (ext.equals("ppt") || ext.equals("pptx")) return "x5_midpage_download_icon_ppt";
        if (ext.equals("txt")) return "x5_midpage_download_icon_txt";
        if (ext.equals("epub")) return "x5_midpage_download_icon_epub";
        if (ext.equals("pdf")) return "x5_midpage_download_icon_pdf";
        if (ext.equals("chm")) return "x5_midpage_download_icon_chm";
        return "x5_midpage_download_icon_default";
    }
}
