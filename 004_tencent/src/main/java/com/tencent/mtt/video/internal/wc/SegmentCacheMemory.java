/*
 * Caches one segment of a stream in a 4 MiB ring buffer that is allocated on the first read or
 * write. Bytes are consumed as they are read, so the readable window runs from readOffset to
 * cachedSize, both counted from the segment start. Seeking forward inside that window skips
 * buffered bytes. Any other seek within the segment stops the downloader and restarts the window
 * empty at the new position.
 */
package com.tencent.mtt.video.internal.wc;

public class SegmentCacheMemory extends SegmentCache {

    private RingByteArrayBuffer memorybuffer;


    public SegmentCacheMemory(final String url, final long offset, final long size) {
        super.url = url;
        super.offset = offset;
        super.size = size;
        super.readOffset = 0;
        super.cachedSize = 0;
        super.isUseMemory = true;
        super.status = SegmentStatus.NOT_DOWNLOAD;
    }

    @Override
    public int seek(final long pos) {
        int ret = 0;
        // 检查offset范围
        if (isIn(pos)) {
            long newOffset = pos - offset;
            if (newOffset != readOffset) {
                // 请求值小于当前的readoffset或超出已缓存范围时重置
                if (newOffset < readOffset || newOffset >= cachedSize) {
                    //  缓存空间重置
                    stopDownloader();
                    readOffset = cachedSize = newOffset;
                    if (memorybuffer != null)
                        memorybuffer.reset();
                } else {
                    // 不需要重置缓存，直接跳过已读的数据
                    if (memorybuffer != null)
                        memorybuffer.skip((int)(newOffset - readOffset));
                    readOffset = newOffset;
                }
            }
        } else {
            ret = -2;   // 错误的offset
        }
        return ret;
    }

    @Override
    public int read(byte[] buffer, int offset, int len) {
        int readLen = -1;
        makeSureCache();
        if (readOffset >= size)
            return readLen;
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
        // readOffset advances by what the ring buffer actually delivered, which may be less than
        // readLen.
        int lenRead = memorybuffer.read(buffer, offset, readLen);
        readOffset += lenRead;
        return lenRead;
    }

    @Override
    public int write(byte[] buffer, int offset, int len) {
        int writeLen = 0;
        int lenWrite = 0;
        makeSureCache();
        long raming = size - cachedSize;
        // A full segment returns -1 here, where the file-backed version writes 0 bytes and returns
        // 0.
        if (raming == 0)
            return -1;
        if (len > raming) {
            writeLen = (int) raming;
        } else {
            writeLen = len;
        }
        lenWrite = memorybuffer.write(buffer, offset, writeLen);
        cachedSize += lenWrite;
        return lenWrite;
    }

    @Override
    public void close() {
        memorybuffer = null;
        readOffset = 0;
        cachedSize = 0;
        status = SegmentStatus.NOT_DOWNLOAD;
    }

    private void makeSureCache() {
        if (memorybuffer == null) {
            memorybuffer = new RingByteArrayBuffer(4 * 1024 * 1024);
        }
    }

    @Override
    public boolean isCached(long pos) {
        // Positions before readOffset have already been consumed from the ring buffer, so only the
        // current read position or the window up to cachedSize counts as cached.
        long filePos = pos - offset;
        return readOffset == filePos ||
                (readOffset <= filePos && cachedSize > filePos);
    }

    @Override
    public void stopDownloader() {
        super.stopDownloader();

        // If writes reached or passed the segment end, cachedSize is clamped back to size.
        if (cachedSize >= size) {
            status = SegmentStatus.CACHED;
            cachedSize = size;
        }
        status = SegmentStatus.NOT_DOWNLOAD;
    }
}
