package com.evlabex.tencent.common.utils;

/** A width and height in pixels. */
public class QSize {
    public int mWidth;
    public int mHeight;

    public QSize() {
    }

    public QSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
