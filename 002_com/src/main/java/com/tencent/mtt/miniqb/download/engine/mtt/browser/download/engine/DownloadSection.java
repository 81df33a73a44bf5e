package com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine;

/**
 * One byte range of a task's file that one downloader fetches. The end is inclusive and -1
 * while the size is unknown. The download length counts bytes received, the write position
 * the bytes already on disk; a resumed section starts again from its write position.
 */
public class DownloadSection {
    public int mCurrentIndex;
    long mStartPos;
    volatile long mEndPos;
    volatile long mDownloadLen;
    volatile long mWritePos;
    private final DownloadDataBuffer mDataBuffer = new DownloadDataBuffer();

    public DownloadSection(int index, long startPos, long endPos, long writePos) {
        mCurrentIndex = index;
        mStartPos = startPos;
        mEndPos = endPos;
        mWritePos = writePos;
        mDownloadLen = writePos - startPos;
    }

    public DownloadDataBuffer dataBuffer() {
        return mDataBuffer;
    }

    public long getSectionStartPos() {
        return mStartPos;
    }

    public long getSectionEndPos() {
        return mEndPos;
    }

    public long getCurrentSectionEndPos() {
        return mEndPos;
    }

    public void changeCurrentSectionEndPos(long endPos) {
        mEndPos = endPos;
    }

    public long getSectionDownloadLen() {
        return mDownloadLen;
    }

    /** A length of 0 starts the section over, from its start position. */
    public void setSectionDownloadLen(long len) {
        mDownloadLen = len;
        if (len == 0) {
            mWritePos = mStartPos;
        }
    }

    public void addSectionDownloadLen(int len) {
        mDownloadLen += len;
    }

    public long getSectionNextDownloadPos() {
        return mStartPos + mDownloadLen;
    }

    public long getWritePos() {
        return mWritePos;
    }

    /** Finished when the bytes up to the known end are on disk. */
    public boolean isDownloadFinish() {
        return mEndPos != -1 && mWritePos > mEndPos;
    }
}
