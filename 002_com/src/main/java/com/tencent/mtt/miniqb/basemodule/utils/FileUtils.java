package com.tencent.mtt.miniqb.basemodule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;

/**
 * File helpers of the mini browser on top of the shared FileUtils: directories, unique names,
 * saving pictures, reading streams and trimming cache directories.
 */
public class FileUtils extends com.evlabex.tencent.common.utils.FileUtils {
    public static final int SUCCESS = 0;
    public static final int ERR_SDCARD_NOT_AVAILABLE = 1;
    public static final int ERR_SAVE_IMAGE_FAILED = 2;

    private static final String ILLEGAL_CHARS = "\\/:*?\"<>|\n\r\t";

    /** The directory name under parent, made when missing; null when it cannot be made. */
    public static File createDir(File parent, String name) {
        if (parent == null || name == null) {
            return null;
        }
        File dir = new File(parent, name);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static File getSDcardDir() {
        return android.os.Environment.getExternalStorageDirectory();
    }

    public static File getAppCacheDir(Context context) {
        return context.getCacheDir();
    }

    /** The private directory the reader shares its temporary files in when there is no SD card. */
    public static File getTesShareDir(Context context) {
        return createDir(context.getDir("tbs", Context.MODE_PRIVATE), "share");
    }

    public static FileOutputStream createOuputStream(File file, boolean append) throws IOException {
        if (file == null) {
            return null;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(file, append);
    }

    /** Characters no file name may hold become '_'. */
    public static String fixIllegalPath(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            sb.append(ILLEGAL_CHARS.indexOf(c) >= 0 ? '_' : c);
        }
        return sb.toString();
    }

    /** The name itself when dir has no such file, else "base(n).ext" with the first free n. */
    public static String renameFileIfExist(String dir, String name) {
        if (dir == null || name == null || !new File(dir, name).exists()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; ; n++) {
            String candidate = base + "(" + n + ")" + ext;
            if (!new File(dir, candidate).exists()) {
                return candidate;
            }
        }
    }

    /** Names equal but for a "(n)" renaming suffix before the extension (case ignored). */
    public static boolean isSameFileName(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        return stripCopyNumber(a).equalsIgnoreCase(stripCopyNumber(b));
    }

    private static String stripCopyNumber(String name) {
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        return base.replaceFirst("\\(\\d+\\)$", "").trim() + ext;
    }

    public static boolean copyFile(String src, String dst) {
        try {
            copyFile(new File(src), new File(dst));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A file for a picture from url in dir: its name from the url, ".jpg" when it has no extension; renamed unless overwrite. */
    public static File generateImageFile(String dir, String url, boolean overwrite) {
        String name = null;
        if (!TextUtils.isEmpty(url)) {
            String path = url;
            int q = path.indexOf('?');
            if (q >= 0) {
                path = path.substring(0, q);
            }
            name = fixIllegalPath(getFileName(path));
        }
        if (TextUtils.isEmpty(name) || url.startsWith("data:")) {
            name = "image" + System.currentTimeMillis();
        }
        if (name.lastIndexOf('.') <= 0) {
            name = name + ".jpg";
        }
        return new File(dir, overwrite ? name : renameFileIfExist(dir, name));
    }

    public static int saveImage(File file, Bitmap bitmap) {
        if (file == null || bitmap == null) {
            return ERR_SAVE_IMAGE_FAILED;
        }
        OutputStream os = null;
        try {
            os = createOuputStream(file, false);
            String lower = file.getName().toLowerCase();
            Bitmap.CompressFormat format = lower.endsWith(".png") || lower.endsWith(".icon")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 100, os) ? SUCCESS : ERR_SAVE_IMAGE_FAILED;
        } catch (IOException e) {
            return file.getParentFile() != null && !file.getParentFile().canWrite()
                    ? ERR_SDCARD_NOT_AVAILABLE : ERR_SAVE_IMAGE_FAILED;
        } finally {
            closeQuietly(os);
        }
    }

    public static int saveImage(File file, InputStream in) {
        if (file == null || in == null) {
            return ERR_SAVE_IMAGE_FAILED;
        }
        OutputStream os = null;
        try {
            os = createOuputStream(file, false);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
            return SUCCESS;
        } catch (IOException e) {
            return ERR_SAVE_IMAGE_FAILED;
        } finally {
            closeQuietly(os);
            closeQuietly(in);
        }
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The stream's text (the stream is closed); null when it cannot be read. */
    public static String toString(InputStream in, String charset) {
        try {
            return new String(toByteArray(in), charset);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** len bytes of the file from offset (fewer at its end); null when it cannot be read. */
    public static byte[] read(String path, long offset, int len) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "r");
            long start = Math.max(0, offset);
            int n = (int) Math.max(0, Math.min(len, raf.length() - start));
            byte[] data = new byte[n];
            raf.seek(start);
            raf.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(raf);
        }
    }

    /** Deletes files older than maxLifetime ms, then the oldest until the directory holds at most maxSize bytes. */
    public static void shrinkDir(File dir, long maxSize, long maxLifetime) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long now = System.currentTimeMillis();
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (File f : files) {
            boolean expired = maxLifetime > 0 && now - f.lastModified() > maxLifetime;
            if (expired || (maxSize > 0 && total > maxSize)) {
                long size = f.length();
                if (f.delete()) {
                    total -= size;
                }
            }
        }
    }
}
