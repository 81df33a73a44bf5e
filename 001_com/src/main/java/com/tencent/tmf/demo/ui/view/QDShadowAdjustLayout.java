/*
 * Lets the user drag the child whose id is layout_for_test inside this shadow layout. A
 * ViewDragHelper decides when to take touches away from the children, then moves the captured
 * child as the finger moves.
 */
package com.tencent.tmf.demo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.customview.widget.ViewDragHelper;

import com.tencent.tmf.demo.ui.R;

import shark.ShadowLayout;

public class QDShadowAdjustLayout extends ShadowLayout {
    public QDShadowAdjustLayout(Context context) {
        this(context, null);
    }

    public QDShadowAdjustLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    ViewDragHelper viewDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child.getId() == R.id.layout_for_test;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Returning the proposed position unchanged puts no bounds on the drag, so the child
            // follows the finger without being held inside the layout.
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return top;
        }
    });

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return viewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        viewDragHelper.processTouchEvent(event);
        // Returning true claims the gesture, so the later move and up events keep reaching
        // processTouchEvent.
        return true;
    }
}
