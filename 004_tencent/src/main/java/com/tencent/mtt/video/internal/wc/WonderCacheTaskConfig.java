/*
 * Saves and restores one cache task's settings and progress as a Java properties file, with one
 * key per field. readConfigFile fills the fields from the file. It returns false for a missing
 * file, an I/O error or a number that does not parse, and any fields parsed before the bad one
 * keep their new values. writeConfigFile stores every field after creating the parent folders.
 * Keys that are absent read back as defaults: content length -1, counts and times 0, referer and
 * cookie empty.
 */
package com.tencent.mtt.video.internal.wc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Settings and progress of one cache task, kept in the task's "config.dat" so a later session
 * resumes with the same referer, cookie, length and counts. A referer read from the file is pinned
 * (mIsRefererExists).
 */
public class WonderCacheTaskConfig {
    public String mUrl;
    /**
     * -1 is the starting value and is also what readConfigFile returns when the contentLength key
     * is absent.
     */
    public long mContentLength = -1;
    public int mNumOfSegments;
    public int mInDownloaderModel;
    public long mDownloadedSize;
    public int mDownloadedSegments;
    public long mCostTime;
    public String mReferer;
    public String mCookie;
    public boolean mIsRefererExists;

    public boolean readConfigFile(File file) {
        if (file == null || !file.isFile()) return false;
        Properties p = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            p.load(in);
            mUrl = p.getProperty("url");
            mContentLength = Long.parseLong(p.getProperty("contentLength", "-1"));
            mNumOfSegments = Integer.parseInt(p.getProperty("numOfSegments", "0"));
            mInDownloaderModel = Integer.parseInt(p.getProperty("inDownloaderModel", "0"));
            mDownloadedSize = Long.parseLong(p.getProperty("downloadedSize", "0"));
            mDownloadedSegments = Integer.parseInt(p.getProperty("downloadedSegments", "0"));
            mCostTime = Long.parseLong(p.getProperty("costTime", "0"));
            mReferer = p.getProperty("referer", "");
            mCookie = p.getProperty("cookie", "");
            // The flag follows the text that was read: an empty or absent referer key gives false,
            // and any non-empty value gives true.
            mIsRefererExists = mReferer.length() > 0;
            return true;
        } catch (IOException | NumberFormatException e) {
            return false;
        } finally {
            close(in);
        }
    }

    public boolean writeConfigFile(File file) {
        Properties p = new Properties();
        // url is the only key left out when its value is null, so a read gives a null mUrl back. A
        // null referer or cookie is written as an empty string instead, so it reads back as empty,
        // not null.
        if (mUrl != null) p.setProperty("url", mUrl);
        p.setProperty("contentLength", String.valueOf(mContentLength));
        p.setProperty("numOfSegments", String.valueOf(mNumOfSegments));
        p.setProperty("inDownloaderModel", String.valueOf(mInDownloaderModel));
        p.setProperty("downloadedSize", String.valueOf(mDownloadedSize));
        p.setProperty("downloadedSegments", String.valueOf(mDownloadedSegments));
        p.setProperty("costTime", String.valueOf(mCostTime));
        p.setProperty("referer", mReferer != null ? mReferer : "");
        p.setProperty("cookie", mCookie != null ? mCookie : "");
        OutputStream out = null;
        try {
            // The result of mkdirs is not checked; if the folder still does not exist, the
            // FileOutputStream constructor throws and the method returns false.
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            p.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Close failures are swallowed, so the finally blocks never replace the method's boolean
     * result with an exception.
     */
    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }
}
