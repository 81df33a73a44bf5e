/*
 * Wraps an X5 web view built by TMFX5WebBuilder, attaches the builder's view and chrome clients,
 * and registers itself with both. It maps activity pause, resume and stop onto the view and, once
 * the bridge is up, onto page appear and disappear events.
 */
package com.tencent.tmf.webview.x5;

import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.x5.webclient.DefaultTMFX5WebChromeClient;
import com.tencent.tmf.webview.x5.webclient.DefaultTMFX5WebViewClient;

public class TMFX5Web extends BaseTMFWeb {

    public TMFX5Web(TMFX5WebBuilder builder) {
        super(builder);
        // Any Throwable from wiring the clients is caught, so construction completes even if
        // setting or registering a client fails.
        try {
            mTmfWebView.setWebViewClient(mTmfWebViewClient);
            mTmfWebView.setWebChromeClient(mTmfWebChromeClient);

            ((DefaultTMFX5WebViewClient) mTmfWebViewClient).registmWebViewLifeCircle(this);
            ((DefaultTMFX5WebChromeClient) mTmfWebChromeClient).registmWebViewLifeCircle(this);
        } catch (Throwable e) {

        }
    }

    @Override
    public void onPause() {
        mTmfWebView.onPause();
    }

    @Override
    public void onResume() {
        mTmfWebView.onResume();

        // Appear and disappear events fire only after mBridgeInited is set, so lifecycle changes
        // before the bridge is ready are not reported to the page.
        if (mBridgeInited) {
            // 页面出现
            this.onPageAppear();
        }
    }

    @Override
    public void onStop() {
        if (mBridgeInited) {
            // 页面消失
            this.onPageDisappear();
        }
    }
}
