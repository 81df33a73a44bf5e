/*
 * Builds a white FrameLayout with an indeterminate spinner centred in it. Callers add
 * getRootLayout() to their own hierarchy and call destroy() when loading ends, which empties the
 * layer and drops the reference.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A full-size layer with a spinning progress in its middle, shown over a page while it loads. */
public class FileLoadingView {
    private FrameLayout mRoot;

    public FileLoadingView(Context context) {
        mRoot = new FrameLayout(context);
        mRoot.setBackgroundColor(Color.WHITE);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        mRoot.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public FrameLayout getRootLayout() {
        return mRoot;
    }

    /**
     * A second call does nothing because mRoot is already null. After destroy, getRootLayout
     * returns null.
     */
    public void destroy() {
        if (mRoot != null) {
            mRoot.removeAllViews();
            mRoot = null;
        }
    }
}
