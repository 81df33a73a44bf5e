/*
 * Shows a key preview bubble in a PopupWindow anchored to the keyboard view and keeps it in step
 * with touches. showPreview stores the key size, then either moves a visible bubble at once or
 * posts a show message to a main-looper Handler. onReleaseKey cancels any pending show and, 70 ms
 * later, makes the content invisible while leaving the window open, so the next press can reuse
 * it. dismiss closes the window and drops all pending messages. Subclasses supply the content
 * through setContentView and the label through updatePreviewText.
 */
package com.tencent.tmf.keyboard.component.preview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.tencent.tmf.keyboard.utils.Tools;
import com.tencent.tmf.keyboard.utils.ViewHelper;

/**
 * @hide
 * <p>
 * 按键气泡
 */
public abstract class KeyItemPreview implements IKeyItemPreview {
    private static final int MSG_SHOW_PREVIEW = 1;
    private static final int MSG_REMOVE_PREVIEW = 2;

    /**
     * Even at 0 the show still goes through the message queue, so showKey runs on the main thread.
     */
    private static final int DELAY_BEFORE_PREVIEW = 0;
    /**
     * A press within these 70 ms after release removes the pending hide in showPreview, so the
     * bubble stays up across quick presses.
     */
    private static final int DELAY_AFTER_PREVIEW = 70;

    private final Handler mMainHandler;

    private int mOffsetX;
    private int mOffsetY;
    private PopupWindow mPreviewWindow;
    private View mContentView = null;
    private int mKeyWidth = 0;
    private int mKeyHeight = 0;
    private int mNaviBarHeight;
    private View mAnchorView;

    public KeyItemPreview(Context context, View anchorView) {
        this(context);
        mAnchorView = anchorView;
    }

    public KeyItemPreview(Context context) {
        mOffsetX = 0;
        mOffsetY = 0;

        mPreviewWindow = new PopupWindow(context);
        mPreviewWindow.setTouchable(false);

        mMainHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SHOW_PREVIEW:
                        showKey(msg.arg1, msg.arg2);
                        break;

                    case MSG_REMOVE_PREVIEW:
                        ViewHelper.setViewVisibility(mContentView, View.INVISIBLE);
                        break;
                }
            }
        };

        // The height difference is added to every y in showKey; for example a 2400 px physical
        // height and a 2280 px display height give 120 px.
        mNaviBarHeight = Tools.getPhysicalScreenHeight(context) - Tools.getScreeDisplayHeight(context);
    }

    public final void setContentView(@NonNull View contentView) {
        mContentView = contentView;
        mPreviewWindow.setContentView(contentView);
        // A null background removes the popup's own drawable, so only the content view's look
        // shows.
        mPreviewWindow.setBackgroundDrawable(null);
    }

    public void setAnimationStyle(int animationStyle) {
        mPreviewWindow.setAnimationStyle(animationStyle);
    }

    public boolean isShowing() {
        return mPreviewWindow.isShowing();
    }

    @Override
    public final void showPreview(View parent, float x, float y, float width, float height) {
        mKeyWidth = (int) width;
        mKeyHeight = (int) height;
        // Cancels a hide posted by onReleaseKey.
        mMainHandler.removeMessages(MSG_REMOVE_PREVIEW);
        // The bubble moves directly only when the window is open and the content is visible; after
        // a release has hidden the content, the queued path both repositions it and makes it
        // visible again.
        if (isShowing() && mContentView != null && mContentView.getVisibility() == View.VISIBLE) {
            showKey((int) x, (int) y);
        } else {
            mMainHandler.sendMessageDelayed(mMainHandler.obtainMessage(MSG_SHOW_PREVIEW, (int) x, (int) y), DELAY_BEFORE_PREVIEW);
        }
    }

    private void showKey(int x, int y) {
        if (mContentView == null) {
            return;
        }
        // Size is at least the key plus the content padding; e.g. a 60 px key with 10 px padding
        // on each side and a 70 px measured width gives 80 px.
        int popupWidth = Math.max(mContentView.getMeasuredWidth(), mKeyWidth + mContentView.getPaddingLeft() + mContentView.getPaddingRight());
        int popupHeight = Math.max(mContentView.getMeasuredHeight(), mKeyHeight + mContentView.getPaddingTop() + mContentView.getPaddingBottom());
        int xlocation = x - mOffsetX;
        int ylocation = y + mOffsetY + mNaviBarHeight;
        // An open window is resized and moved by update; a closed one needs its size set before
        // showAtLocation.
        if (mPreviewWindow.isShowing()) {
            mPreviewWindow.update(xlocation, ylocation, popupWidth, popupHeight);
        } else {
            mPreviewWindow.setWidth(popupWidth);
            mPreviewWindow.setHeight(popupHeight);
            mPreviewWindow.showAtLocation(mAnchorView, Gravity.BOTTOM, xlocation, ylocation);
        }
        ViewHelper.setViewVisibility(mContentView, View.VISIBLE);
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            mPreviewWindow.dismiss();
        }
        // The null token clears both pending show and hide messages, so neither fires after the
        // window has closed.
        mMainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onReleaseKey() {
        // Drops a show that has been posted but has not yet run.
        mMainHandler.removeMessages(MSG_SHOW_PREVIEW);
        // A hide is scheduled only while the window is open, and it sets the content INVISIBLE
        // instead of dismissing.
        if (isShowing()) {
            mMainHandler.sendMessageDelayed(mMainHandler.obtainMessage(MSG_REMOVE_PREVIEW), DELAY_AFTER_PREVIEW);
        }
    }

    /**
     * 设置 UI 的位移
     *
     * @param x x方向位移
     * @param y y方向位移
     */
    public void setOffset(int x, int y) {
        // Both offsets are read on each showKey call, so a change applies from the next
        // positioning.
        mOffsetX = x;
        mOffsetY = y;
    }
}
