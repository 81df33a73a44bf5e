/*
 * Shows a caller-supplied view as a transparent, wrap-content popup anchored to a parent view,
 * like a clickable toast. show() first closes whichever instance the static sCurrent points to,
 * then displays this one and can schedule its own dismissal on a main-looper Handler whose
 * callback is this object. dismiss() cancels any pending timed message and closes the popup only
 * while the parent's context is the host activity. dismissRightNow() posts dismiss() to the same
 * handler.
 */
package com.tencent.mtt.miniqb.basemodule.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

public class MttClickableToast extends PopupWindow implements Handler.Callback {
    public static final int MSG_DIMISS = 10;
    public static final int MSG_CHECK_PREV = 11;
    public static final int TOAST_LENGTH_PERMANENT = -1;
    public static final int TOAST_LENGTH_SHORT = 0;
    public static final int TOAST_LENGTH_LONG = 1;


    /**
     * Created lazily on the main looper with this object as callback, so show() and
     * dismissRightNow() share one handler and dismiss() can cancel pending MSG_DIMISS messages.
     */
    Handler mHander;



    View mParent;
    int mGravity = Gravity.BOTTOM;
    int mYOffset, mXOffset;



    public MttClickableToast(View context, View contentView) {

        super(context.getContext());

        mParent = context;
        mXOffset = 0;
        // The default offset keeps the toast above the toolbar: toolbar height plus a dimension
        // resource, combined with the default bottom gravity.
        mYOffset = BaseUiManager.getToolBarHeight() + TESResources.getDimensionPixelSize("x5_push_tips_bar_margine_bottom");

        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (contentView != null) {
            setContentView(contentView);
        }
    }

    /**
     * show() reads these fields when it runs, so this must be called before show() to take effect.
     * Replacing the parent also changes the context that dismiss() compares with the host
     * activity.
     */
    public void setLocation(View context, int gravity, int x, int y) {
        mParent = context;
        mGravity = gravity;
        mXOffset = x;
        mYOffset = y;
    }

    public void show(int timeLen) {
        Log.e("savepic", "save pic 4");
        try {
            // Only one toast is shown at a time: the previous one is dismissed
            if(sCurrent != null && sCurrent != this){
                sCurrent.dismissRightNow();
            }
            // Assigned before showAtLocation, so sCurrent points to this even if showing throws
            // into the catch below.
            sCurrent = this;
            showAtLocation(mParent, mGravity, mXOffset, mYOffset);
            // SHORT schedules dismissal after 1500 ms and LONG after 3000 ms. Any other value,
            // including TOAST_LENGTH_PERMANENT, schedules nothing, so the toast stays until
            // dismiss() is called.
            if (timeLen == TOAST_LENGTH_SHORT){
                if(mHander == null) mHander = new Handler(Looper.getMainLooper(), this);
                mHander.sendEmptyMessageDelayed(MSG_DIMISS, 1500);
            }
            else if (timeLen == TOAST_LENGTH_LONG){
                if(mHander == null) mHander = new Handler(Looper.getMainLooper(), this);
                mHander.sendEmptyMessageDelayed(MSG_DIMISS, 3000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only MSG_DIMISS is handled; any other message returns false so it is reported as
        // unhandled.
        boolean bRet = true;
        switch(msg.what){
            case MSG_DIMISS:
                dismiss();
                break;
            default:
                bRet = false;
        }
        return bRet;
    }

    @Override
    public void dismiss() {
        Context currentContext = null;
        Context cachedContext = BaseUiManager.getInstance().getHostActivity();
        if(mParent != null) currentContext = mParent.getContext();
        // Only dismiss while the parent still belongs to the current host activity
        if (currentContext != null && cachedContext != null && currentContext == cachedContext) {
            // Cancelling the pending timed dismissal keeps a timer from an earlier show() from
            // firing after this explicit dismiss.
            if(mHander != null) mHander.removeMessages(MSG_DIMISS);
            try {
                super.dismiss();
            } catch (final Throwable ie) {
ie.printStackTrace();
            }
        }

        // This runs even when the context check fails and the popup is not closed, so the instance
        // stops being tracked either way.
        if(sCurrent == this) sCurrent = null;
    }


    /**
     * The dismiss is posted to the main looper and runs after the current call returns. The handler
     * is created here if no timed show has created it yet.
     */
    public void dismissRightNow() {
        if(mHander == null) mHander = new Handler(Looper.getMainLooper(), this);
        mHander.post(new Runnable() {

            @Override
            public void run() {
                dismiss();
                
            }
        });
    }



    /**
     * Static, so a new show() on any instance can find and close the one shown before it.
     */
    private static MttClickableToast sCurrent = null;
}
