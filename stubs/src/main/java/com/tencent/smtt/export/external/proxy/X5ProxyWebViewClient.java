/* Stand-in for the web SDK's com.tencent.smtt.export.external.proxy.X5ProxyWebViewClient (the maker's library, not
 * served): a client that hands every call to the wrapped client (the core's default one), if there is one. */
package com.tencent.smtt.export.external.proxy;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

public class X5ProxyWebViewClient implements IX5WebViewClient {
    protected IX5WebViewClient mWebViewClient;

    public X5ProxyWebViewClient(IX5WebViewClient client) {
        mWebViewClient = client;
    }

    @Override
    public void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon) {
        if (mWebViewClient != null) {
            mWebViewClient.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageStarted(IX5WebViewBase view, int loadType, int backforwardLoadType, String url, Bitmap favicon) {
        if (mWebViewClient != null) {
            mWebViewClient.onPageStarted(view, loadType, backforwardLoadType, url, favicon);
        }
    }

    @Override
    public void onPageFinished(IX5WebViewBase view, String url) {
        if (mWebViewClient != null) {
            mWebViewClient.onPageFinished(view, url);
        }
    }

    @Override
    public void onPageFinished(IX5WebViewBase view, int loadType, int backforwardLoadType, String url) {
        if (mWebViewClient != null) {
            mWebViewClient.onPageFinished(view, loadType, backforwardLoadType, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
        return mWebViewClient != null && mWebViewClient.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, WebResourceRequest request) {
        return mWebViewClient != null && mWebViewClient.shouldOverrideUrlLoading(view, request);
    }
}
