/*
 * Opens the video player for a page. The parameters are parsed, the data string is wrapped in a
 * ContainerModel with a hideNavigation extra set to true, and FeVideoPlayActivity is started from
 * the hosting activity. No callback reply is sent to the page.
 */
package com.garrevio.feportal.component.jsapi;

import com.garrevio.feportal.business.model.ContainerModel;
import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.video.FeVideoPlayActivity;
import com.google.gson.JsonObject;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

public class feVideo extends FeBaseJsApi {

    @Override
    public void handle(BaseTMFWeb baseTMFWeb, JsCallParam jsCallParam) {
        super.handle(baseTMFWeb, jsCallParam);

        FeVideoParams params = JsCallParam.fromJson(jsCallParam.paramStr, FeVideoParams.class);

        // The page's data string is handed to ContainerModel unchanged, with the hosting activity
        // as its context.
        ContainerModel containerModel = new ContainerModel(mBaseTMFWeb.mActivity, "", params.data);
        JsonObject extraJsonObject = new JsonObject();
        extraJsonObject.addProperty("hideNavigation", true);
        containerModel.setExtra(extraJsonObject);
        containerModel.startWindow(FeVideoPlayActivity.class);

    }

    /**
     * Filled reflectively by JsCallParam.fromJson despite the private constructor; both fields
     * stay "" when absent.
     */
    static class FeVideoParams {

        private FeVideoParams() {
        }

        String localPath = "";
        String data = "";
    }
}
