/*
 * Validates an X5 web setup before creating TMFX5Web. It needs a web view wrapper with a real
 * underlying WebView, plus view and chrome clients whose wrapped clients extend the default X5
 * client classes. Each check throws at the first missing or wrong piece, so a returned object
 * always passed every check.
 */
package com.tencent.tmf.webview.x5;

import android.app.Activity;

import com.tencent.tmf.webview.api.ITMFWeb;
import com.tencent.tmf.webview.api.base.BaseBuilder;
import com.tencent.tmf.webview.x5.webclient.DefaultTMFX5WebChromeClient;
import com.tencent.tmf.webview.x5.webclient.DefaultTMFX5WebViewClient;

public class TMFX5WebBuilder extends BaseBuilder {
    public TMFX5WebBuilder(Activity activity) {
        super(activity);
    }

    @Override
    public ITMFWeb build() {
        if (null == mTmfWebView || null == mTmfWebView.getWebView()) {
            throw new NullPointerException("WebView can not be null");
        }
        if (null == mTmfWebViewClient) {
            throw new NullPointerException("WebViewClient can not be null");
        }
        // These type checks let TMFX5Web cast the clients to the default X5 classes when it
        // registers itself with them.
        if (!(mTmfWebViewClient.getWebViewClient() instanceof DefaultTMFX5WebViewClient)) {
            throw new RuntimeException("WebViewClient must be extends DefaultTMFX5WebViewClient");
        }

        if (null == mTmfWebChromeClient) {
            throw new NullPointerException("WebChromeClient can not be null");
        }
        if (!(mTmfWebChromeClient.getWebChromeClient() instanceof DefaultTMFX5WebChromeClient)) {
            throw new RuntimeException("WebChromeClient must be extends DefaultTMFX5WebChromeClient");
        }
        return new TMFX5Web(this);
    }
}
