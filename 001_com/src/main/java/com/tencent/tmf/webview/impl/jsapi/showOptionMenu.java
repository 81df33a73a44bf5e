/*
 * Accepts the call and replies at once with no data. The shown handler reads no parameters and
 * changes no menu, but the page's callback still fires.
 */
package com.tencent.tmf.webview.impl.jsapi;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

@JSAPI
public class showOptionMenu extends JsApi {


    @Override
    public void handle(BaseTMFWeb container, JsCallParam jsCallParam) {

        jsCallParam.mCallback.callback(container, null);
    }

    @Override
    public String method() {
        return showOptionMenu.class.getSimpleName();
    }

}
