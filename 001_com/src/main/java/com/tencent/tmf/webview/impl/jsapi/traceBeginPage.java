/*
 * Forwards a page-begin trace from JavaScript to the web container's reporter, using the pageName
 * from the call's JSON, and always answers the bridge callback with a null result.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.text.TextUtils;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.EmptyUtils;

@JSAPI
public class traceBeginPage extends JsApi {
    InnerParam param = null;

    public class InnerParam {
        public String pageName;
    }

    @Override
    public void handle(final BaseTMFWeb inst, JsCallParam param) {

        this.param = JsCallParam.fromJson(param.paramStr, InnerParam.class);
        // A missing param object or an empty pageName is reported as ret 2. Otherwise ret is 0,
        // even when no reporter is attached and nothing is recorded.
        if (this.param == null || TextUtils.isEmpty(this.param.pageName)) {
            param.mCallback.ret = 2;
        } else {
            param.mCallback.ret = 0;
            if (!EmptyUtils.isEmpty(inst.mWebContainerReporter)) {
                inst.mWebContainerReporter.trackBeginPage(this.param.pageName);
            }
        }
        param.mCallback.callback(inst, null);
    }

    @Override
    public String method() {
        return traceBeginPage.class.getSimpleName();
    }
}
