/* Stand-in for the web SDK's com.tencent.smtt.export.external.interfaces.IX5WebChromeClient (the maker's library, not served). */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    void onProgressChanged(IX5WebViewBase view, int newProgress);

    void onReceivedTitle(IX5WebViewBase view, String title);

    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback);
}
