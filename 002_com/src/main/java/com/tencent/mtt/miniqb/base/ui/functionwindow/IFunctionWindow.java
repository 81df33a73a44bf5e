/*
 * Contract for a window that stacks function pages, shows and dismisses them, and handles back
 * requests.
 */
package com.tencent.mtt.miniqb.base.ui.functionwindow;

public interface IFunctionWindow {
    void show();
    void dismiss();
    void onRequestBack(boolean isByKeyCode);
    IFunctionPage getCurrentFuncPage();
    void addFunctionPage(IFunctionPage newPage);
}
