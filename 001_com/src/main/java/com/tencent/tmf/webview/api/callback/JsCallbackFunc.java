/*
 * Builds and delivers the result of a page call. It serializes this object to JSON, merges in the
 * keys of the args JSON, and posts a script to the web view's handler that calls
 * handleMessageFromTcs('onCallback', payload). Any exception, including malformed args, is caught
 * and logged only in debug builds, so in that case no callback reaches the page.
 */
package com.tencent.tmf.webview.api.callback;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.webview.api.TMFWebConfig;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.utils.EmptyUtils;
import com.tencent.tmf.webview.api.utils.GsonHelper;

import java.util.Iterator;

import org.json.JSONObject;

public class JsCallbackFunc {
    //回调函数id
    public int funcId;
    //会话id
    public String sessionId;

    public void callbackJs(final BaseTMFWeb webView, String args) {
        try {
            if (EmptyUtils.isEmpty(webView))
                return;

            //构造返回JSBOJECT
            final String json = GsonHelper.getInstance().toJson(this);
            final JSONObject jsonObject = new JSONObject(json);
            if (EmptyUtils.isEmpty(jsonObject))
                return;
            JSONObject eventResult = null;
            if (!TextUtils.isEmpty(args)) {
                eventResult = new JSONObject(args);
                if (!EmptyUtils.isEmpty(eventResult)) {
                    Iterator<?> it = eventResult.keys();
                    while (it.hasNext()) {
                        String key = it.next().toString();
                        // Empty keys are skipped and do not enter the payload.
                        if (TextUtils.isEmpty(key))
                            continue;
                        // put overwrites existing keys, so a key in args with the same name as a
                        // serialized field replaces that field's value.
                        jsonObject.put(key, eventResult.get(key));
                    }
                }
            }
            //返回H5
            Runnable resultRunnable = new Runnable() {
                @Override
                public void run() {
                    // The merged object is inlined as the second argument, for example
                    // handleMessageFromTcs('onCallback', {...}).
                    webView.mTmfWebView.evaluateJavascript(String.format("javascript:handleMessageFromTcs('onCallback', %s)", jsonObject.toString()));
                    if (TMFWebConfig.DEBUG) {
                        Log.i(TMFWebConfig.TAG, "【CallbackH5】callback result: " + jsonObject.toString());
                    }
                }
            };
            // The script is posted to the handler returned by the web view holder instead of
            // running on the caller's thread.
            webView.getWebViewHolder().getHandler().post(resultRunnable);
        } catch (Throwable throwable) {
            if (TMFWebConfig.DEBUG) {
                Log.e(TMFWebConfig.TAG, "【CallbackH5】callback exception: " + throwable.getMessage());
            }
        }
    }

}
