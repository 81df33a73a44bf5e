/*
 * Builds the JSON answer to one page call and posts it to the web view's handler, or to a
 * main-thread handler when the holder has none. The call id and session id are fixed at
 * construction. ret and errMsg are public, so an API sets them before it calls callback.
 */
package com.tencent.tmf.webview.api.callback;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.webview.api.Constants;
import com.tencent.tmf.webview.api.TMFWebConfig;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;

import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The answer to one page call: {callbackId, sessionId, ret, err_msg} merged with the API's result JSON object, or a
 * JSON string holding one (whose keys win) and handed to the page's handleMessageFromTcs('onCallback', ...).
 */
public class CallbackH5 {
    /**
     * Starts as no error; an API that fails sets its code here before calling callback.
     */
    public int ret = ErrorCode.ERROR_NONE;
    public String errMsg = "";
    private final int mCallbackId;
    private final String mSessionId;

    public CallbackH5(int callbackId, String sessionId) {
        mCallbackId = callbackId;
        mSessionId = sessionId;
    }

    public void callback(final BaseTMFWeb webView, String json) {
        try {
            if (webView == null) {
                return;
            }
            final JSONObject result = new JSONObject();
            result.put(Constants.CALLBACK_ARG_NAME_CALLBACKID, mCallbackId);
            // A null session id or error message is sent as an empty string, so all four standard
            // keys are always present.
            result.put(Constants.CALLBACK_ARG_NAME_SESSIONID, mSessionId == null ? "" : mSessionId);
            result.put(Constants.CALLBACK_ARG_NAME_RET, ret);
            result.put(Constants.CALLBACK_ARG_NAME_ERR_MSG, errMsg == null ? "" : errMsg);
            if (!TextUtils.isEmpty(json)) {
                // an API may hand its JSON over as a JSON string (Gson's toJson of the text)
                Object value = new JSONTokener(json).nextValue();
                // A value that is neither a JSON object nor a string holding one fails the cast or
                // parse. That throwable is caught below, so the page gets no answer at all.
                JSONObject data = value instanceof String ? new JSONObject((String) value) : (JSONObject) value;
                Iterator<String> it = data.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    result.put(key, data.get(key));
                }
            }
            // The script must run on the web view's thread, so the merged result is captured and
            // evaluated inside a posted runnable.
            Runnable answer = new Runnable() {
                @Override
                public void run() {
                    webView.mTmfWebView.evaluateJavascript(String.format(Constants.JS_MSG_CALLBACK, result.toString()));
                    if (TMFWebConfig.DEBUG) {
                        Log.i(TMFWebConfig.TAG, "【CallbackH5】callback result: " + result);
                    }
                }
            };
            // A null holder throws here and is caught below, which also drops the answer.
            Handler handler = webView.getWebViewHolder().getHandler();
            (handler != null ? handler : new Handler(Looper.getMainLooper())).post(answer);
        } catch (Throwable e) {
            // Failures are logged only in debug builds; otherwise they pass silently.
            if (TMFWebConfig.DEBUG) {
                Log.e(TMFWebConfig.TAG, "【CallbackH5】callback exception: " + e.getMessage());
            }
        }
    }
}
