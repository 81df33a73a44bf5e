package com.tencent.mtt.video.internal.wc.detect;

/**
 * Runs the type detections.
 */
public class VideoTypeDetectorManager {
}
