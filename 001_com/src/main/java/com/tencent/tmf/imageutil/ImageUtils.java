/*
 * Shrinks an image file to fit a maximum width and height while keeping its aspect ratio, and
 * either returns the bitmap or writes it to a file in a given format and quality. A separate
 * overload hands the work to the native JpegEnc encoder. The shared decode reads only the bounds
 * first, picks a power-of-two sample size and decodes at that size. It then scales the result onto
 * a bitmap of the exact target size and applies the EXIF rotation.
 */
package com.tencent.tmf.imageutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import com.tencent.jpegenc.JpegEnc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    public static int compress(String inputFile, int width, String outFile) {
        return JpegEnc.compress(inputFile, width, outFile);
    }

    public static File compress(File file,
                                float maxWidth,
                                float maxHeight,
                                Bitmap.CompressFormat compressFormat,
                                int quality,
                                String destinationPath) throws IOException {
        FileOutputStream fileOutputStream = null;
        // The parent directory is created first because FileOutputStream does not create missing
        // directories; the result of mkdirs is not checked.
        File file1 = new File(destinationPath).getParentFile();
        if (file1 != null && !file1.exists()) {
            file1.mkdirs();
        }
        try {
            fileOutputStream = new FileOutputStream(destinationPath);
            decodeSampledBitmapFromFile(file, maxWidth,maxHeight)
                    .compress(compressFormat, quality, fileOutputStream);
        } finally {
            // This runs even when decoding throws, so the stream is still closed, but the
            // destination file may then be left empty.
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }

        return new File(destinationPath);
    }
    public static Bitmap compress(File file, float maxWidth, float maxHeight) {
        return decodeSampledBitmapFromFile(file, maxWidth, maxHeight);
    }

    static   Bitmap decodeSampledBitmapFromFile(File file, float maxWidth, float maxHeight) {
        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so bmp
        // stays null until the second decode.
        options.inJustDecodeBounds = true;

        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float ratio = (float) actualWidth / (float) actualHeight;
        float maxRatio = maxWidth / maxHeight;

        // The image is fitted to the box by its limiting side. For 4000×3000 into 1000×1000, the
        // ratio 1.33 is above 1, so width becomes 1000 and height becomes 0.25×3000=750. An image
        // already inside the box keeps its size.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (ratio < maxRatio) {
                ratio = maxHeight / actualHeight;
                actualWidth = (int) (ratio * (float) actualWidth);
                actualHeight = (int) maxHeight;
            } else if (ratio > maxRatio) {
                ratio = maxWidth / actualWidth;
                actualHeight = (int) (ratio * (float) actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }
        // The power of two chosen here keeps the decoded bitmap at or roughly above the target
        // size, so the scaling below mostly shrinks it.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            // Out-of-memory errors are logged and rethrown, so callers still see them.
            bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            throw exception;
        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            throw exception;
        }
        // After the second decode, outWidth and outHeight hold the subsampled size, so these
        // ratios map it onto the target. For example, a decode 1500 wide for a target of 1000
        // gives 0.667.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the centre, while the source is drawn centred on that same point, places
        // its edges exactly on the target bitmap's edges.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        bmp.recycle();

        ExifInterface exif;
        try {
            exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            // EXIF orientations 6, 3 and 8 become clockwise turns of 90, 180 and 270 degrees, and
            // any other value leaves the matrix unrotated. A 90 or 270 turn swaps the sides, so
            // 1000×750 comes back as 750×1000.
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    /**
     * Returns the largest power of two that keeps both halved sides at or above the request. For
     * 4000×3000 to 1000×750, the halves are 2000×1500. 2000/1≥1000 and 1500/1≥750 gives 2,
     * 2000/2≥1000 and 1500/2≥750 gives 4, then 2000/4<1000 stops, so the result is 4. It returns 1
     * if the image already fits or its halved sides fall below the request.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = 1;
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}
