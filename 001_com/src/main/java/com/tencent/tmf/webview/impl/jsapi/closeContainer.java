/*
 * Finishes the activity that hosts the web container, then replies with a null payload. If the
 * container's context is not an Activity, nothing is closed, but the reply is still sent.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.app.Activity;
import android.content.Context;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

/**
 * 关闭当前容器
 */
@JSAPI
public class closeContainer extends JsApi {
    @Override
    public String method() {
        return closeContainer.class.getSimpleName();
    }

    @Override
    public void handle(BaseTMFWeb web, JsCallParam jsCallParam) {
        // Any exception from the lookup or from finish is swallowed so that the callback below
        // still runs.
        try {
            Context context = web.getContext();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } catch (Throwable t) {

        }
        //callback回去
        jsCallParam.mCallback.callback(web, null);
    }
}
