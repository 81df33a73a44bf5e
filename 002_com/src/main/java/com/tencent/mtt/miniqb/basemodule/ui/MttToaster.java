/*
 * Shows messages from any thread by posting the work to a main-looper handler. A plain toast uses
 * the context held in MidPageController.sContext. A clickable toast builds a row of two text views
 * over the host activity's decor view, and falls back to a plain long toast when BaseUiManager has
 * no host activity.
 */
package com.tencent.mtt.miniqb.basemodule.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.utils.UIUtils;

/** Toasts of the mini browser, shown on the main thread in the host's context. */
public class MttToaster {
    /**
     * Bound to the main looper so that toasts and views are always created on the UI thread,
     * whatever thread calls in.
     */
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    private static Context context() {
        return MidPageController.sContext;
    }

    public static void show(final String text, final int duration) {
        final Context ctx = context();
        // A missing context or null text drops the call silently.
        if (ctx == null || text == null) {
            return;
        }
        sMain.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, text, duration).show();
            }
        });
    }

    /**
     * A toast with a clickable action word on its right, over the host activity (none: a plain
     * toast with both texts). A tap runs the listener and closes the toast.
     */
    public static void showClickableToast(final String text, final String action, final View.OnClickListener listener) {
        final Activity host = BaseUiManager.getInstance().getHostActivity();
        if (host == null) {
            // With no host, the action text is appended after two spaces, for example "Saved
            // Undo"; a null action leaves just the text.
            show(action == null ? text : text + "  " + action, Toast.LENGTH_LONG);
            return;
        }
        sMain.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout row = new LinearLayout(host);
                row.setBackgroundColor(0xE0333333);
                int pad = UIUtils.dp2px(12, host);
                row.setPadding(pad, pad, pad, pad);
                TextView left = new TextView(host);
                left.setTextColor(Color.WHITE);
                left.setText(text);
                row.addView(left);
                TextView right = new TextView(host);
                right.setTextColor(0xFF4C9AFA);
                right.setPadding(pad, 0, 0, 0);
                right.setText(action);
                row.addView(right);
                // Anchored on the decor view of the host activity, which was captured before
                // posting.
                final MttClickableToast toast = new MttClickableToast(host.getWindow().getDecorView(), row);
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing before calling the listener closes the toast even if the
                        // listener throws.
                        toast.dismiss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
                toast.show(MttClickableToast.TOAST_LENGTH_LONG);
            }
        });
    }
}
