/*
 * Passes the page's userId to the container's reporter as its custom user id. An empty or missing
 * id sets ret 2 without an error message, and every path replies with no data.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.text.TextUtils;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.EmptyUtils;

@JSAPI
public class setCustomUserInfo extends JsApi {
    /**
     * Last parsed request, replaced on each call.
     */
    InnerParam param = null;


    public class InnerParam {
        public String userId;
    }


    @Override
    public void handle(BaseTMFWeb container, JsCallParam jsCallParam) {

        param = JsCallParam.fromJson(jsCallParam.paramStr, InnerParam.class);
        if (param == null
                || TextUtils.isEmpty(param.userId)
        ) {
            jsCallParam.mCallback.ret = 2;
        } else {
            // ret 0 is reported even when the container has no reporter and the id goes nowhere.
            jsCallParam.mCallback.ret = 0;
            if (!EmptyUtils.isEmpty(container.mWebContainerReporter)) {
                container.mWebContainerReporter.setCustomUserId(param.userId);
            }
        }

        jsCallParam.mCallback.callback(container, null);
    }

    @Override
    public String method() {
        return setCustomUserInfo.class.getSimpleName();
    }

}
