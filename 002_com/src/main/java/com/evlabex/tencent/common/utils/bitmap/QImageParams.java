package com.evlabex.tencent.common.utils.bitmap;

/** The size an image is decoded to and whether it is cropped to it. */
public class QImageParams {
    public int mWidth;
    public int mHeight;
    public boolean mNeedCrop;
    public int mCropMode = BitmapUtils.CROP_MODE_NORMAL;

    public QImageParams(int width, int height) {
        this(width, height, false);
    }

    public QImageParams(int width, int height, boolean needCrop) {
        this(width, height, needCrop, BitmapUtils.CROP_MODE_NORMAL);
    }

    public QImageParams(int width, int height, boolean needCrop, int cropMode) {
        mWidth = width;
        mHeight = height;
        mNeedCrop = needCrop;
        mCropMode = cropMode;
    }
}
