/*
 * Contract for a page held on a function window: it builds its view, is activated and deactivated,
 * and may consume back presses.
 */
package com.tencent.mtt.miniqb.base.ui.functionwindow;

import android.view.View;

public interface IFunctionPage {
    View createContentView();
    void active();
    void deactive();
    void onAttachedToFuncWnd(IFunctionWindow wnd);
    IFunctionWindow getFunctionWnd();
    boolean onBackforward();
    String getTitleText();
}
