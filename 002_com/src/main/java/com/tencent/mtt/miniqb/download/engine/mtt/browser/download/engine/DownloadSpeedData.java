package com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine;

/**
 * One speed sample of a task: the downloaded size at a wall-clock time. The provider keeps the
 * last few samples per task, and the speed is the size grown between two of them over the time.
 */
public class DownloadSpeedData {
    public long mDataSize;
    public long mReceiveTime;

    public DownloadSpeedData(long dataSize, long receiveTime) {
        mDataSize = dataSize;
        mReceiveTime = receiveTime;
    }
}
