/*
 * Base class for a native handler that page JS can call. accept compares a JsCallParam's funcName
 * with method() and runs handle on a match, so one request can be offered to several JsApi
 * instances in turn.
 */
package com.tencent.tmf.webview.api;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.EmptyUtils;

/**
 * jsApi base
 */
public abstract class JsApi {

    private static final String TAG = "JsApi";

    /**
     * accept 存在多个JsApi，每次Native接收到来自Web的请求，每一个JsApi都需要去判断
     * 当前请求，是不是与自己相关，若相关(func是自身可以处理的)，则调用handle去处理，
     * 若不相关(func不是自身可以处理的)，则返回false
     *
     * @param param 参数
     * @return true
     * 代表自身所处理(是否尝试去处理)，false代表自身无法处理相关Func
     */
    public boolean accept(BaseTMFWeb tmfWeb, JsCallParam param) {
        // An empty or invalid param still returns true without calling handle, so it counts as
        // taken rather than unmatched. Only a DEBUG log records it.
        if (!EmptyUtils.isEmpty(param) && param.isValid()) {
            if (TextUtils.equals(method(), param.funcName)) {
                handle(tmfWeb, param);
                return true;
            }
            return false;
        } else {
            if (TMFWebConfig.DEBUG) {
                Log.e(TMFWebConfig.TAG, "【JsCallNative】js call native param is not valid ");
            }
            return true;
        }
    }

    /**
     * JsApi逻辑处理
     *
     * @param tmfWeb
     * @param param
     *                callbackId 可选，回调ID(该JsCall的ID)
     *                funcName 必选，方法名
     *                parameters 可选，数据内容
     */
    public abstract void handle(BaseTMFWeb tmfWeb, JsCallParam param);

    public abstract String method();
}
