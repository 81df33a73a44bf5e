/*
 * A two-button question dialog with a check box as its middle part. The buttons sit in a
 * horizontal row with the left one first, and isChecked reports the box only while it is shown.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/** A question with an optional check box (e.g. "also delete the files") and two buttons. */
public class TBSCheckBoxDialog extends TBSButtonDialog {
    private final CheckBox mBox;
    private TextView mLeft;
    private TextView mRight;

    public TBSCheckBoxDialog(Context context, Context resourceContext) {
        this(context, resourceContext, true);
    }

    /** withBox false: no check box. */
    public TBSCheckBoxDialog(Context context, Context resourceContext, boolean withBox) {
        super(context, false);
        mBox = new CheckBox(context);
        // The box is always made, only hidden, so createMiddle and setBoxDesc never meet null.
        mBox.setVisibility(withBox ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View createMiddle(Context context) {
        return mBox;
    }

    public void setBoxDesc(String desc) {
        mBox.setText(desc);
    }

    public boolean isChecked() {
        // A hidden box counts as unchecked even when its own state is checked.
        return mBox.getVisibility() == View.VISIBLE && mBox.isChecked();
    }

    public void setLeftButtonText(String text) {
        setLeftButtonText(text, null);
    }

    public void setLeftButtonText(String text, View.OnClickListener listener) {
        // Setting the button again replaces the old one instead of adding a second.
        if (mLeft != null) {
            mButtons.removeView(mLeft);
        }
        mLeft = makeButton(text, 0xFF333333, listener);
        // Index 0 keeps the left button first even when the right one was added earlier.
        mButtons.addView(mLeft, 0);
    }

    public void setRightButtonText(String text, int color, View.OnClickListener listener) {
        if (mRight != null) {
            mButtons.removeView(mRight);
        }
        // Appended at the end, after the left button.
        mRight = makeButton(text, color, listener);
        mButtons.addView(mRight);
    }
}
