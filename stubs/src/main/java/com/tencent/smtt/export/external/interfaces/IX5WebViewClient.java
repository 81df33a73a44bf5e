/* Stand-in for the web SDK's com.tencent.smtt.export.external.interfaces.IX5WebViewClient (the maker's library, not served). */
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Bitmap;

public interface IX5WebViewClient {
    void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon);

    void onPageStarted(IX5WebViewBase view, int loadType, int backforwardLoadType, String url, Bitmap favicon);

    void onPageFinished(IX5WebViewBase view, String url);

    void onPageFinished(IX5WebViewBase view, int loadType, int backforwardLoadType, String url);

    boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url);

    boolean shouldOverrideUrlLoading(IX5WebViewBase view, WebResourceRequest request);
}
