/* Stand-in for the UI kit's (QMUI) QMUIProgressBar: a bar (type 0) or ring (type 1) with a text made by a generator. */
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class QMUIProgressBar extends View {
    public static final int TYPE_RECT = 0;
    public static final int TYPE_CIRCLE = 1;

    /** The text generator. */
    public interface QMUIProgressBarTextGenerator {
        String generateText(QMUIProgressBar progressBar, int value, int maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private QMUIProgressBarTextGenerator textGenerator;
    private int type = TYPE_RECT;
    private int value;
    private int maxValue = 100;

    public QMUIProgressBar(Context context) {
        super(context);
    }

    /**
     * These constructors pass the attributes only to View, so colours, type, value, maximum and
     * text size set in a layout are ignored and the bar is always grey and blue with a stroke
     * taken from its size. QMUI's widget reads these from its qmui_ attributes.
     */
    public QMUIProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QMUIProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setQMUIProgressBarTextGenerator(QMUIProgressBarTextGenerator generator) {
        textGenerator = generator;
        invalidate();
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public int getProgress() {
        return value;
    }

    public void setProgress(int progress) {
        value = Math.max(0, Math.min(progress, maxValue));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float stroke = Math.max(4, Math.min(w, h) / 12f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        if (type == TYPE_CIRCLE) {
            RectF oval = new RectF(stroke, stroke, w - stroke, h - stroke);
            paint.setColor(0xFFDDDDDD);
            canvas.drawArc(oval, 0, 360, false, paint);
            paint.setColor(0xFF1E6FD9);
            canvas.drawArc(oval, -90, 360f * value / maxValue, false, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFDDDDDD);
            canvas.drawRect(0, 0, w, h, paint);
            paint.setColor(0xFF1E6FD9);
            canvas.drawRect(0, 0, w * (float) value / maxValue, h, paint);
        }
        if (textGenerator != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF333333);
            paint.setTextSize(Math.max(12, h / 4f));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(textGenerator.generateText(this, value, maxValue), w / 2f, h / 2f + paint.getTextSize() / 3, paint);
        }
    }
}
