/*
 * Stand-in for the UI kit's (QMUI) QMUITopBarLayout: a frame holding a QMUITopBar (mTopBar). The short names
 * are the repackaged callers' names: aB sets the title, k adds a right text button.
 */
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

    public void aB(String title) {
        mTopBar.setTitle(title);
    }

    public Button k(String text, int id) {
        Button button = mTopBar.aC(text);
        mTopBar.a(button, id, mTopBar.hP());
        return button;
    }
}
