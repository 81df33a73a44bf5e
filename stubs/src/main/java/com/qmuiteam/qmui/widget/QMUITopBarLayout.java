/* Stand-in for the UI kit's (QMUI) QMUITopBarLayout: a frame holding a QMUITopBar (mTopBar). */
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

public class QMUITopBarLayout extends FrameLayout {
    public QMUITopBar mTopBar;

    public QMUITopBarLayout(Context context) {
        this(context, null);
    }

    public QMUITopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTopBar = new QMUITopBar(context);
        addView(mTopBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTitle(String title) {
        mTopBar.setTitle(title);
    }

    public Button addRightTextButton(String text, int id) {
        Button button = mTopBar.createTextButton(text);
        mTopBar.addRightView(button, id, mTopBar.createButtonLayoutParams());
        return button;
    }
}
