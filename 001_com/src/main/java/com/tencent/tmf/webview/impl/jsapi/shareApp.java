/*
 * Parses a share request holding the app keys, text, image and link, and replies at once with no
 * data. The shown handler performs no share and sets no error even when parsing yields nothing.
 */
package com.tencent.tmf.webview.impl.jsapi;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

@JSAPI
public class shareApp extends JsApi {
    /**
     * Holds the last parsed request, overwritten on each call.
     */
    InnerParam param = null;


    public class InnerParam {
        public String appKeys;
        public String desc;
        public String imgUrl;
        public String link;
        public String title;

        protected InnerParam() {}
    }

    public class InnerResult {
        public String error;

        protected InnerResult() {}
    }


    @Override
    public void handle(BaseTMFWeb container, JsCallParam jsCallParam) {

        param = JsCallParam.fromJson(jsCallParam.paramStr, InnerParam.class);

        jsCallParam.mCallback.callback(container, null);

    }

    @Override
    public String method() {
        return shareApp.class.getSimpleName();
    }

}
