/*
 * Parses share details from a JavaScript call into the param field and answers the bridge callback
 * with a null result straight away. The details are title, description, image URL, link and app
 * keys.
 */
package com.tencent.tmf.webview.impl.jsapi;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

/**
 * @brief 更新分享信息
 */
@JSAPI
public class updateShareData extends JsApi {
    public class InnerResult{
        public String error;

        protected InnerResult() {}
    }
    public class InnerParam {
        public String title;
        public String desc;
        public String imgUrl;
        public String link;
        public String[] appKeys;

        protected InnerParam() {}
    }
    InnerParam param = null;

    @Override
    public void handle(final BaseTMFWeb inst, JsCallParam param) {
        this.param = JsCallParam.fromJson(param.paramStr, InnerParam.class);
        param.mCallback.callback(inst, null);
    }

    @Override
    public String method() {
        return updateShareData.class.getSimpleName();
    }
}
