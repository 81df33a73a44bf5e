/*
 * Android bitmap helpers. decodeBitmap decodes image bytes in two passes: the first reads only the
 * bounds to pick a power-of-two sample size, and the second decodes the pixels, which are then
 * optionally centre-cropped and scaled to exactly the size in QImageParams. The other methods
 * encode a bitmap to PNG bytes, wrap it in a drawable, rotate and scale it, and test a sparse grid
 * of pixels for a single grey level.
 */
package com.evlabex.tencent.common.utils.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;

/** Decoding, scaling and encoding of bitmaps. */
public class BitmapUtils {
    /** Centre crop to the requested size. */
    public static final int CROP_MODE_NORMAL = 0;

    /** Decodes data, sampled down towards the requested size and centre-cropped when asked. */
    public static Bitmap decodeBitmap(byte[] data, QImageParams params) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (params != null && params.mWidth > 0 && params.mHeight > 0) {
            // This pass fills only outWidth and outHeight and allocates no pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sample = 1;
            // The sample keeps doubling while both halved sides stay at or above the target.
            // Example: a 1000x800 source with a 200x200 target goes 1 to 2 to 4 (1000/8=125 stops
            // it), which decodes to about 250x200.
            while (opts.outWidth / (sample * 2) >= params.mWidth && opts.outHeight / (sample * 2) >= params.mHeight) {
                sample *= 2;
            }
            // Fresh options drop inJustDecodeBounds, so the second decode returns real pixels.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
        }
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        // The decoded bitmap is returned uncropped on a failed decode, with no params, without
        // mNeedCrop, or with a non-positive size.
        if (bmp == null || params == null || !params.mNeedCrop || params.mWidth <= 0 || params.mHeight <= 0) {
            return bmp;
        }
        // The larger ratio makes the target cover the bitmap. For the 250x200 example with a
        // 200x200 target, scale=max(0.8,1.0)=1.0, so the crop is 200x200 at x offset 25, y offset
        // 0.
        float scale = Math.max(params.mWidth / (float) bmp.getWidth(), params.mHeight / (float) bmp.getHeight());
        // Math.min keeps rounding from asking for a crop wider or taller than the bitmap.
        int w = Math.min(bmp.getWidth(), Math.round(params.mWidth / scale));
        int h = Math.min(bmp.getHeight(), Math.round(params.mHeight / scale));
        Bitmap cropped = Bitmap.createBitmap(bmp, (bmp.getWidth() - w) / 2, (bmp.getHeight() - h) / 2, w, h);
        // This also scales up when the decoded bitmap is smaller than the target.
        return Bitmap.createScaledBitmap(cropped, params.mWidth, params.mHeight, true);
    }

    public static byte[] Bitmap2Bytes(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static BitmapDrawable getBmpDrawable(Resources res, Bitmap bmp) {
        return bmp == null ? null : new BitmapDrawable(res, bmp);
    }

    /** Scales to width x height; keepRatio fits inside instead. The rotation in degrees is applied first. */
    public static Bitmap createScaleBitmap(Bitmap src, int width, int height, int rotate, boolean keepRatio) {
        if (src == null || width <= 0 || height <= 0) {
            return src;
        }
        Bitmap b = src;
        // With a rotation, the rotated copy (at 90 degrees its sides are swapped) is what the
        // keepRatio fit below measures.
        if (rotate != 0) {
            android.graphics.Matrix m = new android.graphics.Matrix();
            m.postRotate(rotate);
            b = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        }
        if (keepRatio) {
            // The smaller ratio fits the image inside the box. Example: 400x200 into 100x100 gives
            // scale 0.25, so 100x50. Math.max(1, ...) keeps a very thin image from rounding to
            // zero.
            float scale = Math.min(width / (float) b.getWidth(), height / (float) b.getHeight());
            width = Math.max(1, Math.round(b.getWidth() * scale));
            height = Math.max(1, Math.round(b.getHeight() * scale));
        }
        return Bitmap.createScaledBitmap(b, width, height, true);
    }

    /** True when every sampled pixel is the same grey level (an all-black or all-white frame). */
    public static boolean isBlackWhite(Bitmap bmp) {
        if (bmp == null) {
            return false;
        }
        int first = -1;
        // The step gives roughly an 8x8 sampling grid. Example: a 100x100 bitmap steps by 12,
        // giving x = 0, 12, ..., 96, which is 9 samples per row. Math.max(1, ...) covers bitmaps
        // under 8 pixels wide or tall.
        int stepX = Math.max(1, bmp.getWidth() / 8);
        int stepY = Math.max(1, bmp.getHeight() / 8);
        for (int y = 0; y < bmp.getHeight(); y += stepY) {
            for (int x = 0; x < bmp.getWidth(); x += stepX) {
                int c = bmp.getPixel(x, y);
                int r = Color.red(c);
                // A pixel fails the test if its red, green and blue differ, or if its level is
                // more than 16 away from the first sampled level. Alpha is not looked at.
                if (r != Color.green(c) || r != Color.blue(c) || (first >= 0 && Math.abs(first - r) > 16)) {
                    return false;
                }
                // The first sampled level is recorded after it passes the grey test. A value of -1
                // means it is unset, since channel values run from 0 to 255.
                if (first < 0) {
                    first = r;
                }
            }
        }
        return true;
    }
}
