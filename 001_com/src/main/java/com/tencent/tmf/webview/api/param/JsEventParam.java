/*
 * Bean for a JS event; brocastEvent sends its eventName back into the page as a broadcast.
 */
package com.tencent.tmf.webview.api.param;

import com.tencent.tmf.webview.api.base.BaseTMFWeb;

import org.json.JSONObject;

/**
 * desc   : jsEvent交互Bean类
 */
public class JsEventParam extends BaseParam {
    public String sessionId;
    public String eventName;


    public void brocastEvent(BaseTMFWeb baseTMFWeb) {
        JSONObject paramsObj = null;
        try {
            paramsObj = new JSONObject();
            paramsObj.put("eventName", eventName);
            // Builds, for example, javascript:handleMessageFromTcs('event:broadcast',
            // {"eventName":"x"}); any failure, including one from getWebViewHolder, is silently
            // dropped.
            baseTMFWeb.getWebViewHolder().loadUrl(String.format(
                    "javascript:handleMessageFromTcs('event:broadcast', %s)",
                    paramsObj.toString()
            ));
        } catch (Throwable ignored) {
        }
    }


}
