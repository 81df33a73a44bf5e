package com.tencent.mtt.miniqb.base.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

/**
 * The picture of a page in the history (shown while swiping back and forth). The web views here
 * keep no drawn copy of past pages, so it shows a blank page with the page's address.
 */
public class X5HistoryDrawable extends Drawable {
    private final IX5WebHistoryItem mItem;
    private final int mWidth;
    private final int mHeight;
    private final boolean mOpaque;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public X5HistoryDrawable(IX5WebHistoryItem item, int width, int height, boolean opaque) {
        mItem = item;
        mWidth = width;
        mHeight = height;
        mOpaque = opaque;
        mPaint.setColor(Color.GRAY);
        mPaint.setTextSize(32);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mOpaque) {
            canvas.drawColor(Color.WHITE);
        }
        String url = mItem == null ? null : mItem.getUrl();
        if (url != null) {
            canvas.drawText(url, getBounds().exactCenterX(), getBounds().exactCenterY(), mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return mOpaque ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }
}
