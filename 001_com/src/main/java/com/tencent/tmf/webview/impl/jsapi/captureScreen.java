/*
 * Binds the JS method name captureScreen, which is the simple class name, to this handler, whose
 * handle method has an empty body.
 */
package com.tencent.tmf.webview.impl.jsapi;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

/**
 * 截屏
 */
@JSAPI
public class captureScreen extends JsApi {

    @Override
    public String method() {
        return captureScreen.class.getSimpleName();
    }

    @Override
    public void handle(BaseTMFWeb tmfWeb, JsCallParam jsCallParam) {
        //todo
    }
}
