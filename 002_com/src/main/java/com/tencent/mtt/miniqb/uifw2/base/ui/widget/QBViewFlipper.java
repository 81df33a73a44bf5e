package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.widget.ViewFlipper;

/** The kit's flipper: shows one child at a time (next/previous). */
public class QBViewFlipper extends ViewFlipper {
    public QBViewFlipper(Context context) {
        super(context);
    }
}
