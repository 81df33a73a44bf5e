package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * A floating button the user drags within an area (parent coordinates). A touch that does not move
 * past the slop is a click; a drag ends snapped to the nearer side edge, and the place is handed to
 * savePosition. Subclasses keep the place and act on the click.
 */
public abstract class HoverButton extends ImageView {
    protected Rect mArea = new Rect();
    private final int mTouchSlop;
    private float mDownRawX;
    private float mDownRawY;
    private float mStartX;
    private float mStartY;
    private boolean mDragging;

    public HoverButton(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setArea(int left, int top, int right, int bottom) {
        mArea.set(left, top, right, bottom);
    }

    /** Puts the button's top-left corner at (x, y), kept inside the area. */
    public void moveTo(int x, int y) {
        int maxX = Math.max(mArea.left, mArea.right - getWidth());
        int maxY = Math.max(mArea.top, mArea.bottom - getHeight());
        setX(Math.max(mArea.left, Math.min(x, maxX)));
        setY(Math.max(mArea.top, Math.min(y, maxY)));
    }

    /** Snaps to the left or right edge of the area, whichever the button's centre is nearer. */
    public void moveToEdge() {
        float centre = getX() + getWidth() / 2f;
        int x = centre < mArea.centerX() ? mArea.left : mArea.right - getWidth();
        moveTo(x, (int) getY());
        savePosition((int) getX(), (int) getY());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mStartX = getX();
                mStartY = getY();
                mDragging = false;
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                    setPressed(false);
                }
                if (mDragging) {
                    moveTo((int) (mStartX + dx), (int) (mStartY + dy));
                }
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (mDragging) {
                    moveToEdge();
                } else {
                    onClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mDragging) {
                    moveToEdge();
                }
                break;
            default:
                break;
        }
        super.dispatchTouchEvent(event);
        return true;
    }

    protected abstract void onClick();

    protected abstract void savePosition(int x, int y);

    protected abstract void restorePosition();
}
