/* Stand-in for the web SDK's com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension (the
 * maker's library, not served): an extension client that hands every event to the wrapped one, if there is one. */
package com.tencent.smtt.export.external.extension.proxy;

import android.os.Bundle;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;

public class ProxyWebViewClientExtension implements IX5WebViewClientExtension {
    protected IX5WebViewClientExtension mWebViewClientExt;

    public ProxyWebViewClientExtension() {
    }

    public ProxyWebViewClientExtension(IX5WebViewClientExtension ext) {
        mWebViewClientExt = ext;
    }

    @Override
    public Object onMiscCallBack(String method, Bundle bundle) {
        return mWebViewClientExt == null ? null : mWebViewClientExt.onMiscCallBack(method, bundle);
    }

    @Override
    public Object onMiscCallBack(String method, Bundle bundle, Object obj1, Object obj2, Object obj3, Object obj4) {
        return mWebViewClientExt == null ? null : mWebViewClientExt.onMiscCallBack(method, bundle, obj1, obj2, obj3, obj4);
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        if (mWebViewClientExt != null) {
            mWebViewClientExt.onScrollChanged(x, y, oldx, oldy);
        }
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy, View view) {
        if (mWebViewClientExt != null) {
            mWebViewClientExt.onScrollChanged(x, y, oldx, oldy, view);
        }
    }

    @Override
    public void didFirstVisuallyNonEmptyPaint() {
        if (mWebViewClientExt != null) {
            mWebViewClientExt.didFirstVisuallyNonEmptyPaint();
        }
    }

    @Override
    public void onReportAdFilterInfo(int webViewHashCode, int adCount, String pageUrl, boolean mobileSite) {
        if (mWebViewClientExt != null) {
            mWebViewClientExt.onReportAdFilterInfo(webViewHashCode, adCount, pageUrl, mobileSite);
        }
    }
}
