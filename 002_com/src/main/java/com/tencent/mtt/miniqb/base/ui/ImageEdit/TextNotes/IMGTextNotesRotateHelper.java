/*
 * Turns two-finger gestures on the container into scaling and rotation, and a short touch into a
 * content tap. Down events put each pointer id into the first free of two slots, and the gesture
 * starts once both slots are filled. Up and cancel events clear slots and reset the reference
 * distance and angle to the sentinels -100 and 1000. On each two-finger move, the distance between
 * the fingers is divided by the previous move's distance and passed to addScale. If addScale
 * returns true, the angle change is added to the container's rotation. mDownShowing counts
 * pointers currently down and gates the tap.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.TextNotes;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * @class IMGTextNotesRotateHelper
 * @brief  缩放，旋转
 *
 */
public class IMGTextNotesRotateHelper implements View.OnTouchListener {
    private static final String TAG = "IMGTextNotesAdjustHelper";

    private IMGTextNotesView mContainer;
    /**
     * Incremented on every down and pointer-down, decremented on every up, pointer-up and cancel;
     * a tap is reported only while it is positive.
     */
    private int mDownShowing = 0;

    private boolean mScaleStart = false;

    /**
     * -1 marks an empty slot; a third finger finds no free slot and is ignored.
     */
    private int mPointId[] = {-1, -1};

    /**
     * -100 means no distance has been measured yet in this gesture.
     */
    private double mRadius = -100;

    /**
     * Any value above 360 means no reference angle, since atan2 in degrees stays within -180..180.
     */
    private double mDegrees = 1000;

    public IMGTextNotesRotateHelper(final IMGTextNotesView container) {
        super();
        mContainer = container;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
    @Override
    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    public boolean onTouch(final View v, final MotionEvent event) {
        final int size = event.getPointerCount();
        final int pointid = event.getPointerId(event.getActionIndex());

        boolean ret = false;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            Log.d(TAG, "ACTION_UP " + mDownShowing);
            // Captured before the slot is cleared, because clearing resets mScaleStart and the tap
            // test below needs the value from before this up.
            final boolean scaleStart = mScaleStart;
            if (mPointId[0] == pointid || mPointId[1] == pointid) {
                if (mPointId[0] == pointid) {
                    mPointId[0] = -1;
                } else {
                    mPointId[1] = -1;
                }
                mScaleStart = false;

                mDegrees = 1000;
                mRadius = -100;
            }

            // Example: a finger goes down and lifts within the tap timeout with no second finger,
            // so scaleStart is false and onContentTap fires. getDownTime is the first finger's
            // down time.
            if (mDownShowing > 0 && scaleStart == false && event.getEventTime() - event.getDownTime() < ViewConfiguration.getTapTimeout()) {
                mContainer.onContentTap();
                mDownShowing--;
                return true;
            }
            mDownShowing--;
            break;

        case MotionEvent.ACTION_CANCEL:
            mDownShowing--;
            mPointId[0] = -1;
            mPointId[1] = -1;
            mScaleStart = false;
            mDegrees = 1000;
            mRadius = -100;
            break;

        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            mDownShowing++;
            Log.d(TAG, "ACTION_DOWN " + mDownShowing);
            if (mPointId[0] == -1) {
                mPointId[0] = pointid;
            } else if (mPointId[1] == -1) {
                mPointId[1] = pointid;
            }
            if (mPointId[0] != -1 && mPointId[1] != -1) {
                mScaleStart = true;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            // 从本次滑动起始点位到本次滑动结束位置的角度，顺时针方向角度为负值，
            // 逆时针方向为正值，范围(-180-180),坐标轴x轴为0度，y轴为-90度,
            // 角度指的是x轴和向量与x轴的两度
            // ***注意***
            // 此角度是指和坐标X轴向右的角度 并非是手机窗体向右！
            if (mScaleStart) {
                float x1 = -1;
                float y1 = -1;
                float x2 = -1;
                float y2 = -1;

                for (int i = 0; i < size; i++) {
                    if (mPointId[0] == event.getPointerId(i)) {
                        x1 = event.getX(i);
                        y1 = event.getY(i);
                    } else if (mPointId[1] == event.getPointerId(i)) {
                        x2 = event.getX(i);
                        y2 = event.getY(i);
                    }
                }

                // One of the tracked pointers is missing from this event, so the references are
                // left untouched.
                if (x1 == -1 || x2 == -1) {
                    Log.d(TAG, "ACTION_MOVE not match");
                    break;
                }

                // Distance and angle of the vector from the first tracked finger to the second.
                final double radius = toLength(0, 0, x2 - x1, y2 - y1);
                final double degrees = toDegrees(y2 - y1, x2 - x1);
                // Example: the previous distance was 100 and it is now 120, so addScale gets 1.2;
                // with a reference angle of 30 and a current angle of 40, the rotation grows by
                // 10.
                if (mRadius != -100 && mDegrees < 360.0) {
                    Log.d(TAG, "(" + x1 + "," + y1 + "," + x2 + "," + y2 + ")");
                    Log.d(TAG, "ACTION_MOVE:" + radius / mRadius + " degrees:" + degrees + " old degrees:" + mDegrees);
                    // The rotation is applied only when addScale returns true;
                    // IMGTextNotesView.setScale always returns true.
                    if (mContainer.addScale((float) (radius / mRadius), true)) {
                        // 旋转后值相对原值的变化
                        final float rotation = (float) (mContainer.getRotation() + degrees - mDegrees);
                        mContainer.setRotation(rotation);
                    }
                    mContainer.invalidate();
                }
                // The distance reference follows every move, but mDegrees is set only here while
                // it holds the sentinel, so it keeps the first angle of the gesture until an up or
                // cancel resets it.
                mRadius = radius;
                // 因为某些原因，抬起手指，再放下手指时，不能获取上一次的degree值，此时需用本次degree为基准值
                if (mDegrees > 360.0) {
                    mDegrees = degrees;
                }

                ret = true;
            }// if
            break;

        default:
            break;
        }

        return ret;
    }

    private static double toDegrees(final float dy, final float dx) {
        // atan2 takes dy before dx; for example, dy 1 and dx 1 give 45.
        return Math.toDegrees(Math.atan2(dy, dx));
    }

    private static double toLength(final float x1, final float y1, final float x2, final float y2) {
        // Euclidean distance; called with the origin as the first point, it is the length of the
        // vector (x2, y2).
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }
}
