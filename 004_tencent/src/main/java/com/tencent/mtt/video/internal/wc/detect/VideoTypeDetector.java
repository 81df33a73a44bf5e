package com.tencent.mtt.video.internal.wc.detect;

/**
 * Finds the type of a video URL.
 */
public class VideoTypeDetector {
}
