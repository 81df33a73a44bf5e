/*
 * Keeps one process-wide registry that creates, starts and tracks video type detectors.
 * startDetectVideoType builds a detector, records it in the locked list and starts its thread;
 * reqDestroyVideoTypeDetector cancels the detector and drops it from the list. Detectors read the
 * registered CacheTaskStarter only after a type is found, so it must be set before a detection
 * finishes, or that detection starts no cache task.
 */
package com.tencent.mtt.video.internal.wc.detect;

import com.tencent.mtt.video.internal.wc.IWonderCacheTaskInter;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTaskOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts the type detections and forgets them when their owners let go. A detected URL's cache task
 * is started by the cache manager, which registers itself here.
 */
public class VideoTypeDetectorManager {
    public interface CacheTaskStarter {
        IWonderCacheTaskInter startCacheTask(VideoTypeDetector detector, Map<String, String> headers, IWonderCacheTaskOwner owner);
    }

    private static VideoTypeDetectorManager sInstance;
    /**
     * volatile because detector threads read it while another thread may set it.
     */
    private volatile CacheTaskStarter mCacheTaskStarter;
    private final List<VideoTypeDetector> mDetectors = new ArrayList<VideoTypeDetector>();

    public static synchronized VideoTypeDetectorManager getInstance() {
        if (sInstance == null) sInstance = new VideoTypeDetectorManager();
        return sInstance;
    }

    public void setCacheTaskStarter(CacheTaskStarter starter) {
        mCacheTaskStarter = starter;
    }

    CacheTaskStarter getCacheTaskStarter() {
        return mCacheTaskStarter;
    }

    public VideoTypeDetector startDetectVideoType(String url, IVideoTypeDetectTaskOwner owner, Map<String, String> headers,
                                                  Object extra1, Object extra2) {
        VideoTypeDetector detector = new VideoTypeDetector(url, owner, headers);
        // The list has its own lock because detectors are added and removed by different callers.
        synchronized (mDetectors) {
            mDetectors.add(detector);
        }
        detector.start();
        return detector;
    }

    public void reqDestroyVideoTypeDetector(VideoTypeDetector detector, IVideoTypeDetectTaskOwner owner) {
        // cancel sets the detector's flag and clears its owner, so a detector thread that checks
        // after this point reports neither a cache start nor an error.
        if (detector == null) return;
        detector.cancel();
        synchronized (mDetectors) {
            mDetectors.remove(detector);
        }
    }
}
