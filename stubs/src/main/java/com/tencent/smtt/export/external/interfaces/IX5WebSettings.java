/* Stand-in for the web SDK's com.tencent.smtt.export.external.interfaces.IX5WebSettings (the maker's library, not
 * served): the core's web view settings as the browser parts (002) call them. */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebSettings {
    enum PluginState {ON, ON_DEMAND, OFF}

    enum RenderPriority {NORMAL, HIGH, LOW}

    void setPluginState(PluginState state);

    void setRenderPriority(RenderPriority priority);

    void setJavaScriptEnabled(boolean flag);

    boolean getJavaScriptEnabled();

    void setAllowFileAccess(boolean allow);

    boolean getAllowFileAccess();

    void setLoadsImagesAutomatically(boolean flag);

    boolean getLoadsImagesAutomatically();

    void setSavePassword(boolean save);

    boolean getSavePassword();

    void setUserAgentString(String ua);

    String getUserAgentString();

    void setAppCacheEnabled(boolean flag);

    void setAppCacheMaxSize(long size);

    void setBuiltInZoomControls(boolean enabled);

    void setSupportZoom(boolean support);

    void setDatabaseEnabled(boolean flag);

    void setDomStorageEnabled(boolean flag);

    void setGeolocationEnabled(boolean flag);

    void setLoadWithOverviewMode(boolean overview);

    void setSupportMultipleWindows(boolean support);

    void setUseWideViewPort(boolean use);

    void setTextZoom(int textZoom);
}
