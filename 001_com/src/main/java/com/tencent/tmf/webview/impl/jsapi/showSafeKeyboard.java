/*
 * Bridges a JavaScript call to a native secure keyboard. handle parses an id and an input type
 * from the call's JSON, configures the shared keyboard wrapper and pops the keyboard up. It then
 * forwards each keyboard event back to the page as a named JS event that carries the id. The
 * bridge callback is answered with a null result as soon as the popup is requested, before any key
 * is pressed, so the page learns of input only through the forwarded events.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.tencent.tmf.base.api.utils.Base64Util;
import com.tencent.tmf.keyboard.api.ISafeKeyboardActionListener;
import com.tencent.tmf.keyboard.api.KeyboardWrapperApi;
import com.tencent.tmf.keyboard.common.KeyboardInputType;
import com.tencent.tmf.keyboard.component.keyboard.CustomKeyboardWrapper;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

import org.json.JSONException;
import org.json.JSONObject;

public class showSafeKeyboard extends JsApi {
    public static final String TAG = "showSafeKeyboard";

    private Activity activity;
    private CustomKeyboardWrapper wrapper;

    /**
     * Kept across calls on the same instance, so a call with an empty param string reuses the id
     * and input type left by the previous call.
     */
    private String id = null;
    private int inputType;

    public showSafeKeyboard(Activity activity, CustomKeyboardWrapper wrapper) {
        this.activity = activity;
        this.wrapper = wrapper;
    }

    @Override
    public void handle(final BaseTMFWeb inst, JsCallParam param) {
        // Without an activity there is nothing to host the keyboard, so the call is answered at
        // once and no keyboard is shown.
        if (activity == null) {
            param.mCallback.callback(inst, null);
            return;
        }

        if (!TextUtils.isEmpty(param.paramStr)) {
            // 解析成jsonobject，待会回调的时候要带在tag里面
            try {
                JSONObject json = new JSONObject(param.paramStr);
                id = json.optString("id");
                inputType = json.optInt("inputType");
            } catch (JSONException e) {
                e.printStackTrace();
                param.mCallback.callback(inst, null);
                return;
            }
        }

        // optString returns an empty string rather than null for a missing key, so this check only
        // stops calls made before any JSON has been parsed into id by this instance.
        if (id == null) {
            param.mCallback.callback(inst, null);
            return;
        }

        if (wrapper != null) {
            // 设置session
            wrapper.setSessionId(activity.hashCode());
            // 设置键盘类型
            if (inputType == 0) {
                wrapper.setInputType(KeyboardInputType.NONE);
            } else if (inputType == 1) {
                wrapper.setInputType(KeyboardInputType.NUMERIC);
            } else if (inputType == 2) {
                wrapper.setInputType(KeyboardInputType.CN_ID_CARD);
            }
        }

        // One JSON object is shared by all five event callbacks, so its properties accumulate.
        // After the first keystroke, every later event, including delete and close, also carries
        // the last "content", and events after completion also carry "context".
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", id);
        // 弹出键盘
        KeyboardWrapperApi.doInputWithPopupKeyboardForJS(activity, wrapper, new ISafeKeyboardActionListener() {
            // 输入一个字符的回调
            @Override
            public void onInput(String str) {
                jsonObject.addProperty("content", str);
                inst.nativeCallJs("tmf_sk_inputOneChar", jsonObject);
            }

            // 删除的回调
            @Override
            public void onDelete() {
                 inst.nativeCallJs("tmf_sk_deleteOneChar", jsonObject);
            }

            // 完成输入的回调
            @Override
            public void onDone(byte[] encodeContext) {
                // The encoded bytes from the keyboard are sent as Base64 text so they fit in a
                // JSON string property.
                jsonObject.addProperty("context", Base64Util.encodeToString(encodeContext, Base64.DEFAULT));
                inst.nativeCallJs("tmf_sk_complete", jsonObject);
            }

            // 收起的回调
            @Override
            public void onCollapse() {
                inst.nativeCallJs("tmf_sk_close", jsonObject);
            }

            // 切换时，重新排版键盘的回调
            @Override
            public void onRelayout() {
                inst.nativeCallJs("tmf_sk_reLayout", jsonObject);
            }
        });

        param.mCallback.callback(inst, null);
    }

    @Override
    public String method() {
        return showSafeKeyboard.class.getSimpleName();
    }
}
