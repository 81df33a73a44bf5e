/*
 * A lazy singleton runs patch downloads on one background HandlerThread. enqueueGetFile posts
 * getFile to that thread. getFile reuses a file already on disk when its MD5 matches, or when no
 * MD5 is given, and otherwise deletes it and downloads through one shared HttpDownloader whose
 * fields it resets on each call. The callback gets 0 for a reused file, -1 for an exception, and
 * otherwise download2's return code.
 */
package com.tencent.tmf.hotpatch.impl.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.tencent.tinker.lib.util.TinkerLog;

import java.io.File;

import com.tencent.tmf.utils.ContextHolder;
import shark.HttpDownloader;
import shark.FileUtils3;

public class DownloadManager2 {

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile DownloadManager2 instance = null;
	private HttpDownloader downloader;

	public static DownloadManager2 getInstance() {
		if (instance == null) {
			synchronized (DownloadManager2.class) {
				if (instance == null)
					instance = new DownloadManager2();
			}
		}
		return instance;
	}

	public interface DownloadCallback2 {

		void onFinish(int resultCode);
	}

	/**
	 * The field is static but assigned in the public constructor, so each new DownloadManager2
	 * starts another thread and replaces the handler.
	 */
	private static Handler handler;
	public DownloadManager2() {
		HandlerThread thread = new HandlerThread("tmf_tinker_manager_handler_thread");
		thread.start();
		handler = new Handler(thread.getLooper());

		downloader = new HttpDownloader(ContextHolder.sContext);
	}

	/**
	 * Queued tasks run one at a time, in post order, on the handler thread.
	 */
	public void enqueueGetFile(final String saveDir, final String fileName, final String url, final String md5,  final boolean ifRetry, final DownloadCallback2 callback) {
        TinkerLog.i("DownloadService", "queueGetFile");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getFile(saveDir, fileName, url, md5, ifRetry, callback);
            }
        };
        handler.post(runnable);
	}

	/**
	 * 获取文件
	 */
	public void getFile(final String saveDir, final String fileName, final String url, final String md5, final boolean ifRetry,
						final DownloadCallback2 callback) {
		try
		{
			File file = new File(saveDir + File.separator + fileName);
			boolean fileExists = file.isFile();
			if (fileExists) {
				// With an empty md5 any existing file is accepted without hashing.
				boolean md5Valid = !TextUtils.isEmpty(md5) ? md5.equalsIgnoreCase(FileUtils3.md5(file.getPath())) : true;
				if (md5Valid) {
					if (callback != null) {
						callback.onFinish(0);
					}
					return;
				} else {
					// A file whose hash does not match is deleted before the new download.
					file.delete();
				}
			}

			downloader.saveDir = saveDir;

			// An empty fileName falls back to the md5 as the name; if both are empty, the
			// downloader keeps the name left by the previous call.
			if (!TextUtils.isEmpty(fileName)) {
				downloader.fileName = fileName;
			}
			else if (!TextUtils.isEmpty(md5)) {
				downloader.fileName = md5;
			}

			// With no md5 the checker stays null and is passed to download2 as null.
			HttpDownloader.Md5Checker checker = null;
			if (!TextUtils.isEmpty(md5)) {
				checker = new HttpDownloader.Md5Checker() {
					@Override
					public boolean verify(String file) {
						try {
							String lmd5 = FileUtils3.md5(file);
							return (!TextUtils.isEmpty(lmd5) && lmd5.equalsIgnoreCase(md5));
						} catch (Throwable e) {
							return false;
						}
					}
				};
			}
            TinkerLog.i("DownloadService", "doGetFile");
			// 重置下载状态
			downloader.completedSize = 0L;
			downloader.totalSize = 0L;
			downloader.cancelled = false;
			int rv = downloader.download2(md5, url, ifRetry, checker, 0);
			if (callback != null) {
				callback.onFinish(rv);
			}
		}
		catch (Throwable e)
		{
            // On an exception the failure is logged and reported to the callback.
            TinkerLog.e("DownloadService", "doGetFile exception: " + e.getMessage());
            // -1 is the only result code getFile itself reports for a failure; other codes come
            // from download2.
            if (callback != null) {
                callback.onFinish(-1);
            }
		}
	}
}
