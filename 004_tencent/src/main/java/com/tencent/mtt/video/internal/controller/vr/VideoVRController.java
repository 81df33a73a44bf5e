package com.tencent.mtt.video.internal.controller.vr;

/**
 * VR playing; its plugin is absent here, so it never enters VR.
 */
public class VideoVRController {
}
