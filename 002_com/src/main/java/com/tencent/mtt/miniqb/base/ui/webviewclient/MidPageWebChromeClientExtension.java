/*
 * Relays the engine's back/forward-finished notice, with its step count, to the MidPageWebView
 * given at construction, which must be non-null.
 */
package com.tencent.mtt.miniqb.base.ui.webviewclient;

import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension;

public class MidPageWebChromeClientExtension extends ProxyWebChromeClientExtension {
    MidPageWebView mWebView = null;

    public MidPageWebChromeClientExtension(MidPageWebView webview) {
        mWebView = webview;
    }

    public void onBackforwardFinished(int step) {
        mWebView.onBackforwardFinished(step);
    }

}
