/*
 * Replies with {"networkType": v}, where v is "wifi", "cellular" or "none", chosen by asking
 * ConnectivityManager about its Wi‑Fi and mobile network entries. Wi‑Fi is checked first, so it
 * wins when both are connected.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.GsonHelper;

/**
 * 查询网路类型
 */
@JSAPI
public class getNetworkType extends JsApi {
    @Override
    public String method() {
        return getNetworkType.class.getSimpleName();
    }
    /**
     * 获取网络连接类型：wifi or cellular
     */
    public String getNetWorkConnectionType(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo for a type can return null when the device lacks that network type, hence
        // the null checks below.
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A network counts only when it is both available and connected; a Wi‑Fi entry that is
        // available but not connected falls through to the mobile check.
        if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
            return "wifi";
        } else if (mobile != null && mobile.isAvailable() && mobile.isConnected()) {
            return "cellular";
        } else {
            // "none" covers both entries being missing or disconnected, and also any transport
            // other than Wi‑Fi and mobile.
            return "none";
        }
    }

    @Override
    public void handle(BaseTMFWeb web, JsCallParam jsCallParam) {
        InnerResult result = new InnerResult();
        // The type is looked up on the container's context each time the page calls, so it
        // reflects the current connection.
        result.networkType = getNetWorkConnectionType(web.getContext());
        jsCallParam.mCallback.callback(web, GsonHelper.getInstance().toJson(result));
    }

    public class InnerResult {
        protected InnerResult() {
        }
        public String networkType;
    }

}
