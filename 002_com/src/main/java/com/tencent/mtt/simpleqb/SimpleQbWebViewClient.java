/*
 * Wraps the page client that the controller's mid-page wrapper creates and answers
 * shouldOverrideUrlLoading through overrideUrlLoading. That method returns false for every URL, so
 * this class intercepts no navigation and the web view loads each link itself.
 */
package com.tencent.mtt.simpleqb;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.proxy.X5ProxyWebViewClient;

/**
 *         页面跳转、网页加载管理类
 * 
 */
public class SimpleQbWebViewClient extends X5ProxyWebViewClient {
    SimpleQbWebView mWebView = null;

    public SimpleQbWebViewClient(SimpleQbWebView webview) {
        super(MidPageController.getInstance().getMidPageWrapper()
                .createWebViewClient());        
        mWebView = webview;
    }

    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
        return overrideUrlLoading(view, url);
    }

    private boolean overrideUrlLoading(IX5WebViewBase view, String overrideUrl) {
        return false;
    }
}
