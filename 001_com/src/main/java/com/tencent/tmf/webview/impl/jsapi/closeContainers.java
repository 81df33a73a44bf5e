/*
 * Closes the web containers whose ids the page lists, looking each one up in the manager's shared
 * id-to-container map, and then replies with a null payload. Each container that is found is
 * removed from the manager and then finished with its id; ids with no entry are skipped. A failure
 * on one id is logged when DEBUG is set, and the loop moves on to the next id.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.util.Log;
import android.util.SparseArray;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.TMFWebConfig;
import com.tencent.tmf.webview.api.TMFWebManager;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

/**
 * 按需（ID）关闭多个Web全屏容器
 */
@JSAPI
public class closeContainers extends JsApi {

    public InnerParam param;

    @Override
    public String method() {
        return closeContainers.class.getSimpleName();
    }

    @Override
    public void handle(BaseTMFWeb web, JsCallParam jsCallParam) {
        param = JsCallParam.fromJson(jsCallParam.paramStr, InnerParam.class);
        final SparseArray<BaseTMFWeb> webContainers = TMFWebManager.getInstance().getWebContainers();
        // A null param, or a null or empty id array, skips the loop, but the null reply below is
        // still sent.
        if (param != null && param.containerIds != null && param.containerIds.length > 0) {
            for (int i = 0; i < param.containerIds.length; i++) {
                try {
                    BaseTMFWeb tmfWeb = webContainers.get(param.containerIds[i]);
                    if (tmfWeb != null) {
                        TMFWebManager.getInstance().removeContainer(tmfWeb);
                        tmfWeb.finishById(param.containerIds[i]);
                    }
                } catch (Throwable t) {
                    // The catch sits inside the loop, so one failing id does not stop the
                    // remaining ids from being closed.
                    if (TMFWebConfig.DEBUG) {
                        Log.w(TMFWebConfig.TAG, "【JsCallNative】perform " + jsCallParam.funcName + "error: " + t.getMessage());
                    }
                }
            }
        }
        //callback回去
        jsCallParam.mCallback.callback(web, null);

    }


    /**
     * Gson target for {"containerIds": [..]}; the ids are the keys of the manager's container map.
     */
    public class InnerParam {
        public int[] containerIds;
    }
}
