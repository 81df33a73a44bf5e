package com.tencent.tmf.webview.api;

import com.google.gson.JsonObject;
import com.tencent.tmf.webview.api.webview.ITMFWebView;

public interface ITMFWeb {

    /**
     * add jsapi
     *
     * @param api            jsApi
     */
    void addJsApi(JsApi api);

    /**
     * regist jsapi
     *
     * @param api            jsApi
     */
    void addJsApi(Class<? extends JsApi> api);

    /**
     * find jsapi
     *
     * @param funcName 方法名
     * @return JsApi
     */
    JsApi findJsApi(String funcName);

    /**
     * Native 调用 JS 的方法
     *
     * @param method
     *                 方法
     * @param params
     *                 参数
     */
    void nativeCallJs(String method, JsonObject params);

    /**
     * Returns the wrapper. The platform view comes from its getWebView(), which build() requires
     * to be non-null.
     */
    ITMFWebView getWebViewHolder();

    /**
     * 设置页面信息
     *
     * @param pageInfo 页面信息
     */
    void setPageInfo(String pageInfo);

    /**
     * Web生命周期回调
     */
    void onDestroy();
    /**
     * In TMFWeb, onPause and onResume forward to the web view. onResume and onStop also raise page
     * appear and disappear once the bridge is initialised.
     */
    void onPause();
    void onResume();
    void onStop();

    void setWebOfflineInfo(String bid, String url);
}
