/*
 * Caches one HTTP video stream in a fixed-size in-memory ring buffer rather than on disk. One
 * IHttpDownloader pushes bytes through onDownloadProgress into memBuffer, and the player drains
 * them with fillBuffer. Both paths, and seek, lock on this object. The stream position of the next
 * byte to arrive is seekOffset + loadedBytes: start opens a connection there, onConnected folds
 * loadedBytes into seekOffset, and seek drops the buffer and restarts from the requested offset.
 * At byte zero, start can adopt the type detector's already connected downloader instead of
 * opening a new one.
 */
package com.tencent.mtt.video.internal.wc;

import android.os.Bundle;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTask;

import java.io.IOException;

public class MemoryWonderCacheTask extends WonderCacheTaskBase implements
		IHttpDownloader.IHttpDownloaderListener {
	private static final String TAG = "MemoryWonderCacheTask";

	private IHttpDownloader downloader;
	private RingByteArrayBuffer memBuffer;
	/**
	 * Bytes accepted into memBuffer since the last connect; seek and onConnected reset it to 0.
	 */
	private long loadedBytes = 0;
	private long seekOffset;
	/**
	 * The loadedBytes value at the last progress report, used to throttle reports.
	 */
	private long latestProgressUpdate = 0;
	private boolean mIsFlvLiving = false;

	/**
	 * Wraps bytes already in hand as a finished task. The 2 MiB buffer stores at most 2 MiB of
	 * them, and contentLength records how many were actually stored. The Completed state makes
	 * start refuse to download.
	 */
	public MemoryWonderCacheTask(IQQBrowserContext qBContext, String url,
			byte[] buff1, int size) {
		this(qBContext, url, 2 * 1024 * 1024);
		int writed = memBuffer.write(buff1, 0, size);
		loadedBytes = writed;
		contentLength = writed;
		LogUtils.d(TAG, "MemoryWonderCacheTask onDownloadCompleted:");
		setState(IWonderCacheTask.TaskState.State_Completed);
	}

	public MemoryWonderCacheTask(IQQBrowserContext qBContext, String url,
			int maxBufferSize) {
		super(qBContext, url);
		mUserFileCache = false;
		memBuffer = new RingByteArrayBuffer(maxBufferSize);
	}

	@Override
	public int getVideoType() {
		return -1;
	}

	@Override
	public long getRemainingSize() {
		return 0;
	}

	@Override
	public boolean isComplete() {
		return getState() == IWonderCacheTask.TaskState.State_Completed;
	}

	@Override
	public boolean isDownloading() {
		try {
			if (downloader != null
					&& downloader.getDownloadState() == IHttpDownloader.DownloaderState.CONNECTED) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public synchronized long seek(int segNum, long segPos, int whence) {
		LogUtils.d(TAG, "Seek:" + segPos + ", whence=" + whence);
		// A negative position is returned unchanged and leaves the task as it was; segNum and
		// whence do not affect the result.
		if (segPos < 0) {
			return segPos;
		}

		if (downloader != null) {
			downloader.stop();
			downloader = null;
		}

		seekOffset = segPos;
		loadedBytes = 0;
		// The buffered bytes belong to the old position, so they are dropped before reconnecting.
		memBuffer.reset();
		// start returns false for a Completed task, so the state is moved back first.
		if (getState() == IWonderCacheTask.TaskState.State_Completed) {
			setState(IWonderCacheTask.TaskState.State_Downloading);
		}
		start();
		return seekOffset;
	}

	@Override
	public synchronized int fillBuffer(byte[] buff, int offset, int len) {
		int read = memBuffer.read(buff, offset, len);
		// An empty buffer after completion reports -1 (end of data); before completion the base
		// class chooses the code.
		if (read == 0 && getState() == IWonderCacheTask.TaskState.State_Completed) {
			read = -1; // no data pending and downloading
						// completed
		} else if (read == 0) {
			read = getRetCodeWhenNoData();
		}

		return read;
	}

	@Override
	public synchronized boolean start() {
		if (getState() == IWonderCacheTask.TaskState.State_Completed) {
			return false;
		}
		LogUtils.d(TAG, "start url:" + url + ", seekOffset=" + seekOffset);
		setState(IWonderCacheTask.TaskState.State_Downloading);
		IHttpDownloader tmpdownloader = null;
		boolean isCreateNewDownloader = false;
		long connectTime = 0;
		if (mVideoTypeDetector != null) {
			IHttpDownloader tmp = mVideoTypeDetector.getHttpDownloader();
			// Reuse requires three things: nothing read yet (seekOffset + loadedBytes is 0), the
			// same URL, and a connected downloader.
			if (seekOffset + loadedBytes == 0 && tmp != null
					&& TextUtils.equals(tmp.getUrl(), url)
					&& tmp.getDownloadState() == IHttpDownloader.DownloaderState.CONNECTED) {
				// last check pass, we can reuse this downloader
				tmpdownloader = tmp;
			}
			connectTime = mVideoTypeDetector.getConnectTime();
			mIsFlvLiving = mVideoTypeDetector.isFlvLiving();
			// Clearing the detector means it can be adopted only once.
			mVideoTypeDetector = null;
		}
		if (tmpdownloader == null) {
			// A new connection delivers data from seekOffset + loadedBytes, right after the last
			// buffered byte.
			if (downloader != null) {
				downloader.stop();
				downloader = null;
			}
			isCreateNewDownloader = true;
			tmpdownloader = mQBContext.createDownloader(url, jumpUrl,
					seekOffset + loadedBytes, -1);
		}
		downloader = tmpdownloader;
		downloader.setListener(this);
		downloader.setHttpHeaders(mRequestHeader);
		if (isCreateNewDownloader) {
			downloader.startDownload();
		} else {
			// A reused downloader is already connected, so onConnected runs here with the
			// detector's connect time instead of after startDownload.
			onConnected(downloader, connectTime, null);
		}

		// For a live FLV stream contentLength is set to 0, so onDownloadProgress computes no
		// percentage.
		if (mIsFlvLiving) {
			contentLength = 0;
		}
		return true;
	}

	@Override
	public void pause(boolean networkChanged) {
		LogUtils.d(TAG, "pause:" + networkChanged);
		// The base state change runs outside the lock. Dropping the downloader means resume
		// reconnects from seekOffset + loadedBytes.
		super.pause(networkChanged);
		synchronized (this) {
			if (downloader != null) {
				downloader.stop();
				downloader = null;
			}
		}
	}

	@Override
	public synchronized void resume(boolean ignoreNetworkChanged) {
		LogUtils.d(TAG, "resume:" + ignoreNetworkChanged);
		if (getState() != IWonderCacheTask.TaskState.State_Pause
				&& getState() != IWonderCacheTask.TaskState.State_Pause_NETWORKCHANGED) {
			return;
		}

		super.resume(ignoreNetworkChanged);
		start();
	}

	@Override
	public void resetState(boolean isWifi) {
		// A failed task goes back to Downloading, but a new connection is started only on Wi-Fi.
		if (getState() == IWonderCacheTask.TaskState.State_Failed) {
			setState(IWonderCacheTask.TaskState.State_Downloading);
			if (isWifi) {
				start();
			}
		}
	}

	@Override
	public void stop() {
		LogUtils.d(TAG, "stop");
		setState(IWonderCacheTask.TaskState.State_Stop);
		if (downloader != null) {
			downloader.stop();
			downloader = null;
		}
	}

	@Override
	public void onError(IHttpDownloader downloader, int errorCode,
			String msg) {
		synchronized (this) {
			// Errors are dropped when the reporting downloader is STOPPED. Otherwise the state is
			// set under the lock, and the owner is told outside it.
			if (downloader.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED) {
				return;
			}
			LogUtils.d(TAG, "onError:" + errorCode + ", msg=" + msg);
			setState(IWonderCacheTask.TaskState.State_Failed);
		}
		onCacheError(errorCode, msg);
	}

	@Override
	public synchronized int onDownloadProgress(IHttpDownloader downloader,
			byte[] buff, int adjLen, int success, long adjLength) {
		if (downloader.getDownloadState() == IHttpDownloader.DownloaderState.STOPPED) {
			return -1;
		}
		// adjLen is the start offset in buff and success is the byte count. A full ring can accept
		// fewer bytes than offered; only the accepted count is added and returned.
		int writed = memBuffer.write(buff, adjLen, success);
		loadedBytes += writed;
		int percent = 0;
		if (contentLength > 0) {
			// Example: 500,000 bytes loaded of a 10,000,000-byte body gives 5. With unknown or
			// zero length the percent stays 0.
			percent = (int) ((loadedBytes * 100) / contentLength);
		}
		// Reports at most once per 400 KiB; the first report fires when loadedBytes passes
		// 409,600.
		if (loadedBytes - latestProgressUpdate > 400 * 1024) {
			onCacheProgress(percent, loadedBytes, percent);
			latestProgressUpdate = loadedBytes;
		}
		if (writed > 0) {
			notifyDataReceived(writed);
		}
		return writed;
	}

	@Override
	public int onPreProcessData(IHttpDownloader downloader, byte[] downloader1,
			int offset, int length, long contentoffset) throws IOException {
		return -1;
	}

	@Override
	public synchronized void onDownloadCompleted(IHttpDownloader downloader) {
		LogUtils.d(TAG, "onDownloadCompleted:");
		setState(IWonderCacheTask.TaskState.State_Completed);
		onCacheCompletion(loadedBytes, contentLength, false);
	}

	@Override
	public synchronized void onConnected(IHttpDownloader downloader,
			long connectTime, String mimeType) {
		mLastestConnectTime = connectTime;
		// A connect time of -2 only records the time and skips the header processing below.
		if (connectTime == -2L) {
			return;
		}
		LogUtils.d(TAG, "onConnected");
		// The new connection starts at seekOffset + loadedBytes, so that sum becomes seekOffset
		// and counting restarts at zero. Unread bytes already in memBuffer are kept.
		seekOffset += loadedBytes;
		loadedBytes = 0;
		latestProgressUpdate = 0;
		httpStatus = downloader.getHttpCode();
		contentLength = downloader.getFileContentLength();
		// Range support is inferred from an Accept-Ranges header being present, whatever its
		// value.
		mSupportResume = downloader.getHttpHeader("Accept-Ranges") != null;
		jumpUrl = downloader.getJumpUrl();
		mLastestConnectTime = connectTime;
		onCacheInfo();
	}

	@Override
	public boolean abortRetry() {
		return false;
	}

	@Override
	public long getDownloadedSize() {
		return loadedBytes;
	}

	@Override
	public int getBufferedPercent() {
		return 0;
	}

	@Override
	public void onCacheStatusInfo(int what, String url, Bundle extraInfo) {
		notifyCacheStatusInfo(what, url, extraInfo);
	}
}
