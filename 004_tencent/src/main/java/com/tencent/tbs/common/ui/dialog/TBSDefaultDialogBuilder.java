/*
 * Wraps an AlertDialog.Builder so that callers set the message, buttons and cancel listener
 * through chained calls and then receive a TBSDialog. create builds the AlertDialog and returns a
 * wrapper that forwards show, cancel, dismiss, outside-touch and showing queries to it.
 */
package com.tencent.tbs.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.TBSDialog;

/**
 * Builds the web core's plain alert dialogs.
 */
public class TBSDefaultDialogBuilder {
    private final AlertDialog.Builder mBuilder;

    public TBSDefaultDialogBuilder(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public TBSDefaultDialogBuilder setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    public TBSDefaultDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener l) {
        mBuilder.setPositiveButton(text, l);
        return this;
    }

    public TBSDefaultDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener l) {
        mBuilder.setNegativeButton(text, l);
        return this;
    }

    public TBSDefaultDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener l) {
        mBuilder.setOnCancelListener(l);
        return this;
    }

    public TBSDialog create() {
        // Each create call builds a new AlertDialog from the builder's current settings, so
        // calling it twice gives two independent dialogs.
        final AlertDialog dialog = mBuilder.create();
        return new TBSDialog() {
            public void show() { dialog.show(); }

            public void cancel() { dialog.cancel(); }

            public void dismiss() { dialog.dismiss(); }

            public void setCanceledOnTouchOutside(boolean b) { dialog.setCanceledOnTouchOutside(b); }

            public boolean isShowing() { return dialog.isShowing(); }
        };
    }
}
