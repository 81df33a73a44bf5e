/*
 * Dismisses the loading dialog that showLoading last put on screen, reaching it through the
 * container's JsApi lookup by simple name, and always replies with no data.
 */
package com.tencent.tmf.webview.impl.jsapi;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

@JSAPI
public class hideLoading extends JsApi {
    @Override
    public void handle(BaseTMFWeb container, JsCallParam jsCallParam) {

        showLoading jsApiShow = (showLoading) container.findJsApi(showLoading.class.getSimpleName());

        // A dialog that was never created or is already closed is left alone.
        if (jsApiShow.mAlertDialog != null && jsApiShow.mAlertDialog.isShowing()) {
            jsApiShow.mAlertDialog.dismiss();
        }
        jsCallParam.mCallback.callback(container, null);
    }

    @Override
    public String method() {
        return hideLoading.class.getSimpleName();
    }

}
