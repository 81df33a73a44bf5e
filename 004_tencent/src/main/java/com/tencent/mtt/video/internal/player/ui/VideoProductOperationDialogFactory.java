/*
 * Maps an operation dialog type string to one of three dialog subclasses, passing the same media
 * controller, operation controller, context, web view and image prefix to each. "PLAYER_STOP"
 * gives the full-screen recommendation dialog, "PLAYER_PAUSE_DOWNLOAD" the pause dialog and
 * "PLAYER_DOWNLOAD" the download dialog. Any other type, or null, returns null, since
 * TextUtils.equals treats null as unequal to each constant.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.player.ui.floatelement.DownloadRecommendDialog;
import com.tencent.mtt.video.internal.player.ui.floatelement.FullScreenRecommandOptDlg;
import com.tencent.mtt.video.internal.player.ui.floatelement.PauseRecommendDialog;
import com.tencent.mtt.video.internal.player.ui.floatelement.VideoProductOperationDialog;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;

public class VideoProductOperationDialogFactory {
    public static VideoProductOperationDialog create(String type,
                                             H5VideoMediaController mediaController, Context con2,
                                             H5VideoProductOperationController controller, IVideoWebViewProxy webView, String imgsPre) {
        VideoProductOperationDialog dialog = null;
        if (TextUtils.equals(type, "PLAYER_STOP")) {
            dialog = new FullScreenRecommandOptDlg(mediaController, controller,con2,webView,imgsPre);
        } else if (TextUtils.equals(type, "PLAYER_PAUSE_DOWNLOAD")) {
            // Building the pause and download dialogs is bracketed by timing logs, sent both to
            // LogUtils and to Log under the tag DialogCostTime, to measure construction cost.
            LogUtils.printCostTime("PauseDialog", "createDialog", "createDialog");
            Log.d("DialogCostTime","PauseDialog createDialog");
            dialog = new PauseRecommendDialog(mediaController, controller,con2,webView,imgsPre);
            Log.d("DialogCostTime","PauseDialog createDialog finish");
            LogUtils.printCostTime("PauseDialog", "createDialog finish", "createDialog finish");
        } else if (TextUtils.equals(type, "PLAYER_DOWNLOAD")) {
            LogUtils.printCostTime("DownloadDialog", "createDialog", "createDialog");
            Log.d("DialogCostTime","DownloadDialog createDialog");
            dialog = new DownloadRecommendDialog(mediaController, controller,con2,webView,imgsPre);
            Log.d("DialogCostTime","DownloadDialog createDialog finish");
            LogUtils.printCostTime("DownloadDialog", "createDialog finish", "createDialog finish");
        }
        return dialog;
    }
}
