/*
 * Caches one segment of a stream in a file opened for read and write; the segment starts at
 * absolute position offset and spans size bytes. Writes append at cachedSize and reads consume
 * from readOffset up to cachedSize. Both positions count from the segment start and are shifted by
 * fileOffset inside the file. The file is opened lazily by read or write through makeSureCacheFile
 * and released by close, after which the next call reopens it.
 */
package com.tencent.mtt.video.internal.wc;

import com.evlabex.tencent.common.utils.FileUtils;
import com.evlabex.tencent.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class SegmentCacheFile extends SegmentCache {

    protected File cacheFileHandle;
    protected RandomAccessFile cacheFile;
    protected long fileOffset;

    public SegmentCacheFile(String url, long offset, long size, File cacheFile) {
        super.url = url;
        super.offset = offset;
        super.size = size;
        this.cacheFileHandle = cacheFile;

        isUseMemory = false;
        super.readOffset = 0;
        super.status = SegmentStatus.NOT_DOWNLOAD;
    }

    /**
     * Seeking to the segment start is accepted even before any byte is cached, but other targets
     * must fall inside the cached range: with offset 1000 and cachedSize 500, seek(1200) sets
     * readOffset to 200 while seek(1500) returns -2.
     */
    @Override
    public int seek(long pos) {
        // 文件版本支持在已缓存范围内随机seek
        if (pos == offset) {
            readOffset = 0;
        } else if (!isCached(pos)) {
            return -2;
        } else {
            readOffset = pos - offset;
        }
        return 0;
    }

    @Override
    public int read(byte[] buffer, int offset, int len) {
        int readLen = -1;
        try {
            makeSureCacheFile();
            if (readOffset >= size)
                return readLen;
            // A zero remainder means the reader has caught up with the writer, so this returns -1
            // once the segment is marked CACHED and 0 otherwise, letting the caller retry after
            // more data arrives.
            long raming = cachedSize - readOffset;
            if (raming == 0 && status == SegmentStatus.CACHED) {
                return -1;
            } else if (raming == 0) {
                return 0;
            }
            if (len >= raming) {
                readLen = (int) (raming);
            } else {
                readLen = len;
            }
            cacheFile.seek(readOffset + fileOffset);
            cacheFile.read(buffer, offset, readLen);
            readOffset += readLen;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e("Mp4WonderCacheTask", e);
            // IO failures are reported as -2, the same code seek returns for a position outside
            // the cached range.
            return -2;
        }
        return readLen;
    }

    @Override
    public int write(byte[] buffer, int offset, int len) {
        try {
            int writeLen = 0;
            makeSureCacheFile();

            // Writes are clamped to the space left in the segment, so a full segment accepts 0
            // bytes instead of growing past size.
            long raming = size - cachedSize;

            if (len > raming) {
                writeLen = (int) raming;
            } else {
                writeLen = len;
            }
            cacheFile.seek(cachedSize + fileOffset);
            cacheFile.write(buffer, offset, writeLen);
            cachedSize += writeLen;
            return writeLen;
        } catch (IOException e) {
            LogUtils.e("Mp4WonderCacheTask", e);
            return -2;
        }
    }

    @Override
    public void close() {
        if (cacheFile != null) {
            LogUtils.d("WonderCacheTaskBase", "makeSureCacheFile close:" + cacheFile);
            FileUtils.closeQuietly(cacheFile);
            cacheFile = null;
        }
    }

    protected void makeSureCacheFile() throws IOException {
        if (cacheFile == null) {
            cacheFile = new RandomAccessFile(cacheFileHandle, "rw");
            LogUtils.d("WonderCacheTaskBase", "makeSureCacheFile:" + cacheFile);
        }
    }

    @Override
    public boolean isCached(long pos) {
        return offset == pos ||
                (offset <= pos && offset + cachedSize > pos);
    }

    @Override
    public String toString() {
        return String.format(
                Locale.ENGLISH,
                "SegmentCacheFile[offset=%d, size=%d, cachedSize=%d, readPos=%d,"
                        + "status=%s, fileOffset=%d, file=%s]",
                offset, size, cachedSize, readOffset, status,
                fileOffset, cacheFileHandle.getName());
    }

}
