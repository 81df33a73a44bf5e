/*
 * Checks an open-location request for a name and an address and replies with no data. Missing ones
 * set ret 2 and a parse message. The shown handler does nothing further with the coordinates or
 * scale.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.text.TextUtils;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.EmptyUtils;

@JSAPI
public class openLocation extends JsApi {
    InnerParam param = null;


    public class InnerParam {
        public String address;
        /**
         * Numeric fields absent from the JSON stay at 0.
         */
        public double latitude;
        public double longitude;
        public String name;
        public double scale;

        protected InnerParam() {}
    }


    @Override
    public void handle(BaseTMFWeb container, JsCallParam jsCallParam) {
        param = JsCallParam.fromJson(jsCallParam.paramStr, InnerParam.class);
        if (EmptyUtils.isEmpty(param)
                || TextUtils.isEmpty(param.name)
                || TextUtils.isEmpty(param.address)
        ) {
            jsCallParam.mCallback.errMsg = "tmdbridge:prase params error";
            jsCallParam.mCallback.ret = 2;
        }
        // The callback runs on both paths, so the page always hears back.
        jsCallParam.mCallback.callback(container, null);
    }

    @Override
    public String method() {
        return openLocation.class.getSimpleName();
    }

}
