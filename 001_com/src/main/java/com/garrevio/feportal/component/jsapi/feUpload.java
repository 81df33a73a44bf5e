/*
 * Uploads a local file chosen by the page and returns where it was stored. The parameters give the
 * file path, tenant id and type, and UploadUtils performs the upload. The callbacks reply with
 * status 0 and a path on success, or status 1 and the failure code. Replies are posted to the main
 * looper, so the web callback runs on the main thread whatever thread the upload callbacks use.
 * Unlike the other APIs shown, it extends JsApi directly and calls no base handle.
 */
package com.garrevio.feportal.component.jsapi;

import android.os.Handler;
import android.os.Looper;

import com.garrevio.feportal.util.UploadUtils;
import com.google.gson.JsonObject;
import com.tencent.tmf.android.upload.api.TMFUploadConfig;
import com.tencent.tmf.android.upload.api.UploadCallback;
import com.tencent.tmf.utils.LogUtils;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class feUpload extends JsApi {

    @Override
    public void handle(BaseTMFWeb baseTMFWeb, JsCallParam jsCallParam) {
        // Missing keys default to "", except type, which defaults to "jpg".
        JsonObject jsonObject = JsCallParam.fromJson(jsCallParam.paramStr, JsonObject.class);
        String filePath = jsonObject.has("filePath") ? jsonObject.get("filePath").getAsString() : "";
        String tenantId = jsonObject.has("tenantId") ? jsonObject.get("tenantId").getAsString() : "";
        String type = jsonObject.has("type") ? jsonObject.get("type").getAsString() : "jpg";

        TMFUploadConfig.DEBUG = true;
        UploadUtils uploadUtils = new UploadUtils(baseTMFWeb.mActivity);
        uploadUtils.uploadFile(filePath, tenantId, type, new UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String requestUrl, byte[] bytes) {
                // The path is resolved in steps: first requestUrl, then the decoded body, then the
                // body's "path" field. For example, {"path":"a/b.jpg"} yields "a/b.jpg", while a
                // body that is not JSON stops at the JSONException and is returned as is.
                String url = requestUrl;
                try {
                    String s = new String(bytes,"utf-8");  //bytes为返回服务器的原始数据
                    // falls back to the raw response when it carries no "path"
                    url = s;
                    JSONObject responseBody = new JSONObject(s);
                    url = responseBody.getString("path");
                    LogUtils.d("TAG", new String(bytes,"utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsonObject data = new JsonObject();
                data.addProperty("status", 0);
                data.addProperty("path", url);

                // The reply is posted to the main thread instead of being called directly from the
                // upload callback thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> jsCallParam.mCallback.callback(baseTMFWeb, data.toString()));
            }

            @Override
            public void onFailure(int retCode) {
                JsonObject data = new JsonObject();
                // Failure replies carry status 1 and the upload's retCode under "code", with no
                // path.
                data.addProperty("status", 1);
                data.addProperty("code", retCode);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> jsCallParam.mCallback.callback(baseTMFWeb, data.toString()));
            }
        });

    }

    @Override
    public String method() {
        // The JavaScript-side name is the class's simple name, "feUpload".
        return feUpload.class.getSimpleName();
    }
}
