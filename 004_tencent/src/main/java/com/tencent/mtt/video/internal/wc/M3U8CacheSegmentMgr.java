package com.tencent.mtt.video.internal.wc;

import android.os.Bundle;
import android.util.SparseArray;

import com.evlabex.tencent.common.utils.FileUtils;
import com.evlabex.tencent.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads the segments of an M3U8 cache task into its folder, up to mMaxThreads at a time, from
 * the segment being read onwards (a segment's key before the segment), and serves the cached
 * segment being read. The task is told of progress, completion and errors outside this object's
 * lock, since the task calls in here under its own.
 */
public class M3U8CacheSegmentMgr implements IHttpDownloader.IHttpDownloaderListener {
    private static final String TAG = "M3U8CacheSegmentMgr";

    private final M3U8WonderCacheTask mTask;
    /** Media segments at their index, keys of segment i at -i-10. */
    public final SparseArray<M3U8CacheSegment> segmentList = new SparseArray<M3U8CacheSegment>();
    public final List<M3U8CacheSegment> downloadingSegs = new ArrayList<M3U8CacheSegment>();
    public long mDownloadedSize;
    private final int mMediaCount;
    private final Map<M3U8CacheSegment, IHttpDownloader> mDownloaders = new HashMap<M3U8CacheSegment, IHttpDownloader>();
    private final Map<M3U8CacheSegment, FileOutputStream> mOutputs = new HashMap<M3U8CacheSegment, FileOutputStream>();
    private int mMaxThreads = 1;
    private boolean mStopped = true;
    private int mReadSegNum;
    private long mReadOffset;

    public M3U8CacheSegmentMgr(M3U8WonderCacheTask task, ArrayList<M3U8CacheSegment> segs) {
        mTask = task;
        int media = 0;
        for (M3U8CacheSegment s : segs) {
            segmentList.put(s.mIndex, s);
            if (s.mIndex >= 0) {
                media++;
                if (s.mStatus == M3U8CacheSegment.STATUS_CACHED) mDownloadedSize += s.mSize;
            }
        }
        mMediaCount = media;
        task.mNumOfSegments = media;
        task.mDownloadedSegments = getCachedCount();
    }

    private synchronized int getCachedCount() {
        int n = 0;
        for (int i = 0; i < mMediaCount; i++) {
            if (segmentList.get(i).mStatus == M3U8CacheSegment.STATUS_CACHED) n++;
        }
        return n;
    }

    public synchronized boolean isAllCached() {
        return getCachedCount() == mMediaCount;
    }

    /** The bytes of all segments once every one is cached, else -1. */
    public synchronized long getM3U8CacheContentLength() {
        return isAllCached() ? mDownloadedSize : -1;
    }

    public void setMaxDownloadThread(int max) {
        synchronized (this) {
            mMaxThreads = Math.max(1, max);
        }
        fillDownloaders();
    }

    public void startDownloader() {
        synchronized (this) {
            mStopped = false;
        }
        fillDownloaders();
    }

    /** Downloading resumes (after a stop at the buffer limit or a pause). */
    public void adjustDownloader() {
        mTask.mStoppedByCheckBuffer = false;
        startDownloader();
    }

    public synchronized void stopDownloader() {
        mStopped = true;
        for (M3U8CacheSegment s : new ArrayList<M3U8CacheSegment>(downloadingSegs)) {
            IHttpDownloader d = mDownloaders.remove(s);
            if (d != null) d.stop();
            FileUtils.closeQuietly(mOutputs.remove(s));
            s.mStatus = M3U8CacheSegment.STATUS_NONE;
        }
        downloadingSegs.clear();
    }

    /** After a network change the running downloads start again on new connections. */
    public void resetState(boolean isWifi) {
        synchronized (this) {
            if (mStopped) return;
            stopDownloader();
            mStopped = false;
        }
        fillDownloaders();
    }

    /** The next file to fetch from the read segment on, then from the start; null if none. */
    private M3U8CacheSegment nextToDownload() {
        for (int k = 0; k < mMediaCount; k++) {
            int i = (mReadSegNum + k) % mMediaCount;
            M3U8CacheSegment key = segmentList.get(-i - 10);
            if (key != null && key.mStatus == M3U8CacheSegment.STATUS_NONE) return key;
            M3U8CacheSegment seg = segmentList.get(i);
            if (seg.mStatus == M3U8CacheSegment.STATUS_NONE) return seg;
        }
        return null;
    }

    private void fillDownloaders() {
        // The task's buffer check takes the task's lock: never under this one.
        boolean stopByBuffer = mTask.mStoppedByCheckBuffer || mTask.checkStopBuffer();
        synchronized (this) {
            while (!mStopped && !stopByBuffer && downloadingSegs.size() < mMaxThreads) {
                M3U8CacheSegment s = nextToDownload();
                if (s == null) break;
                try {
                    s.getTempFile().getParentFile().mkdirs();
                    mOutputs.put(s, new FileOutputStream(s.getTempFile()));
                } catch (IOException e) {
                    LogUtils.e(TAG, e);
                    s.mStatus = M3U8CacheSegment.STATUS_ERROR;
                    continue;
                }
                s.mStatus = M3U8CacheSegment.STATUS_DOWNLOADING;
                downloadingSegs.add(s);
                IHttpDownloader d = mTask.mQBContext.createDownloader(s.mUrl, null, 0, -1);
                d.setAttachObject(s);
                d.setListener(this);
                d.setHttpHeaders(mTask.mRequestHeader);
                mDownloaders.put(s, d);
                d.startDownload();
            }
        }
    }

    private synchronized M3U8CacheSegment segmentOf(IHttpDownloader d) {
        Object s = d.getAttachObject();
        return s instanceof M3U8CacheSegment && mDownloaders.get(s) == d ? (M3U8CacheSegment) s : null;
    }

    @Override
    public void onConnected(IHttpDownloader downloader, long connectTime, String mimeType) {
    }

    @Override
    public int onPreProcessData(IHttpDownloader downloader, byte[] data, int offset, int length, long contentOffset) {
        return 0;
    }

    @Override
    public synchronized int onDownloadProgress(IHttpDownloader downloader, byte[] data, int offset, int length, long contentOffset) {
        M3U8CacheSegment s = segmentOf(downloader);
        FileOutputStream out = s != null ? mOutputs.get(s) : null;
        if (out == null) return -1;
        try {
            out.write(data, offset, length);
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public void onDownloadCompleted(IHttpDownloader downloader) {
        boolean done = false;
        boolean renamed;
        synchronized (this) {
            M3U8CacheSegment s = segmentOf(downloader);
            if (s == null) return;
            FileUtils.closeQuietly(mOutputs.remove(s));
            renamed = s.getTempFile().renameTo(s.getFile());
            if (renamed) {
                mDownloaders.remove(s);
                downloadingSegs.remove(s);
                s.mStatus = M3U8CacheSegment.STATUS_CACHED;
                s.mSize = s.getFile().length();
                if (s.mIndex >= 0) mDownloadedSize += s.mSize;
                done = isAllCached();
            }
        }
        if (!renamed) {
            // A file that cannot take its name fails like a download error.
            onError(downloader, -21026, "rename failed");
            return;
        }
        mTask.mDownloadedSegments = getCachedCount();
        mTask.updateDownloadingPercent();
        if (done) {
            mTask.contentLength = mDownloadedSize;
            mTask.writeConfigFile();
            mTask.onCacheCompletion(mDownloadedSize, mDownloadedSize, false);
        } else {
            fillDownloaders();
        }
    }

    @Override
    public void onError(IHttpDownloader downloader, int errorCode, String msg) {
        boolean pending;
        synchronized (this) {
            M3U8CacheSegment s = segmentOf(downloader);
            if (s == null) return;
            mDownloaders.remove(s);
            downloadingSegs.remove(s);
            FileUtils.closeQuietly(mOutputs.remove(s));
            s.getTempFile().delete();
            s.mStatus = M3U8CacheSegment.STATUS_ERROR;
            pending = !downloadingSegs.isEmpty() || nextToDownload() != null;
        }
        mTask.onSegmentDownloadError();
        if (pending) {
            fillDownloaders();
        } else {
            mTask.onCacheError(errorCode, msg);
        }
    }

    @Override
    public boolean abortRetry() {
        return false;
    }

    @Override
    public void onCacheStatusInfo(int what, String url, Bundle extraInfo) {
        mTask.notifyCacheStatusInfo(what, url, extraInfo);
    }

    /** The read segment becomes the next one fetched; reading starts at its beginning. */
    public synchronized void setPriorityDonwloadSegment(int segNum) {
        mReadSegNum = segNum;
        mReadOffset = 0;
    }

    public synchronized int getReadSegNum() {
        return mReadSegNum;
    }

    /** Bytes of the read segment: 0 while it is not cached, -1 at its end or past the last one. */
    public synchronized int fillBuffer(byte[] buffer, int offset, int len) {
        M3U8CacheSegment s = segmentList.get(mReadSegNum);
        if (s == null) return -1;
        if (s.mStatus != M3U8CacheSegment.STATUS_CACHED) return 0;
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(s.getFile(), "r");
            f.seek(mReadOffset);
            int n = f.read(buffer, offset, len);
            if (n > 0) mReadOffset += n;
            return n > 0 ? n : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            FileUtils.closeQuietly(f);
        }
    }

    /** Seconds of cached segments that follow on from the read segment. */
    public synchronized int getBufferedSegDur() {
        double d = 0;
        for (int i = mReadSegNum; i < mMediaCount && segmentList.get(i).mStatus == M3U8CacheSegment.STATUS_CACHED; i++) {
            d += segmentList.get(i).mDuration;
        }
        return (int) d;
    }

    public synchronized int getDownloadPercent() {
        return mMediaCount > 0 ? getCachedCount() * 100 / mMediaCount : 0;
    }

    /** Share of the list up to the end of the cached run from the read segment. */
    public synchronized int getBufferedPercent() {
        if (mMediaCount == 0) return 0;
        int i = Math.max(mReadSegNum, 0);
        while (i < mMediaCount && segmentList.get(i).mStatus == M3U8CacheSegment.STATUS_CACHED) i++;
        return i * 100 / mMediaCount;
    }

    public synchronized String getCurrentIV() {
        M3U8CacheSegment s = segmentList.get(mReadSegNum);
        return s != null && s.mEncrypInfo != null && s.mEncrypInfo.getIV() != null ? s.mEncrypInfo.getIV() : "";
    }
}
