/*
 * Hands the page's reportKey to the container through setPageInfo and replies with no data. No
 * field is validated, so a missing key reaches the container as null.
 */
package com.tencent.tmf.webview.impl.jsapi;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

@JSAPI
public class setPageInfo extends JsApi {

    @Override
    public void handle(BaseTMFWeb container, JsCallParam jsCallParam) {

        InnerParam param = JsCallParam.fromJson(jsCallParam.paramStr, InnerParam.class);
        if (param != null && container != null) {
            container.setPageInfo(param.reportKey);
        }

        jsCallParam.mCallback.callback(container, null);
    }

    @Override
    public String method() {
        // getClass() makes a subclass answer with its own name, unlike the other calls, which name
        // their class directly.
        return getClass().getSimpleName();
    }


    public class InnerParam {
        public String reportKey;
    }
}
