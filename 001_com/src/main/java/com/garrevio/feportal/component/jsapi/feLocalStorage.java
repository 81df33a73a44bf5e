/*
 * Bridges a page's key-value storage calls to MMKV through MMKVUtil. handle parses the JSON
 * parameters into mFeLocalStorageParam, then branches on action: "set" writes a key and value,
 * "get" reads a key back by trying string, boolean and int types in turn, and "remove" deletes a
 * key. Results go back through the base class's jsCallBackSuccess and jsCallBackFailure.
 */
package com.garrevio.feportal.component.jsapi;

import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.jsapi.base.FeJsParams;
import com.garrevio.feportal.util.MMKVUtil;
import com.google.gson.JsonObject;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

public class feLocalStorage extends FeBaseJsApi {
    /**
     * Replaced on every handle call, so it holds only the most recent request's parameters.
     */
    private FeLocalStorageParam mFeLocalStorageParam;

    @Override
    public String method() {
        // Returns the simple class name, "feLocalStorage".
        return feLocalStorage.class.getSimpleName();
    }


    @Override
    public void handle(BaseTMFWeb baseTMFWeb, JsCallParam paramet) {
        super.handle(baseTMFWeb, paramet);
        mFeLocalStorageParam = JsCallParam.fromJson(paramet.paramStr, FeLocalStorageParam.class);
        // A body that parses to null or has no action is answered directly on the caller's
        // callback with an error JSON, before storage is touched.
        if (mFeLocalStorageParam == null || mFeLocalStorageParam.action == null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("error", "action参数错误");
            paramet.mCallback.callback(baseTMFWeb, jsonObject.toString());
            return;
        }
        switch (mFeLocalStorageParam.action) {
            case "set": {
                if ((mFeLocalStorageParam.key != null) && (mFeLocalStorageParam.value != null)) {
                    // Any Throwable from the write, not only exceptions, becomes a failure reply,
                    // so a set with both fields present always gets an answer.
                    try {
                        MMKVUtil.setKeyAndValue(mFeLocalStorageParam.key, mFeLocalStorageParam.value);
                        jsCallBackSuccess(null);
                    } catch (Throwable throwable) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("error", "保存失败");
                        jsCallBackFailure(jsonObject);
                    }
                } else {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("error", "key或value参数错误");
                    jsCallBackFailure(jsonObject);
                }
                break;
            }
            case "get": {
                if (mFeLocalStorageParam.key != null) {
                    mFeLocalStorageParam.key.toLowerCase();
                    JsonObject jsonObject = new JsonObject();
                    // Tries string first with a null default, then boolean with a false default,
                    // then int with a 0 default. A missing key falls through every step and the
                    // page gets data 0; a stored true stops at the boolean step.
                    Object object = MMKVUtil.getMMKV().decodeString(mFeLocalStorageParam.key, (String) null);
                    if (object == null) {
                        object = MMKVUtil.getMMKV().decodeBool(mFeLocalStorageParam.key, false);
                    }
                    if ((object instanceof Boolean) && !((Boolean) object)) {
                        object = MMKVUtil.getMMKV().decodeInt(mFeLocalStorageParam.key, 0);
                    }
                    // object holds exactly one type at this point, so only one of these three
                    // checks adds "data".
                    if (object instanceof Integer) {
                        jsonObject.addProperty("data", Integer.parseInt(object.toString()));
                    }
                    if (object instanceof Boolean) {
                        jsonObject.addProperty("data", Boolean.parseBoolean(object.toString()));
                    }
                    if (object instanceof String) {
                        jsonObject.addProperty("data", object.toString());
                    }
                    jsCallBackSuccess(jsonObject);
                }
                break;
            }
            case "remove": {
                JsonObject jsonObject = new JsonObject();

                if (mFeLocalStorageParam.key != null) {
                    // As with set, any Throwable during removal becomes a failure reply with an
                    // error message.
                    try {
                        MMKVUtil.removeValueWithKey(mFeLocalStorageParam.key);
                        jsonObject.addProperty("data", "删除成功");
                        jsCallBackSuccess(jsonObject);
                    } catch (Throwable throwable) {
                        jsonObject.addProperty("error", "删除失败");
                        jsCallBackFailure(jsonObject);

                    }
                }
                break;
            }
        }
    }

    static class FeLocalStorageParam extends FeJsParams {
        public String key;
        /**
         * Declared as Object so JSON strings, numbers and booleans all deserialize; how each is
         * stored is left to MMKVUtil.setKeyAndValue.
         */
        public Object value;
    }
}
