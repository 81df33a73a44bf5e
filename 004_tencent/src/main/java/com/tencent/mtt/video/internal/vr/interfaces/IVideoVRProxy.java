package com.tencent.mtt.video.internal.vr.interfaces;

import android.graphics.Bitmap;

/**
 * The VR plugin's renderer.
 */
public interface IVideoVRProxy {
    /** The VR type of a frame (0 plain video). */
    int guessVideoType(Bitmap frame);
}
