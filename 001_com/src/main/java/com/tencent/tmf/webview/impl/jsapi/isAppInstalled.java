/*
 * Tells the page whether a package is installed. The name comes from packageName_android and is
 * matched against the packages the package manager lists. The reply is {"installed": ..., "url":
 * ...}, where url echoes the requested name. Missing parameters set ret 2 and a parse message, but
 * a reply object is still sent with installed false.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.EmptyUtils;
import com.tencent.tmf.webview.api.utils.GsonHelper;

import java.util.List;

@JSAPI
public class isAppInstalled extends JsApi {

    /**
     * Last parsed request, replaced on each call.
     */
    protected innerParam mParams;

    public class innerParam {
        public String packageName_android;

        protected innerParam() {}
    }

    public class resultData {
        // 是否已安装
        public boolean installed;
        public String url;

        protected resultData() {}
    }

    /**
     * Scans the installed list in order and stops at the first exact, case-sensitive package name
     * match. A list EmptyUtils treats as empty counts as not installed.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (EmptyUtils.isEmpty(pinfo)) {
            return false;
        }

        boolean present = false;
        for (PackageInfo info : pinfo) {
            // Entries that EmptyUtils treats as empty are skipped rather than compared.
            if (EmptyUtils.isEmpty(info)) {
                continue;
            }

            if (TextUtils.equals(packageName, info.packageName)) {
                present = true;
                break;
            }
        }


        return present;
    }


    @Override
    public void handle(BaseTMFWeb container, JsCallParam jsCallParam) {
        mParams = JsCallParam.fromJson(jsCallParam.paramStr, innerParam.class);
        // Created before validation so the error path still serializes an object, with installed
        // false and url null.
        resultData data = new resultData();
        if (EmptyUtils.isEmpty(mParams)
                || TextUtils.isEmpty(mParams.packageName_android)) {
            jsCallParam.mCallback.errMsg = "tmdbridge:prase params error";
            jsCallParam.mCallback.ret = 2;
        } else {
            data.url = mParams.packageName_android;
            data.installed = isAppInstalled(container.getContext(), mParams.packageName_android);
        }

        jsCallParam.mCallback.callback(container, GsonHelper.getInstance().toJson(data));

    }

    @Override
    public String method() {
        return isAppInstalled.class.getSimpleName();
    }

}
