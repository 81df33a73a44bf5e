/*
 * Shows a two-button dialog asking whether a web origin may use location, and reports the choice
 * back through the given callback. The message comes from the geo_permission_prompt string
 * formatted with the origin. Each button click, and a cancel by an outside tap, calls invoke with
 * that origin.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

public class TBSWebDialog {
    public static final String  TAG = "WebDialog";

    public static void showGeolocationPermissionsDialog(Context context,
            final String origin, final GeolocationPermissionsCallback cb) {
        Log.d("tbs- " + TAG, "showGeolocationPermissionsDialog.context:" + context +
                ", origin:" + origin + ", cb:" + cb);

        // A null context shows nothing and never calls the callback.
        if (context != null) {
            NewQBAlertDialogBuilder builder = new NewQBAlertDialogBuilder();
            builder.setTitle("地理位置授权");
            builder.setPositiveButton("允许", 1);
            builder.setNegativeButton("拒绝");
            String msg = String.format(
                    TESResources.getString("geo_permission_prompt"), origin);

            builder.setMessage(msg);
            builder.setMttCtrlButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 100: positive button, 101: negative button
                    switch (v.getId()) {
                    case 100:
                        // Grant: the second argument is true; the third is true for both buttons
                        // and false only on cancel.
                        cb.invoke(origin, true, true);
                        break;
                    case 101:
                        cb.invoke(origin, false, true);
                        break;
                    default:
                        break;
                    }

                }
            });

            final NewQBAlertDialog promDlg = builder.create();
            promDlg.setMaxContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // An outside tap cancels the dialog, which runs the listener below and denies access.
            promDlg.setCanceledOnTouchOutside(true);
            promDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.d("tbs-" + TAG, "CanceledOnTouchOutside");
                    // Both flags are false here, unlike the deny button, which passes true as the
                    // third argument.
                    cb.invoke(origin, false, false);
                    promDlg.dismiss();
                }
            });

            promDlg.show();
        }
    }


}
