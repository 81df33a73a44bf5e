/*
 * Draws a faint, tiled watermark over whatever lies beneath this view. setWaterMark supplies the
 * text. onDraw lays that text out to the view's width and stamps sixteen copies in a four-by-four
 * grid, each turned by minus 45 degrees.
 */
package com.garrevio.feportal.component.jsapi.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 实现了一个自定义的 View，用于在 PDF 页面上绘制水印。 在 onDraw 方法中使用 Canvas 来绘制旋转的水印文本。
 */
public class PDFWaterMarkView extends View {
    private String waterMark;
    private String name;

    public PDFWaterMarkView(Context context) {
        super(context);
        initWaterMark(name,waterMark);
    }

    public PDFWaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWaterMark(name,waterMark);
    }

    public PDFWaterMarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWaterMark(name,waterMark);
    }
    private void initWaterMark(String name, String waterMark) {
        this.waterMark = waterMark;
        this.name = name;
    }
    public void setUserName(String name) {
        this.name = name;
    }
    public void setWaterMark(String waterMark) {
        this.waterMark = waterMark;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int mWidth = getWidth();
        final int height = getHeight();
        // The paint is gray 150 with alpha 0x30 out of 255, so the copies stay translucent.
        // Fill-and-stroke at width 1 thickens the glyphs slightly.
        TextPaint textPaint = new TextPaint();
        textPaint.setARGB(0x30, 150, 150, 150);
        textPaint.setTextSize(35f);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1);
        // The text wraps at the full view width, so a long watermark can break into several lines
        // before it is rotated.
        StaticLayout layout = new StaticLayout(waterMark, textPaint, mWidth, Layout.Alignment.ALIGN_NORMAL, 1F, 0, true);
        int split = 4;
        int splitLayout = mWidth / split;
        int splitLayoutY = height / split;
        //循环添加字符串
        for (int i = 0; i < split * split; i++) {
            // Saving and restoring around each copy keeps one copy's translate and rotate from
            // adding onto the next.
            canvas.save();
            // Copy i goes to column i % 4 and row i / 4. For an 800 by 1200 view, i = 5 lands at
            // (1 * 200 + 40, 1 * 300 + 200) = (240, 500).
            canvas.translate(i % split * splitLayout + 40, i / split * splitLayoutY + 200);
            canvas.rotate(-45);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
