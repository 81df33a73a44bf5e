/*
 * Stand-in for the maker's native JPEG encoder (com.tencent.jpegenc): the image is decoded and scaled to the
 * given width (kept when narrower) with android.graphics, then written as JPEG. 0 on success, -1 on failure.
 */
package com.tencent.jpegenc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class JpegEnc {
    public static int compress(String inputFile, int width, String outFile) {
        Bitmap bitmap = BitmapFactory.decodeFile(inputFile);
        if (bitmap == null) {
            return -1;
        }
        if (width > 0 && bitmap.getWidth() > width) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
        }
        try (FileOutputStream out = new FileOutputStream(outFile)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }
}
