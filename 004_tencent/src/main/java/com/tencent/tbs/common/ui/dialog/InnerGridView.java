package com.tencent.tbs.common.ui.dialog;

import android.content.Context;
import android.widget.GridView;

/**
 * A grid view inside a dialog: it measures to its full content height instead of scrolling.
 */
public class InnerGridView extends GridView {
    public InnerGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
