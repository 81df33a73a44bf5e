/*
 * The inside view of a cache task. Owners are added and one is set as master, start and stop
 * control downloading, and seek with fillBuffer feeds the player. A separate seekForPic and
 * fillBufferForPic pair reads for pictures, and the rest report speed, timing and buffered
 * figures.
 */
package com.tencent.mtt.video.internal.wc;

import com.tencent.tbs.video.browser.export.wc.IWonderCacheTask;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTaskOwner;

/**
 * A cache task as the cache code drives it: owners, reading and seeking the cached data, and its
 * download figures.
 */
public interface IWonderCacheTaskInter extends IWonderCacheTask {
    void addOwner(IWonderCacheTaskOwner owner);

    void setAsMaster(IWonderCacheTaskOwner owner);

    boolean stop(IWonderCacheTaskOwner owner);

    void stop();

    boolean start();

    void setVideoRate(int rate, int minDuration, int maxDuration);

    int getVideoType();

    String getJumpUrl();

    int getHttpStatus();

    boolean isSupportResume();

    boolean isUseFileCache();

    boolean isComplete();

    long getReadPos();

    long getRemainingSize();

    int getBufferedPercent();

    int updateCurrentSpeed();

    int getAverageSpeed();

    long getCostTime();

    long getLastestConnectTime();

    String getCurrentIV();

    long seek(int segNum, long segPos, int whence);

    int fillBuffer(byte[] buffer, int offset, int len);

    long seekForPic(int seg, long segPos, int origin);

    int fillBufferForPic(byte[] buffer, int size);

    /**
     * isWifi gives the new network type. In the segment manager, a reset restarts running
     * downloads on new connections unless downloading is stopped.
     */
    void resetState(boolean isWifi);
}
