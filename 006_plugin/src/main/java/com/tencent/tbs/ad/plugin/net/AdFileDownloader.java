/*
 * Downloads a file over OkHttp into an "ad" folder and, for an APK, opens the system installer on
 * it. startDownload queues the work on one shared worker thread, so downloads from all instances
 * run one after another. download writes to a ".part" file and renames it only when it is
 * complete, and install is posted to the main thread afterwards. One OkHttpClient, made on first
 * use, is shared by all instances.
 */
package com.tencent.tbs.ad.plugin.net;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an ad's file into the app's external files dir "ad" (or files/ad without external storage), one
 * download at a time on a worker thread. An APK is handed to the package installer once it is complete.
 */
public class AdFileDownloader {
    private static final String TAG = "AdFileDownloader";
    private static final String APK_MIME = "application/vnd.android.package-archive";
    /**
     * One thread shared by every instance, so a second download waits until the first finishes.
     */
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Created on the first download under the class lock and reused afterwards.
     */
    private static OkHttpClient sClient;

    private final Context mContext;

    public AdFileDownloader(Context context) {
        // Only the application context is held, for the download folder; installing uses the
        // context passed to startDownload instead.
        mContext = context.getApplicationContext();
    }

    /**
     * Downloads url to fileName. A length above 0 is the size the file must have. extras, if any, go on the
     * install intent. Returns the file, or null on failure, when the download ends.
     */
    public Future<File> startDownload(final Context context, final String url, final String fileName,
            final long length, final Bundle extras, final boolean isApk) {
        return EXECUTOR.submit(() -> {
            File file = download(url, fileName, length);
            if (file != null && isApk) {
                // The Future yields the file before the posted install runs, so the caller may see
                // the file before the installer opens.
                new Handler(Looper.getMainLooper()).post(() -> install(context, file, extras));
            }
            return file;
        });
    }

    private File download(String url, String fileName, long length) {
        File dir = mContext.getExternalFilesDir("ad");
        if (dir == null) {
            dir = new File(mContext.getFilesDir(), "ad");
        }
        File file = new File(dir, fileName);
        // Bytes go to the .part file first, so a file under fileName only appears once the
        // download is whole.
        File part = new File(dir, fileName + ".part");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return null;
        }
        synchronized (AdFileDownloader.class) {
            if (sClient == null) {
                sClient = new OkHttpClient();
            }
        }
        try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
            // An error status or a missing body ends the download before any .part file is
            // created.
            if (!response.isSuccessful() || response.body() == null) {
                Log.e(TAG, "download of " + url + " failed: HTTP " + response.code());
                return null;
            }
            long written = 0;
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                // written adds each chunk's n after it is written, e.g. reads of 8192 and 1808
                // give 10000.
                for (int n; (n = in.read(buf)) != -1; written += n) {
                    out.write(buf, 0, n);
                }
            }
            // A length of 0 or less skips the size check. With length 10000 and 9999 bytes
            // written, the part is deleted and null is returned, and a failed rename ends the same
            // way.
            if ((length > 0 && written != length) || !part.renameTo(file)) {
                Log.e(TAG, "download of " + url + " incomplete: " + written + " of " + length + " bytes");
                part.delete();
                return null;
            }
            return file;
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "download of " + url + " failed", e);
            part.delete();
            return null;
        }
    }

    private void install(Context context, File apk, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the installer open a FileProvider URI; NEW_TASK is needed because
        // the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        String authority = context.getPackageName() + ".FileProvider";
        // Without the app's file provider the installer gets the file path itself.
        Uri uri = context.getPackageManager().resolveContentProvider(authority, 0) == null
                ? Uri.fromFile(apk) : FileProvider.getUriForFile(context, authority, apk);
        intent.setDataAndType(uri, APK_MIME);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A missing installer or any other runtime failure is logged rather than thrown, since
        // this runs as a posted task on the main thread, where an uncaught exception would end the
        // app.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no installer for " + apk, e);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot install " + apk, e);
        }
    }
}
