/*
 * Keeps a stack of function pages in a full-screen, transparent dialog. addFunctionPage pushes a
 * page: it animates the page in, activates it and deactivates the one beneath it. onRequestBack
 * first lets the top page consume the press. Otherwise it pops that page, reactivates the page
 * below and dismisses the dialog once the stack is empty. Showing the dialog pauses the web view
 * timers and deactivates the current web view; dismissing it reverses both.
 */
package com.tencent.mtt.miniqb.base.ui.functionwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;

import java.util.ArrayList;
import java.util.List;

public class MiniQBFunctionWindow implements DialogInterface.OnDismissListener, IFunctionWindow, DialogInterface.OnShowListener {

    private Context mContext;
    private DialogBase mFunctionDlg;
    private MiniQBFunctionWndView mFuncWndView;
    private List<IFunctionPage> mFuncPageList;
    /**
     * Index of the top page, kept equal to the list size minus one; -1 means no pages.
     */
    private int mCurrWndIndex;

    public MiniQBFunctionWindow(Context context) {
        mContext = context;
        mFuncPageList = new ArrayList<>();
        mCurrWndIndex = -1;
        initUI();
    }

    private void initUI() {
        Context themeContext = TESResources.getThemeContextWrapper(mContext, "x5_dialogTheme");
        mFunctionDlg = new DialogBase(themeContext) {

            // Handling the back key here and returning true turns it into a page pop rather than
            // the dialog's default cancel.
            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    MiniQBFunctionWindow.this.onRequestBack(true);
                    return true;
                }
                return super.onKeyUp(keyCode, event);
            }
        };
        mFunctionDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mFunctionDlg.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        // The window is not resized when the soft keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        mFuncWndView = new MiniQBFunctionWndView(mContext, this);
        mFunctionDlg.setContentView(mFuncWndView);
        // Width and height are set after setContentView so the dialog window fills the screen.
        WindowManager.LayoutParams lp = window
                .getAttributes();
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // These listeners tie the web view pause and resume to the dialog's visibility.
        mFunctionDlg.setOnDismissListener(this);
        mFunctionDlg.setOnShowListener(this);
    }

    @Override
    public IFunctionPage getCurrentFuncPage() {
        // Returns null when the stack is empty.
        return mCurrWndIndex >= 0 && mCurrWndIndex < mFuncPageList.size() ? mFuncPageList.get(mCurrWndIndex) : null;
    }

    @Override
    public void onRequestBack(boolean isByKeyCode) {
        // Back requests are ignored during a page transition so pages are not popped
        // mid-animation.
        if(null != mFuncWndView && mFuncWndView.isAnimating()){
            return;
        }
        if(mCurrWndIndex >= 0 && mCurrWndIndex < mFuncPageList.size()) {
            IFunctionPage tobeRemovedfuncPage = mFuncPageList.get(mCurrWndIndex);
            boolean consumed = false;
            if (tobeRemovedfuncPage != null) {
                consumed = tobeRemovedfuncPage.onBackforward();
            }

            if (!consumed) {
                if (tobeRemovedfuncPage != null) {
                    tobeRemovedfuncPage.deactive();
                }

                mFuncPageList.remove(mCurrWndIndex);
                mCurrWndIndex--;
                IFunctionPage nowPresent = null;
                if (mCurrWndIndex >= 0 && mCurrWndIndex < mFuncPageList.size()) {
                    nowPresent = mFuncPageList.get(mCurrWndIndex);
                    if (nowPresent != null) {
                        nowPresent.active();
                    }
                }

                if (mFuncWndView != null) {
                    // The last argument tells the view whether any page remains below the removed
                    // one.
                    mFuncWndView.removeFunctionPage(tobeRemovedfuncPage, nowPresent, mCurrWndIndex >= 0);
                }
            }
        }

        // Also reached when nothing was popped. For example, with one page the index goes from 0
        // to -1 and the dialog closes; with an empty stack it closes at once.
        if(mCurrWndIndex < 0){
            mFunctionDlg.dismiss();
        }
    }

    @Override
    public void addFunctionPage(IFunctionPage page) {
        if(page != null) {
            IFunctionPage prevFuncPage = null;
            if (mCurrWndIndex >= 0 && mCurrWndIndex < mFuncPageList.size()) {
                prevFuncPage = mFuncPageList.get(mCurrWndIndex);
            }
            // For the first page the index goes from -1 to 0, prevFuncPage is null and the view is
            // told there is no previous page.
            mFuncPageList.add(page);
            mCurrWndIndex++;
            mFuncWndView.addFunctionPage(page, prevFuncPage, mCurrWndIndex > 0);
            // The new page is activated before the previous one is deactivated. On the first push,
            // prev is -1 and the method returns early.
            page.active();
            int prev = mCurrWndIndex - 1;
            if (prev < 0 || prev >= mFuncPageList.size()) {
                return;
            }
            IFunctionPage prevPage = mFuncPageList.get(prev);
            if(prevPage != null){
                prevPage.deactive();
            }
        }
    }

    @Override
    public void show(){
        mFunctionDlg.show();
    }


    @Override
    public void onShow(DialogInterface dialog) {
        // While the dialog is up, the underlying web view's timers are paused and the web view is
        // deactivated.
        com.tencent.mtt.miniqb.base.WindowManager miniqbWndManager = MidPageController.getInstance().getWindowManager();
        if(miniqbWndManager!= null){
            miniqbWndManager.pauseWebviewTimer();
            MidPageWebView currWebview =  miniqbWndManager.getCurrentWebView();
            if(currWebview != null){
                currWebview.deactive();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        com.tencent.mtt.miniqb.base.WindowManager miniqbWndManager = MidPageController.getInstance().getWindowManager();
        if(miniqbWndManager!= null){
            miniqbWndManager.resumeWebviewTimer();
            MidPageWebView currWebview =  miniqbWndManager.getCurrentWebView();
            if(currWebview != null){
                currWebview.active();
            }
        }
    }

    @Override
    public void dismiss() {
        // Dismissing only when showing avoids a second onDismiss resuming the web view again.
        if(mFunctionDlg.isShowing()){
            mFunctionDlg.dismiss();
        }
    }
}
