package com.tencent.mtt.video.internal.wc.detect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts the type detections and forgets them when their owners let go.
 */
public class VideoTypeDetectorManager {
    private static VideoTypeDetectorManager sInstance;
    private final List<VideoTypeDetector> mDetectors = new ArrayList<VideoTypeDetector>();

    public static synchronized VideoTypeDetectorManager getInstance() {
        if (sInstance == null) sInstance = new VideoTypeDetectorManager();
        return sInstance;
    }

    public VideoTypeDetector startDetectVideoType(String url, IVideoTypeDetectTaskOwner owner, Map<String, String> headers,
                                                  Object extra1, Object extra2) {
        VideoTypeDetector detector = new VideoTypeDetector(url, owner, headers);
        synchronized (mDetectors) {
            mDetectors.add(detector);
        }
        detector.start();
        return detector;
    }

    public void reqDestroyVideoTypeDetector(VideoTypeDetector detector, IVideoTypeDetectTaskOwner owner) {
        if (detector == null) return;
        detector.cancel();
        synchronized (mDetectors) {
            mDetectors.remove(detector);
        }
    }
}
