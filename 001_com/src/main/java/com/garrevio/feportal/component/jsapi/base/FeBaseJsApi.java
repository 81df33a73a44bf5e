/*
 * Base for JavaScript bridge handlers. The web side reaches a handler by its class's simple name,
 * and handle stores the web container and the call parameters so the reply helpers can later send
 * JSON back through them. Subclasses override the empty fe hooks, and setEventListener registers
 * the shared listener with the hosting activity, which then forwards activity results, permission
 * results and destroy to those hooks. handle must run before any reply helper or setEventListener,
 * since they all read the stored fields.
 */
package com.garrevio.feportal.component.jsapi.base;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrevio.feportal.business.base.FeBaseActivity;
import com.garrevio.feportal.wxapi.PayMessage;
import com.google.gson.JsonObject;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.callback.JsCallbackFunc;
import com.tencent.tmf.webview.api.param.JsCallParam;

import org.json.JSONException;
import org.json.JSONObject;

public class FeBaseJsApi extends JsApi {
    public BaseTMFWeb mBaseTMFWeb;
    public JsCallParam mJsCallParam;

    @Override
    public String method() {
        // The bridge name is the runtime subclass's simple name, so a subclass named feWindow
        // answers calls to "feWindow" without overriding this.
        return getClass().getSimpleName();
    }

    @Override
    public void handle(BaseTMFWeb mBaseTMFWeb, JsCallParam mJsCallParam) {
        this.mBaseTMFWeb = mBaseTMFWeb;
        this.mJsCallParam = mJsCallParam;
    }

    protected void setEventListener() {
        // Only activities derived from FeBaseActivity get the listener, and elsewhere the hooks
        // stay silent; the registration is keyed by the subclass's simple name.
        if (mBaseTMFWeb.mActivity instanceof FeBaseActivity) {
            FeBaseActivity tmfBaseActivity = (FeBaseActivity) mBaseTMFWeb.mActivity;
            tmfBaseActivity.setFeActivityCallBackListener(getClass().getSimpleName(), feActivityCallBackListener);
        }
    }

    /**
     * A null argument becomes an empty object. Either way "ret" 1 and "isSuccess" true are added,
     * replacing any same keys the caller set, and the object goes to the current call's callback.
     */
    public void jsCallBackSuccess(JsonObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JsonObject();
        }
        jsonObject.addProperty("ret", 1);
        jsonObject.addProperty("isSuccess", true);
        mJsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
    }

    /**
     * Mirror of jsCallBackSuccess that marks the reply with ret 0 and isSuccess false.
     */
    public void jsCallBackFailure(JsonObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JsonObject();
        }
        jsonObject.addProperty("ret", 0);
        jsonObject.addProperty("isSuccess", false);
        mJsCallParam.mCallback.callback(mBaseTMFWeb, jsonObject.toString());
    }

    /**
     * Builds a callback target from a JSON string holding sessionId and funcId; through optString
     * and optInt, absent keys give "" and 0, and malformed JSON is only printed, so a func with
     * default fields is returned.
     */
    protected JsCallbackFunc createJsCall(String callbackJsonStr) {
        JsCallbackFunc jsCallbackFunc = new JsCallbackFunc();
        try {
            JSONObject jsonObject = new JSONObject(callbackJsonStr);
            jsCallbackFunc.sessionId = jsonObject.optString("sessionId");
            jsCallbackFunc.funcId = jsonObject.optInt("funcId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsCallbackFunc;
    }

    /**
     * Unlike the two reply helpers, this reaches the callback named by the given JSON string
     * rather than the current call's, and sends the object as is, without ret or isSuccess.
     */
    protected void jsCallBack(String callbackJsonStr, JsonObject jsonObject) {
        JsCallbackFunc jsCallbackFunc = createJsCall(callbackJsonStr);
        jsCallbackFunc.callbackJs(mBaseTMFWeb, jsonObject.toString());
    }

    /**
     * Shared listener that only delegates each activity event to the overridable hooks below.
     */
    protected FeBaseActivity.FeActivityCallBackListener feActivityCallBackListener = new FeBaseActivity.FeActivityCallBackListener() {
        @Override
        public void onActivityResult(Context context, int requestCode, int resultCode, @Nullable Intent data) {
            feOnActivityResult(context, requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(Context context, int requestCode,
                                               @NonNull String[] permissions, @NonNull int[] grantResults) {
            feOnRequestPermissionsResult(context, requestCode, permissions, grantResults);
        }

        @Override
        public void onDestroy() {
            feOnDestroy();
        }
    };

    /**
     * The hooks do nothing by default; subclasses override only those they need.
     */
    protected void feOnActivityResult(Context context, int requestCode, int resultCode, @Nullable Intent data) {

    }

    protected void feOnRequestPermissionsResult(Context context, int requestCode,
                                                @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    protected void feOnDestroy() {

    }

    protected void feOnPayResponse(PayMessage message) {

    }
}
