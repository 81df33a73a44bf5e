/*
 * Base page for a function window. Attaching the page to a window stores the window and adds the
 * content view from createContentView, painted in a shared background color. By default the page
 * fills itself with that view and does not consume back presses, so the window pops it.
 */
package com.tencent.mtt.miniqb.base.ui.functionwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;

public abstract class MiniQBFunctionPage extends QBFrameLayout implements IFunctionPage {
    protected IFunctionWindow mFunctionWnd;
    private static final int BACKGROUND_COLOR = TESResources.getColor("miniqb_function_page_bg_color");

    public MiniQBFunctionPage(Context context) {
        super(context);
    }

    protected void initFuncPageInner() {
        View contentView = createContentView();

        if (contentView != null) {
            contentView.setBackgroundColor(BACKGROUND_COLOR);
            ViewGroup.LayoutParams layoutParam = contentView.getLayoutParams();
            // Views without layout params fill the page. Views that already carry layout params
            // keep them.
            if (layoutParam == null) {
                FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addView(contentView, contentLp);
            } else {
                addView(contentView);
            }
        }
    }

    @Override
    public void onAttachedToFuncWnd(IFunctionWindow wnd) {
        mFunctionWnd = wnd;
        initFuncPageInner();
    }

    @Override
    public IFunctionWindow getFunctionWnd() {
        return mFunctionWnd;
    }

    @Override
    public boolean onBackforward() {
        // Returning false lets the window pop this page on back.
        return false;
    }
}
