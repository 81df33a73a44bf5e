/*
 * A chrome client that forwards each page-load progress update to one optional WebViewLifeListener
 * and then to QAPM's JavaScript bridge, which receives it whether or not a listener is set.
 */
package com.garrevio.feportal.component.webview;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.tencent.qapmsdk.impl.instrumentation.QAPMJavaScriptBridge;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tmf.webview.x5.webclient.DefaultTMFX5WebChromeClient;

public class X5WebChromeClientDemo extends DefaultTMFX5WebChromeClient
{
    public WebViewLifeListener mWebViewLifeListener;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onProgressChanged(WebView wv, int progress) {
        if (this.mWebViewLifeListener != null) {
            this.mWebViewLifeListener.onProgressChanged(wv, progress);
        }
        QAPMJavaScriptBridge.getInstance().initFileJS(wv, progress);
    }


    /**
     * A null argument is ignored, so it cannot clear an existing registration. A non-null listener
     * replaces the previous one.
     */
    public void registWebViewLifeListener(WebViewLifeListener l) {
        if (l == null) {
            return;
        }

        this.mWebViewLifeListener = l;
    }

}
