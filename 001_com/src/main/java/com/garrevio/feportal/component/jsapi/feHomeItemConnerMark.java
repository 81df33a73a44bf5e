/*
 * Forwards the page's raw parameter string to the FeConnerMark singleton's notify listener, if one
 * is registered.
 */
package com.garrevio.feportal.component.jsapi;

import com.garrevio.feportal.business.home.model.FeConnerMark;
import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

public class feHomeItemConnerMark extends FeBaseJsApi {

    @Override
    public void handle(BaseTMFWeb baseTMFWeb, JsCallParam param) {
        super.handle(baseTMFWeb, param);

        // With no listener registered, the string is dropped and the page gets no reply.
        if (FeConnerMark.getInstance().feNotifyInterface != null) {
            FeConnerMark.getInstance().feNotifyInterface.notifyUpdate(param.paramStr);
        }
    }
}
