/*
 * Reports the first finished measure, layout and draw pass of this frame to an IFirstDrawListener,
 * each at most once. Each callback fires after the super call, so the pass has really completed.
 * Each flag is set only while a listener is present, so passes that run before
 * setFirstDrawListener are not counted; the first pass after it is reported instead.
 */
package com.garrevio.feportal.business.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garrevio.feportal.feInterface.IFirstDrawListener;

/**
 * A page's root that tells its listener once when it is first measured, laid out and drawn.
 */
public class FirstDrawLayoutRoot extends FrameLayout {
    private IFirstDrawListener firstDrawListener;
    private boolean measured;
    private boolean laidOut;
    private boolean drawn;

    public FirstDrawLayoutRoot(Context context) {
        super(context);
    }

    public FirstDrawLayoutRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirstDrawLayoutRoot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFirstDrawListener(IFirstDrawListener listener) {
        firstDrawListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!measured && firstDrawListener != null) {
            measured = true;
            firstDrawListener.onFirstMeasureFinish();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut && firstDrawListener != null) {
            laidOut = true;
            firstDrawListener.onFirstLayoutFinish();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // dispatchDraw is used rather than onDraw because a FrameLayout without a background may
        // skip onDraw but still draws its children here.
        super.dispatchDraw(canvas);
        if (!drawn && firstDrawListener != null) {
            drawn = true;
            firstDrawListener.onFirstDrawFinish();
        }
    }
}
