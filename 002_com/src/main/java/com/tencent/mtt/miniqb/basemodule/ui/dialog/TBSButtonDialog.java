/*
 * Builds the shared frame of the choice dialogs. The constructor makes a vertical root holding the
 * title and a hidden description, plus a button box whose direction the subclass picks. The middle
 * part and the buttons join the root only in initUI, which the base class runs when the dialog is
 * created, so subclass fields exist by then. applyColors then paints the window and the texts.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.TBSDialogBase;
import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * The look shared by the mini browser's choice dialogs: a title, an optional description, a
 * middle part from the subclass and a row (or column) of text buttons; day and night colours.
 */
abstract class TBSButtonDialog extends TBSDialogBase {
    protected final LinearLayout mRoot;
    protected final TextView mTitle;
    protected final TextView mDesc;
    protected final LinearLayout mButtons;
    /**
     * Read by applyColors; stays true until setIsDayMode changes it.
     */
    private boolean mDayMode = true;

    TBSButtonDialog(Context context, boolean verticalButtons) {
        super(context);
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        int pad = UIUtils.dp2px(20, context);
        // The bottom gets 8 dp and the other sides 20 dp, e.g. 16 px against 40 px at density 2.
        mRoot.setPadding(pad, pad, pad, UIUtils.dp2px(8, context));
        mTitle = new TextView(context);
        mTitle.setTextSize(17);
        mRoot.addView(mTitle);
        mDesc = new TextView(context);
        mDesc.setTextSize(14);
        // Hidden until a subclass shows it, so a dialog without a description takes no space for
        // it.
        mDesc.setVisibility(View.GONE);
        mRoot.addView(mDesc);
        mButtons = new LinearLayout(context);
        mButtons.setOrientation(verticalButtons ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // In a horizontal row this gathers the buttons at the right end.
        mButtons.setGravity(Gravity.RIGHT);
    }

    /** The part between the description and the buttons (none by default). */
    protected View createMiddle(Context context) {
        return null;
    }

    @Override
    public void initUI() {
        // Done here and not in the constructor, because a subclass builds its middle view in its
        // own constructor, after this constructor returns.
        View middle = createMiddle(getContext());
        if (middle != null) {
            mRoot.addView(middle);
        }
        // Added last, so the order is title, description, middle part, then buttons.
        mRoot.addView(mButtons);
        setContentView(mRoot);
        applyColors();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * A click runs the listener when one is given, and the dialog then stays open unless the
     * listener calls dismiss. Only a null listener makes the click close the dialog.
     */
    protected TextView makeButton(String text, int color, final View.OnClickListener listener) {
        TextView b = new TextView(getContext());
        int pad = UIUtils.dp2px(12, getContext());
        b.setPadding(pad, pad, pad, pad);
        b.setTextSize(16);
        b.setText(text);
        b.setTextColor(color);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        return b;
    }

    /**
     * Colours apply at once, and initUI applies them again when the dialog is created.
     */
    public void setIsDayMode(boolean dayMode) {
        mDayMode = dayMode;
        applyColors();
    }

    /**
     * Changes only the window background, the title and the description. Buttons keep the colour
     * makeButton gave them.
     */
    private void applyColors() {
        getWindow().setBackgroundDrawable(new ColorDrawable(mDayMode ? Color.WHITE : 0xFF2A2A2A));
        int text = mDayMode ? 0xFF333333 : 0xFFAAAAAA;
        mTitle.setTextColor(text);
        mDesc.setTextColor(text);
    }
}
