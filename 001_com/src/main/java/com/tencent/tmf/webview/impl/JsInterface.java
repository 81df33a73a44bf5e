/*
 * Receives strings that page JavaScript posts through the bridge and sorts them by prefix into a
 * native call or an event. It parses the rest of the string as JSON and hands the parsed object to
 * the lifecycle listener on the activity's UI thread. The activity and listener are set once in
 * the constructor and read on every call. A string with neither prefix is ignored.
 */
package com.tencent.tmf.webview.impl;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.tmf.webview.api.TMFWebConfig;
import com.tencent.tmf.webview.api.listener.WebViewLifeCircleListener;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.param.JsEventParam;
import com.tencent.tmf.webview.api.utils.EmptyUtils;

/**
 * 类JsInterface.java的实现描述：js调native接口
 */
public class JsInterface {

    private Activity activity;
    private WebViewLifeCircleListener lifeCircleListener;

    public JsInterface(Activity _activity, WebViewLifeCircleListener _lifeCircleListener) {
        activity = _activity;
        lifeCircleListener = _lifeCircleListener;
    }

    /**
     * web js回调
     */
    @JavascriptInterface
    public void onInvoke(final String script) {
        // The "#js_invoke#" prefix is 11 characters long, so substring(11) yields the JSON that
        // follows it; changing the prefix means changing that offset too.
        if (script.startsWith("#js_invoke#")) {
            if (TMFWebConfig.DEBUG) {
                Log.d(TMFWebConfig.TAG, "【JsCallNative】" + script);
            }
            // Parsing runs before the listener and activity checks, so it happens even when the
            // result is then dropped.
            final JsCallParam jsCallParam = JsCallParam.fromJson(script.substring(11));
            if (EmptyUtils.isEmpty(lifeCircleListener)) {
                return;
            }
            if (activity == null) {
                return;
            }
            // JavascriptInterface methods run on a WebView background thread, so the listener is
            // posted to the UI thread, where it may touch views.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lifeCircleListener.onJsCallNative(jsCallParam);
                }
            });
        } else if (script.startsWith("#js_on#")) {
            if (TMFWebConfig.DEBUG) {
                Log.d(TMFWebConfig.TAG, "【JsCallNative】" + script);
            }
            // The "#js_on#" prefix is 7 characters long, hence substring(7).
            final JsEventParam jsEventParam = JsEventParam.fromJson(script.substring(7), JsEventParam.class);
            if (EmptyUtils.isEmpty(lifeCircleListener)) {
                return;
            }
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lifeCircleListener.onJsEvent(jsEventParam);
                }
            });
        }

    }

}
