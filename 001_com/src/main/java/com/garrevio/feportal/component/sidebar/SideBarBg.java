package com.garrevio.feportal.component.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background behind the letter side bar: a light column, and a bubble at (dx, dy) of the given
 * radius where the bar is touched. Draws nothing while isGone.
 */
public class SideBarBg extends View {
    public boolean isGone = true;
    public float dx;
    public float dy;
    public float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBarBg(Context context) {
        this(context, null);
    }

    public SideBarBg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isGone) {
            return;
        }
        if (radius > 0) {
            paint.setColor(Color.parseColor("#DDDDDD"));
            canvas.drawCircle(dx, dy, radius, paint);
        }
    }
}
