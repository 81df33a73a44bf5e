package com.garrevio.feportal.component.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of index letters. Touching or dragging over it selects the letter under the finger and
 * reports it (and where to draw the bubble) to the callback; the selected letter is drawn
 * highlighted.
 */
public class SideBar extends View {
    public int lastIndex = 0;
    public boolean isTouching = false;
    private String[] letters = new String[0];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ISideBarSelectCallBack callBack;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(13f);
    }

    public void setDataResource(String[] letters) {
        this.letters = letters == null ? new String[0] : letters;
        if (lastIndex >= this.letters.length) {
            lastIndex = 0;
        }
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setSelectedText(String text) {
        for (int i = 0; i < letters.length; i++) {
            if (letters[i].equals(text)) {
                lastIndex = i;
                invalidate();
                return;
            }
        }
    }

    public void setOnStrSelectCallBack(ISideBarSelectCallBack callBack) {
        this.callBack = callBack;
    }

    private float itemHeight() {
        return letters.length == 0 ? 0 : (float) getHeight() / Math.max(letters.length, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = itemHeight();
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == lastIndex ? Color.parseColor("#B90000") : Color.DKGRAY);
            paint.setFakeBoldText(i == lastIndex);
            canvas.drawText(letters[i], getWidth() / 2f, h * i + h / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isTouching = true;
                float h = itemHeight();
                int index = Math.max(0, Math.min(letters.length - 1, (int) (event.getY() / h)));
                if (callBack != null) {
                    callBack.pointerCenter(getLeft() - getWidth(), getTop() + h * index + h / 2, getWidth());
                    if (index != lastIndex || event.getAction() == MotionEvent.ACTION_DOWN) {
                        callBack.onSelectStr(index, letters[index]);
                    }
                }
                lastIndex = index;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                if (callBack != null) {
                    callBack.pointerCenter(0, 0, 0);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
