/* Stand-in for the web SDK's com.tencent.smtt.sdk.CookieManager (the maker's library, not served): hands on to android.webkit.CookieManager. */
package com.tencent.smtt.sdk;

public class CookieManager {
    private static CookieManager sInstance;

    public static synchronized CookieManager getInstance() {
        if (sInstance == null) {
            sInstance = new CookieManager();
        }
        return sInstance;
    }

    private android.webkit.CookieManager system() {
        return android.webkit.CookieManager.getInstance();
    }

    public void setCookie(String url, String value) {
        system().setCookie(url, value);
    }

    public String getCookie(String url) {
        return system().getCookie(url);
    }

    public void removeAllCookie() {
        // The system removal runs asynchronously with no callback here, so cookies may still be
        // read just after this returns.
        system().removeAllCookies(null);
    }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        system().setAcceptThirdPartyCookies(webView.mSystemWebView, accept);
    }

    public void flush() {
        system().flush();
    }
}
