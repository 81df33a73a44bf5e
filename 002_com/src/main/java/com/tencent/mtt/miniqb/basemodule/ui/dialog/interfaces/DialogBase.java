/*
 * Dialog base that tracks whether its window is attached and keeps the shared TBSDialogManager
 * list in step: a successful show registers the dialog, and cancel or dismiss removes it. Show and
 * dismiss swallow window failures instead of throwing. destory closes the window without touching
 * the list, for use by the manager while it iterates.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

public class DialogBase extends Dialog {
    protected boolean mAttached = false;
    public DialogBase(Context context) {
        super(context);
    }

    public DialogBase(Context context, int theme) {
        super(context, theme);
    }

    protected DialogBase(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    public boolean isAttached() {
        return mAttached;
    }

    @Override
    public void show() {
        try {
            super.show();
            TBSDialogManager.getInstance().register(this);
        } catch (WindowManager.BadTokenException e){
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        // Dialog.cancel also calls dismiss, so deregister runs twice; removing an absent entry
        // does nothing.
        super.cancel();
        TBSDialogManager.getInstance().deregister(this);
    }

    @Override
    public void dismiss() {
        // super.dismiss() also runs when shown but not yet attached; deregistering always happens.
        if (isAttached() || isShowing()) {
            try {
                super.dismiss();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        TBSDialogManager.getInstance().deregister(this);
    }

    public void destory() {
        if (isAttached() || isShowing()) {
            super.dismiss();
        }
    }
}
