/*
 * Forwards a custom analytics event from the page. event names it and params supplies key-value
 * pairs. The container adds its report key, offline bid and offline version before handing
 * everything to its reporter. An empty event sets ret 2 without a message.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.text.TextUtils;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.EmptyUtils;

import java.util.Map;
import java.util.Properties;

@JSAPI
public class reportEvent extends JsApi {
    InnerParam param = null;


    public class InnerParam {
        public String event;
        public Map<String, Object> params;
    }


    @Override
    public void handle(BaseTMFWeb container, JsCallParam jsCallParam) {

        param = JsCallParam.fromJson(jsCallParam.paramStr, InnerParam.class);
        if (param == null
                || TextUtils.isEmpty(param.event)
        ) {
            jsCallParam.mCallback.ret = 2;
        } else {
            // ret 0 is set even when the container has no reporter and nothing is sent.
            jsCallParam.mCallback.ret = 0;
            Properties properties = new Properties();

            if (param != null && param.params != null && param.params.size() > 0) {
                // Each page value is copied as is; Properties holds them as objects, not strings.
                for (String key : param.params.keySet()) {
                    properties.put(key, param.params.get(key));
                }
            }

            // These three keys are written after the page's pairs, so they replace any page values
            // with the same names.
            properties.put("TMFReportKey", container.mTmfReportKey);
            properties.put("TMFBid", container.mTmfOfflineBizId);
            properties.put("TMFBizVersion", container.mTmfOfflineVerion);

            if (!EmptyUtils.isEmpty(container.mWebContainerReporter)) {
                container.mWebContainerReporter.trackCustomKVEvent(container.getContext().getApplicationContext(),
                        param.event, properties);
            }
        }

        jsCallParam.mCallback.callback(container, null);
    }

    @Override
    public String method() {
        return reportEvent.class.getSimpleName();
    }

}
