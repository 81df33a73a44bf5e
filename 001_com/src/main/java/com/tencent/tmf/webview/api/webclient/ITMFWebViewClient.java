/*
 * Lets a caller fetch the WebViewClient, typed at the call site.
 */
package com.tencent.tmf.webview.api.webclient;

public interface ITMFWebViewClient<T> {
    <T> T getWebViewClient();


}
