package com.tencent.mtt.video.internal.controller.vr;

/**
 * The VR plugin session; the plugin is absent here.
 */
public class VRPluginSession {
}
