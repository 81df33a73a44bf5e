/*
 * Bridges a JavaScript call to a Shark network request. The JSON parameter string is parsed into a
 * SharkHttpEntity, which is sent either by command id or by API name. The result goes back to the
 * same page through the call's callback. A parse error is reported at once with ret 2 and a null
 * payload. Otherwise the asynchronous listener builds a JSON object: the HTTP code, the UTF-8
 * decoded body and the response headers on success, or an error code and description on failure.
 */
package com.garrevio.feportal.component.jsapi;

import Protocol.MShark.SashimiHeader;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.shark.SharkService;
import com.garrevio.feportal.util.JsonUtil;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallBack2;
import com.tencent.tmf.shark.api.SharkHttpEntity;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class feShark extends FeBaseJsApi {

    /**
     * Logs under the "JSSendShark" tag; prepending "" turns a null argument into the text "null"
     * instead of passing null to Log.i.
     */
    private static void println(String s) {
        Log.i("JSSendShark", "" + s);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void handle(BaseTMFWeb baseTMFWeb, JsCallParam jsCallParam) {
        super.handle(baseTMFWeb, jsCallParam);
        // The Shark instance is fetched before parsing but is only used at the final send, after
        // parsing has succeeded.
        final IShark shark = SharkService.getSharkWithInit();

        SharkHttpEntity sharkHttpEntity = new SharkHttpEntity();
        // Declared outside the try so the send branch after it can read them; the catch always
        // returns, so cmdId is definitely assigned whenever execution gets past the try.
        final int cmdId;
        long sharkTimeout;
        try {
            JSONObject jsonObject = new JSONObject(jsCallParam.paramStr);
            // -1 marks an absent command id; for example {"tranCode":"x"} yields cmdId -1, and the
            // request is routed by apiName at the end.
            cmdId = jsonObject.optInt("cmdId", -1);
            String apiName = jsonObject.optString("tranCode", "");
            JSONObject header = jsonObject.optJSONObject("header");
            JSONObject cookies = jsonObject.optJSONObject("cookies");
            JSONObject query = jsonObject.optJSONObject("queries");
            String data = jsonObject.optString("data", "");
            // Defaults to 60000 when the key is missing; the value is passed unchanged to
            // sendShark.
            sharkTimeout = jsonObject.optLong("timeout", 60000);

            // At least one routing key is required; the exception lands in the catch below, so the
            // page receives ret 2 with this message.
            if (cmdId == -1 && TextUtils.isEmpty(apiName)) {
                throw new IllegalArgumentException("cmdId和apiName至少有一个参数要设置！");
            }

            // 构造shark请求参数
            sharkHttpEntity.params = new SashimiHeader();
            sharkHttpEntity.params.apiName = apiName;
            // optString returns "" for a missing key, so an absent or empty body leaves
            // sharkHttpEntity.data unset; otherwise it is sent as UTF-8 bytes.
            if (data != null && !data.equals("")) {
                sharkHttpEntity.data = data.getBytes(StandardCharsets.UTF_8);
            }

            if (header != null && !header.equals("")) {
                // JsonUtil.json2Map turns the nested JSON object into the map form that
                // SashimiHeader expects; the cookies and queries below are handled the same way.
                sharkHttpEntity.params.header = JsonUtil.json2Map(header);
            } else {
                sharkHttpEntity.params.cookies = null;
            }

            if (cookies != null && !cookies.equals("")) {
                sharkHttpEntity.params.cookies = JsonUtil.json2Map(cookies);
            } else {
                sharkHttpEntity.params.cookies = null;
            }

            if (query != null && !query.equals("")) {
                sharkHttpEntity.params.query = JsonUtil.json2Map(query);
            } else {
                sharkHttpEntity.params.query = null;
            }
        } catch (Exception e) {
            println("jsapi参数解析异常: " + e.getMessage());
            // ret 2 marks failure; the callback carries null data, and the return means no request
            // is ever sent.
            jsCallParam.mCallback.ret = 2;
            jsCallParam.mCallback.errMsg = e.getMessage();
            jsCallParam.mCallback.callback(baseTMFWeb, null);
            return;
        }

        // Runs when Shark answers. It counts as success only when retCode and dataRetCode are both
        // 0 and resp is non-null. "data" is omitted when the body is empty, and "headers" is added
        // only when the response carries headers.
        ISharkCallBack2 listener = (seqNo, cmdId1, retCode, dataRetCode, resp) -> {
            JSONObject returnJson = new JSONObject();
            try {
                if (retCode == 0 && dataRetCode == 0 && resp != null) {

                    returnJson.put("httpResponseCode", resp.httpCode);
                    String text = resp.data != null ? new String(resp.data, StandardCharsets.UTF_8) : null;
                    if (!TextUtils.isEmpty(text)) {
                        returnJson.put("data", text);
                    }
                    println("【返回的内容】");
                    println("cmdId: " + cmdId1);
                    println("httpCode: " + resp.httpCode);
                    println("----data(in text)-----");
                    println(text);
                    println("----------------------");
                    if (resp.params != null) {
                        println("--------params--------");
                        println("header: " + resp.params.header);
                        println("----------------------");
                        if (resp.params.header != null) {
                            returnJson.put("headers", JsonUtil.map2json(resp.params.header));
                        }
                    } else {
                        println("resp.params == null");
                    }
                } else {
                    println("失败, seqNo: " + seqNo + " cmdId: " + cmdId1 + " retCode: "
                            + retCode + " dataRetCode: " + dataRetCode + " resp: " + resp);
                    // The transport code wins: retCode 5 with dataRetCode 3 gives error 5, retCode
                    // 0 with dataRetCode 3 gives 3, and both 0 with a null resp gives error 0.
                    returnJson.put("error", retCode != 0 ? retCode : dataRetCode);
                    returnJson.put("errorDescription", "retCode: " + retCode + ", dataRetCode：" + dataRetCode);
                }
            } catch (Exception e) {
                // A failure while building the reply marks ret 2 but still reaches the callback
                // below, with whatever fields were already put.
                jsCallParam.mCallback.ret = 2;
                jsCallParam.mCallback.errMsg = e.getMessage();
                println("返回的数据解析异常： " + e.getMessage());
            }
            String json = returnJson.toString();
            jsCallParam.mCallback.callback(baseTMFWeb, json);
            println("回调js: " + json);
        };

        // cmdId takes precedence: when both cmdId and tranCode are given, the request goes by
        // cmdId, and apiName still travels in the header params.
        if (cmdId != -1) {
            shark.sendShark(cmdId, sharkHttpEntity, 0, listener, sharkTimeout);
        } else {
            shark.sendShark(sharkHttpEntity, 0, listener, sharkTimeout);
        }
    }

    @Override
    public String method() {
        // The JavaScript-side name is the class's simple name, "feShark".
        return feShark.class.getSimpleName();
    }

}
