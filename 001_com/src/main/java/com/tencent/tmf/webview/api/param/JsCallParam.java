package com.tencent.tmf.webview.api.param;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.tmf.webview.api.Constants;
import com.tencent.tmf.webview.api.TMFWebConfig;
import com.tencent.tmf.webview.api.callback.CallbackH5;
import com.tencent.tmf.webview.api.utils.GsonHelper;

/**
 * One call of a page (JsInterface.onInvoke("#js_invoke#" + json)): {"funcName", "parameters", "callbackId", "sessionId"}.
 * The parameters stay a JSON string for each API to read into its own class.
 */
public class JsCallParam extends BaseParam {
    public String funcName;
    public String paramStr;
    public int callbackId;
    public String sessionId;

    public static JsCallParam fromJson(String json) {
        JsCallParam param = new JsCallParam();
        try {
            JsonObject obj = GsonHelper.getInstance().fromJson(json, JsonObject.class);
            param.funcName = obj.has("funcName") ? obj.get("funcName").getAsString() : null;
            JsonElement parameters = obj.get("parameters");
            param.paramStr = parameters == null || parameters.isJsonNull() ? null
                    : parameters.isJsonPrimitive() ? parameters.getAsString() : parameters.toString();
            param.callbackId = obj.has(Constants.CALLBACK_ARG_NAME_CALLBACKID) ? obj.get(Constants.CALLBACK_ARG_NAME_CALLBACKID).getAsInt() : 0;
            param.sessionId = obj.has(Constants.CALLBACK_ARG_NAME_SESSIONID) ? obj.get(Constants.CALLBACK_ARG_NAME_SESSIONID).getAsString() : null;
        } catch (Throwable e) {
            if (TMFWebConfig.DEBUG) {
                Log.e(TMFWebConfig.TAG, "【JsCallNative】parse call exception: " + e.getMessage());
            }
        }
        param.mCallback = new CallbackH5(param.callbackId, param.sessionId);
        return param;
    }

    /**
     * A call names its function; a call that does not is answered by no API.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(funcName);
    }
}
