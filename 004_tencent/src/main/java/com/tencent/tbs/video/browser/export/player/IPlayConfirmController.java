package com.tencent.tbs.video.browser.export.player;

import android.app.Activity;

/**
 * Asks the user before playing on a mobile network.
 */
public interface IPlayConfirmController {
    void showConfirmDlg(int type, String text, Activity activity);

    boolean isShowing(int type);

    boolean isAlertDialogShowing();

    void dismiss();
}
