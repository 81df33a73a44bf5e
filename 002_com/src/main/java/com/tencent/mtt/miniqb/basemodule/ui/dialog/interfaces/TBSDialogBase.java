package com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/** A mini browser dialog without a title bar; the subclass builds its content in initUI when it is created. */
public abstract class TBSDialogBase extends DialogBase implements TBSDialog {
    public TBSDialogBase(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    public abstract void initUI();

    /** dp to pixels at this dialog's screen density, rounded. */
    public int dip2px(float dip) {
        return (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
