/*
 * Puts a modal loading dialog over the container's activity and keeps it in the public
 * mAlertDialog, where hideLoading finds it to dismiss it. Outside debug builds the user cannot
 * cancel it, so hideLoading is how it closes.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.R;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.TMFWebConfig;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

@JSAPI
public class showLoading extends JsApi {
    InnerParam param = null;
    public AlertDialog mAlertDialog;

    public class InnerParam {
        public String detail;
        public String title;

        protected InnerParam() {}
    }


    @Override
    public void handle(BaseTMFWeb container, JsCallParam jsCallParam) {
        param = JsCallParam.fromJson(jsCallParam.paramStr, InnerParam.class);

        mAlertDialog = new AlertDialog.Builder(container.mActivity).create();
        // A ColorDrawable with no color is transparent, so only the loading layout is drawn.
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        mAlertDialog.setCancelable(TMFWebConfig.DEBUG);
        mAlertDialog.show();

        // The layout is set after show() because AlertDialog installs its own content when first
        // shown, which would replace one set earlier.
        mAlertDialog.setContentView(R.layout.loading);
        mAlertDialog.setCanceledOnTouchOutside(TMFWebConfig.DEBUG);

        jsCallParam.mCallback.callback(container, null);
    }

    @Override
    public String method() {
        return showLoading.class.getSimpleName();
    }

}
