package com.tencent.mtt.video.internal.vr.interfaces;

/**
 * Hears the window surface come and go.
 */
public interface IWindowSurfaceListener {
}
