/*
 * Returns the host app's versionName from the package manager as {"version": ...}. A lookup
 * failure sets ret 2 with the exception message, but a reply is still sent.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.GsonHelper;

@JSAPI
public class getVersion extends JsApi {

    public class ResultData {
        public String version;

        protected ResultData() {}
    }


    @Override
    public void handle(BaseTMFWeb container, JsCallParam jsCallParam) {

        String versionName = null;
        try {
            // The package name comes from the application context, so the version reported is the
            // host application's.
            Context context = container.getContext().getApplicationContext();
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0).versionName;

        } catch (final Throwable e) {

            jsCallParam.mCallback.ret = 2;
            jsCallParam.mCallback.errMsg = e.getMessage();
        }

        ResultData data = new ResultData();
        // An empty or missing name leaves version null in the reply object.
        if (!TextUtils.isEmpty(versionName)) {
            data = new ResultData();
            data.version = versionName;
        }

        jsCallParam.mCallback.callback(container,
                GsonHelper.getInstance().toJson(data)
        );
    }

    @Override
    public String method() {
        return getVersion.class.getSimpleName();
    }

}
