/*
 * One GIF frame: its bitmap, display delay and link to the next frame.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.graphics.Bitmap;

public class GifFrame {
    public Bitmap image;
    public int delay;
    public GifFrame nextFrame = null;

    public GifFrame(Bitmap im, int del) {
        image = im;
        delay = del;
    }
}
