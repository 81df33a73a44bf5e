/*
 * Looks up the app's versionCode through the package manager and replies with it as a string in
 * {"build": "..."}. If the lookup throws, ret is set to 2 with the exception message, and the
 * reply carries no data.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.EmptyUtils;
import com.tencent.tmf.webview.api.utils.GsonHelper;

/**
 * 查询应用版本号
 */
@JSAPI
public class getBuild extends JsApi {
    @Override
    public String method() {
        return getBuild.class.getSimpleName();
    }


    @Override
    public void handle(BaseTMFWeb web, JsCallParam jsCallParam) {
        ResultData data = null;
        String build = null;
        try {
            Context context = web.getContext().getApplicationContext();
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // versionCode is an int and is sent as its decimal string, so 42 becomes "42".
            build = String.valueOf(packageInfo.versionCode);


        } catch (Throwable e) {
            jsCallParam.mCallback.ret = 2;
            jsCallParam.mCallback.errMsg = e.getMessage();
        }

        // After a failure build is still null, so no data object is created.
        if (!TextUtils.isEmpty(build)) {
            data = new ResultData();
            data.build = build;
        }
        jsCallParam.mCallback.callback(web, EmptyUtils.isEmpty(data) ? null : GsonHelper.getInstance().toJson(data));
    }

    /**
     * Serialized as {"build": "..."}.
     */
    public class ResultData {
        protected ResultData() {
        }
        public String build;
    }
}
