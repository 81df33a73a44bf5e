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
        // A parse failure reports ret 2 with an error message. The callback still fires on both
        // paths.
        if (EmptyUtils.isEmpty(this.param)) {
            param.mCallback.errMsg = "tmdbridge:prase params error";
            param.mCallback.ret = 2;
        } else {
            // Durations under 2 are raised to 2. Since the cast applies before the multiply, 0.5
            // gives 2000 and 2.7 gives 2000.
            this.param.duration = this.param.duration < 2.0 ? 2.0 : this.param.duration;
            Toast.makeText(inst.mActivity, this.param.detail, (int)this.param.duration * 1000).show();
        }
        param.mCallback.callback(inst, null);
    }

    @Override
    public String method() {
        return showToast.class.getSimpleName();
    }
}
