/*
 * Callback interface through which a MidPageWebView reports its history changes, page start,
 * progress and finish, title, URL loading, touch-down, configuration changes and misc calls. Each
 * method also receives the MidPageWebView that raised it, so one implementation can serve several
 * views.
 */
package com.tencent.mtt.miniqb.base;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/** Hears what happens in a MidPageWebView: history, loading, title, touches, misc calls from the core. */
public interface IWindowManagerProxy {
    void onMidPageNewHistoryItem(IX5WebHistoryItem item, MidPageWebView webview);

    void onMidPageRemoveHistoryItem(IX5WebHistoryItem item, MidPageWebView webview);

    void onMidPageIndexChanged(IX5WebHistoryItem item, int index, MidPageWebView webview);

    void onMidPagePageFinished(IX5WebViewBase webview, String url, MidPageWebView view);

    void onMidPagePageStarted(IX5WebViewBase view, String url, Bitmap favicon, MidPageWebView webview);

    void onMidPageProgressChanged(IX5WebViewBase webview, int progress, MidPageWebView view);

    void onMidPageReceivedTitle(IX5WebViewBase webview, String title, MidPageWebView view);

    /**
     * The boolean result is the implementation's answer for this url in the given view.
     */
    boolean midPageShouldOverrideUrlLoading(IX5WebViewBase view, String url, MidPageWebView webview);

    void onTouchDown(MidPageWebView webview);

    void onConfigurationChanged(Configuration config, MidPageWebView webview);

    Object onMiscCallBack(String method, Bundle bundle, MidPageWebView webview);

    /**
     * Same as the misc callback above, with four extra untyped arguments passed beside the bundle.
     */
    Object onMiscCallBack(String method, Bundle bundle, Object arg1, Object arg2, Object arg3, Object arg4,
                          MidPageWebView webview);
}
