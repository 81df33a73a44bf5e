/*
 * Handles progress, title and geolocation prompts for a MidPageWebView, on top of a chrome client
 * built by the mid page wrapper and passed to the superclass. Progress and title go straight to
 * the webview. Geolocation requests open a permission dialog on the host activity.
 */
package com.tencent.mtt.miniqb.base.ui.webviewclient;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSWebDialog;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.proxy.X5ProxyWebChromeClient;

public class MidPageWebChromeClient extends X5ProxyWebChromeClient {

    MidPageWebView mWebView = null;
    public MidPageWebChromeClient(MidPageWebView webview) {
         // getMidPageWrapper must return non-null here, or construction fails with a
         // NullPointerException.
         super(MidPageController.getInstance().getMidPageWrapper().createWebChromeClient());
         mWebView = webview;
    }

    @Override
    public void onProgressChanged(IX5WebViewBase view, int newProgress) {
        // Neither this override nor onReceivedTitle calls super, so the wrapped client's handling
        // of these events does not run.
        mWebView.setProgress(view,newProgress);
    }

    @Override
    public void onReceivedTitle(IX5WebViewBase view, String title) {
        mWebView.setTitle(view, title);
    }

    @Override public void onGeolocationPermissionsShowPrompt(String origin,
                                                             GeolocationPermissionsCallback callback) {
        // If showing the dialog throws, for example with no host activity, the error is discarded
        // and the callback is not answered from here.
        try {
            TBSWebDialog.showGeolocationPermissionsDialog(
                    BaseUiManager.getInstance().getHostActivity(),origin,callback);

        }catch (Throwable e){

        }

    }
}
