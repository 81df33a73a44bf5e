/*
 * Shows a heads-up banner as a popup window across the top of the host activity's window. show
 * checks for a host activity on the calling thread, then builds and shows the banner in a task
 * posted to the main thread, so it can be called from any thread. The banner ends in one of three
 * ways: a tap on the row, a tap on the close mark, or the timeout. Each one dismisses the popup
 * and reports to the listener with the banner's tag.
 */
package com.tencent.mtt.miniqb.base.ui.push;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * A heads-up banner at the top of the host activity: icon, title and text; a tap or the close
 * mark tells the listener (with the banner's tag), and it dismisses itself after a while unless
 * it is permanent.
 */
public class HeadsUpHelper {
    /** Hears the banner's fate. */
    public interface HeadsUpListener {
        /**
         * Called when the timeout removes a banner that is still showing.
         */
        void onDismiss(String tag);

        /**
         * Called when the close mark is tapped.
         */
        void onDelete(String tag);

        /**
         * Called when the banner itself is tapped, outside the close mark.
         */
        void onClick(String tag);
    }

    /** Whether the banner stays until acted on or goes by itself. */
    public enum DismissType {
        /**
         * With auto dismiss, a timer removes the banner after AUTO_DISMISS_MS. With permanent
         * there is no timer, so only a tap removes it.
         */
        HEADSUP_DURING_AUTO_DISMISS, HEADSUP_DURING_PERMANENT
    }

    /** A banner's look. */
    public static class HeadsUp {
        public enum STYLE {
            COMMON_STYLE
        }
    }

    /**
     * Delay before an auto-dismiss banner is removed, in milliseconds.
     */
    private static final long AUTO_DISMISS_MS = 5000;
    /**
     * All banner work runs on this main-thread handler, since the views and the popup must be
     * created and shown there.
     */
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    /** Shows the banner over the host activity; nothing without one. The priority is not used here. */
    public static void show(Context context, final String tag, final Drawable icon, Drawable tickerIcon,
                            final String title, final String content, final HeadsUpListener listener,
                            final DismissType dismissType, int priority, HeadsUp.STYLE style) {
        final Activity host = BaseUiManager.getInstance().getHostActivity();
        // Without a host activity there is nowhere to show the banner, so nothing happens and no
        // listener call is made.
        if (host == null) {
            return;
        }
        sMain.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout row = new LinearLayout(host);
                int pad = UIUtils.dp2px(12, host);
                row.setPadding(pad, pad, pad, pad);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setBackgroundColor(Color.WHITE);
                ImageView iv = new ImageView(host);
                iv.setImageDrawable(icon);
                int size = UIUtils.dp2px(40, host);
                row.addView(iv, new LinearLayout.LayoutParams(size, size));
                LinearLayout texts = new LinearLayout(host);
                texts.setOrientation(LinearLayout.VERTICAL);
                texts.setPadding(pad, 0, pad, 0);
                TextView t = new TextView(host);
                t.setTextColor(0xFF222222);
                t.setText(title);
                texts.addView(t);
                TextView c = new TextView(host);
                c.setTextColor(0xFF666666);
                c.setText(content);
                texts.addView(c);
                // Zero width with weight 1 lets the text column take the space between the icon
                // and the close mark.
                row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView close = new TextView(host);
                close.setText("×");
                close.setTextSize(20);
                row.addView(close);
                final PopupWindow popup = new PopupWindow(row, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        if (listener != null) {
                            listener.onClick(tag);
                        }
                    }
                });
                // The close mark has its own click listener, so a tap on it is handled here and
                // does not also run the row's listener.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popup.dismiss();
                        if (listener != null) {
                            listener.onDelete(tag);
                        }
                    }
                });
                // Gravity TOP with zero offsets puts the banner at the top edge of the activity's
                // window.
                popup.showAtLocation(host.getWindow().getDecorView(), Gravity.TOP, 0, 0);
                if (dismissType == DismissType.HEADSUP_DURING_AUTO_DISMISS) {
                    sMain.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This check skips a banner that a tap already dismissed, so onDismiss
                            // is never reported after onClick or onDelete.
                            if (popup.isShowing()) {
                                popup.dismiss();
                                if (listener != null) {
                                    listener.onDismiss(tag);
                                }
                            }
                        }
                    }, AUTO_DISMISS_MS);
                }
            }
        });
    }
}
