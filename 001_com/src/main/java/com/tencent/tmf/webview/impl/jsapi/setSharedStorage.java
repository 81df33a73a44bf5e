/*
 * Stores one string in the preference store under key1, where getSharedStorage later reads it
 * back. Both key1 and value1 must be non-empty; otherwise ret 2 and a parse message are set and
 * nothing is written. The reply carries no data.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.text.TextUtils;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.EmptyUtils;
import com.tencent.tmf.webview.api.utils.PreferenceUtils;

@JSAPI
public class setSharedStorage extends JsApi {
    InnerParam param = null;

    public class InnerParam {
        public String key1;
        public String value1;

        protected InnerParam() {}
    }


    @Override
    public void handle(BaseTMFWeb container, JsCallParam jsCallParam) {


        param = JsCallParam.fromJson(jsCallParam.paramStr, InnerParam.class);
        // Because an empty value1 is rejected, the page cannot store an empty string;
        // removeSharedStorage is how a key is cleared.
        if (EmptyUtils.isEmpty(param)
                || TextUtils.isEmpty(param.key1)
                || TextUtils.isEmpty(param.value1)
        ) {
            jsCallParam.mCallback.errMsg = "tmdbridge:prase params error";
            jsCallParam.mCallback.ret = 2;
        } else {
            PreferenceUtils.put(container.getContext(), param.key1, param.value1);

        }

        jsCallParam.mCallback.callback(container, null);
    }

    @Override
    public String method() {
        return setSharedStorage.class.getSimpleName();
    }

}
