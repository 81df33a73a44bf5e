/*
 * Stand-in for the UI kit's (QMUI) tip dialog: a small dark box with a spinner (iconType 1) or icon type and a
 * word (tipWord). TipDialog.Builder is its builder; create(cancelable) creates it.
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

public class TipDialog extends Dialog {
    public static final int ICON_TYPE_NOTHING = 0;
    public static final int ICON_TYPE_LOADING = 1;

    public TipDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        public int iconType = ICON_TYPE_NOTHING;
        public CharSequence tipWord;

        public Builder(Context context) {
            this.context = context;
        }

        public TipDialog create(boolean cancelable) {
            TipDialog dialog = new TipDialog(context);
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
            // Only the loading type gets an icon here, and every other icon type shows none,
            // whereas QMUI's tip dialog also draws its success, fail and info icons.
            if (iconType == ICON_TYPE_LOADING) {
                box.addView(new ProgressBar(context));
            }
            if (!TextUtils.isEmpty(tipWord)) {
                TextView word = new TextView(context);
                word.setText(tipWord);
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
