package com.garrevio.feportal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

/**
 * Image file helpers.
 */
public class ImageUtil {

    /** The decoded image, or null when the file is missing or not an image. */
    public static Bitmap imageFromFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
