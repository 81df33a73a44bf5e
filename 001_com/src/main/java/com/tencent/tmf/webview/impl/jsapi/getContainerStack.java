/*
 * Replies with the id and current URL of every container in the manager's shared map, as
 * {"containerStack": [{"url": ..., "containerId": ...}]}. Entries follow the map's index order,
 * which for a SparseArray is ascending by key.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.util.SparseArray;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.TMFWebManager;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.GsonHelper;

/**
 * 查询当前栈上的web容器
 */
@JSAPI
public class getContainerStack extends JsApi {
    @Override
    public void handle(BaseTMFWeb web, JsCallParam jsCallParam) {
        SparseArray<BaseTMFWeb> webContainers = TMFWebManager.getInstance().getWebContainers();
        InnerResult result = new InnerResult();
        // The array is sized to the whole map, so a null container leaves a null slot at its index
        // instead of shrinking the array.
        result.containerStack = new InnerItem[webContainers.size()];
        for (int i = 0; i < webContainers.size(); i++) {
            BaseTMFWeb tmfWeb = webContainers.valueAt(i);
            if (tmfWeb != null) {
                InnerItem item = new InnerItem();
                // The map key is reported as the containerId, the same id that closeContainers
                // accepts.
                item.containerId = webContainers.keyAt(i);
                // The URL is read live from the container's WebView at the time of the call.
                item.url = tmfWeb.mTmfWebView.getUrl();
                result.containerStack[i] = item;
            }
        }
        jsCallParam.mCallback.callback(web, GsonHelper.getInstance().toJson(result));
    }

    @Override
    public String method() {
        return getContainerStack.class.getSimpleName();
    }

    public class InnerResult {
        public InnerItem[] containerStack;
    }

    public class InnerItem {
        public String url;
        public int containerId;
    }
}
