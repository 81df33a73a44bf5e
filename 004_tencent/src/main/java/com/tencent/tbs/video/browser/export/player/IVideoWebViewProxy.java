package com.tencent.tbs.video.browser.export.player;

import android.view.View;

/**
 * A web view the host lends a panel.
 */
public interface IVideoWebViewProxy {
    void addJavascriptInterface(Object object, String name);

    void loadUrl(String url);

    String getUrl();

    View getView();

    /** The view in the given style (0 the plain web view). */
    View getView(int style);

    void setVideoWebViewClient(IVideoWebViewClient client);

    void destroy();
}
