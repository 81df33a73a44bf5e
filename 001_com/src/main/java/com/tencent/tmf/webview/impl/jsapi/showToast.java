/*
 * Shows a native Android toast for a JavaScript call, using the call's detail text and a duration
 * that picks between the short and long toast lengths. The parsed parameters are kept in a field,
 * and the bridge callback is always answered with a null result.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.widget.Toast;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.EmptyUtils;

@JSAPI
public class showToast extends JsApi {
    InnerParam param = null;
    public class InnerParam{
        public double duration;
        public String detail;
        public String title;

        protected InnerParam() {}
    }

    @Override
    public void handle(final BaseTMFWeb inst, JsCallParam param) {
        this.param = JsCallParam.fromJson(param.paramStr, InnerParam.class);
        if (EmptyUtils.isEmpty(this.param)) {
            // A parse failure is reported to the page through ret 2 and this message, and no toast
            // is shown.
            param.mCallback.errMsg = "tmdbridge:prase params error";
            param.mCallback.ret = 2;
        } else {
            // Durations under 2 are raised to 2. Two seconds maps to the short toast length and
            // anything longer maps to the long toast length.
            this.param.duration = this.param.duration < 2.0 ? 2.0 : this.param.duration;
            // Example: a duration of 1 becomes 2.0 and gives a short toast, while a duration of 3
            // stays 3 and gives a long one.
            Toast.makeText(inst.mActivity, this.param.detail,
                    this.param.duration > 2.0 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
        param.mCallback.callback(inst, null);
    }

    @Override
    public String method() {
        return showToast.class.getSimpleName();
    }
}
