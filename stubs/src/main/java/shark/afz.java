/*
 * Stand-in for the UI kit's (QMUI) tip dialog, repackaged as shark.afz: a small dark box with a spinner (VW 1)
 * or icon type and a word (VX). afz.a is its builder; U(cancelable) creates it.
 */
package shark;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class afz extends Dialog {
    public static final int ICON_TYPE_NOTHING = 0;
    public static final int ICON_TYPE_LOADING = 1;

    public afz(Context context) {
        super(context);
    }

    public static class a {
        private final Context context;
        public int VW = ICON_TYPE_NOTHING;
        public CharSequence VX;

        public a(Context context) {
            this.context = context;
        }

        public afz U(boolean cancelable) {
            afz dialog = new afz(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(cancelable);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xCC000000);
            bg.setCornerRadius(pad / 2f);
            box.setBackground(bg);
            if (VW == ICON_TYPE_LOADING) {
                box.addView(new ProgressBar(context));
            }
            if (!TextUtils.isEmpty(VX)) {
                TextView word = new TextView(context);
                word.setText(VX);
                word.setTextColor(Color.WHITE);
                box.addView(word);
            }
            dialog.setContentView(box);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }
    }
}
