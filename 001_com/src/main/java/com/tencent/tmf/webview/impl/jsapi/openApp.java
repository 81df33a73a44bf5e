/*
 * Launches another app for the page. It prefers the launch intent of packageName_android and falls
 * back to a VIEW intent for url_android when there is no package or no launch intent. Either field
 * alone is enough; both empty is a parse error. If starting the activity throws, error becomes -1
 * and ret becomes 2.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.EmptyUtils;
import com.tencent.tmf.webview.api.utils.GsonHelper;

@JSAPI
public class openApp extends JsApi {

    public InnerParam param;

    @Override
    public void handle(BaseTMFWeb container, JsCallParam callParam) {
        this.param = JsCallParam.fromJson(callParam.paramStr, InnerParam.class);
        InnerResult ret = new InnerResult();
        if (EmptyUtils.isEmpty(param)
                || (TextUtils.isEmpty(this.param.url_android)
                && TextUtils.isEmpty(this.param.packageName_android))) {
            callParam.mCallback.errMsg = "tmdbridge:prase params error";
            callParam.mCallback.ret = 2;
        } else {
            // Example: {"packageName_android":"x","url_android":""} with x not installed gives a
            // null intent and no fallback, so setFlags throws and the catch reports ret 2 and
            // error -1.
            Intent ni = TextUtils.isEmpty(this.param.packageName_android) ? null
                    : container.getContext().getPackageManager().getLaunchIntentForPackage(
                    this.param.packageName_android);
            ret.url = param.packageName_android;
            // Fall back to opening the url when the package has no launch intent
            if (EmptyUtils.isEmpty(ni) && !TextUtils.isEmpty(this.param.url_android)) {
                ni = new Intent(Intent.ACTION_VIEW, Uri.parse(this.param.url_android));
                ret.url = param.url_android;
            }
            try {
                // NEW_TASK lets startActivity run from a context that is not an activity, which
                // Android requires in that case.
                ni.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                container.getContext().startActivity(ni);
                // A successful start replaces the result, so the reply carries error 0 and no url.
                ret = new InnerResult();
            } catch (Throwable t) {
                callParam.mCallback.ret = 2;
                ret.error = -1;
            }

        }

        callParam.mCallback.callback(container,
                EmptyUtils.isEmpty(ret) ? null : GsonHelper.getInstance().toJson(ret));
    }

    @Override
    public String method() {
        return openApp.class.getSimpleName();
    }

    class InnerParam {
        public String packageName_android;
        public String url_android;

        private InnerParam() {}
    }

    public class InnerResult {
        public int error;
        public String url;

        protected InnerResult() {}
    }
}
