package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A layer over a parent view (menus, popups) that is attached to and detached from that parent
 * as a whole. Its placement is kept as window-style parameters (size, gravity, flags); the flags
 * not-touchable/not-focusable let touches pass through it.
 */
public class PanelLayer extends FrameLayout {
    protected WindowManager.LayoutParams mLp;
    public boolean mAttached;
    private ViewGroup mParent;

    public PanelLayer(Context context) {
        super(context);
        initParams();
    }

    protected void initParams() {
        mLp = new WindowManager.LayoutParams();
        mLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mLp.gravity = Gravity.LEFT | Gravity.TOP;
    }

    public void setParent(ViewGroup parent) {
        mParent = parent;
    }

    public ViewGroup.LayoutParams getLayoutParameters() {
        return mLp;
    }

    private FrameLayout.LayoutParams frameParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mLp.width, mLp.height, mLp.gravity);
        lp.leftMargin = mLp.x;
        lp.topMargin = mLp.y;
        return lp;
    }

    /** Adds the layer to its parent (once). */
    public void attachToParent() {
        if (mParent != null && getParent() == null) {
            mParent.addView(this, frameParams());
            mAttached = true;
        }
    }

    public void detachFromParent() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        mAttached = false;
    }

    /** New size/gravity (and, from window-style parameters, flags) for the layer. */
    public void updateParams(ViewGroup.LayoutParams params) {
        if (params instanceof WindowManager.LayoutParams) {
            mLp = (WindowManager.LayoutParams) params;
        } else {
            mLp.width = params.width;
            mLp.height = params.height;
            if (params instanceof FrameLayout.LayoutParams) {
                mLp.gravity = ((FrameLayout.LayoutParams) params).gravity;
            }
        }
        if (getParent() != null) {
            setLayoutParams(frameParams());
        }
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        if ((mLp.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }
}
