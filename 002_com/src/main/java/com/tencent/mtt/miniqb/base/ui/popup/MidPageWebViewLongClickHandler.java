/*
 * Handles long presses on a mid page web view by showing a popup menu built from the hit-test
 * result. Before building the menu, it attaches an X5Selection overlay to the web view once so
 * text selection has a listener. It skips the menu for window type 1. savePopupMenu keeps only a
 * weak reference to the shown menu. clearPopupMenu, which destroy also calls, dismisses that menu
 * when its application context matches the host activity's.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.lang.ref.WeakReference;

/**
 * 1、文字选择模块
 * 2、长按弹出menu
 */
public class MidPageWebViewLongClickHandler implements View.OnLongClickListener {


    private MidPageWebView mMidPageWebView;

    private final static String TAG = "MidPageWebViewLongClickHandler";

    /**
     * A weak reference, so this handler does not keep a closed dialog alive.
     */
    private WeakReference<Dialog> mPopMenuDialog;

    public MidPageWebViewLongClickHandler(MidPageWebView midPageWebView) {
        mMidPageWebView = midPageWebView;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false so the long press is not consumed when there is no web view.
        if(mMidPageWebView == null){
            return false;
        }

        // 窗口类型为1时不弹出菜单
        int windowType = 0;
        if(MidPageController.mMidPage != null)
            windowType = MidPageController.mMidPage.getCurrentWindowType();
        if (windowType == 1) {
            // Returns true: the long press is consumed, but no menu is shown.
            return true;
        }

        // Attaches the selection overlay before the menu is created.
        initX5SelectionIfNeeded();

        IX5WebViewBase.HitTestResult hitTestResult = mMidPageWebView.getHitTestResult();

        Context context =  BaseUiManager.getInstance().getHostActivity();
        // With no host activity, no menu can be shown and the event is left unconsumed.
        if (null == context){
            return false;
        }
        Context themeContext = TESResources.getThemeContextWrapper(context,
                "x5_MttFuncWindowTheme");
        MidPagePopupMenu pop = new MidPagePopupMenu(themeContext, mMidPageWebView,hitTestResult,this);

        // For a press that came from a single press, the point comes from the X5 extension, which
        // requires the web view to implement IX5WebViewExtension; otherwise the hit-test point is
        // used.
        pop.setLongClickPoint(hitTestResult.isFromSinglePress() ? ((IX5WebViewExtension)mMidPageWebView).getSinglePressPoint():hitTestResult.getHitTestPoint());


        pop.show();
        TBSStatManager.getInstance().userBehaviorStatistics("AWTQB105");
        return true;
    }



    private void initX5SelectionIfNeeded() {
        if (mMidPageWebView == null) {
            return;
        }
        // Only the first call attaches an overlay; once the listener is set, later calls do
        // nothing.
        if (mMidPageWebView.getSelectionListener() == null) {
            View view = mMidPageWebView.getView();
            // The overlay can only be added when the web view's view is a ViewGroup; otherwise no
            // listener is set.
            if (view instanceof ViewGroup) {
                ViewGroup parentView = (ViewGroup)view;
                X5Selection x5Selection = new X5Selection(parentView.getContext(), mMidPageWebView);
                // Placed at 0,0 with wrap-content size inside the web view's view.
                parentView.addView(x5Selection, new AbsoluteLayout.LayoutParams(
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0,
                        0));
                mMidPageWebView.setSelectionListener(x5Selection);
                IX5WebViewBase webView = mMidPageWebView.getWebView();
                if (webView instanceof IX5WebViewExtension) {
                    x5Selection.setOwnerWebView((IX5WebViewExtension)webView);
                }
            }
        }
    }

    public void destroy() {
        LogUtils.d("tbs-" + TAG, "destroy()");
        clearPopupMenu();
    }

    public void clearPopupMenu(){
        // Dismisses only when the dialog still exists, it has a context, and its application
        // context equals the host activity's. Otherwise the reference is kept.
        if(mPopMenuDialog != null && mPopMenuDialog.get() != null && mPopMenuDialog.get().getContext() != null &&
                BaseUiManager.getInstance().getHostActivity() != null &&
                mPopMenuDialog.get().getContext().getApplicationContext() == BaseUiManager.getInstance().getHostActivity().getApplicationContext()){
            mPopMenuDialog.get().dismiss();
            mPopMenuDialog.clear();
            mPopMenuDialog = null;
        }
    }

    public void savePopupMenu(MidPagePopupMenu popupMenu){
        // Replaces any earlier reference without dismissing that menu.
        mPopMenuDialog = new WeakReference<>(popupMenu);
    }
}
