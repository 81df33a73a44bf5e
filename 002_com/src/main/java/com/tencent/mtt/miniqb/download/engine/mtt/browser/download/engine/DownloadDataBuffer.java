package com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine;

import java.util.LinkedList;

/**
 * The queue of filled buffers of one section, between its downloader (which appends what it
 * read) and the task (which writes them to the file in order). Buffers come from one pool shared
 * by all downloads, so memory stays bounded while the disk lags behind the network.
 */
public class DownloadDataBuffer {

    /** Buffers in the shared pool: 256 of 16 KB, 4 MB in all. */
    static final int POOL_SIZE = 256;

    static final LinkedList<Buffer> sPool = new LinkedList<Buffer>();

    static int sCreated = 0;

    public static class Buffer {
        public static final int BUFFERLEN = 16 * 1024;

        public byte[] data = new byte[BUFFERLEN];
        public int len = 0;
        public int mBufferSectionIndex = 0;
        public int mTaskId = -1;
        public int mDownloaderId = -1;
        /** Where in the file data[0] goes. */
        public long mFilePos = 0;

        public void initBuffer(int taskId, int downloaderId, long filePos) {
            mTaskId = taskId;
            mDownloaderId = downloaderId;
            mFilePos = filePos;
        }
    }

    /**
     * A free buffer, or null when the pool is drained (after waiting a little for one to come
     * back, so a caller that loops on null does not spin).
     */
    public static Buffer obtainBuffer() {
        synchronized (sPool) {
            if (sPool.isEmpty() && sCreated < POOL_SIZE) {
                sCreated++;
                return new Buffer();
            }
            if (sPool.isEmpty()) {
                try {
                    sPool.wait(50);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            Buffer buffer = sPool.poll();
            if (buffer != null) {
                buffer.len = 0;
            }
            return buffer;
        }
    }

    public static void recyleBuffer(Buffer buffer) {
        if (buffer == null) {
            return;
        }
        synchronized (sPool) {
            buffer.len = 0;
            sPool.add(buffer);
            sPool.notifyAll();
        }
    }

    private final LinkedList<Buffer> mItems = new LinkedList<Buffer>();

    public void appendItem(Buffer buffer) {
        synchronized (mItems) {
            mItems.add(buffer);
        }
    }

    /** The oldest filled buffer, or null when the queue is empty. */
    Buffer pollItem() {
        synchronized (mItems) {
            return mItems.poll();
        }
    }

    /** Hands every queued buffer back to the pool without writing it. */
    void clear() {
        Buffer buffer;
        while ((buffer = pollItem()) != null) {
            recyleBuffer(buffer);
        }
    }
}
