/*
 * Lists the show, close and outside-touch calls common to the dialogs.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces;

public interface TBSDialog {
    void show();

    void cancel();

    void dismiss();

    void setCanceledOnTouchOutside(boolean b);

    boolean isShowing();
}
