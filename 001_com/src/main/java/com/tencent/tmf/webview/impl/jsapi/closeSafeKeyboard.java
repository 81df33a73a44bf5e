/*
 * Hides the secure keyboard through KeyboardWrapperApi when the page calls closeSafeKeyboard.
 * Unlike the other handlers here, the class has no JSAPI annotation, and handle sends no callback
 * reply.
 */
package com.tencent.tmf.webview.impl.jsapi;

import com.tencent.tmf.keyboard.api.KeyboardWrapperApi;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

/**
 * 关闭金融级安全键盘
 */
public class closeSafeKeyboard extends JsApi {

    public static final String TAG = "closeSafeKeyboard";

    @Override
    public String method() {
        return closeSafeKeyboard.class.getSimpleName();
    }

    @Override
    public void handle(BaseTMFWeb web, JsCallParam jsCallParam) {
        KeyboardWrapperApi.hideKeyboard();
    }
}
