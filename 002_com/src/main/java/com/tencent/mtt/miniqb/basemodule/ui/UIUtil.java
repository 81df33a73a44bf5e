package com.tencent.mtt.miniqb.basemodule.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/** Drawing helpers of the mini browser's views. */
public class UIUtil {
    /** Draws the bitmap with its top left at (x, y); filter smooths it when scaled. */
    public static void drawImage(Canvas canvas, Paint paint, int x, int y, Bitmap bitmap, boolean filter) {
        if (canvas == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        boolean old = paint.isFilterBitmap();
        paint.setFilterBitmap(filter);
        canvas.drawBitmap(bitmap, x, y, paint);
        paint.setFilterBitmap(old);
    }
}
