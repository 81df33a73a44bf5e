/*
 * A vertical column of count choice buttons made in the constructor. Each starts blank and closes
 * the dialog on click until setButtonText with a listener replaces it. Only the choices sit in
 * mButtons, so an index from 0 to count-1 names the same button in the array and in the column.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/** A title and a column of count choice buttons (the last usually "cancel", which only closes). */
public class TBSListDialog extends TBSButtonDialog {
    private final TextView[] mChoices;

    public TBSListDialog(Context context, int count) {
        super(context, true);
        mChoices = new TextView[count];
        for (int i = 0; i < count; i++) {
            mChoices[i] = makeButton("", 0xFF333333, null);
            mButtons.addView(mChoices[i]);
        }
    }

    public void setDescEnable(boolean enable) {
        mDesc.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setButtonText(int index, String text) {
        // Changes the text only; the click action stays as it was made.
        mChoices[index].setText(text);
    }

    public void setButtonText(int index, String text, int color, View.OnClickListener listener) {
        TextView b = makeButton(text, color, listener);
        // The new button is swapped in at the same index, so the column keeps its order. The array
        // entry is updated as well, so later text changes reach the new button.
        mButtons.removeViewAt(index);
        mButtons.addView(b, index);
        mChoices[index] = b;
    }
}
