/*
 * Handles extension callbacks from the web engine for a MidPageWebView. Four-argument scroll
 * events go to a shared scroll tracker, while five-argument scroll events go to the webview. Misc
 * callbacks go to the window manager proxy. The first non-empty paint restores the webview
 * background, and ad-filter reports go to the ad block controller. The tracker and ad controller
 * are singletons fetched at construction, so their state is shared with every other instance. The
 * proxy is set later through setWindowManagerProxy, and misc callbacks return null until it is
 * set.
 */
package com.tencent.mtt.miniqb.base.ui.webviewclient;

import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.miniqb.base.IWindowManagerProxy;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.ui.web.extensions.AdvertiseBlockController;
import com.tencent.mtt.miniqb.base.ui.web.extensions.WebViewScrollTracker;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.smtt.export.external.extension.proxy.X5ProxyWebViewClientExtension;

public class MidPageWebViewClientExtension extends X5ProxyWebViewClientExtension {

    private MidPageWebView mWebView = null;
    private IWindowManagerProxy mWindowManagerProxy = null;
    private WebViewScrollTracker mScrollTracker;
    private AdvertiseBlockController mAdFilterDelegate;

    public MidPageWebViewClientExtension(MidPageWebView webview) {
        // The mid page wrapper must be non-null here, or construction throws.
        super(MidPageController.getInstance().getMidPageWrapper().createWebViewClientExtension());
        mWebView = webview;
        mScrollTracker = WebViewScrollTracker.getInstance();
        mAdFilterDelegate = AdvertiseBlockController.getInstance();
    }

    public void setWindowManagerProxy(IWindowManagerProxy windowManagerProxy) {
        mWindowManagerProxy = windowManagerProxy;
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        // Unlike the five-argument overload below, this one calls super first and then feeds the
        // shared tracker instead of the webview.
        super.onScrollChanged(x, y, oldx, oldy);
        mScrollTracker.onScrollChanged(x, y, oldx, oldy);
    }

    public Object onMiscCallBack(String method, Bundle bundle, Object p1, Object p2, Object p3, Object p4) {
        // Callers get null both when no proxy is set and when the proxy itself returns null, so
        // they cannot tell the two cases apart.
        if (mWindowManagerProxy != null)
            return mWindowManagerProxy.onMiscCallBack(method, bundle, p1, p2, p3, p4, mWebView);
        return null;
    }

    public Object onMiscCallBack(String method, Bundle bundle) {
        if (mWindowManagerProxy != null)
            return mWindowManagerProxy.onMiscCallBack(method, bundle, mWebView);
        return null;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
        // This overload skips super, so only the webview receives the scroll event, after it is
        // logged.
        LogUtils.d("onScrollChanged", "l=" + l + ", t=" + t + ", oldl=" + oldl + ", oldt=" + oldt);
        mWebView.onScrollChanged(l, t, oldl, oldt, view);
    }


    @Override
    public void didFirstVisuallyNonEmptyPaint() {
        //首次绘制非空内容后恢复webView背景
        mWebView.resetBackground();
    }

    @Override
    public void onReportAdFilterInfo(int webViewHashCode, int adceptRedicret, final String pageUrl, final boolean mobileSite) {
        // The arguments pass through unchanged to the shared ad block controller.
        mAdFilterDelegate.deletegateAdFilterResult(webViewHashCode, adceptRedicret, pageUrl, mobileSite);
    }
}
