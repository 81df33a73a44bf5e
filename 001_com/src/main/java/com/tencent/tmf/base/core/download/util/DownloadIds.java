package com.tencent.tmf.base.core.download.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Task ids, file names and the temporary file a task writes before it completes. */
public final class DownloadIds {

    private DownloadIds() {
    }

    /** The same url, folder and name give the same id. */
    public static int generateId(String url, String dirPath, String fileName) {
        String key = url + File.separator + dirPath + File.separator + fileName;
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return ((hash[0] & 0xff) << 24 | (hash[1] & 0xff) << 16 | (hash[2] & 0xff) << 8 | (hash[3] & 0xff)) & 0x7fffffff;
        } catch (NoSuchAlgorithmException e) {
            return key.hashCode() & 0x7fffffff;
        }
    }

    /** The last path segment of the url, else the id of the url. */
    public static String fileNameFromUrl(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? String.valueOf(generateId(url, "", "")) : name;
    }

    public static String getFilePath(String dirPath, String fileName) {
        return dirPath + (dirPath.endsWith(File.separator) ? "" : File.separator) + fileName;
    }

    public static String getTempPath(String dirPath, String fileName) {
        return getFilePath(dirPath, fileName) + ".temp";
    }

    /** Removes what a cancelled task left behind. */
    public static void cleanUp(String filePath, int downloadId) {
        File temp = new File(filePath + ".temp");
        if (temp.exists()) {
            temp.delete();
        }
    }
}
