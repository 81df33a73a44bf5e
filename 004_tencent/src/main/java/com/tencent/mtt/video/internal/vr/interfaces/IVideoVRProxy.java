package com.tencent.mtt.video.internal.vr.interfaces;

/**
 * The VR plugin's renderer.
 */
public interface IVideoVRProxy {
}
