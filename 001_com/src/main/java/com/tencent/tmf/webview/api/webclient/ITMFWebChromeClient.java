/*
 * Lets a caller fetch the WebChromeClient, typed at the call site.
 */
package com.tencent.tmf.webview.api.webclient;

public interface ITMFWebChromeClient<T> {
    <T> T getWebChromeClient();
}
