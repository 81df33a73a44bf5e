/*
 * Lets the web page set, read and clear cookies in the Tencent WebView SDK's cookie store. handle
 * parses the JSON parameters and keeps the web object and call in fields so the helper methods can
 * use them, then dispatches on the action string. Only the get path replies through the call's
 * callback; set and clear send nothing back to the page.
 */
package com.garrevio.feportal.component.jsapi;

import com.garrevio.feportal.component.jsapi.base.FeJsParams;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class feCookieManager extends JsApi {

    static class FeCookieParams extends FeJsParams {
        String getCookieKey;
        JsonObject setCookieJsonObject;
    }

    FeCookieParams cookieParams;
    JsCallParam mJsCallParam;

    BaseTMFWeb mBaseTMFWeb;

    @Override
    public String method() {
        return feCookieManager.class.getSimpleName();
    }

    @Override
    public void handle(BaseTMFWeb baseTMFWeb, JsCallParam param) {
        mBaseTMFWeb = baseTMFWeb;
        mJsCallParam = param;

        // fromJson fills FeCookieParams, and action is inherited from FeJsParams. An action other
        // than set, get or clear matches no case and does nothing.
        cookieParams = JsCallParam.fromJson(param.paramStr, FeCookieParams.class);
        String action = cookieParams.action;
        switch (action) {
            case "set":
                setCookies();
                break;
            case "get":
                getCookies(cookieParams.getCookieKey);
                break;
            case "clear":
                clearCookies();
                break;
        }
    }

    void setCookies() {
        Set<?> keys = cookieParams.setCookieJsonObject.entrySet();
        Iterator<?> iterator = keys.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            setCookieManager(entry.getKey().toString(), ((JsonElement) entry.getValue()).getAsString());
        }
    }

    void setCookieManager(String key, String value) {
        // 写入 cookie 后立即同步
        CookieSyncManager.createInstance(mBaseTMFWeb.getContext());
        CookieManager.getInstance().setCookie(key, value);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * The reply has the form {"data": cookieString}, built from whatever getCookie returns for the
     * key passed in.
     */
    void getCookies(String key) {
        CookieSyncManager.createInstance(mBaseTMFWeb.getContext());
        String data = CookieManager.getInstance().getCookie(key);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("data", data);
        mJsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
    }

    void clearCookies() {
        CookieSyncManager.createInstance(mBaseTMFWeb.getContext());
        CookieManager.getInstance().removeAllCookie();
    }
}
