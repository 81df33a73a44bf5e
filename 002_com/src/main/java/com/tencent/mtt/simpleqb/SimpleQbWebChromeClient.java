/*
 * Wraps the chrome client that the controller's mid-page wrapper creates and overrides
 * onReceivedTitle, passing each page title to SimpleQbWebView.setTitle, which routes it to
 * whichever dialog holds the static title view.
 */
package com.tencent.mtt.simpleqb;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.proxy.X5ProxyWebChromeClient;

/**
 *         劫持标题
 * 
 */
public class SimpleQbWebChromeClient extends X5ProxyWebChromeClient {
    SimpleQbWebView mWebView = null;
    public SimpleQbWebChromeClient(SimpleQbWebView webview) {
        super(MidPageController.getInstance().getMidPageWrapper().createWebChromeClient());        
        mWebView = webview;
    }
    
    public void onReceivedTitle(IX5WebViewBase view, String title) {
       mWebView.setTitle(title);
    }
}
