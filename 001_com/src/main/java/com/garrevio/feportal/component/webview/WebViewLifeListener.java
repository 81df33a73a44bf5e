/*
 * Page-lifecycle callbacks that all default to empty bodies, so a subclass overrides only the
 * events it needs. X5WebChromeClientDemo forwards onProgressChanged to it.
 */
package com.garrevio.feportal.component.webview;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;

public abstract class WebViewLifeListener {

    public void onPageStarted(WebView wv, String url, Bitmap favicon){}
    public void onPageFinished(WebView wv, String url){}
    public void onProgressChanged(WebView wv, int progress){}
    public void onLoadResource(WebView wv, String url){}


}
