package com.Zalratec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One end of a text selection: its point on the page (points) and on the view's content (pixels), drawn as the
 * handle image hanging below the point, or a dot when none is set.
 */
class SelectionHandle {
    /** Touch area half width in pixels when no image is set. */
    private static final int SIZE = 40;
    /** How close, in page points, a selection end must come to count as this handle. */
    private static final float NEAR_X = 60, NEAR_Y = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float pageX, pageY;
    private float screenX, screenY;
    private Bitmap bitmap;

    SelectionHandle() {
        paint.setColor(0xFF3399FF);
    }

    void setPage(float x, float y) {
        pageX = x;
        pageY = y;
    }

    void setScreen(float x, float y) {
        screenX = x;
        screenY = y;
    }

    float getX() {
        return pageX;
    }

    float getY() {
        return pageY;
    }

    float getPageX() {
        return pageX;
    }

    float getPageY() {
        return pageY;
    }

    boolean isNear(float x, float y) {
        return Math.abs(x - pageX) <= NEAR_X && Math.abs(y - pageY) <= NEAR_Y;
    }

    boolean hitPage(float x, float y) {
        return isNear(x, y);
    }

    boolean contains(int x, int y) {
        int half = bitmap != null ? Math.max(SIZE, bitmap.getWidth()) / 2 + SIZE / 2 : SIZE;
        int height = bitmap != null ? bitmap.getHeight() + SIZE : 2 * SIZE;
        return Math.abs(x - screenX) <= half && y >= screenY - SIZE / 2 && y <= screenY + height;
    }

    boolean hitScreen(int x, int y) {
        return contains(x, y);
    }

    void draw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, screenX - bitmap.getWidth() / 2f, screenY, null);
        } else {
            canvas.drawCircle(screenX, screenY + SIZE / 2f, SIZE / 2f, paint);
        }
    }

    void setBitmap(Bitmap b) {
        bitmap = b;
    }

    void setImage(Bitmap b) {
        setBitmap(b);
    }
}
