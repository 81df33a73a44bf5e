/*
 * Abstract base for one cached byte range of a video, [offset, offset + size). It holds the cached
 * length, read position, status and owning downloader, and subclasses supply read, seek, write,
 * isCached and close. Segments sort by offset, and next can link them in that order.
 */
package com.tencent.mtt.video.internal.wc;

import com.evlabex.tencent.common.utils.LogUtils;

import java.util.Locale;

public abstract class SegmentCache implements Comparable<SegmentCache> {
	public final static String TAG = "Mp4WonderCacheTask";

	public final static long UNKNOW_SEGMENT_SIZE = Integer.MAX_VALUE;

	public enum SegmentStatus {
		/**
		 * 下载失败
		 */
		ERROR,

		/**
		 * 未下载
		 */
		NOT_DOWNLOAD,

		/**
		 * 下载中
		 */
		DOWNLOADING,

		/**
		 * 已缓存
		 */
		CACHED
	}

	/**
	 * 段起始偏移
	 */
	long offset;

	/**
	 * 段大小
	 */
	long size;

	/**
	 * 段已缓存长度
	 */
	long cachedSize;

	/**
	 * 当前读取位置
	 */
	long readOffset;

	/**
	 * 段状态
	 */
	SegmentStatus status;

	SegmentCache next;

	/**
	 * 负责该段下载的HttpDownloader
	 */
	IHttpDownloader downloader;

	/**
	 * 是否使用内存缓存
	 */
	boolean isUseMemory;

	/**
	 * 视频URL
	 */
	String url;

	@Override
	public final int compareTo(SegmentCache another) {

		// Compares offsets directly instead of subtracting them, which avoids long overflow.
		return offset < another.offset ? -1 : offset == another.offset ? 0 : 1;

	}

	public String toString() {
		return String.format(Locale.ENGLISH, getClass().getSimpleName()
				+ "[offset=%d, size=%d, cachedSize=%d, readPos=%d ,status=%s]",
				offset, size, cachedSize, readOffset, status);
	}

	public final boolean isIn(long pos) {
		// The range is half-open: offset 100 with size 50 contains 100 to 149 but not 150.
		return (offset <= pos) && (offset + size > pos);
	}

	/**
	 * 停止负责段下载的HttpDownloader
	 */
	public void stopDownloader() {
		LogUtils.d(TAG, "Stop downloader segment:" + this);
		if (downloader != null) {
			LogUtils.d(TAG, this + ",downloader:" + downloader);
			downloader.stop();
			downloader = null;
		}
		// A memory segment always returns to NOT_DOWNLOAD. A disk segment counts as CACHED only if
		// fully written, with cachedSize clamped to size.
		if (isUseMemory) {
			status = SegmentStatus.NOT_DOWNLOAD;
		} else {
			if (cachedSize >= size) {
				status = SegmentStatus.CACHED;
				cachedSize = size;
			} else {
				status = SegmentStatus.NOT_DOWNLOAD;
			}
		}
	}

	public abstract int read(byte[] buff, int offset, int size);

	public abstract int seek(long position);

	public abstract int write(byte[] buff, int offset, int len);

	public abstract boolean isCached(long offset);

	public abstract void close();
}
