/*
 * Keeps one process-wide list of the DialogBase instances currently shown, fed by their show,
 * cancel and dismiss calls. destroy closes the listed dialogs that share the given context's
 * application context, empties the list and drops the singleton, so the next getInstance builds a
 * fresh, empty manager.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces;

import android.content.Context;

import java.util.Vector;

public class TBSDialogManager {
    private static TBSDialogManager mInstance = null;

    private Vector<DialogBase> mDialogs = new Vector<DialogBase>();

    public static TBSDialogManager getInstance() {
        if (mInstance == null) {
            mInstance = new TBSDialogManager();
        }
        return mInstance;
    }

    public void register(DialogBase dialog) {
        if (dialog != null) {
            // Vector allows duplicates, so showing one dialog twice lists it twice and each
            // deregister removes only one entry.
            mDialogs.add(dialog);
        }
    }

    public void deregister(DialogBase dialog) {
        if (dialog != null) {
            mDialogs.remove(dialog);
        }
    }

    public void destroy(Context context) {
        Vector<DialogBase> delDialog = new Vector<DialogBase>();

        // Close dialogs belonging to the same application context, then drop the singleton
        for (DialogBase dlgInfo : mDialogs) {
            if (dlgInfo != null) {
                // Every non-null entry is collected whatever its context, so dialogs of other
                // contexts leave the list without being closed.
                delDialog.add(dlgInfo);
                if (context != null &&
                        dlgInfo.getContext() != null &&
                        context.getApplicationContext() ==
                        dlgInfo.getContext().getApplicationContext()) {
                    // destory calls Dialog.dismiss directly and skips deregister, so the list is
                    // not changed during this loop.
                    dlgInfo.destory();
                }
            }
        }

        mDialogs.removeAll(delDialog);
        mDialogs.clear();
        mDialogs = null;
        mInstance = null;
    }

}
