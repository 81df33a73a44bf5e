/*
 * Drags a view by the finger's offset from the point where the touch went down, rotated into the
 * parent's axes and added to the view's translation. ACTION_DOWN has to come first. It records the
 * touch point, loads the shared matrix with the touched view's rotation, and saves the starting
 * translation that getStartX and getStartY return so a caller can put the view back. On
 * ACTION_MOVE, a step whose offset differs from the previous one by more than 30 on either axis is
 * dropped, and the method returns false for it.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.TextNotes;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * @class IMGTextNotesMoveHelper
 * @brief  移动
 *
 */
public class IMGTextNotesMoveHelper {
    private View mView;
    private float mX;
    private float mY;
    private float mLastDx = 0;
    private float mLastDy = 0;
    private float mStartX;
    private float mStartY;
    /**
     * Static, so every helper instance shares it; each ACTION_DOWN resets it to the current
     * rotation.
     */
    private static final Matrix MATRIX = new Matrix();

    public IMGTextNotesMoveHelper(final View view) {
        super();
        mView = view;
    }

    /**
     *
     * @return the startX
     */
    public float getStartX() {
        return mStartX;
    }


    /**
     *
     * @return the startY
     */
    public float getStartY() {
        return mStartY;
    }


    @SuppressLint("NewApi")
    public boolean onTouch(final View v, final MotionEvent event) {
        final int action = event.getActionMasked();
        boolean ret;

        ret = false;

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mX = event.getX();
            mY = event.getY();

            MATRIX.reset();
            MATRIX.setRotate(v.getRotation());
            mStartX = mView.getTranslationX();
            mStartY = mView.getTranslationY();
            ret = true;
            break;

        case MotionEvent.ACTION_MOVE:
            // getX/getY are in the view's own coordinates and the view moves with the finger, so
            // this offset is roughly the movement since the last applied step; rotating it by the
            // view's rotation turns it into parent-axis movement.
            final float xy[] = new float[2];
            xy[0] = event.getX() - mX;
            xy[1] = event.getY() - mY;
            MATRIX.mapPoints(xy);
            // skip sudden jumps
            if (Math.abs(xy[0] - mLastDx) > 30 || Math.abs(xy[1] - mLastDy) > 30) {
                mLastDx = xy[0];
                mLastDy = xy[1];
                ret = false;
                break;
            }
            mLastDx = xy[0];
            mLastDy = xy[1];
            // Reads mView but writes v; IMGTextNotesView passes itself for both, so they are the
            // same view there.
            final float tx = mView.getTranslationX();
            v.setTranslationX(tx + xy[0]);

            final float ty = mView.getTranslationY();
            v.setTranslationY(ty + xy[1]);
            v.invalidate();

            ret = true;
            break;
        default:
            break;
        }
        return ret;
    }

}
