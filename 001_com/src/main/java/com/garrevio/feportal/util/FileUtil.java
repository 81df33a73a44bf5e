package com.garrevio.feportal.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers: base64 images, assets copied out to files, offline package paths, camera output URIs.
 */
public class FileUtil {

    /** Decodes a base64 image, with or without a "data:image/...;base64," prefix; null when it is not an image. */
    public static Bitmap GenerateImage(String imgStr) {
        if (TextUtils.isEmpty(imgStr)) {
            return null;
        }
        // "base64," is seven characters, so comma + 7 starts just after it:
        // "data:image/png;base64,iVBO" leaves "iVBO", and text without the marker is decoded
        // whole.
        int comma = imgStr.indexOf("base64,");
        String data = comma >= 0 ? imgStr.substring(comma + 7) : imgStr;
        try {
            // Bad base64 throws IllegalArgumentException, which is caught below; decodeByteArray
            // itself returns null for bytes that are not an image.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Copies the asset to the app's files directory unless a copy of the same size is there; returns its path. */
    public static String copyFileIfNeed(Context context, String assetName) {
        File out = new File(context.getFilesDir(), assetName);
        try (InputStream in = context.getAssets().open(assetName)) {
            // An existing file whose length equals the bytes the asset stream reports as available
            // is reused without copying.
            if (out.exists() && out.length() == in.available()) {
                return out.getAbsolutePath();
            }
            File parent = out.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The stream is opened only after mkdirs, because FileOutputStream fails when the
            // parent directory is missing; opening it truncates any older copy.
            try (OutputStream os = new FileOutputStream(out)) {
                copy(in, os);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A path inside the released offline packages (files/qbiz/html5/<bid>/...); absolute paths stay as they are. */
    public static String tmfOfflineFilePath(Context context, String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("/")) {
            return path;
        }
        // "abc/index.html" becomes "<filesDir>/qbiz/html5/abc/index.html".
        return context.getFilesDir() + File.separator + "qbiz" + File.separator + "html5" + File.separator + path;
    }

    public static boolean checkFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean copyFile(String fromPath, String toPath) {
        if (!checkFileExist(fromPath) || TextUtils.isEmpty(toPath)) {
            return false;
        }
        File to = new File(toPath);
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Both streams are closed by try-with-resources, and an existing target file is
        // overwritten.
        try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Directories and missing paths give false; whole trees go through forceDelete.
        return file.isFile() && file.delete();
    }

    /** Deletes a file or a whole directory tree. */
    public static void forceDelete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file, which ends the recursion; children go first because
        // deleting a non-empty directory fails.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                forceDelete(child);
            }
        }
        file.delete();
    }

    /** A new entry in the pictures collection for the camera to write to. */
    public static Uri createImagePathUri(Context context) {
        // The name has one-second resolution, so two calls within one second get the same display
        // name.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The caller gets whatever URI the provider returns for the new row, which may be null.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The file path behind a file:// or content:// URI, or null. */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A RuntimeException from the provider, such as a refused permission, is caught and gives
        // null.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex returns -1 when the provider has no such column.
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // The loop runs until read returns -1; neither stream is closed here, since the callers
        // own them.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
