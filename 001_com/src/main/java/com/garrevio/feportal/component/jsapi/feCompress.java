/*
 * JavaScript bridge handler that compresses one image file for a web page and returns the path of
 * the result. handle parses FeCompressParams and treats a missing action as an empty string. Only
 * the compress action runs compressImage; other actions get no reply.
 */
package com.garrevio.feportal.component.jsapi;

import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.jsapi.base.FeJsParams;
import com.garrevio.feportal.util.CarefulNull;
import com.google.gson.JsonObject;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;

public class feCompress extends FeBaseJsApi {

    private FeCompressParams mFeCompressParams;

    static class FeCompressParams extends FeJsParams {
        String filePath; // path
        String type;
        /**
         * Passed to Luban as its ignoreBy size threshold in KB, not as an encoding quality; with
         * the default 100, files of about 100 KB or less are not compressed.
         */
        int quality = 100;
    }

    @Override
    public void handle(BaseTMFWeb tmfWeb, JsCallParam jsCallParam) {
        super.handle(tmfWeb, jsCallParam);
        mFeCompressParams = JsCallParam.fromJson(jsCallParam.paramStr, FeCompressParams.class);
        mFeCompressParams.action = CarefulNull.defaultIfNull(mFeCompressParams.action, "");
        switch (mFeCompressParams.action) {
            case "compress":
                compressImage();
                break;
        }
    }

    void compressImage() {
        try {
            List<File> fileList = CarefulNull.defaultIfNull(((Luban.with(mBaseTMFWeb.mActivity)
                    .load(mFeCompressParams.filePath)
                    .ignoreBy(mFeCompressParams.quality)
                    .get())), new ArrayList<>());

            // An empty result list sends no reply at all; only an IOException produces a failure
            // reply.
            if (fileList.size() > 0) {
                JsonObject result = new JsonObject();
                result.addProperty("path", fileList.get(0).getAbsolutePath());
                jsCallBackSuccess(result);
            }

        } catch (IOException e) {
            e.printStackTrace();
            JsonObject result = new JsonObject();
            result.addProperty("error", "图片压缩失败");
            jsCallBackFailure(result);
        }
    }
}
